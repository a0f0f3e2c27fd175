/*
 * Stand-in for the old Umeng share API (a service): a share to QQ.
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
