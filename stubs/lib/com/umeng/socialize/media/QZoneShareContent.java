/*
 * Stand-in for the old Umeng share API (a service): a share to Qzone.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
