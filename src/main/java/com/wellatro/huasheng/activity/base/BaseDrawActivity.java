/*
 * Base for activities that add pictures to document pages. getImages scans the device's JPEG and
 * PNG images on a background thread. It fills a newest-first list, a folder-name list and a
 * folder-to-paths map, then signals scanPicHandler. The handler shows a PhotoAddDialog whose
 * choice either starts the camera or goes to the subclass's pageClick. EventBus events start a
 * scan, open a page through setData, open SelectPicGroupActivity with the scan results and deliver
 * a picked picture to pageClick. Subclasses that override init must call this init, which creates
 * the shared collections and registers for events.
 */
package com.wellatro.huasheng.activity.base;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.SelectPicGroupActivity;
import com.wellatro.huasheng.callback.AddPhotoDialogClickCallback;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.dialog.PhotoAddDialog;
import com.wellatro.huasheng.dialog.SlidePageDialog;
import com.wellatro.huasheng.event.AddPhotoTypeEvent;
import com.wellatro.huasheng.event.AddWorkPicGroupPicEvent;
import com.wellatro.huasheng.event.SlidePageAddEvent;
import com.wellatro.huasheng.event.SlidePageOpenEvent;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.AppToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.ex.DbException;

/**
 *   添加图片与页面切换相关Activity的基类
 */
public abstract class BaseDrawActivity extends BaseActivity {
    private static final String TAG = BaseDrawActivity.class.getSimpleName();

    protected PhotoAddDialog photoAddDialog;
    protected SlidePageDialog slidePageDialog;
    // 图片数量
    protected static final int SHO_PIC_NUMBER = 20;
    protected static final int TAKE_PHOTO_REQUEST = 2;
    protected static final int SCAN_OK = 1;
    protected static final int SCAN_FAILED = 0;
    /**
     * Filled by the scan thread and read on the UI thread after SCAN_OK; getImages clears all
     * three before each scan.
     */
    protected List<String> latestPicList;
    protected HashMap<String, List<String>> mGroupMap;
    protected List<String> parentNameList;
    protected Handler scanPicHandler;
    protected String takePhotoFileName;
    /**
     * Index of the current page among the document's pages, set by calCurrentPosition from
     * documentId, workId and isCreateNewPage.
     */
    protected int currentPagePosition = 0;
    protected int documentId = 0;
    protected int workId = 0;
    protected boolean isCreateNewPage = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        latestPicList = new ArrayList<String>();
        mGroupMap = new HashMap<String, List<String>>();
        parentNameList = new ArrayList<String>();
        // Created in init on the main thread, so handleMessage runs on the UI thread; the progress
        // dialog is dismissed for every message.
        scanPicHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ProgressUtil.getInstance().dismissDialog();
                switch (msg.what) {
                    case SCAN_OK:
                        photoAddDialog = new PhotoAddDialog();
                        photoAddDialog.setOnClickCallback(new AddPhotoDialogClickCallback() {
                            @Override
                            public void onDissmiss(String dialogName) {
                                // The name "take_photo" starts the camera; any other value is a
                                // picture path passed to pageClick.
                                if (dialogName.equals("take_photo")) {
                                    // Seconds-based name, e.g. currentTimeMillis 12345678 gives
                                    // take_photo_12345 as the prefix; two captures in the same
                                    // second get the same name.
                                    takePhotoFileName = "take_photo_" + System.currentTimeMillis() / 1000 + ".jpg.com.beiqi.huasheng";
                                    Util.startTakePic(mActivity, TAKE_PHOTO_REQUEST, Constant.TAKE_PIC_PATH, takePhotoFileName);
                                } else {
                                    pageClick(dialogName);
                                }
                            }
                        });
                        photoAddDialog.showDialog(fragmentManager, "", latestPicList);
                        break;
                    case SCAN_FAILED:
                        AppToast.getInstance(BaseApplication.getApplication()).makeToast(R.string.get_pic_failed);
                        break;
                }

            }
        };
        EventBus.getDefault().register(this);

    }

    /**
     * 扫描手机图片储存到缓存中
     */
    protected void getImages() {
        initPicCache();
        //显示进度条
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = BaseApplication.getApplication().getContentResolver();
                String[] projection = new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE
                };
                // Only JPEG and PNG rows are returned, newest modification first, so the first
                // SHO_PIC_NUMBER (20) rows are the most recent pictures.
                Cursor mCursor = mContentResolver.query(mImageUri, projection,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // Paths beyond the first 20 are left out of latestPicList but are still
                        // grouped by folder below.
                        if (latestPicList.size() < SHO_PIC_NUMBER) {
                            latestPicList.add(path);
                        }
                        // Grouping uses only the folder's name, so /a/Camera and /b/Camera both
                        // land in one group named Camera.
                        File parentFile = new File(path).getParentFile();
                        String parentName = parentFile.getName();
                        if (!parentNameList.contains(parentName)) {
                            parentNameList.add(parentName);
                        }
                        if (!mGroupMap.containsKey(parentName)) {
                            List<String> chileList = new ArrayList<String>();
                            chileList.add(path);
                            mGroupMap.put(parentName, chileList);
                        } else {
                            mGroupMap.get(parentName).add(path);
                        }
                    }
                    // The newest list is added under the localized latest title and put first in
                    // the name list, e.g. [latest, Camera, Screenshots]; a folder with that same
                    // name would have its entry replaced here.
                    mGroupMap.put(getString(R.string.latest_title), latestPicList);
                    parentNameList.add(0, getString(R.string.latest_title));
                    scanPicHandler.sendEmptyMessage(SCAN_OK);
                    mCursor.close();
                }

            }
        }).start();
    }

    private void initPicCache() {
        mGroupMap.clear();
        parentNameList.clear();
        latestPicList.clear();
    }

    protected void calCurrentPosition() {
        // A documentId of -1 resets the position to 0 without a query.
        if (documentId == -1) {
            currentPagePosition = 0;
        } else {
            try {
                // The document's pages are the rows whose fid equals documentId, in ascending id
                // order; an empty result or a DbException leaves currentPagePosition unchanged.
                List<DocumentTable> workTables = DbManager.getInstance().dbUtils.selector(DocumentTable.class).where("fid", "=", documentId).orderBy("id", false).findAll();
                if (workTables != null && workTables.size() != 0) {
                    // After a page is created it is taken as the last one, and the one-shot flag
                    // is cleared.
                    if (isCreateNewPage) {
                        currentPagePosition = workTables.size() - 1;
                        isCreateNewPage = false;
                    } else {
                        // Otherwise the position is the index of workId in that list, e.g. ids [4,
                        // 7, 9] with workId 7 give 1; an id that is not found leaves the position
                        // as it was.
                        for (int i = 0; i < workTables.size(); i++) {
                            if (workTables.get(i).getId() == workId) {
                                currentPagePosition = i;
                            }
                        }
                        Util.setLog(TAG, "current:" + currentPagePosition);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void SlidePageAddEvent(SlidePageAddEvent slidePageAddEvent) {
        // Each add request rescans the images and, on success, shows the add-photo dialog again.
        getImages();
    }

    @Subscribe
    public void SlidePageOpenEvent(SlidePageOpenEvent slidePageOpenEvent) {
        setData(slidePageOpenEvent.fileId, slidePageOpenEvent.workId);
    }

    @Subscribe
    public void openGalleyEvent(AddPhotoTypeEvent addPhotoTypeEvent) {
        // Passes the current scan results to the picker with isOpenWork set; the picker hands them
        // on to its fragment.
        Intent picGroupIntent = new Intent(mActivity, SelectPicGroupActivity.class);
        picGroupIntent.putExtra("image_group", mGroupMap);
        picGroupIntent.putExtra("image_group_name", (Serializable) parentNameList);
        picGroupIntent.putExtra("isOpenWork", true);
        startActivity(picGroupIntent);
    }

    @Subscribe
    public void onPicClickEvent(AddWorkPicGroupPicEvent addWorkPicGroupPicEvent) {
        // The picked path is looked up by position in the event's list and handled just as a
        // dialog choice.
        String path = addWorkPicGroupPicEvent.pics.get(addWorkPicGroupPicEvent.position);
        pageClick(path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture for TAKE_PHOTO_REQUEST is handled. The path is built from
        // takePhotoFileName, which is kept in the saved instance state.
        if (resultCode == mActivity.RESULT_OK) {
            if (requestCode == TAKE_PHOTO_REQUEST) {
                pageClick(Constant.TAKE_PIC_PATH + takePhotoFileName);
            }
        }
        // The super call forwards every result to UMShareAPI through BaseActivity.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept because the activity may be destroyed while the camera app is in front, and
        // onActivityResult needs the name to build the path.
        outState.putString("take_photo_file_name", takePhotoFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        takePhotoFileName = savedInstanceState.getString("take_photo_file_name");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called with a picture path, whether from the dialog, the camera or a picked-picture event.
     */
    protected abstract void pageClick(String picUrl);
    /**
     * Called with the folder and work ids carried by a SlidePageOpenEvent.
     */
    protected abstract void setData(String folderId, String workId);
}
