/*
 * Shows the list of downloaded and locally found documents and takes a chosen document through
 * parsing to a work page. Tapping a row runs FileParsingAsyncTask, which starts
 * FileParsingActivity for a result for PDF entries. parsingDataResult receives that activity's
 * result Intent, stores the returned key in base64Key and in the shared key list, and then shows
 * DrawModeSelectDialog. When a mode is chosen, parserFile loads the cached page list under that
 * key and imports it with ImportPicToDb. openWork then posts a DrawModeSelectEvent for the new
 * FileTable row and clears base64Key. Local paths arrive as scanFileHandler messages, and every
 * message handled there ends in refresh, which reloads the DownloadManager and hands it to the
 * adapter.
 */
package com.wellatro.huasheng.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.FileParsingActivity;
import com.wellatro.huasheng.adapter.FileListAdapter;
import com.wellatro.huasheng.adapter.decoration.GridPicDecoration;
import com.wellatro.huasheng.callback.DeleteFileCallback;
import com.wellatro.huasheng.callback.DrawModeSelectDismissCallback;
import com.wellatro.huasheng.callback.FileListClickCallback;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.dialog.AppFileDialog;
import com.wellatro.huasheng.dialog.DownloadFileDialog;
import com.wellatro.huasheng.dialog.DrawModeSelectDialog;
import com.wellatro.huasheng.event.DrawModeSelectEvent;
import com.wellatro.huasheng.event.FilePushEvent;
import com.wellatro.huasheng.network.download.DownloadInfo;
import com.wellatro.huasheng.network.download.DownloadManager;
import com.wellatro.huasheng.network.download.DownloadService;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.ImportPicToDb;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.UmengConstant;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.SlideListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_file)
public class FileFragment extends BaseFragment {

    /**
     * Request code passed with each startActivityForResult call in this class, so the returned
     * result can be matched to these launches.
     */
    public static final int REQUEST_CODE = 100;
    private static final String TAG = FileFragment.class.getSimpleName();
    @ViewInject(R.id.file_recycler)
    private SlideListView recyclerView;
    private GridPicDecoration gridPicDecoration;
    private FileListAdapter addPhotoAdapter;
    /**
     * Key returned by the parsing activity, naming the cached page list in BaseApplication.aCache;
     * openWork sets it back to null after posting its event.
     */
    private String base64Key;
    private Handler parserFIleHandler;
    /**
     * Page paths read from the cache for the current key and handed to ImportPicToDb.
     */
    private ArrayList<String> list;
    private Handler uploadHandler;
    /**
     * Receives scan results: what 1 carries a Bundle with a file path, and any message, whatever
     * its what, triggers refresh.
     */
    private Handler scanFileHandler;
    private DownloadManager downloadManager;
    /**
     * Row id of the FileTable entry created by the last import, taken from the what of
     * ImportPicToDb's reply message.
     */
    private int fileId;
    /**
     * Path of a file handed over in the fragment arguments under otherfileKey; initDownload
     * imports and parses it at once, then clears it.
     */
    private String otherPath;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // Unregistered in onDestroy; without this, FilePushEvent would not reach filePushEvent.
        EventBus.getDefault().register(this);
        if(getArguments() != null){
            otherPath = getArguments().getString("otherfileKey");
        }
        // 图片
        gridPicDecoration = new GridPicDecoration();
        addPhotoAdapter = new FileListAdapter();

        addPhotoAdapter.setClickCallback(new FileListClickCallback() {
            @Override
            public void onClick(DownloadInfo downloadInfo) {
                Util.setLog(TAG, "path:" + downloadInfo.getFileSavePath());
                // Runs in an AsyncTask so the progress dialog stays up while the file type is
                // checked and the parsing activity is launched.
                new FileParsingAsyncTask(downloadInfo).execute();
            }
        });
        addPhotoAdapter.setDeleteFileCallback(new DeleteFileCallback() {
            @Override
            public void onClick(DownloadInfo downloadInfo) {
                deleteFile(downloadInfo);
            }
        });

        recyclerView.initSlideMode(SlideListView.MOD_RIGHT);
        recyclerView.setAdapter(addPhotoAdapter);
        parserFIleHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                startFileParsingActivity();
            }
        };
        uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Util.setLog(TAG, "uploadStatus:" + msg.what);
            }
        };

        UmengConstant.umengOnEvent("DSFileList","一般事件","文件列表");

        // Must come after the adapter is created, because scan messages end in refresh, which
        // hands the download manager to the adapter.
        initDownload();

    }

    /**
     * 总入口：解析文件
     * @param type
     * @param label
     * @param savePath
     */
    private void parsingFile(String type, String label, String savePath) {
        // Only pdf is handled; any other type returns without launching anything. Example: type
        // pdf with label report gives dir TAKE_PIC_PATH + "pdf/report/" and page name prefix
        // "report_page".
        if(type.equals("pdf")){
            parsingPdfFile(savePath, Constant.TAKE_PIC_PATH + type + "/" + label + "/", label+"_page");
        }
    }

    /**
     * //文件转图片页，并且显示出来
     * @param savePath    文件地址
     * @param dir
     */
    private void parsingPdfFile(String savePath, String dir, String name) {

        Intent intent = new Intent(mActivity, FileParsingActivity.class);
        intent.putExtra("dir", dir);
        intent.putExtra("name", name);
        intent.putExtra("savePath", savePath);
        // Started through the host activity, so the result Intent with its base64 extra is
        // delivered to the activity, not to this fragment.
        mActivity.startActivityForResult(intent, REQUEST_CODE);

    }

    private void parsingPptxFile(String savePath, String dir, String name){

        // Built from an action string rather than a class, so whichever activity declares that
        // action handles the file.
        Intent intent = new Intent("pptx");
        intent.putExtra("dir", dir);
        intent.putExtra("name", name);
        intent.putExtra("savePath", savePath);
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void parsingPptFile(String savePath, String dir, String name){
        Intent intent = new Intent("huasheng_ppt");
        intent.putExtra("dir", dir);
        intent.putExtra("name", name);
        intent.putExtra("savePath", savePath);
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * Creates the shared list on first use; the same key returned twice is added twice.
     */
    private void addCacheKey() {
        if (BaseApplication.fileAcacheKey == null) {
            BaseApplication.fileAcacheKey = new ArrayList<>();
        }
        BaseApplication.fileAcacheKey.add(base64Key);
    }

    /**
     * Ignores a null result and a result without a non-empty base64 extra; otherwise it records
     * the key and asks for a draw mode.
     */
    public void parsingDataResult(Intent data) {
        if (data == null) {
            // 如果返回值为空 返回
            return;
        } else {
            base64Key = data.getStringExtra("base64");
            if (!TextUtils.isEmpty(base64Key)) {
                addCacheKey();
                showMode();
                Log.e(TAG, "parsingDataResult: " + base64Key);
            }
        }

    }

    /**
     * Deletes the stored file only for entries that have a URL; entries without one lose just
     * their database row. The manager is reloaded before notifyDataSetChanged so the adapter,
     * which was given this manager in refresh, reads the new list.
     */
    private void deleteFile(DownloadInfo downloadInfo){
        if(!TextUtils.isEmpty(downloadInfo.getUrl())) {
            FileUtil.deleteFile(downloadInfo.getFileSavePath());
        }
        DbManager.getInstance().deleteDownloadInfo(downloadInfo);
        downloadManager.updateDownload();
        addPhotoAdapter.notifyDataSetChanged();
        UmengConstant.umengOnEvent("DSFileList","一般事件","删除文件");
    }

    private void showMode() {
        DrawModeSelectDialog drawModeSelectDialog = new DrawModeSelectDialog();
        drawModeSelectDialog.setOnDismissCallback(new DrawModeSelectDismissCallback() {
            @Override
            public void onDismiss(int mode) {
                // A mode of -1 means the dialog closed without a choice, so nothing is imported.
                if(mode != -1)
                    parserFile(mode);
            }
        });
        drawModeSelectDialog.showDialog(fragmentManager, "");
    }

    /**
     * 校验模式，并解析pdf文档
     * @param mode
     */
    private void parserFile(int mode) {
        if(base64Key == null){
            Util.showTextToast(BaseApplication.getApplication(), R.string.file_init_failed);
        }else {
            // ImportPicToDb turns the cached page paths into a record for the chosen mode and
            // reports the new row id in msg.what.
            list = (ArrayList<String>) BaseApplication.aCache.getAsObject(base64Key);
            ImportPicToDb importPicToDb = new ImportPicToDb(list, mode);
            ProgressUtil.getInstance().showDialog(fragmentManager, "");
            Log.e(TAG, "parserFile: being to parse file.");
            // Handler() binds to the calling thread's looper, so dismissing the dialog and calling
            // openWork happen on the thread that called parserFile.
            importPicToDb.parserPic(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ProgressUtil.getInstance().dismissDialog();
                    fileId = msg.what;
                    openWork();
                }
            });
        }
    }

    /**
     * 打开模式对应的工作页
     */
    private void openWork() {
        FileTable fileTable = null;
        try {
            // Finds the row created by the import; its type, id and lastWid fill the event that
            // opens the work page.
            fileTable = DbManager.getInstance().dbUtils.selector(FileTable.class)
                    .where("id","=", fileId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new DrawModeSelectEvent(fileTable.type,""+fileTable.getId(), fileTable.lastWid));

        // 置空key
        base64Key = null;
    }

    /**
     * Handles the two add-file buttons bound by the annotation; each one opens its own dialog.
     */
    @Event({R.id.file_online, R.id.file_from_app})
    private void onClick(View view) {
        switch (view.getId()) {
            // 在线添加文件
            case R.id.file_online:
                UmengConstant.umengOnEvent("DSFileList","一般事件","从电脑获得文件");
                DownloadFileDialog fileDownloadDialog = new DownloadFileDialog();
                fileDownloadDialog.showDialog(fragmentManager);
                break;
            // 从其他应用获取
            case R.id.file_from_app:
                UmengConstant.umengOnEvent("DSFileList","一般事件","从其他应用获得");
                AppFileDialog appFileDialog = new AppFileDialog();
                appFileDialog.showDialog(fragmentManager);
                break;
            default:
                break;
        }
    }

    /**
     * 打开文件编辑窗口
     */
    private void startFileParsingActivity() {
        // Passes the current key as the paths extra; parserFIleHandler is the only caller in this
        // class.
        Intent intent = new Intent(mActivity, FileParsingActivity.class);
        intent.putExtra("paths", base64Key);
        getActivity().startActivity(intent);
    }

    /**
     * 图片解析
     */
    private class FileParsingAsyncTask extends AsyncTask {

        DownloadInfo downloadInfo;
        public FileParsingAsyncTask(DownloadInfo downloadInfo){
            this.downloadInfo = downloadInfo;
        }

        @Override
        protected void onPreExecute() {
            ProgressUtil.getInstance().showDialog(fragmentManager, "");
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // A null entry, which addLocalFileToDb returns for the storage root path, is skipped.
            if(downloadInfo != null) {
                switch (downloadInfo.getFileType()) {
                    case Constant.PDF_FILE_TYPE:
                        parsingFile("pdf", downloadInfo.getLabel(), downloadInfo.getFileSavePath());
                        break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            ProgressUtil.getInstance().dismissDialog();
            super.onPostExecute(o);
        }
    }

    /**
     * 初始化下载页面
     */
    private void initDownload(){
        // A file handed over by another app is added to the database and parsed right away.
        if(!TextUtils.isEmpty(otherPath)){
            new FileParsingAsyncTask(addLocalFileToDb(otherPath)).execute();
        }

        // 处理扫描到的文件数据
        scanFileHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // A what 1 message inserts its path and then queues an empty message, whose only
                // effect is another refresh.
                if(msg.what == 1) {
                    Bundle data = (Bundle) msg.obj;
                    addLocalFileToDb(data.getString("path"));
                    scanFileHandler.sendEmptyMessage(0);
                }
                refresh();
            }
        };
        // On the first scan with no handed-over file, only the flag is cleared and no refresh is
        // queued. Otherwise one refresh is queued and otherPath is cleared.
        if(Constant.isFirstScanFile && TextUtils.isEmpty(otherPath)) {
            Constant.isFirstScanFile = false;
        }else {
            scanFileHandler.sendEmptyMessage(0);
            otherPath = null;
        }
    }

    /**
     * Fetches the service's manager on first use, reloads its entries, and gives the manager to
     * the adapter; onResume, scan messages and FilePushEvent all reach the list through here.
     */
    private void refresh(){
        if(downloadManager == null)
            downloadManager = DownloadService.getDownloadManager();
        downloadManager.updateDownload();
        addPhotoAdapter.setDownloadManager(downloadManager);
    }

    @Override
    public void onResume() {
        refresh();
        super.onResume();
    }

    /**
     * 将本地文件添加到数据库
     */
    private DownloadInfo addLocalFileToDb(String path){
        DownloadInfo downloadInfo = null;
        // The bare storage root is not inserted, and the method returns null for it.
        if(!path.equals("/storage/sdcard0")) {
            downloadInfo = DbManager.getInstance().insertDownLoadInfoFromLocal(path);
        }
        return  downloadInfo;
    }



    /**
     * 扫描完成后，添加到数据库中
     */
    private class MyScanSync extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            scanFileHandler.sendEmptyMessage(0);
            getImages();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Queries the external files table for the pdf MIME type, newest modification first, and sends
     * each row's data path to scanFileHandler as a what 1 message carrying a Bundle.
     */
    protected void getImages() {
        Util.setLog(TAG, "startGetImage");
        Uri mImageUri = MediaStore.Files.getContentUri("external");
        ContentResolver mContentResolver = BaseApplication.getApplication().
                getContentResolver();
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                "mime_type=? or mime_type=? or mime_type=?",
                new String[]{
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"),
                },
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (mCursor != null) {

            Util.setLog(TAG,"minetype:"+ MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx"));
            while (mCursor.moveToNext()) {

                String path = mCursor.getString(mCursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                Bundle bundle = new Bundle();
                bundle.putString("path", path);
                Message message = new Message();
                message.what = 1;
                message.obj = bundle;
                scanFileHandler.sendMessage(message);
                Util.setLog(TAG, "path:" + path);
            }
            //释放资源
            mCursor.close();
        }
    }

    /**
     * Any push only reloads the list; the event's contents are not read.
     */
    @Subscribe
    public void filePushEvent(FilePushEvent filePushEvent){
        refresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
