/*
 * Stand-in for the old Umeng share API: Facebook's sign-in (a sign-in service, not rebuilt).
 */
package com.umeng.socialize.facebook.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMFacebookHandler extends UMSsoHandler {

    public UMFacebookHandler(Activity activity) {
    }

    /**
     * Registers nothing in this stub, unlike Umeng's handler, which adds Facebook to the share
     * SDK.
     */
    public void addToSocialSDK() {
    }
}
