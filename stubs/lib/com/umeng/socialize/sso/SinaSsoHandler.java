/*
 * Stand-in for the old Umeng share API: Weibo's sign-in (a sign-in service, not rebuilt).
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
