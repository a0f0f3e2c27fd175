/*
 * Stand-in for the Umeng share service: WeChat's callback screen, which hands back and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once in this stub, whereas Umeng's screen first takes WeChat's response and
        // passes the share result on.
        finish();
    }
}
