/*
 * Wraps xUtils HTTP calls and Qiniu uploads behind one lazily created instance. getData and
 * postData pass a BaseRequest subclass to x.http() and keep the returned Cancelable, so
 * shutDownConnecting can stop the latest call. The plain postData variant checks network status
 * first and shows a toast instead of sending when disconnected. The two upload methods give a
 * file, key and token to a Qiniu UploadManager; the second adds a file-based recorder so an
 * interrupted upload can resume.
 */
package com.wellatro.huasheng.network;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.network.base.BaseRequest;
import com.wellatro.huasheng.utils.Conts;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.MyToast;

import java.io.File;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.x;

public class DataManager {
    /**
     * Holds only the most recently started request; each getData or postData call replaces it, so
     * earlier requests can no longer be cancelled through this class.
     */
    private Callback.Cancelable cancelable;

    public final static String REQUEST_ROOT = "https://api.sketchnote.example/api.php";

    public final static String TAG = DataManager.class.getName();

    public static DataManager instance;

    private DataManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DataManager getinstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Does nothing when no request has been started or the last one is already cancelled.
     */
    public void shutDownConnecting() {
        if (cancelable != null && !cancelable.isCancelled())
            cancelable.cancel();
    }

    public void getData(BaseRequest bbean, Callback.CommonCallback commonCallback) {
        cancelable = x.http().get(bbean, commonCallback);
    }

    /**
     * multi set to true switches the body to multipart, as used with setFile parameters; false
     * leaves the request's current setting unchanged rather than turning it off.
     */
    public void postData(BaseRequest bbean, boolean multi, Callback.ProgressCallback progressCallback) {
        if (multi)
            bbean.setMultipart(true);
        cancelable = x.http().post(bbean, progressCallback);
    }

    public void postData(BaseRequest bbean, Callback.CommonCallback commonCallback) {
        // When the status is "disconnect" nothing is sent, cancelable keeps its previous value and
        // the callback is never called, so the toast is the only result.
        if (!Util.getNetWorkStatus().equals("disconnect"))
            cancelable = x.http().post(bbean, commonCallback);
        else {
            MyToast.getInstance(BaseApplication.getApplication()).makeToast(BaseApplication.getApplication().getString(R.string.network_failed));
        }
    }

    //七牛上传
    public void uploadFileToQiNiu(File file, String token, String key, UpCompletionHandler upCompletionHandler, UploadOptions uploadOptions) {
        // Builds a new UploadManager with the default configuration on each call.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(file, key, token, upCompletionHandler, uploadOptions);
    }

    //七牛断点续传上传
    public void uploadFileToQiniuBreak(File file, String token, String key, UpCompletionHandler upCompletionHandler, UploadOptions uploadOptions) {
        try {
            // Resume records are written as files under Conts.BREAK_DIR.
            Recorder recorder = new FileRecorder(Conts.BREAK_DIR);
            KeyGenerator keyGen = new KeyGenerator() {
                @Override
                public String gen(String key, File file) {
                    // The record name is the upload key, then "_._", then the reversed absolute
                    // path. For example, key "a.png" with file /sd/x.png gives
                    // "a.png_._gnp.x/ds/", so a retry with the same key and file finds the same
                    // record.
                    String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                    return path;
                }
            };
            Configuration config = new Configuration.Builder()
                    .recorder(recorder, keyGen)
                    .build();
            UploadManager uploadManager = new UploadManager(config);
            uploadManager.put(file, key, token, upCompletionHandler, uploadOptions);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
