/*
 * Stand-in for the Umeng push service (a service, not rebuilt): registration gives this install a
 * device token, and deliver() hands a message to the handler the app set, as a push would.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;
    private final Context context;
    private String registrationId;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void register(final IUmengRegisterCallback callback) {
        if (registrationId == null) {
            // The token is a random hex string made on the device and kept for this agent only,
            // where the push service issues it from its servers.
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(registrationId);
            }
        });
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    /**
     * A message arrives for this device.
     */
    public void deliver(UMessage message) {
        if (messageHandler != null) {
            messageHandler.dealWithCustomMessage(context, message);
        }
    }
}
