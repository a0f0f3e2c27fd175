/*
 * Stand-in for the old Umeng share API (a service): the share listener.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /** eCode: 200 when the share was made */
        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
