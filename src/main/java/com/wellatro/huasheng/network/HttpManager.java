package com.wellatro.huasheng.network;

import android.util.Log;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.network.request.BaseRequest;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.AppToast;

import java.io.File;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Http manager , used to get json response from server
 */
public class HttpManager {
    public static final String TAG = HttpManager.class.getName();
    public static final String REQUEST_ROOT = "https://api.app.example/api.php";
    /**
     * System property naming the server (scheme://host:port) that stands for the app's hosts; unset,
     * each URL keeps its own host.
     */
    public static final String SERVER_PROPERTY = "huasheng.server";

    private static volatile HttpManager instance;
    private Callback.Cancelable cancelable;

    private HttpManager() {
    }

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a partly built
     * instance.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return the url on the server that {@link #SERVER_PROPERTY} names, or the url itself
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || url == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public void shutDownConnecting() {
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
    }

    /**
     * get json response object by get method
     *
     * @param bean           request entity
     * @param commonCallback
     */
    public void getData(BaseRequest bean, Callback.CommonCallback commonCallback) {
        // Only the most recent request is kept, so shutDownConnecting cancels the last one
        // started, not earlier ones still running.
        cancelable = x.http().get(bean, commonCallback);
    }

    /**
     * get json response object by post method
     *
     * @param bean             request entity
     * @param isMultiPartPost  is upload file or not
     * @param progressCallback
     */
    public void postData(BaseRequest bean, boolean isMultiPartPost, Callback.ProgressCallback progressCallback) {
        if (isMultiPartPost) {
            // Only ever sets multipart on, never off, so a bean reused after a multipart post
            // stays multipart.
            bean.setMultipart(true);
        }
        cancelable = x.http().post(bean, progressCallback);
    }

    /**
     * get json response object by post method
     *
     * @param bean           request entity
     * @param commonCallback
     */
    public void postData(BaseRequest bean, Callback.CommonCallback commonCallback) {
        // Only a request posted while a network type other than "Offline" is reported goes out;
        // offline, the user sees a toast, no callback fires and cancelable keeps its previous
        // value.
        if (!Util.getNetWorkType().equals("Offline")) {
            cancelable = x.http().post(bean, commonCallback);
        } else {
            AppToast.getInstance(BaseApplication.getApplication()).makeToast(BaseApplication.getApplication().getString(R.string.network_failed));
        }
    }

    public void uploadFileToQiNiu(File file, String token, String key,
                                  UpCompletionHandler upCompletionHandler, UploadOptions uploadOptions) {
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(file, key, token, upCompletionHandler, uploadOptions);
    }

    public void uploadFileToQiniuBreak(File file, String token, String key,
                                       UpCompletionHandler upCompletionHandler, UploadOptions uploadOptions) {
        try {
            // FileRecorder stores upload progress under Constant.BREAK_DIR so an interrupted
            // upload can resume; if it throws IOException nothing is uploaded and the completion
            // handler is never called.
            Recorder recorder = new FileRecorder(Constant.BREAK_DIR);
            KeyGenerator keyGen = new KeyGenerator() {
                @Override
                public String gen(String key, File file) {
                    // The resume record key joins the upload key and the reversed absolute path
                    // with "_._", so the same key for two different files keeps two separate
                    // records.
                    return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                }
            };
            String server = System.getProperty(SERVER_PROPERTY);
            // The upload host is the server SERVER_PROPERTY names, when set; else the SDK finds it.
            Configuration config = new Configuration.Builder()
                    .recorder(recorder, keyGen)
                    .zone(server == null ? null : new FixedZone(new String[]{server.replaceFirst("^https?://", "")}))
                    .build();
            UploadManager uploadManager = new UploadManager(config);
            uploadManager.put(file, key, token, upCompletionHandler, uploadOptions);
        } catch (IOException e) {
            Log.d(TAG, "uploadFileToQiniuBreak: qiniu server is useless");
        }

    }

}
