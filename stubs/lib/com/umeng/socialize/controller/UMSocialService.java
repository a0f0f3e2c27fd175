/*
 * Stand-in for the old Umeng share API (a service): postShare hands the share content set last to
 * the share stand-in's ShareAction and reports its end to the listener, 200 when it was made.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private BaseShareContent content;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent content) {
        this.content = content;
    }

    public void postShare(Activity activity, SHARE_MEDIA platform,
                          final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        content.share(new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                listener.onComplete(platform, 200, new SocializeEntity());
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                listener.onComplete(platform, 40000, new SocializeEntity());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                listener.onComplete(platform, 40000, new SocializeEntity());
            }
        }));
    }
}
