/*
 * One shared instance posts xUtils requests and turns each JSON answer into an object of the
 * requested class before handing it to the listener. Errors and cancellations reach the listener
 * as failures carrying the exception's message. Only the request posted last can be cancelled,
 * since each post replaces cancelable.
 */
package com.wellatro.huasheng.netbase;

import com.alibaba.fastjson.JSON;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;
import com.wellatro.huasheng.network.HttpManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * The oldest version's requests: posted with xUtils, their JSON answers cast to a response class;
 * uploads go through HttpManager's resumable Qiniu upload.
 */
public class DataManager {

    private static DataManager instance;
    private Callback.Cancelable cancelable;

    /**
     * Created on the first call and reused after that.
     */
    public static DataManager getinstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public void postData(RequestParams request, final Class<?> responseType,
                         final ResponseCastJsonLisitener lisitener) {
        cancelable = x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The listener may get null when the answer does not parse as that class.
                lisitener.onSuccess(sendSuccessBean(result, responseType));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // getMessage may be null, and the listener gets it unchanged.
                lisitener.onFailur(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancel through shutDownConnecting also ends up here.
                lisitener.onFailur(cex.getMessage());
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Cancels the request posted last.
     */
    public void shutDownConnecting() {
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
    }

    /**
     * @return the JSON answer as an object of the response class, null where it is no such JSON
     */
    public Object sendSuccessBean(String result, Class<?> responseType) {
        try {
            // fastjson reports bad JSON with a RuntimeException, which is turned into null here.
            return JSON.parseObject(result, responseType);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void uploadFileToQiniuBreak(File file, String token, String key,
                                       UpCompletionHandler upCompletionHandler, UploadOptions uploadOptions) {
        // Passes every argument unchanged to HttpManager.
        HttpManager.getInstance().uploadFileToQiniuBreak(file, token, key, upCompletionHandler, uploadOptions);
    }
}
