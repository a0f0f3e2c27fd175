/*
 * Stand-in for the old Umeng share API (a service): the sign-in handler of the platform being
 * shared to.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private UMSsoHandler ssoHandler;

    public void setSsoHandler(UMSsoHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }

    /** the handler set last; a sign-in stand-in answers every request code */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandler;
    }
}
