/*
 * Stand-in for the old Umeng share API: a platform's sign-in (a sign-in service, not rebuilt).
 * The outside app's answer is taken as given; nothing more happens here.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    /**
     * Does nothing in this stub, unlike Umeng's handler, which finishes the platform's sign-in
     * with the result it is handed.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
