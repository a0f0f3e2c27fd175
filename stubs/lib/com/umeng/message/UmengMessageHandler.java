/*
 * Stand-in for the Umeng push service: the app's handler of arriving messages.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
