/*
 * Shows the pages of one shared document as a horizontal strip of poster covers, with a blurred,
 * darkened copy of the current cover as the background. init reads the DocumentSharing argument,
 * and getData then fills the adapter from the DocumentTable rows DbManager returns for fid equal
 * to that sharing's documentId. Each row's finishPath, paired with the sharing title, becomes one
 * cover. When a drag settles, the scroll listener snaps the strip around the first visible cover
 * and reblurs the background from what is on screen. An ImageLoadFinishEvent instead reblurs from
 * a loaded image path, and the back button posts a PosterBackEvent.
 */
package com.wellatro.huasheng.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.adapter.PosterCoverAdapter;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.event.ImageLoadFinishEvent;
import com.wellatro.huasheng.event.PosterBackEvent;
import com.wellatro.huasheng.models.Document;
import com.wellatro.huasheng.models.DocumentSharing;
import com.wellatro.huasheng.models.Poster;
import com.wellatro.huasheng.utils.ImageLoaderPauseOnScrollListener;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.AutoRecyclerView;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_poster_cover)
public class PosterCoverFragment extends BaseFragment {

    private static final String TAG = "PosterCoverFragment";
    @ViewInject(R.id.poster_picture_back)
    private AutoRelativeLayout mBack;
    @ViewInject(R.id.poster_picture_list)
    private AutoRecyclerView mPictureRecycler;
    @ViewInject(R.id.poster_picture_bg)
    private ImageView mPictureBg;
    private PosterCoverAdapter mPictureAdapter;
    /**
     * Read from the "sharing" argument in init; getData dereferences its documentId and title, so
     * the argument must be present before getData runs.
     */
    private DocumentSharing mSharing;
    private List<Document> documents;
    /**
     * Set by a drag and cleared only when adjustToCenter finds exactly two children on screen, so
     * a snap skipped on one idle state is retried on a later one.
     */
    private boolean mAdjust;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // Must be registered before an ImageLoadFinishEvent can arrive; the matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);
        mPictureRecycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mSharing = (DocumentSharing) getArguments().getSerializable("sharing");
    }

    @Override
    protected void setListener(View view, Bundle savedInstanceState) {
        mPictureRecycler.addOnScrollListener(new ImageLoaderPauseOnScrollListener(ImageLoader.getInstance(), true, true) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The super call keeps the parent listener informed of every state change before
                // the snap and blur logic runs.
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mAdjust = true;
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE: // 停止
                        if (mAdjust) {
                            // The snap's own smoothScrollBy ends in another idle state, which
                            // passes through this case again and reblurs the background for the
                            // new position.
                            adjustToCenter();
                        }
                        //高斯模糊
                        setGaussianBlur(null);
                        break;
                }
            }
        });
    }

    @Override
    protected void getData(View view, Bundle savedInstanceState) {
        // Each returned row becomes one cover, in the order DbManager returns them.
        List<DocumentTable> mDocuments = DbManager.getInstance().getOrderedModels(DocumentTable.class, "fid", "=",
                mSharing.documentId, false);
        if (mPictureAdapter == null) {
            mPictureAdapter = new PosterCoverAdapter();
        }
        // The list is created only once per fragment instance; onDestroy sets it to null, so a
        // later getData call starts a fresh list.
        if (documents == null) {
            documents = new ArrayList<>();
        }
        // documents also drives adjustToCenter, which compares the last visible position with
        // documents.size() - 1.
        for (DocumentTable document : mDocuments) {
            documents.add(new Document(document.finishPath, mSharing.title));
        }
        mPictureRecycler.setAdapter(mPictureAdapter);
        mPictureAdapter.setData(new Poster(documents));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Event(value = {R.id.poster_picture_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.poster_picture_back:
                EventBus.getDefault().post(new PosterBackEvent());
                break;
        }
    }

    /**
     * Snaps only when exactly two covers are visible; with one or three or more it returns early
     * and leaves mAdjust set. If the first child's right edge is past the middle, the strip
     * scrolls back so that edge sits 33 dp from the right side. For example, with width 1080, 33
     * dp as 99 px and right 700, x is 281 and the strip scrolls by -281, moving that edge to 981.
     */
    private void adjustToCenter() {
        LinearLayoutManager manager = (LinearLayoutManager) mPictureRecycler.getLayoutManager();
        int lastPos = manager.findLastVisibleItemPosition();
        if (mPictureRecycler.getChildCount() == 2) {
            mAdjust = false;
        } else {
            return;
        }

        View view = mPictureRecycler.getChildAt(0);
        int right = view.getRight();
        if (right > mPictureRecycler.getWidth() / 2) {
            int x = mPictureRecycler.getWidth() - Util.dip2px(BaseApplication.getApplication(), 33.0F) - right;
            mPictureRecycler.smoothScrollBy(-x, 0);
        } else {
            // Otherwise the strip scrolls forward by about the first child's right edge, so that
            // child leaves and the second cover reaches the left side. Scrolling by 400 when right
            // is 400 moves that edge to 0.
            if (lastPos != documents.size() - 1) {
                int x = right - Util.dip2px(BaseApplication.getApplication(), 0.0F);
                mPictureRecycler.smoothScrollBy(x, 0);
            } else {
                mPictureRecycler.smoothScrollBy(right, 0);
            }
        }
    }

    /**
     * A null or empty path blurs a captured on-screen cover. Any other path is decoded by Glide
     * and blurred asynchronously from the bitmap. Both use radius 40, sampling 8 and a black
     * overlay with alpha 145, matching the template screen.
     */
    private void setGaussianBlur(String path) {
        LinearLayoutManager manager = (LinearLayoutManager) mPictureRecycler.getLayoutManager();
        int lastPos = manager.findLastVisibleItemPosition();
        if (TextUtils.isEmpty(path)) {
            View positionView = null;
            // With two children the first is captured; otherwise the second child is used, and
            // that is null when only one child is attached.
            if (mPictureRecycler.getChildCount() == 2) {
                positionView = mPictureRecycler.getChildAt(0);
            } else {
                positionView = mPictureRecycler.getChildAt(1);
            }
            if (positionView != null)
                Blurry.with(mActivity)
                        .radius(40).sampling(8).color(Color.argb(145, 0, 0, 0))
                        .capture(positionView.findViewById(R.id.item_poster_picture))
                        .into(mPictureBg);
        } else {
            Glide.with(mActivity)
                    .load(path)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Blurry.with(mActivity)
                                    .radius(40).sampling(8).color(Color.argb(145, 0, 0, 0))
                                    .async()
                                    .from(resource)
                                    .into(mPictureBg);
                        }
                    });
        }
    }

    /**
     * No thread mode is given, so EventBus delivers this on the thread that posts the event.
     */
    @Subscribe
    public void OnLoadImageFinishEvent(ImageLoadFinishEvent event) {
        setGaussianBlur(event.mPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The list is dropped here together with the unregister, so no event arrives after the
        // data is gone.
        documents = null;
    }
}
