/*
 * Sets up process-wide services once and keeps static state that screens read: the cache, the push
 * token, read counts and the list of open screens. onCreate creates aCache and the db database
 * before it registers push and requests the access token, because the push handler writes to that
 * database and the token callback writes to that cache. Push messages split by type: read notices
 * queue a doc code in readNumChangeList, and any other type is stored as a download record and
 * announced with a FilePushEvent. Network results land in aCache or in static fields that other
 * code reads later.
 */
package com.wellatro.huasheng;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.controller.UMSocialService;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.event.FilePushEvent;
import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.push.FileDownloadPush;
import com.wellatro.huasheng.network.request.ReadNumRequest;
import com.wellatro.huasheng.network.request.TokenRequest;
import com.wellatro.huasheng.network.response.ReadsResponse;
import com.wellatro.huasheng.network.response.TokenResponse;
import com.wellatro.huasheng.utils.ACache;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * The application: sets up the libraries, the database and push, and holds the state the screens share.
 */
public class BaseApplication extends Application {

    private static final String TAG = BaseApplication.class.getSimpleName();

    /**
     * Set in onCreate and null before it, so getApplication and getUmengDeviceToken only work once
     * the Application has been created.
     */
    private static BaseApplication application;
    /**
     * Created in onCreate; it holds the access token, device code, first-launch flag, tag status
     * and the page lists that FileParsingActivity keys by dir plus name.
     */
    public static ACache aCache;
    public static List<String> fileAcacheKey;
    /**
     * Null until getReads gets a code 1 reply; a failed or non-1 reply leaves the previous value
     * in place.
     */
    public static ReadsResponse readsResponse;
    /**
     * Doc codes whose read count changed (a read-notice push); items are removed while it is iterated.
     */
    public static List<String> readNumChangeList = new CopyOnWriteArrayList<>();
    /**
     * Set by the push register callback or by getUmengDeviceToken; stays null until one of them
     * has run.
     */
    public static String device_token;
    public static boolean isDebug = false;
    /** the oldest version's share service */
    public static UMSocialService mController = new UMSocialService();

    /**
     * Screens add themselves in onCreate and remove themselves in onDestroy through addActivity
     * and removeActivity; exit is the only reader.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static BaseApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that callbacks started below can reach the instance through
        // getApplication.
        application = this;
        aCache = ACache.get(this);
        AutoLayoutConifg.getInstance().init(this);
        x.Ext.init(this);
        x.Ext.setDebug(isDebug);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Must be ready before initPush, since file pushes insert download records through this
        // DbManager.
        DbManager.getInstance().init();
        initPush();
        getAccessToken();
    }

    private void initPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                // The raw JSON of the custom message is mapped onto FileDownloadPush; a message
                // with no extra block is dropped.
                FileDownloadPush push = JSON.parseObject(msg.getRaw().toString(), FileDownloadPush.class);
                if (push == null || push.extra == null) {
                    return;
                }
                // A read notice only queues its doc code. Every other type is treated as a file
                // push: a download record with link, name and MD5 is saved, then subscribers are
                // told through EventBus.
                if (push.extra.type == Constant.READ_NOTICE_TYPE) {
                    readNumChangeList.add(push.extra.docCode);
                } else {
                    DbManager.getInstance().insertDownLoadInfoFromPush(push.extra.downLink,
                            push.extra.fileName, push.extra.fileMd5);
                    EventBus.getDefault().post(new FilePushEvent());
                }
            }
        });
        // Registration is asynchronous: device_token is set only when onSuccess fires, and a
        // failure is only logged.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                device_token = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
                Util.setLog(TAG, "push register failed: " + s + " " + s1);
            }
        });
    }

    public static void getUmengDeviceToken() {
        // Reads the id the push SDK holds now, without waiting for the register callback; onCreate
        // must have run first.
        device_token = PushAgent.getInstance(application).getRegistrationId();
    }

    /**
     * Registers the device with the server; keeps its token and device code.
     */
    public static void getAccessToken() {
        HttpManager.getInstance().postData(new TokenRequest(), new Callback.CommonCallback<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse result) {
                // Only code 1 counts as success. The token and device code are then cached for
                // later requests; any other code keeps the old cached values.
                if (result.code == 1) {
                    aCache.put(Constant.ACCESS_TOKEN_KEY, result.data.token);
                    aCache.put(Constant.DEVICE_ID_CACHE_KEY, result.data.deviceCode);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Util.setLog(TAG, "getAccessToken: " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Fetches the read counts of the published documents into {@link #readsResponse}.
     */
    public static void getReads() {
        HttpManager.getInstance().postData(new ReadNumRequest(), new Callback.CommonCallback<ReadsResponse>() {
            @Override
            public void onSuccess(ReadsResponse result) {
                // Same rule as the token request: only code 1 replaces readsResponse.
                if (result.code == 1) {
                    readsResponse = result;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Util.setLog(TAG, "getReads: " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Closes every open screen. */
    public void exit() {
        // Walks a copy, so removeActivity, reached from each screen's onDestroy, cannot change the
        // list being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /** Keeps whether the oldest version's tag screen is open. */
    public void saveTagStatus(boolean open) {
        // Stored as the string "true" or "false" under the key tagStatus.
        aCache.put("tagStatus", open + "");
    }
}
