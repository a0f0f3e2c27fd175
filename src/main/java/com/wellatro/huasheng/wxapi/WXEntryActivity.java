/*
 * Empty subclass, so all callback handling comes from Umeng's WXCallbackActivity.
 */
package com.wellatro.huasheng.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
