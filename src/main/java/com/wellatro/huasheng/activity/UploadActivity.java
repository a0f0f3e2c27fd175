/*
 * Zips a drawing work and its audio clips, registers the upload with a server, and sends the zip
 * in fixed-size chunks, while the user picks tags for the work. On start, a background task builds
 * the zip. Its result feeds newUplaodInfo, which posts the work's metadata to get an upload id, a
 * path and an encrypt value. uploadFile then posts each chunk from another background task and
 * reports progress and elapsed seconds to the main thread through handlers. The static
 * uploadStatus drives the single action button: 0 starts or resumes, 1 pauses by shutting down the
 * HTTP clients, and 2 opens the share screen. Selected tag ids collect in relateTagList and are
 * written to the database when the user leaves through exitToMenu.
 */
package com.wellatro.huasheng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.ACache;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.JsonHelper;
import com.wellatro.huasheng.utils.Md5Hash;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.Utils.zip.ZipUtils;
import com.wellatro.huasheng.adapter.TagAdapter;
import com.wellatro.huasheng.dbwork.AudioTable;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.TagTable;
import com.wellatro.huasheng.dbwork.WorkTable;
import com.wellatro.huasheng.netbase.DataManager;
import com.wellatro.huasheng.netbase.ResponseCastJsonLisitener;
import com.wellatro.huasheng.netbase.requestbean.UploadInfoRequestBean;
import com.wellatro.huasheng.netbase.responsebean.UpLoadWorkResponseBean;
import com.wellatro.huasheng.netbase.responsebean.UploadInfoResponseBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;

/**
 * 上传作品以及创作标签添加
 */
public class UploadActivity extends BaseActivity {

    /**
     * Acts as the single upload button: its text shows start, cancel or finish, and its click
     * handler branches on uploadStatus.
     */
    private TextView percentTv;
    private GridView tagLyt;

    private List<TagTable> tagTables;
    private EditText tagEdit;
    private Button saveTagBtn;
    private int tagPosition = 0;


    private TagAdapter tagAdapter;
    /**
     * Client for chunk posts; shutDownUploadClient and the exception retry path swap in a new
     * instance, so the next chunk post uses the replacement.
     */
    private DefaultHttpClient uploadClient;
    /**
     * Body of the latest chunk request; it is non-null once a chunk post has begun, and the timer
     * tick uses that as the sign that the elapsed-time label may be repositioned.
     */
    private ByteArrayEntity arrayEntity;
    /**
     * Taken from the link field of the final chunk response and handed to ShareActivity when the
     * finished button is clicked.
     */
    private String shareLink;


    private ProgressBar progressBar;
    private TextView progressTv;


    float percent;
    /**
     * After caltotalCubeNum this holds the index of the last chunk (chunk count minus one), not
     * the count itself; a 3-chunk zip leaves it at 2.
     */
    private int totalUploadCubeNum;
    /**
     * Index of the next chunk to send; it keeps its value across a pause so a resume continues
     * from the same chunk.
     */
    private int alreadyUploadCube;
    /**
     * The zip split into byte arrays of cubeSize bytes, with the last one holding the remainder;
     * built once by caltotalCubeNum.
     */
    private List<byte[]> totalUploadByteList;
    private static int uploadStatus = 0; //上传状态  0 未上传  1 上传中  2上传成功
    private View backIv;
    private ACache aCache;
    private File zipFile;
    /**
     * Stays 0 when neither the intent nor the cache supplies an id; the add-tag button checks for
     * that value.
     */
    private int workId;
    /**
     * MD5 of the finished zip, sent with the upload info request.
     */
    private String zipMd5;

    /**
     * Upload id returned by the info request; after completion it is cached under
     * "workOnlyCode"+workId, which zipAndUpload reads to detect an already finished work.
     */
    private String onlyCode;
    /**
     * path and encrypt come from the info response and are appended to every chunk URL.
     */
    private String path;
    private String encrypt;
    private static final String uploadSizeURL = "https://api.sketchvoice.example/api.php?s=/Upload/androidUploadFile";

    private TextView useTv;

    /**
     * Elapsed upload seconds; static, and cleared by stopTimeTimer only before the first chunk or
     * after the last, so a pause keeps the running total.
     */
    private static int useTime;

    private static final int PROGRESS_RATE = 1;
    private static final int USE_TIME_SECOND = 2;

    /**
     * False when the cache holds a link or audio entry for the work, true otherwise; passed on to
     * ShareActivity.
     */
    boolean isPureWork;
    private String picPath;
    private String workMd5;
    private static final int cubeSize = 10240;   //每次发送的包的大小(字节)
    /**
     * Tag ids kept as decimal strings, from the work's stored tid list plus user selections.
     */
    private ArrayList<String> relateTagList;

    private View leftView;

    private View rightView;

    /**
     * Bar-end x position from the previous call to showUseTimeTextView; 0 means no call has
     * happened yet.
     */
    private int lastX;

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        super.setLayout(savedInstanceState);
        setContentView(R.layout.activity_upload);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // uploadStatus is static and can keep a value from an earlier instance, so it is reset
        // before anything reads it.
        uploadStatus = 0;
        aCache = ACache.get(mActivity);
        String work = getIntent().getStringExtra("workId");

        // The intent carries the id as a string; when it is absent, the id last saved under
        // "lastWorkId" in the cache is used instead.
        if (work != null) {
            workId = Integer.parseInt(work);
            Log.e("workId", workId + "");
        } else if (aCache.getAsString("lastWorkId") != null) {
            workId = Integer.parseInt(aCache.getAsString("lastWorkId"));
        }
        tagTables = DbManager.getInstance().selectTag(false);

        percentTv = (TextView) findViewById(R.id.upload_text);
        tagLyt = (GridView) findViewById(R.id.upload_tag_lyt);
        tagEdit = (EditText) findViewById(R.id.upload_top_edit);
        saveTagBtn = (Button) findViewById(R.id.upload_top_btn);
        progressBar = (android.widget.ProgressBar) findViewById(R.id.upload_sure_pro);
        progressTv = (TextView) findViewById(R.id.progress_tv);
        backIv = findViewById(R.id.menu_left_iv);
        tagAdapter = new TagAdapter(mActivity);

        useTv = (TextView) findViewById(R.id.use_time_tv);
        leftView = LayoutInflater.from(mContext).inflate(R.layout.dialog_upload_left_uestime, null);
        rightView = LayoutInflater.from(mContext).inflate(R.layout.dialog_upload_right_uestime, null);
        relateTagList = new ArrayList<>();

        uploadClient = new DefaultHttpClient();
    }

    @Override
    protected void setData(Bundle savedInstanceState) {

        progressBar.setProgress(0);
        progressTv.setText("(0%)");
        // Tags are loaded first; uploadStatus is set to 1 before zipAndUpload so that zipAndUpload
        // can overwrite it with 2 when the work is already uploaded.
        addTag();
        uploadStatus = 1;
        zipAndUpload();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void setListener(Bundle savedInstanceState) {
        super.setListener(savedInstanceState);
        saveTagBtn.setOnClickListener(new BtnOnclickLisitener()); // 增加新标签
        tagLyt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { //标签的点击事件
                SaveUserStep.getInstance().addAction("upload_select_tag", System.currentTimeMillis() + "");
                CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.tag_ctv);
                CheckBox box = (CheckBox) view.findViewById(R.id.tag_cb);

                // Toggles selection on the tapped cell; the adapter's item id, turned into a
                // string, is the value kept in relateTagList.
                if (checkedTextView.isChecked()) { //取消选择
                    checkedTextView.setChecked(false);
                    checkedTextView.setTextColor(getResources().getColor(R.color.black));
                    if (relateTagList.contains(tagAdapter.getItemId(position) + "")) {
                        relateTagList.remove(tagAdapter.getItemId(position) + "");
                    }
                } else { //选择

                    checkedTextView.setChecked(true);
                    checkedTextView.setTextColor(getResources().getColor(R.color.paint_color_red));
                    // Adds without a duplicate check, unlike addTag, which skips ids already
                    // present.
                    relateTagList.add(tagAdapter.getItemId(position) + "");
                }
            }
        });

        // Hides the keyboard on any touch of the grid and returns false, so the grid still
        // receives the event and item clicks still fire.
        tagLyt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideKeyBoard(tagEdit);
                return false;
            }
        });


        // Bound to the main looper so that messages sent from the background upload loop update
        // views on the UI thread.
        progressHandler = new Handler(mActivity.getMainLooper()) {//设置进度条
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case PROGRESS_RATE:   //更新进度条
                        if (msg.obj != null) {
                            progressTv.setText(getString(R.string.cancel_upload));
                            // The message carries a fraction of the zip sent; for example 0.4f
                            // becomes 40 on the bar and the label "(40%)".
                            int percent = (int) (((Float) msg.obj) * 100);
                            progressBar.setProgress(percent);
                            progressTv.setText("(" + (int) (((Float) msg.obj) * 100) + "%)");
                            // The label is hidden only when it reads exactly "(100%)", which
                            // happens when the completion message with 1.0f arrives.
                            if (progressTv.getText().equals("(100%)")) {
                                progressTv.setVisibility(View.INVISIBLE);
                            } else {
                                progressTv.setVisibility(View.VISIBLE);
                            }
                            showUseTimeTextView();
                        }
                        break;

                    case USE_TIME_SECOND:  // 刷新耗时

                        useTv.setText(getString(R.string.upload_use_time) + Util.formatVoiceSecond(useTime));
                        // Repositions the label only after a chunk request has begun, so the
                        // bubble stays in place before the first upload.
                        if (arrayEntity != null) {
                            showUseTimeTextView();
                        }
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        percentTv.setOnClickListener(new View.OnClickListener() { //上传按钮状态变化点击监听
            @Override
            public void onClick(View view) {
                switch (uploadStatus) {
                    case 0: //未上传

                        percentTv.setText(getString(R.string.cancel_upload));

                        try {
                            // Resumes with uploadFile when the work is already marked uploaded or
                            // some chunks have gone out; otherwise it first requests new upload
                            // parameters, which needs zipFile from ZipWorkTask.
                            WorkTable workTable = DbManager.getInstance().dbUtils.findFirst(Selector.from(WorkTable.class).where("id", "=", workId));
                            uploadStatus = 1;
                            if (workTable.isUpload || alreadyUploadCube != 0) {
                                SaveUserStep.getInstance().addAction("upload_continue", System.currentTimeMillis() + "");
                                uploadFile();
                            } else {
                                newUplaodInfo();
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        break;

                    case 1: //正在上传

                        // Pauses: status goes back to 0 before the clients are shut down, so an
                        // exception raised in the loop by the shutdown does not toast a failure.
                        stopTimeTimer();
                        SaveUserStep.getInstance().addAction("upload_pause", System.currentTimeMillis() + "");
                        percentTv.setText(getResources().getString(R.string.share_start));
                        uploadStatus = 0;
                        DataManager.getinstance().shutDownConnecting();
                        shutDownUploadClient();

                        break;

                    case 2: //上传成功
                        // Opens the share screen with the link from the final chunk response and
                        // the work's identifiers.
                        Intent intent = new Intent(mActivity, ShareActivity.class);
                        intent.putExtra("url", shareLink);
                        intent.putExtra("isPureWork", isPureWork);
                        intent.putExtra("workId", workId);
                        intent.putExtra("onlyCode", onlyCode);
                        startActivity(intent);
                        break;

                }

            }
        });

        // Shuts down the upload client and saves the tag relations before leaving the screen.
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shutDownUploadClient();
                exitToMenu();
            }
        });
    }

    //添加tag到界面
    private void addTag() {

        // The grid and its adapter are set up only when at least one tag exists in the database.
        if (tagTables != null && tagTables.size() > 0) {

            ArrayList<String> arrayList = new ArrayList<>();
            try {
                WorkTable workTable = DbManager.getInstance().dbUtils.findFirst(Selector.from(WorkTable.class).where("id", "=", workId));


                // tid is a comma-separated id list; for example "3,7," yields "3" and "7", and
                // empty pieces are dropped.
                if (workTable != null && workTable.getTid() != null && !workTable.getTid().toString().equals("")) {
                    String[] temp = workTable.getTid().toString().split(",");

                    for (String s : temp) {
                        if (!s.equals("")) {
                            arrayList.add(s);
                            if (!relateTagList.contains(s)) {
                                relateTagList.add(s);
                            }
                        }
                    }
                }

                tagLyt.setAdapter(tagAdapter);
                // Passes the selected ids to the adapter so that their cells can show as checked.
                tagAdapter.setFillter(relateTagList);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    private void zipAndUpload() {

        try {
            // A cached upload id together with the database isUpload flag means the work finished
            // earlier, so the screen shows the completed state and no zip is built.
            onlyCode = aCache.getAsString("workOnlyCode" + workId);
            WorkTable workTable = DbManager.getInstance().dbUtils.findFirst(Selector.from(WorkTable.class).where("id", "=", workId));

            if (workTable != null) {
                if (workTable.isUpload && (onlyCode != null && !onlyCode.equals(""))) {
                    uploadStatus = 2;
                    progressBar.setProgress(100);
                    progressTv.setVisibility(View.INVISIBLE);
                    percentTv.setText(getString(R.string.finish_upload));
                    useTv.setVisibility(View.INVISIBLE);

                } else {
                    workMd5 = workTable.md5.toString();
                    List<AudioTable> audioTable = DbManager.getInstance().dbUtils.findAll(Selector.from(AudioTable.class).where("wid", "=", workId));
                    // The picture path comes from the work's white-board string; the audio array
                    // stays null when the work has no audio rows, and ZipWorkTask then skips the
                    // sound folder.
                    String[] picPath = new String[]{workTable.getWhiteStr()};
                    this.picPath = picPath[0];
                    String[] audioPath = null;
                    if (audioTable != null && audioTable.size() > 0) {
                        audioPath = new String[audioTable.size()];
                        int i = 0;
                        for (AudioTable audio : audioTable) {
                            audioPath[i] = audio.getPath();
                            i++;
                        }
                    }

                    // Zipping runs in the background; its onPostExecute continues the chain with
                    // newUplaodInfo.
                    new ZipWorkTask(picPath, audioPath).execute();

                }

            }
        } catch (DbException e) {
            e.printStackTrace();
        }


    }

    long startUploadTime = -1L;

    private void uploadFile() {

        // The per-second timer starts before the status check, and stopTimeTimer keeps elapsed
        // seconds unless no chunk or every chunk has been sent.
        startTimeTimer();

        // The chunk list is built only while the counter is still 0, so later resumes reuse the
        // existing split.
        if (totalUploadCubeNum == 0) {
            caltotalCubeNum(); // 计算包数量
        }
        if (uploadStatus == 1) {
            // With no network, the upload is stopped and the button is reset; a non-WiFi
            // connection only shows a hint and the upload goes ahead.
            if (Util.getNetWorkType().equals("Offline")) {
                Util.showTextToast(mActivity, R.string.network_failed);
                upLoadHandler.sendEmptyMessage(0);
                uploadStatus = 0;
                stopTimeTimer();
                return;
            } else if (!Util.getNetWorkType().equals("WIFI")) {
                Util.showTextToast(mActivity, R.string.no_wifi_tip);
            }

            new AsyncTask<String, Integer, Object>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(String... params) {
                    // Each pass posts one chunk; a success that is not the last chunk uses
                    // continue to go on to the next pass, and every other outcome reaches the
                    // break below, so the loop ends after a failure or after the final chunk.
                    while (alreadyUploadCube < totalUploadCubeNum || uploadStatus == 1) {


                        percent = 0;

                        arrayEntity = new ByteArrayEntity(totalUploadByteList.get(alreadyUploadCube));
                        arrayEntity.setContentType("application/octet-stream");
                        int index_num = alreadyUploadCube;
                        // index_num is 1-based, and the last chunk sends "@" instead; for 3 chunks
                        // the values are 1, 2 and "@", and size is that chunk's byte length.
                        String url = uploadSizeURL + "&onlycode=" + onlyCode + "&path=" + path + "&index_num=" + (index_num + 1 == totalUploadByteList.size() ? "@" : (index_num + 1)) + "&size=" + totalUploadByteList.get(alreadyUploadCube).length + "&encrypt=" + encrypt;
                        HttpPost httpPost = new HttpPost(url);
                        httpPost.setEntity(arrayEntity);

                        try {
                            startUploadTime = System.currentTimeMillis();
                            HttpResponse httpResponse = uploadClient.execute(httpPost);
                            HttpEntity entity1 = httpResponse.getEntity();
                            if (startUploadTime != -1) {
                            }

                            String responseInfo = getResonseString(entity1);
                            UpLoadWorkResponseBean baseResponseBean = (UpLoadWorkResponseBean) DataManager.getinstance().sendSuccessBean(responseInfo, UpLoadWorkResponseBean.class);

                            if (baseResponseBean != null) {

                                if (baseResponseBean.errcode.equals("0")) //继续发包
                                {
                                    // alreadyUploadCube equals totalUploadCubeNum only after the
                                    // last chunk (index = count - 1) has been accepted, which
                                    // leads to the completion branch.
                                    if (alreadyUploadCube != totalUploadCubeNum) {
                                        alreadyUploadCube++;
                                        Message message = new Message();
                                        // Fraction sent so far: with a 25600-byte zip, after the
                                        // first chunk it is 1*10240/25600 = 0.4, after the second
                                        // 0.8, and the completion branch then sends 1.0.
                                        message.obj = alreadyUploadCube * 10240f / zipFile.length();
                                        message.what = PROGRESS_RATE;
                                        progressHandler.sendMessage(message);
                                        continue;
                                    } else {
                                        // Completion: the upload id is cached, the button shows
                                        // finished, the zip and the staging folders are deleted,
                                        // and the database marks the work uploaded.
                                        uploadStatus = 2;
                                        shareLink = baseResponseBean.link + "";
                                        aCache.put("workOnlyCode" + workId, onlyCode);
                                        upLoadHandler.sendEmptyMessage(2);

                                        Message message = new Message();
                                        message.obj = 1.0f;
                                        message.what = PROGRESS_RATE;
                                        progressHandler.sendMessage(message);
                                        if (zipFile.exists()) {
                                            zipFile.delete();
                                        }
                                        FileUtil.DeleteFolder(Constant.UPLOAD_SOUND_DIR);
                                        FileUtil.DeleteFolder(Constant.UPLOAD_PIC_DIR);
                                        DbManager.getInstance().changeWorkUpload(true, workId);
                                    }


                                } else {
                                    // A non-zero errcode or an unparsable response stops the
                                    // upload and resets the button to start; alreadyUploadCube is
                                    // kept, so a retry resumes from the same chunk.
                                    Util.showTextToast(mActivity, R.string.uploadfail);
                                    upLoadHandler.sendEmptyMessage(0);
                                    uploadStatus = 0;
                                }

                            } else {
                                Util.showTextToast(mActivity, R.string.uploadfail);
                                uploadStatus = 0;
                                upLoadHandler.sendEmptyMessage(0);
                            }

                        } catch (Exception e) {

                            // These exceptions can come from a connection manager that
                            // shutDownUploadClient closed; a fresh client is made on the UI thread
                            // and uploadFile is called again, and it posts chunks only if the
                            // status is still 1.
                            if (e instanceof IllegalStateException || e instanceof SocketException) {

                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadClient = new DefaultHttpClient();
                                        uploadFile();

                                    }
                                });
                            } else if (uploadStatus == 1) {
                                Util.showTextToast(mActivity, R.string.uploadfail);
                                uploadStatus = 0;
                                upLoadHandler.sendEmptyMessage(0);
                            }

                        }
                        break;
                    }

                    // The completion steps run here too when the last index has been reached on
                    // exit, including after the in-loop completion branch has already run them.
                    if (alreadyUploadCube == totalUploadCubeNum) {

                        uploadStatus = 2;
                        aCache.put("workOnlyCode" + workId, onlyCode);
                        upLoadHandler.sendEmptyMessage(2);

                        Message message = new Message();
                        message.obj = 1.0f;
                        message.what = PROGRESS_RATE;
                        progressHandler.sendMessage(message);
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                        FileUtil.DeleteFolder(Constant.UPLOAD_SOUND_DIR);
                        FileUtil.DeleteFolder(Constant.UPLOAD_PIC_DIR);
                        DbManager.getInstance().changeWorkUpload(true, workId);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // Runs on the UI thread after the loop ends, stopping the per-second counter
                    // whatever the outcome was.
                    stopTimeTimer();  //暂停计时
                }
            }.execute();
        }

    }

    // 计算需要上传的包的数量
    private void caltotalCubeNum() {
        // Reads the zip into a buffer sized to the whole file, starting at the offset of
        // alreadyUploadCube; exceptions from reading are ignored and leave the buffer null.
        long totalSize = zipFile.length();
        ByteArrayBuffer byteArrayBuffer;

        byte[] buffer = null;
        try {
            RandomAccessFile randomFile = new RandomAccessFile(zipFile, "rw");
            if (alreadyUploadCube == 0) {
                randomFile.seek(0);
            } else {
                randomFile.seek(alreadyUploadCube * cubeSize);
            }
            buffer = new byte[(int) zipFile.length()];
            randomFile.readFully(buffer);
            randomFile.close();

        } catch (Exception e) {

        }


        // totalUploadCubeNum serves as both chunk counter and chunk index while slicing, so each
        // slice starts at counter*cubeSize.
        totalUploadByteList = new ArrayList<byte[]>();

        // Example: 25600 bytes gives slices of 10240, 10240 and 5120 bytes, and the counter ends
        // at 3; a size of exactly 20480 gives two full slices and a counter of 2.
        while (totalSize != 0) {
            if (totalSize >= cubeSize) {
                byteArrayBuffer = new ByteArrayBuffer(cubeSize);

                if (totalUploadCubeNum == 0) {
                    byteArrayBuffer = new ByteArrayBuffer(cubeSize);
                    byteArrayBuffer.append(buffer, 0, cubeSize);
                } else {
                    byteArrayBuffer = new ByteArrayBuffer(cubeSize);
                    byteArrayBuffer.append(buffer, totalUploadCubeNum * cubeSize, cubeSize);
                }
                totalUploadCubeNum++;
                totalSize -= cubeSize;
                // ByteArrayBuffer was created with the exact slice length as its capacity, so its
                // backing array holds just this slice.
                totalUploadByteList.add(byteArrayBuffer.buffer());

            } else {
                byteArrayBuffer = new ByteArrayBuffer((int) totalSize);

                byteArrayBuffer.append(buffer, totalUploadCubeNum * cubeSize, (int) totalSize);
                totalUploadByteList.add(byteArrayBuffer.buffer());
                totalUploadCubeNum++;
                totalSize = 0;
            }
        }
        // Turns the count into the index of the last chunk, the value the upload loop compares
        // against.
        totalUploadCubeNum--;

    }


    /**
     * Shutdown runs off the UI thread; a request still running on the old client can then fail
     * with an exception, which the upload loop's catch block handles.
     */
    private void shutDownUploadClient() {


        new Thread(new Runnable() {
            @Override
            public void run() {
                if (uploadClient != null) {
                    if (arrayEntity != null) {
                    }
                    uploadClient.getConnectionManager().shutdown();
                    uploadClient = new DefaultHttpClient();
                }
            }
        }).start();
    }

    /**
     * Reads the response body line by line in the platform default charset, joins the lines with
     * newlines and trims; on an IOException it returns whatever text was read before the error.
     */
    private String getResonseString(HttpEntity entity) {
        BufferedReader reader = null;
        String result;
        StringBuilder sb = new StringBuilder();
        try {
            InputStream inputStream = entity.getContent();
            reader = new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset()));
            while ((result = reader.readLine()) != null) {
                sb.append(result).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString().trim();
    }

    /**
     * 上传作品信息
     */
    private void newUplaodInfo() {
        // Metadata comes from cache entries keyed by workId plus "guiji", "audio", "link_url" and
        // "photo".
        aCache = ACache.get(mActivity);

        String guiji = aCache.getAsString(workId + "guiji");
        String audio = aCache.getAsString(workId + "audio");
        String link = aCache.getAsString(workId + "link_url");
        String photo = aCache.getAsString(workId + "photo");

        if ((link != null && !link.equals("")) || (audio != null && !audio.equals(""))) {
            isPureWork = false;
        } else {
            isPureWork = true;
        }

        Context mContext = this.mContext;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The request sends the zip size and zipMd5, so zipFile must already be set by
        // ZipWorkTask; it also sends device id, OS version, model, screen width and the crop
        // bounds JSON.
        long fSize = zipFile.length();
        DataManager.getinstance().postData(new UploadInfoRequestBean(guiji, audio, link, photo, fSize + "", tm.getDeviceId(), "android", Build.VERSION.RELEASE, Build.MODEL, Util.getScreenWidth(mActivity) + "", workId + "", zipMd5, getCutJsonString()), UploadInfoResponseBean.class, new ResponseCastJsonLisitener() {
            @Override
            public void onSuccess(Object bean) {

                if (bean != null) {
                    UploadInfoResponseBean responseBean = (UploadInfoResponseBean) bean;

                    Log.e("adasdads", "responseBean.onlyId" + responseBean.id);
                    // Only a response with an id starts the chunk upload, after its id, path and
                    // encrypt values are saved for the chunk URLs.
                    if (responseBean.id != null) {
                        onlyCode = responseBean.id;
                        path = responseBean.path;
                        encrypt = responseBean.encrypt;
                        uploadFile();

                    } else {
                        Util.showTextToast(mActivity, R.string.uploadfail);
                    }

                } else {
                    Util.showTextToast(mActivity, R.string.uploadfail);
                }

            }

            @Override
            public void onFailur(String msg) {
                Util.showTextToast(mActivity, R.string.uploadfail);
            }
        });
    }

    /**
     * Builds JSON with maxY and minY from the cached crop bounds of this work, using "" for
     * missing entries; returns "" if serialization fails.
     */
    private String getCutJsonString() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("maxY", aCache.getAsString("work_max_y" + workId) == null ? "" : aCache.getAsString("work_max_y" + workId));
        map.put("minY", aCache.getAsString("work_min_y" + workId) == null ? "" : aCache.getAsString("work_min_y" + workId));

        String s = "";
        try {
            s = JsonHelper.toJSON(map).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Copies the work picture and audio files into the upload staging folders, zips those folders,
     * and hands the zip to newUplaodInfo on the UI thread.
     */
    private class ZipWorkTask extends AsyncTask {
        private String[] workPath;
        private String[] audioPath;

        public ZipWorkTask(String[] workPath, String[] audioPath) {
            this.workPath = workPath;
            this.audioPath = audioPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            // The returned File is set even when zipping raised an IOException, so size and MD5
            // are taken from whatever exists at that path.
            zipFile = (File) o;
            zipMd5 = Md5Hash.calculateMD5(zipFile);
            newUplaodInfo(); // 上传作品信息以获取上传参数
        }

        //将文件压缩为zip包
        @Override
        protected Object doInBackground(Object[] params) {

            ArrayList<File> dirs = new ArrayList<File>();
            // A timestamp in the name gives each attempt its own zip under Constant.ROOT.
            String fileName = "Work" + System.currentTimeMillis() + ".zip";

            if (workPath != null) {

                Util.moveFile(workPath[0], Constant.UPLOAD_PIC_DIR, "workRawImage.jpg");
                dirs.add(new File(Constant.UPLOAD_PIC_DIR));
            }
            if (audioPath != null) {
                int i = 0;
                for (String s : audioPath) {
                    // Audio files are renamed by position, sound0.spx, sound1.spx and so on, in
                    // database order.
                    Util.moveFile(s, Constant.UPLOAD_SOUND_DIR, "sound" + i + ".spx");
                    i++;
                }
                dirs.add(new File(Constant.UPLOAD_SOUND_DIR));
            }
            try {
                ZipUtils.zipFiles(dirs, new File(Constant.ROOT + fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new File(Constant.ROOT + fileName);
        }
    }

    /**
     * Created during field initialization on the main thread, so it updates the button text there:
     * 0 for start, 1 for cancel, 2 for finished.
     */
    Handler upLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    percentTv.setText(getString(R.string.share_start));

                    break;

                case 1:
                    percentTv.setText(getString(R.string.cancel_upload));
                    break;

                case 2:
                    percentTv.setText(getString(R.string.finish_upload));
                    break;


            }
        }
    };

    private Handler uploadTimeHandler;
    private Runnable uploadTimeRunnable;
    private Handler progressHandler;

    /**
     * Cancels any running tick first, then posts a tick each second that bumps useTime and asks
     * progressHandler to redraw the elapsed-time label.
     */
    private void startTimeTimer() {

        stopTimeTimer();
        uploadTimeHandler = new Handler();
        uploadTimeRunnable = new Runnable() {
            @Override
            public void run() {
                useTime++;
                progressHandler.sendEmptyMessage(USE_TIME_SECOND); // 刷新耗时显示
                uploadTimeHandler.postDelayed(uploadTimeRunnable, 1000);
            }
        };
        uploadTimeHandler.postDelayed(uploadTimeRunnable, 1000);

    }

    /**
     * The first call removes the pending tick and clears the runnable; the handler itself is
     * cleared only by a later call, once the runnable is already null.
     */
    private void stopTimeTimer() {

        if (uploadTimeHandler != null) {
            if (uploadTimeRunnable != null) {
                uploadTimeHandler.removeCallbacks(uploadTimeRunnable);
                uploadTimeRunnable = null;
            } else {
                uploadTimeHandler = null;
            }
        }

        // Elapsed time resets only before any chunk has been sent or once the last index is
        // reached, so a mid-upload pause keeps the count.
        if (alreadyUploadCube == 0 || alreadyUploadCube == totalUploadCubeNum) {
            useTime = 0;
        }
    }

    /**
     * Moves the elapsed-time bubble to the end of the filled bar; for example, with the bar from
     * 40 to 1040 px at 40%, x = 40 + 1000*0.4 = 440.
     */
    private void showUseTimeTextView() {
        float prcent = progressBar.getProgress();
        int x = (int) (progressBar.getLeft() + (progressBar.getRight() - progressBar.getLeft()) * (prcent / 100));
        // The first call only records x, so the bubble is not moved before a previous position
        // exists.
        if (lastX != 0) {

            // When fewer than label width + 20 px remain to the right of x, the right-pointing
            // bubble is used and its right edge is aligned to x; otherwise its left edge is
            // aligned to x.
            if (Util.getScreenWidth(mContext) - x < useTv.getWidth() + 20) {
                useTv.setBackground(getResources().getDrawable(R.drawable.angle_right));
                useTv.setTranslationX(x - useTv.getRight());
            } else {
                useTv.setBackground(getResources().getDrawable(R.drawable.angle_left));
                useTv.setTranslationX(x - useTv.getLeft());
            }

        }
        lastX = x;
    }

    @Override
    protected void onDestroy() {
        stopTimeTimer();
        ((BaseApplication) getApplication()).saveTagStatus(false);
        // Stops the timer so no tick runs after the screen is gone, and clears the tag status in
        // the application.
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        // Back is consumed: it shuts down the upload and leaves through exitToMenu, the same as
        // the back icon.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            shutDownUploadClient();
            exitToMenu();
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    /**
     * Saves tag relations, resets the shared status and returns to the menu; relateTagList is set
     * to null afterwards, so this must be the last thing to use the list.
     */
    private void exitToMenu() {

        // Each selected tag is linked to the work and its hit count is raised;
        // clearTagUnRelateWork then drops links for tags no longer selected, and with an empty
        // list that covers every earlier link.
        if (relateTagList.size() > 0) {
            for (String i : relateTagList) {
                DbManager.getInstance().tagRelateWork(Integer.parseInt(i), workId); //作品关联标签
                DbManager.getInstance().addTagHits(Integer.parseInt(i));
            }
            DbManager.getInstance().clearTagUnRelateWork(relateTagList, workId); //清除掉已不存在的标签关联和作品关联关系
            relateTagList.clear();
        } else {
            DbManager.getInstance().clearTagUnRelateWork(relateTagList, workId); //清除掉已不存在的标签关联和作品关联关系
        }

        relateTagList = null;

        // uploadStatus is static, so it is reset here so that a later instance does not inherit
        // it.
        uploadStatus = 0;

        Intent intent = new Intent(mActivity, MenuFragmentActivity.class);
        mActivity.startActivity(intent);
        finish();
    }

    private class BtnOnclickLisitener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == saveTagBtn.getId()) { //添加标签
                SaveUserStep.getInstance().addAction("upload_add_tag", System.currentTimeMillis() + "");
                String s = tagEdit.getText().toString();

                if (s.equals("")) {
                    Util.showTextToast(mContext, getString(R.string.empty_edit_tip));
                } else {
                    // workId is 0 when no work was found in the intent or the cache, and tags
                    // cannot be attached then.
                    if (workId == 0) {
                        Util.showTextToast(mContext, getString(R.string.empty_work));
                    } else {
                        // Space-separated words become separate tags; for example "sky blue"
                        // inserts "sky" and "blue" for this work.
                        String[] tags = s.split(" ");
                        DbManager.getInstance().insertTagTable(tags, true, workId);
                        // Reloads the tag list and rebuilds the grid so the new tags appear, with
                        // selections restored from the work's stored ids.
                        tagTables = DbManager.getInstance().selectTag(false);
                        tagEdit.setTextKeepState("");
                        addTag();
                    }
                }
            }
        }
    }

}
