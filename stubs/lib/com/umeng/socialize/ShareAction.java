/*
 * Stand-in for the Umeng share service (a service, not rebuilt): share() hands the share to the
 * outside app ({@link #last}) and reports it to the listener as done, on the main thread; after
 * {@link #cancelNext()} the outside app reports the next share cancelled instead.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    /** the last share handed to the outside app */
    public static ShareAction last;
    private static boolean cancelNext;

    private final Activity activity;
    public SHARE_MEDIA platform;
    private UMShareListener listener;
    public UMImage media;
    public String text, title, targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    /** The user will cancel the next share in the outside app. */
    public static void cancelNext() {
        cancelNext = true;
    }

    public void share() {
        last = this;
        final boolean cancelled = cancelNext;
        cancelNext = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null && cancelled) {
                    listener.onCancel(platform);
                } else if (listener != null) {
                    listener.onResult(platform);
                }
            }
        });
    }
}
