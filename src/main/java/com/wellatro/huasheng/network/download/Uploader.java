/*
 * Uploads a file to Qiniu storage, then waits for the server to convert it, and reports each stage
 * to a caller's Handler. startUpload gets a device code (from the cache or the server), then an
 * upload token, and then uploadFile runs a resumable upload. On completion, uploadFileInfo
 * registers the file to get a file code, and changeFile polls the conversion status every 5000 ms
 * until it succeeds. The stage reached is stored in BaseApplication.aCache, so a later run skips
 * the stages already done.
 */
package com.wellatro.huasheng.network.download;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.request.FileChangeStatusRequest;
import com.wellatro.huasheng.network.request.GetUploadTokenRequest;
import com.wellatro.huasheng.network.request.TokenRequest;
import com.wellatro.huasheng.network.request.UploadFileInfoRequest;
import com.wellatro.huasheng.network.response.GetFIleChangeStatusResponse;
import com.wellatro.huasheng.network.response.TokenResponse;
import com.wellatro.huasheng.network.response.UploadFileInfoResponse;
import com.wellatro.huasheng.network.response.UploadTokenResponse;
import com.wellatro.huasheng.utils.Util;

import java.io.File;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * upload file
 */
public class Uploader {

    private static final String TAG = "Upoader";
    /**
     * Values used as Message.what for the caller's Handler; STATUS_FAILED messages carry the
     * failure text in obj.
     */
    public static final int STATUS_UPLOAD = 1;
    public static final int STATUS_CHANGE = 2;
    public static final int STATUS_DOWNLOAD = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_UPLOAD_FINISH = 5;
    public static final int STATUS_CHANGE_FINISH = 6;

    /**
     * Set by startUpload and reset by sendFailedHandler or finishClear; while true, startUpload
     * refuses a second upload.
     */
    private boolean isWorking = false;
    private String filePath;
    private Handler callbackHandler;
    private String token;
    private String deviceCode;
    private String fileCode;
    private String fileName;
    private String fileKey;
    private Handler timeHandler;
    private Runnable timeRunnable;

    /**
     * Keys into BaseApplication.aCache, where the stage, file key and file code outlive this
     * object so an interrupted upload can resume.
     */
    private static final String FILEKEY_CACHE_KEY = "fileKey";
    private static final String STATUS_KEY = "statusKey";
    private static final String UPLOAD_PROGRESS = "uploadProgress";
    private static final String DOWNLOAD_PROGRESS = "downloadProgress";
    private static final String FILE_PATH = "filePath";
    private static final String FILE_CODE = "filecode";

    public Uploader() {
    }

    /**
     * Returns false without doing anything if an upload is already running. Otherwise it caches
     * the path and starts the chain at getAccessToken.
     */
    public boolean startUpload(String filePath, Handler handler) {
        if (isWorking) return false;

        isWorking = true;
        this.filePath = filePath;
        this.callbackHandler = handler;

        BaseApplication.aCache.put(FILE_PATH, this.filePath);
        getAccessToken();
        return true;
    }

    public void uploadFile() {
        // When a previous run already registered the file and cached its file code, the upload and
        // registration are skipped and only the status polling restarts.
        if (!TextUtils.isEmpty(BaseApplication.aCache.getAsString(STATUS_KEY))
                && BaseApplication.aCache.getAsString(STATUS_KEY).equals(STATUS_CHANGE + "")
                && !TextUtils.isEmpty(BaseApplication.aCache.getAsString(FILE_CODE))) {
            fileCode = BaseApplication.aCache.getAsString(FILE_CODE);
            changeFile();
            return;
        }

        // When the upload itself finished but registration did not, only the file info request is
        // sent again, with the cached file key.
        if (!TextUtils.isEmpty(BaseApplication.aCache.getAsString(STATUS_KEY))
                && BaseApplication.aCache.getAsString(STATUS_KEY).equals((STATUS_UPLOAD_FINISH) + "")) {
            generaKey();
            uploadFileInfo();
            return;
        }

        // Marks the upload stage before uploading; the cached file key keeps the resumable record
        // from HttpManager matched to this file.
        BaseApplication.aCache.put(STATUS_KEY, STATUS_UPLOAD + "");
        generaKey();
        // A successful completion, or 614 for a file already there, is marked as upload finished
        // and moves on to uploadFileInfo; a failed one is reported as a failure.
        HttpManager.getInstance().uploadFileToQiniuBreak(new File(filePath), token, fileKey, new UpCompletionHandler() {

            @Override
            public void complete(String key,
                                 ResponseInfo info,
                                 JSONObject response) {
                if (info == null || (!info.isOK() && info.statusCode != 614)) {
                    sendFailedHandler("上传失败");
                    return;
                }
                BaseApplication.aCache.put(STATUS_KEY, STATUS_UPLOAD_FINISH + "");
                // 5 is the value of STATUS_UPLOAD_FINISH.
                callbackHandler.sendEmptyMessage(5);
                uploadFileInfo();
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // obj holds the fraction as a Double; each progress callback sends one
                // STATUS_UPLOAD message.
                Message message = new Message();
                message.obj = percent;
                message.what = STATUS_UPLOAD;
                callbackHandler.sendMessage(message);
                Util.setLog(TAG, "percent:" + percent);
                // The fraction is saved under the DOWNLOAD_PROGRESS key, which finishClear
                // removes.
                BaseApplication.aCache.put(DOWNLOAD_PROGRESS, percent + "");
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Always false, so this signal never cancels the upload.
                return false;
            }
        }));
    }

    public void getAccessToken() {
        // A cached device code skips the token request; otherwise the server's token and device
        // code are cached before moving on.
        deviceCode = BaseApplication.aCache.getAsString("deviceId");
        if (TextUtils.isEmpty(deviceCode)) {
            HttpManager.getInstance().postData(new TokenRequest(), new Callback.CommonCallback<TokenResponse>() {

                @Override
                public void onSuccess(TokenResponse result) {
                    // Any code other than 1 is reported as a failure and shown as a network toast.
                    if (result.code == 1) {
                        BaseApplication.aCache.put("token", result.data.token);
                        BaseApplication.aCache.put("deviceId", result.data.deviceCode);
                        deviceCode = result.data.deviceCode;
                        getUploadToken();
                    } else {
                        sendFailedHandler("上传失败");
                        Util.showTextToast(BaseApplication.getApplication(), R.string.network_failed);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    sendFailedHandler("上传失败");
                    Util.showTextToast(BaseApplication.getApplication(), R.string.network_failed);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            getUploadToken();
        }
    }

    public void getUploadToken() {
        // A cached upload token is reused as it is; only an empty cache entry makes a request for
        // a new one.
        token = BaseApplication.aCache.getAsString("uploadToken");
        if (!TextUtils.isEmpty(token)) {
            uploadFile();
        } else {
            HttpManager.getInstance().postData(new GetUploadTokenRequest(deviceCode), new Callback.CommonCallback<UploadTokenResponse>() {
                @Override
                public void onSuccess(UploadTokenResponse result) {
                    if (result.code == 1) {
                        // The token is cached before uploadFile runs, so a later run goes straight
                        // to uploadFile.
                        BaseApplication.aCache.put("uploadToken", result.data.token);
                        token = result.data.token;
                        uploadFile();
                    } else {
                        sendFailedHandler("上传失败");
                        Util.showTextToast(BaseApplication.getApplication(), R.string.network_failed);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    sendFailedHandler("上传失败");
                    Util.showTextToast(BaseApplication.getApplication(), R.string.network_failed);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    public void generaKey() {
        // fileName is the last path segment up to its first dot, e.g.
        // "/sdcard/docs/report.v2.pptx" gives "report".
        String[] temp = filePath.split("/");
        fileName = temp[temp.length - 1].split("\\.")[0];
        // The key is created once, as the literal "fileName_" plus the current milliseconds, and
        // reused until finishClear removes it. A resumed upload therefore uses the same object key
        // and record.
        fileKey = BaseApplication.aCache.getAsString(FILEKEY_CACHE_KEY);
        if (TextUtils.isEmpty(fileKey)) {
            fileKey = "fileName_" + System.currentTimeMillis();
            BaseApplication.aCache.put(FILEKEY_CACHE_KEY, fileKey);
        }
    }

    public void uploadFileInfo() {
        // Registers the uploaded object under fileKey with the server and receives the fileCode
        // that changeFile polls with.
        HttpManager.getInstance().postData(new UploadFileInfoRequest(deviceCode, fileName, fileKey), new Callback.CommonCallback<UploadFileInfoResponse>() {
            @Override
            public void onSuccess(UploadFileInfoResponse result) {
                if (result.code == 1) {
                    fileCode = result.data.fileCode;
                    // The stage is set to STATUS_CHANGE and the file code cached, so a restart
                    // resumes at the polling branch of uploadFile.
                    BaseApplication.aCache.put(STATUS_KEY, STATUS_CHANGE + "");
                    callbackHandler.sendEmptyMessage(STATUS_CHANGE);
                    BaseApplication.aCache.put(FILE_CODE, fileCode + "");
                    changeFile();
                } else {
                    sendFailedHandler("转换失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                sendFailedHandler("转换失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    public void changeFile() {
        // Drops any pending poll from an earlier call, so that only one polling loop runs at a
        // time.
        if (timeHandler != null)
            timeHandler.removeCallbacks(timeRunnable);

        if (timeRunnable != null)
            timeRunnable = null;

        timeRunnable = new Runnable() {

            @Override
            public void run() {
                Util.setLog("UPloader", "changeFile");
                HttpManager.getInstance().postData(new FileChangeStatusRequest(deviceCode, fileCode), new Callback.CommonCallback<GetFIleChangeStatusResponse>() {
                    @Override
                    public void onSuccess(GetFIleChangeStatusResponse result) {
                        // Code 1 means conversion is done. The caller gets message 6
                        // (STATUS_CHANGE_FINISH), and finishClear then removes the cached stage
                        // just written.
                        if (result.code == 1) {
                            callbackHandler.sendEmptyMessage(6);
                            BaseApplication.aCache.put(STATUS_KEY, STATUS_CHANGE_FINISH + "");
                            isWorking = false;
                            finishClear();
                        } else {
                            // Polls again every 5000 ms until the server answers code 1; a network
                            // error ends polling and reports a failure.
                            timeHandler.postDelayed(timeRunnable, 5000);
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        sendFailedHandler("转换失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        };
        // new Handler() binds to the calling thread's Looper, so changeFile must run on a thread
        // that has one. The first poll is sent 5000 ms later.
        timeHandler = new Handler();
        timeHandler.postDelayed(timeRunnable, 5000);
    }

    /**
     * The cache is left as it is, so the next startUpload resumes from the stage that failed;
     * resetting isWorking lets that next call through.
     */
    private void sendFailedHandler(String failedMsg) {
        Message message = new Message();
        message.obj = failedMsg;
        message.what = STATUS_FAILED;
        callbackHandler.sendMessage(message);
        isWorking = false;
    }

    /**
     * Removes the key, stage, path and progress entries. FILE_CODE stays cached, but with
     * STATUS_KEY gone uploadFile no longer takes the polling branch.
     */
    public void finishClear() {
        isWorking = false;
        BaseApplication.aCache.remove(FILEKEY_CACHE_KEY);
        BaseApplication.aCache.remove(STATUS_KEY);
        BaseApplication.aCache.remove(UPLOAD_PROGRESS);
        BaseApplication.aCache.remove(FILE_PATH);
        BaseApplication.aCache.remove(DOWNLOAD_PROGRESS);
    }
}
