/*
 * Stand-in for the old Umeng share API (a service): what a share carries.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.ShareAction;

public class BaseShareContent {

    private String title, text, targetUrl;
    private UMImage image;

    /** hands this content to the share stand-in's action and shares it */
    public void share(ShareAction action) {
        action.withTitle(title).withText(text).withTargetUrl(targetUrl).withMedia(image).share();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String text) {
        this.text = text;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }
}
