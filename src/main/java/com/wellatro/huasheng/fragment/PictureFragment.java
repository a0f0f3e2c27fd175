/*
 * Shows the device's JPEG and PNG pictures either as a horizontal strip or as a three-column grid,
 * with a blurred copy of the current picture behind them. When the recent list is empty, onResume
 * starts a MediaStore scan on a worker thread. The scan fills the up-to-20 most recently modified
 * pictures, a map from folder name to paths and an ordered folder-name list, then sends SCAN_OK to
 * a main-thread Handler that builds the list through switchRecycler. The folder map goes to the
 * album picker over the EventBus, and a group picked there comes back as OnclickGroupPicEvent and
 * is shown on the next resume. A tap in the strip opens the draw-mode dialog, and its choice is
 * posted as DrawModeSelectEvent.
 */
package com.wellatro.huasheng.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.MainLeadActivity;
import com.wellatro.huasheng.adapter.HorizontalPictureAdapter;
import com.wellatro.huasheng.adapter.decoration.GridPicDecoration;
import com.wellatro.huasheng.callback.DrawModeSelectDismissCallback;
import com.wellatro.huasheng.dialog.AuthorizationDialog;
import com.wellatro.huasheng.dialog.DrawModeSelectDialog;
import com.wellatro.huasheng.event.DrawModeSelectEvent;
import com.wellatro.huasheng.event.ImageLoadFinishEvent;
import com.wellatro.huasheng.event.OnclickGroupPicEvent;
import com.wellatro.huasheng.event.OnclickMainPicEvent;
import com.wellatro.huasheng.event.OpenPicGroupSelectEvent;
import com.wellatro.huasheng.utils.Authorization;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.ImageLoaderPauseOnScrollListener;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.SystemUtil;
import com.wellatro.huasheng.utils.UmengConstant;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.AppToast;
import com.wellatro.huasheng.view.CommonRecyclerView;
import com.wellatro.huasheng.view.refreshview.PullToRefreshRecycleView;
import com.wellatro.huasheng.view.refreshview.base.PullToRightRefreshBase;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_pic)
public class PictureFragment extends BaseFragment {

    private static final String TAG = PictureFragment.class.getSimpleName();

    /**
     * Message codes that scanPicHandler acts on.
     */
    private static final int SCAN_OK = 1;
    private static final int SCAN_FAILED = 0;
    /**
     * Upper bound on the recent-pictures list built by getImages.
     */
    public static final int SHO_PIC_NUMBER = 20;

    @ViewInject(R.id.pic_bg_iv)
    private ImageView bgIv;

    @ViewInject(R.id.pic_bg_out_iv)
    private ImageView outImageView;

    @ViewInject(R.id.recycler_list)
    private PullToRefreshRecycleView pullToRefreshRecycleView;

    @ViewInject(R.id.switch_btn)
    private ImageView switchBtn;

    @ViewInject(R.id.camera_pic_iv)
    private ImageView cameraPicIv;

    @ViewInject(R.id.camera_pic_lyt)
    private AutoRelativeLayout cameraPicLyt;

    /**
     * One adapter serves both modes; setViewType picks the item layout for strip (0) or grid (1).
     */
    private HorizontalPictureAdapter adapter;
    //0 横向浏览，1 网格浏览
    private int mPictureMode;

    /**
     * Starts as the recent pictures but is replaced by a picked group's list in switchRecycler;
     * getImages also stores it in mGroupMap by reference.
     */
    private List<String> latestPicList;
    private HashMap<String, List<String>> mGroupMap;
    /**
     * Set when a drag starts and cleared by correctPage once it snaps, so each drag is corrected
     * at most once.
     */
    private boolean isCorrection;
    /**
     * A group picked in the album picker, kept until switchRecycler shows it and scrolls to it,
     * then cleared.
     */
    private OnclickGroupPicEvent onclickGroupPicEvent;
    /**
     * Only its null state is read here: while null, switchRecycler attaches the adapter, and
     * onResume sets it back to null before a rescan.
     */
    private GridPicDecoration gridPicDecoration;

    private List<String> parentNameList;
    /**
     * The list inside the pull-to-refresh wrapper; scroll, layout and adapter calls go to it.
     */
    private CommonRecyclerView recyclerView;
    private Handler scanPicHandler;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        adapter = new HorizontalPictureAdapter();
        mPictureMode = 0;

        latestPicList = new ArrayList<>();
        mGroupMap = new HashMap<>();
        parentNameList = new ArrayList<>();
        recyclerView = (CommonRecyclerView) pullToRefreshRecycleView.getRefreshableView();
        // Created in init on the UI thread, so handleMessage runs there; the progress dialog from
        // getImages is dismissed whatever the outcome.
        scanPicHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ProgressUtil.getInstance().dismissDialog();
                switch (msg.what) {
                    case SCAN_OK:
                        switchRecycler();
                        break;
                    case SCAN_FAILED:
                        AppToast.getInstance(BaseApplication.getApplication()).makeToast(R.string.get_pic_failed);
                        break;
                }
            }
        };

        // Pull-down does nothing; the pull-up gesture opens the album picker the same way as the
        // album button, then resets the wrapper at once.
        pullToRefreshRecycleView.setOnRefreshListener(new PullToRightRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRightRefreshBase<RecyclerView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRightRefreshBase<RecyclerView> refreshView) {
                EventBus.getDefault().post(new OpenPicGroupSelectEvent(mGroupMap, parentNameList));
                pullToRefreshRecycleView.onPullUpRefreshComplete();
            }
        });

    }

    /**
     * xUtils binds this method as the click handler of the three buttons.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.camera_btn, R.id.pic_btn, R.id.switch_btn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_btn:
                // The name carries the current time in whole seconds, and the path is saved in
                // MainLeadActivity's static field before the camera starts with request code 1100.
                MainLeadActivity.cameraPath = "take_photo_" + System.currentTimeMillis() / 1000 + ".jpg.com.beiqi.huasheng";
                Util.startTakePic(mActivity, 1100, Constant.TAKE_PIC_ROOT, MainLeadActivity.cameraPath);
                UmengConstant.umengOnEvent("DSIndex", "\u4e00\u822c\u4e8b\u4ef6",
                        "\u9996\u9875\u62cd\u7167");
                break;
            case R.id.pic_btn:
                // Posts references to the live folder map and name list, not copies.
                EventBus.getDefault().post(new OpenPicGroupSelectEvent(mGroupMap, parentNameList));
                UmengConstant.umengOnEvent("DSIndex", "\u4e00\u822c\u4e8b\u4ef6",
                        "\u76f8\u518c");
                break;
            case R.id.switch_btn:
                // Toggles between strip (0) and grid (1), then rebuilds the list in the new mode.
                if (mPictureMode == 0) {
                    mPictureMode = 1;
                    switchRecycler();
                } else {
                    mPictureMode = 0;
                    switchRecycler();
                }
                break;
        }
    }

    @Override
    protected void setListener(View view, Bundle savedInstanceState) {
        recyclerView.addOnScrollListener(new ImageLoaderPauseOnScrollListener(ImageLoader.getInstance(),
                true, true) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Calling super first keeps the base listener's own scroll-state handling.
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the strip is snapped if a drag came first, and the
                // background is blurred again from whatever is now on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isCorrection) {
                        correctPage();
                    }
                    setGaussianBlur(null);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isCorrection = true;
                }
            }
        });
    }

    private void correctPage() {
        //当屏幕滚动到只剩两张图时，才开始矫正
        if (recyclerView.getChildCount() == 2) {
            isCorrection = false;
            View view = recyclerView.getChildAt(0);
            // With two children visible, the first child's right edge decides which way to snap.
            int right = view.getRight();
            // Example: width 1080 px and 44dp = 132 px give dx = 1080 - 132 - 700 = 248 for right
            // = 700, and the scroll of -248 moves that edge to 948; for right = 300 and 22dp = 66
            // px, dx = 234 and the edge moves left to 66.
            if (right > recyclerView.getWidth() / 2) {
                //屏幕内前一张图片需要向右移动
                int dx = recyclerView.getWidth() - Util.dip2px(BaseApplication.getApplication(), 44.0F) - right;
                recyclerView.smoothScrollBy(-dx, 0);
            } else {
                //屏幕内前一张图片需要向左移动
                int dx = right - Util.dip2px(BaseApplication.getApplication(), 22.0F);
                recyclerView.smoothScrollBy(dx, 0);
            }
        }
    }

    /**
     * 毛玻璃效果
     */
    private void setGaussianBlur(String path) {
        // Without a path, the blur source is the picture view of the first child when two are
        // visible, otherwise the second; with no such child nothing changes.
        if (TextUtils.isEmpty(path)) {
            View positionView;
            if (recyclerView.getChildCount() == 2) {
                positionView = recyclerView.getChildAt(0);
            } else {
                positionView = recyclerView.getChildAt(1);
            }
            if (positionView != null) {
                final View view = positionView;
                // Posting runs the capture after the current UI work, so it reads the view as
                // currently laid out.
                positionView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Blur radius 40 on an image sampled down by 8, with a black tint of alpha
                        // 145 out of 255 over it.
                        Blurry.with(mActivity)
                                .radius(40)
                                .sampling(8)
                                .color(Color.argb(145, 0, 0, 0))
                                .async()
                                .capture(view.findViewById(R.id.img))
                                .into(bgIv);
                    }
                });
            }
        } else {
            // With a path, Glide decodes the file at no more than 500 by 500 pixels and caches it
            // on disk, and that bitmap is blurred into the background.
            Glide.with(mActivity).load(path).asBitmap().override(500, 500).
                    diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Blurry.with(mActivity)
                            .radius(40)
                            .sampling(8)
                            .color(Color.argb(145, 0, 0, 0))
                            .async()
                            .from(resource)
                            .into(bgIv);
                }
            });
        }
    }

    /**
     * Switch recyclerView style
     */
    private void switchRecycler() {
        // A pending group selection replaces the list before the layout is chosen, so both modes
        // show it.
        if (onclickGroupPicEvent != null) {
            latestPicList = onclickGroupPicEvent.pics;
        }
        switch (mPictureMode) {
            case 0:
                // Pulling is enabled only in strip mode, where the pull-up gesture opens the album
                // picker; grid mode turns both pulls off.
                pullToRefreshRecycleView.setPullLoadEnabled(true);
                pullToRefreshRecycleView.setPullRefreshEnabled(true);
                // The old child views are dropped before the layout manager is swapped.
                recyclerView.removeAllViewsInLayout();
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.HORIZONTAL, false));
                adapter.setViewType(0);
                mPictureMode = 0;
                adapter.setData(latestPicList);
                switchBtn.setVisibility(View.VISIBLE);
                break;
            case 1:
                recyclerView = (CommonRecyclerView) pullToRefreshRecycleView.getRefreshableView();
                pullToRefreshRecycleView.setPullLoadEnabled(false);
                pullToRefreshRecycleView.setPullRefreshEnabled(false);
                recyclerView.removeAllViewsInLayout();
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
                adapter.setViewType(1);
                mPictureMode = 1;
                adapter.setData(latestPicList);
                switchBtn.setVisibility(View.GONE);
                break;
        }

        // The adapter is attached only while gridPicDecoration is null; later calls depend on
        // setData refreshing the adapter already attached.
        if (gridPicDecoration == null) {
            gridPicDecoration = new GridPicDecoration();
            recyclerView.setAdapter(adapter);
        }
        if (onclickGroupPicEvent != null) {
            // Scrolls to the picked picture, then back by 20dp so the picture is not flush against
            // the left edge.
            recyclerView.scrollToPosition(onclickGroupPicEvent.position);
            recyclerView.scrollBy(Util.dip2px(BaseApplication.getApplication(), -20), 0);
            // Cleared so a later resume or mode switch does not jump to it again.
            onclickGroupPicEvent = null;
        }
    }

    /**
     * 获取本机相册内的所有图片
     */
    private void getImages() {
        Log.d(TAG, "getImages");
        // Without storage read permission the authorization dialog is shown and no scan runs.
        if (SystemUtil.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The progress dialog stays open until scanPicHandler handles a result message.
            ProgressUtil.getInstance().showDialog(fragmentManager, "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = BaseApplication.getApplication().getContentResolver();
                    // Only JPEG or PNG rows, newest modified first, so the first 20 rows read
                    // become the recent list.
                    Cursor mCursor = mContentResolver.query(mImageUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED
                                    + " DESC");
                    if (mCursor != null) {
                        Log.d(TAG, "run: recently used " + latestPicList.size());
                        while (mCursor.moveToNext()) {
                            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            // Example: with 35 pictures, the first 20 rows go to the recent list,
                            // and all 35 are added to their folder groups.
                            if (latestPicList.size() < SHO_PIC_NUMBER)
                                latestPicList.add(path);

                            // Groups are keyed by the folder's own name taken from each picture's
                            // path.
                            File parentFile = new File(path).getParentFile();
                            String parentName = parentFile.getName();
                            if (!parentNameList.contains(parentName))
                                parentNameList.add(parentName);
                            if (!mGroupMap.containsKey(parentName)) {
                                List<String> chileList = new ArrayList<String>();
                                chileList.add(path);
                                mGroupMap.put(parentName, chileList);
                            } else {
                                mGroupMap.get(parentName).add(path);
                            }
                        }
                        Log.d(TAG, "run: added recently used " + latestPicList.size());
                        mGroupMap.put(getString(R.string.latest_title), latestPicList);
                        // The recent group is put first when it has pictures (the album list shows a
                        // group's first picture), and the recent list is stored under it by reference.
                        if (latestPicList.size() > 0)
                            parentNameList.add(0, getString(R.string.latest_title));
                        // The list is built on the main thread from the handler, after the scan
                        // has filled all three collections.
                        scanPicHandler.sendEmptyMessage(SCAN_OK);
                        mCursor.close();
                    }
                }
            }).start();
        } else {
            AuthorizationDialog authorizationDialog = new AuthorizationDialog();
            authorizationDialog.authorization = Authorization.ALBUM;
            authorizationDialog.showDialog(fragmentManager);
        }
    }

    @Subscribe
    public void BigPicOnclickEvent(OnclickMainPicEvent event) {
        // In strip mode a tap on a picture with a non-empty path opens the mode dialog; in grid
        // mode a tap switches to the strip and scrolls to the same position, less 20dp.
        switch (mPictureMode) {
            case 0:
                if (event.path != null && !event.path.equals(""))
                    showModeDialog(event.path);
                break;
            case 1:
                mPictureMode = 0;
                switchRecycler();
                recyclerView.scrollToPosition(event.position);
                recyclerView.scrollBy(Util.dip2px(BaseApplication.getApplication(), -20), 0);
                break;
        }
    }

    @Subscribe
    public void GroupPicOnclickEvent(OnclickGroupPicEvent event) {
        // Events without pictures are ignored; a valid one is only stored here and shown by
        // onResume.
        if (event.pics != null)
            onclickGroupPicEvent = event;
    }

    @Subscribe
    public void AdapterLoadFinish(ImageLoadFinishEvent event) {
        // The adapter reports a finished image load, and that file becomes the blurred background.
        setGaussianBlur(event.mPath);
    }

    public void showModeDialog(final String path) {
        DrawModeSelectDialog drawModeSelectDialog = new DrawModeSelectDialog();
        drawModeSelectDialog.setOnDismissCallback(new DrawModeSelectDismissCallback() {
            @Override
            public void onDismiss(int mode) {
                // The dialog reports -1 when no mode was chosen, and then nothing is posted.
                if (mode != -1) {
                    EventBus.getDefault().post(new DrawModeSelectEvent(mode, path));
                }
            }
        });
        drawModeSelectDialog.showDialog(fragmentManager, "");
    }

    @Override
    public void onResume() {
        // Scanning happens only while the recent list is empty, so an empty album is scanned again
        // on every resume. Otherwise a picture picked in an album is shown on return.
        if (latestPicList != null && latestPicList.size() == 0) {
            // Reset so the adapter is attached again when switchRecycler runs after the scan.
            gridPicDecoration = null;
            getImages();
        } else if (onclickGroupPicEvent != null) {
            switchRecycler();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // init checks isRegistered before registering, so the subscription lasts from the first
        // init until here.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
