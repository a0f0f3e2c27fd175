/*
 * Stand-in for the old Umeng share API (a service): a share to Weibo.
 */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
