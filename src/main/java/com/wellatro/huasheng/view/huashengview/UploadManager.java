/*
 * Uploads a file's finished page images and their audio recordings to Qiniu storage, then posts
 * the file's description to the server, reporting progress to a caller's Handler. uploadFile
 * resets the run state and either succeeds at once, when the database already marks the file
 * uploaded, or assigns a storage key to every page image and audio row. Each local path is queued
 * with its key in two parallel lists, and the byte total is summed. A cached or newly requested
 * token then drives uploads one file at a time, each completion starting the next. Once the queue
 * is empty, uploadJsonToServer sends the description and stores the returned docCode before
 * success is reported; all of this state lives on one shared instance.
 */
package com.wellatro.huasheng.view.huashengview;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.db.AudioTable;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.models.response.BaseResponse;
import com.wellatro.huasheng.models.response.UploadDoc;
import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.OkHttpRequest;
import com.wellatro.huasheng.network.request.TokenRequest;
import com.wellatro.huasheng.network.response.TokenResponse;
import com.wellatro.huasheng.utils.HttpRequestUtil;
import com.wellatro.huasheng.utils.SystemUtil;
import com.wellatro.huasheng.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;

/**
 * 上传文件服务类，使用七牛云实现文件上传，并且可以实时获取进度
 */

public class UploadManager {


    /**
     * Values of Message.what sent to the progress handler: PROGRESS_RATE carries a Double fraction
     * between 0 and 1 in obj, and PROGRESS_FINISH is sent without a payload when the run succeeds.
     */
    public static final int PROGRESS_RATE = 1;
    public static final int PROGRESS_FINISH = 2;
    public static final int PROGRESS_CANCEL = 3;

    /**
     * Segments embedded in generated keys so that audio keys ("sd") and finished page image keys
     * ("fp") can be told apart.
     */
    private static final String AUDIO_PATH = "sd";
    private static final String PHOTO_PATH = "pp";
    private static final String FINISH_PATH = "fp";

    private static final String TAG = UploadManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and then shared, so every caller works on the same
     * queues and flags.
     */
    public static UploadManager instance;


    private Handler progressHandler;
    public int fileId;
    private String accessToken;
    /**
     * Parallel queues: index 0 of each is the next file to upload, and both heads are removed
     * together when that upload completes.
     */
    private List<String> paths;
    private List<String> keys;
    private String deviceId;

    private FileTable fileTable;
    /**
     * Maps each storage key to the fraction of totalSize it has contributed so far; the values are
     * summed to give overall progress.
     */
    private HashMap<String, Double> cubeAlreadyUploadMap;
    /**
     * Sum in bytes of the lengths of all queued files, used as the denominator for progress.
     */
    private int totalSize;

    /**
     * Polled by the Qiniu cancellation signal and checked before progress and completion handling,
     * so a cancelled run stops reporting.
     */
    private boolean isCanceled;


    /**
     * Set when a run ends either way, so a completion callback arriving afterwards is ignored.
     */
    private boolean uploadFinish;

    /**
     * 1-based counters written into keys: currentPage counts pages across the file, and
     * currentAudio counts recordings within the current page.
     */
    private int currentPage = 1;
    private int currentAudio = 1;


    private UploadManager() {
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }


    /**
     * Starts a run for the file row with this id; the handler receives PROGRESS_RATE messages and
     * PROGRESS_FINISH on success, while failure is shown only as a toast.
     */
    public void uploadFile(int fileId, Handler handler) {
        currentAudio = 1;
        currentPage = 1;
        isCanceled = false;
        uploadFinish = false;
        progressHandler = handler;
        this.fileId = fileId;

        // A missing row gives null, which takes the else branch like a file that is not yet
        // uploaded.
        fileTable = DbManager.getInstance().getModel(FileTable.class, "id", "=", fileId);

        if (fileTable != null && fileTable.isUpload) {
            // Already uploaded: nothing is sent to storage, and the handler gets PROGRESS_FINISH
            // directly.
            uploadedSuccessfully();
        } else {
            if (keys != null) {
                keys.clear();
            }
            if (paths != null) {
                paths.clear();
            }
            // Queues and size are reset so that files from an earlier run are not uploaded again
            // or counted in progress.
            totalSize = 0;
            updateKey(fileId);
        }

    }

    /**
     * For each document row of the file, assigns its image key, then keys for its audio, then
     * advances currentPage so the next page's keys carry the next number. A DbException stops the
     * run here without any message to the handler.
     */
    private void updateKey(int fileId) {
        try {
            List<DocumentTable> workTables = DbManager.getInstance().getModels(DocumentTable.class, "fid", "=", fileId);
            if (workTables != null) {
                for (DocumentTable workTable : workTables) {
                    updateWorkTableKey(workTable);
                    updateAudioKey(workTable.getId());
                    currentPage++;
                }
                getToken();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * The new key is saved on the document row, while the file at finishPath is queued only when
     * that path is non-null.
     */
    private void updateWorkTableKey(DocumentTable workTable) throws DbException {
        workTable.finishKey = generateKey(FINISH_PATH, ".webp");
        addKeyToUploadMap(workTable.finishKey, workTable.finishPath);
        DbManager.getInstance().dbUtils.update(workTable);
    }

    /**
     * currentAudio restarts at 1 for every page, so audio numbering is per page.
     */
    private void updateAudioKey(int workId) throws DbException {
        currentAudio = 1;
        List<AudioTable> audioTables = DbManager.getInstance().getModels(AudioTable.class, "wid", "=", workId);

        if (audioTables != null) {
            for (AudioTable audioTable : audioTables) {
                audioTable.key = generateKey(AUDIO_PATH, ".spx");
                DbManager.getInstance().dbUtils.update(audioTable);
                addKeyToUploadMap(audioTable.key, audioTable.path);
                currentAudio++;
            }
        }
    }

    /**
     * A null path queues nothing. A path to a missing file is still queued, but adds 0 to
     * totalSize because File.length() returns 0.
     */
    private void addKeyToUploadMap(String key, String path) {
        if (path != null) {
            if (keys == null) {
                keys = new ArrayList<>();
            }
            if (paths == null) {
                paths = new ArrayList<>();
            }
            File file = new File(path);
            totalSize += file.length();
            keys.add(key);
            paths.add(path);
        }
    }

    /**
     * Audio keys include the recording number and image keys do not. For example, page 2's third
     * recording gives "page2_sd3_<seconds>.spx", and its image gives "page2_fp_<seconds>.webp",
     * where seconds is the current Unix time.
     */
    private String generateKey(String ex, String suffix) {
        if (suffix.equals(".spx")) {
            return "page" + currentPage + "_" + ex + currentAudio + "_" + System.currentTimeMillis() / 1000 + suffix;
        } else {
            return "page" + currentPage + "_" + ex + "_" + System.currentTimeMillis() / 1000 + suffix;
        }
    }


    /**
     * Uses the token cached by an earlier run when present; only a missing token triggers a
     * network request.
     */
    private void getToken() {
        accessToken = BaseApplication.aCache.getAsString("token");
        deviceId = BaseApplication.aCache.getAsString("deviceId");
        if (accessToken == null) {
            getAccessToken();
        } else {
            uploadToQiniu();
        }
    }


    private void getAccessToken() {

        // On success the token and device code are cached, so later runs skip this request.
        HttpManager.getInstance().postData(new TokenRequest(), new Callback.CommonCallback<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse result) {
                // Any code other than 1 ends the run as failed: nothing is uploaded.
                if (result.code == 1) {
                    deviceId = result.data.deviceCode;
                    accessToken = result.data.token;
                    BaseApplication.aCache.put("token", accessToken);
                    BaseApplication.aCache.put("deviceId", deviceId);
                    uploadToQiniu();
                } else {
                    uploadedFailed();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "onError: get access token failed");
                uploadedFailed();
                // Besides failing the run, the error message is reported to the network-error
                // statistics endpoint.
                HttpRequestUtil.postNetworkErrorAsync("/Stat/statNetworkError", SystemUtil.getDeviceCode(), Util.getNetWorkType(), ex.getMessage(), "/DocPage/uploadDeviceInfoGetToken/version/204");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Uploads only the head of the queue; the completion callback removes it and calls this method
     * again, so files go one at a time in queue order.
     */
    private void uploadToQiniu() {
        if (paths != null) {

            // When offline, a toast is shown and the run is reported as failed.
            if (Objects.equals(Util.getNetWorkType(), "Offline")) {
                Util.showTextToast(BaseApplication.getApplication(), "当前网络不可用");
                uploadedFailed();
            } else {
                // Captured for the progress callback, which weights progress by this file's size,
                // and for error reporting.
                File file = new File(paths.get(0));
                String key = keys.get(0);
                HttpManager.getInstance().uploadFileToQiniuBreak(file, accessToken, key, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (!isCanceled && !uploadFinish) {
                            // Status 200 and 614 both count as done for this file; any other
                            // status fails the whole run and leaves the rest of the queue unsent.
                            if (info.statusCode == 200 || info.statusCode == 614) {
                                if (paths != null && paths.size() > 0) {
                                    paths.remove(0);
                                }
                                if (keys != null && keys.size() > 0) {
                                    keys.remove(0);
                                }
                                Log.d(TAG, "complete: paths " + paths.size());
                                if (paths.size() != 0) {
                                    Log.d(TAG, key + ",\r\n " + info + ",\r\n " + response);
                                    uploadToQiniu();
                                } else {
                                    // The queue is now empty, so every file is stored and the
                                    // description can be posted.
                                    uploadJsonToServer();
                                    Log.d(TAG, key + ",\r\n " + info + ",\r\n " + response);
                                }

                            } else {
                                uploadedFailed();
                                HttpRequestUtil.postNetworkErrorAsync("/Stat/statNetworkError", SystemUtil.getDeviceCode(), Util.getNetWorkType(), info.error, "upload to Qiniu" + file.getName());
                            }
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                if (!isCanceled) {
                                    // currentSize is the whole file's length rather than the bytes
                                    // sent, so a zero-length file produces no progress message.
                                    double currentSize = file.length();
                                    if (currentSize != 0) {
                                        double per = calProgressPercent(currentSize, percent, key);
                                        Message message = new Message();
                                        message.obj = per;
                                        message.what = PROGRESS_RATE;
                                        progressHandler.sendMessage(message);
                                    }
                                }
                            }
                        }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {

                        return isCanceled;
                    }
                }));
            }
        }
    }

    /**
     * Weights this file's percent by its share of totalSize, stores that under its key, and sums
     * all stored shares. For example, with totalSize 1000, a finished 400-byte file gives 0.4, and
     * a 600-byte file at 0.5 gives 0.3, so 0.7 is returned. The sum is capped at 1.
     */
    private double calProgressPercent(double currentSize, double percent, String key) {
        if (cubeAlreadyUploadMap == null) {
            cubeAlreadyUploadMap = new HashMap<>();
        }
        double currentPercent = 0.0;
        cubeAlreadyUploadMap.put(key, currentSize / totalSize * percent);
        Set<String> stringSet = cubeAlreadyUploadMap.keySet();
        for (String mapKey : stringSet) {
            currentPercent += cubeAlreadyUploadMap.get(mapKey);
        }
        Log.d(TAG, currentPercent * 100 + "%" + "currentSize:" + currentSize + "totalSize:" + totalSize + "percent:" + percent);
        if (currentPercent > 1) {
            currentPercent = 1;
        }
        return currentPercent;
    }


    /**
     * The description is built from the database for this file after the keys were written, and it
     * is posted as form fields together with the device code and the stored docCode.
     */
    private void uploadJsonToServer() {
        String json = UploadParser.getInstance().parseFileInfo(this.fileId);
        Map<String, String> requestBody = new LinkedHashMap<>();
        requestBody.put("work", json);
        requestBody.put("deviceCode", SystemUtil.getDeviceCode());
        requestBody.put("docCode", fileTable.docCode);

        OkHttpRequest.instance().postFormAsync("/DocPage/uploadDocDetails/version/212", requestBody, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                uploadedFailed();
                HttpRequestUtil.postNetworkErrorAsync("/Stat/statNetworkError", SystemUtil.getDeviceCode(), Util.getNetWorkType(), e.getMessage(), "/DocPage/uploadDocDetails/version/212");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // try-with-resources closes the response body on every path, including the early
                // return.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        HttpRequestUtil.postNetworkErrorAsync("/Stat/statNetworkError", SystemUtil.getDeviceCode(), Util.getNetWorkType(), String.valueOf(response.code()), "/DocPage/uploadDocDetails/version/212");
                        uploadedFailed();
                    } else {
                        String json = responseBody.string();
                        BaseResponse<UploadDoc> doc = JSON.parseObject(json, new TypeReference<BaseResponse<UploadDoc>>() {
                        });
                        // An unparsable body, or one without data, fails the run even though the
                        // HTTP call succeeded.
                        if (doc == null || doc.data == null) {
                            uploadedFailed();
                            return;
                        }
                        // The code is written both to the database and to the in-memory row, so
                        // uploadedSuccessfully posts the status with the new code.
                        DbManager.getInstance().addDocCodeToFileTable(fileId, doc.data.docCode);
                        fileTable.docCode = doc.data.docCode;
                        uploadedSuccessfully();
                    }
                }
            }
        });
    }


    /**
     * Ends a run as failed by showing a toast and dropping the handler, without sending it any
     * message.
     */
    private void uploadedFailed() {
        uploadFinish = true;
        currentPage = 1;
        if (cubeAlreadyUploadMap != null) {
            cubeAlreadyUploadMap.clear();
        }
        Util.showTextToast(BaseApplication.getApplication(), R.string.uploadfail);

        progressHandler = null;
    }


    /**
     * Reports the status, marks the file as uploaded in the database, then sends PROGRESS_FINISH
     * once if a handler is still set and drops the handler.
     */
    private void uploadedSuccessfully() {
        uploadFinish = true;
        currentPage = 1;
        if (cubeAlreadyUploadMap != null) {
            cubeAlreadyUploadMap.clear();
        }
        // Posts the docCode held in fileTable: the stored one when the file was already uploaded,
        // or the one just returned by the server.
        HttpRequestUtil.postUploadStatusAsync("/DocPage/saveDocStatus", fileTable.docCode);
        DbManager.getInstance().changeFileWorkUpload(true, fileTable.shareLInk, fileId, fileTable.qrLink);

        if (progressHandler != null) {
            progressHandler.sendEmptyMessage(PROGRESS_FINISH);
        }
        progressHandler = null;
    }

    private int pxCastDp(int px) {
        return Util.px2dip(BaseApplication.getApplication(), px);
    }

    /**
     * Sets the flag before shutting down connections, so a Qiniu callback that still arrives sees
     * the run as cancelled; uploadedFailed then shows the failure toast.
     */
    public void cancelUpload() {
        isCanceled = true;

        HttpManager.getInstance().shutDownConnecting();
        uploadedFailed();
    }
}
