/*
 * Stand-in for the old Umeng share API (a service): a share to Facebook.
 */
package com.umeng.socialize.facebook.media;

import com.umeng.socialize.media.BaseShareContent;

public class FaceBookShareContent extends BaseShareContent {
}
