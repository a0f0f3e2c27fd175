/*
 * Builds a share poster in two steps inside one frame: the cover fragment chooses a page, then the
 * template fragment draws it. Fragments are rebuilt from the activity's fields on every switch, so
 * the template step reads its data from mOpenEvent, which must be set before changeFragment. The
 * first request for templates asks the server for the link; a worker thread then downloads the
 * poster QR image and posts back to the main thread to open the templates. Later requests reuse
 * the stored link and bitmap. EventBus registration lasts from init to onDestroy.
 */
package com.wellatro.huasheng.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseActivity;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.event.PosterBackEvent;
import com.wellatro.huasheng.event.PosterOpenFragmentEvent;
import com.wellatro.huasheng.fragment.PosterCoverFragment;
import com.wellatro.huasheng.fragment.PosterTemplateFragment;
import com.wellatro.huasheng.models.DocumentSharing;
import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.request.ShareLinkRequest;
import com.wellatro.huasheng.network.response.ShareLinkResponse;
import com.wellatro.huasheng.utils.HttpRequestUtil;
import com.wellatro.huasheng.utils.SystemUtil;
import com.wellatro.huasheng.utils.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;

/**
 * Poster of a published document (extra document_sharing from ShareDialog): PosterCoverFragment
 * picks the page, PosterTemplateFragment the template. A PosterOpenFragmentEvent switches to the
 * fragment its resId names (0 pages, 1 templates), a PosterBackEvent closes the screen. The share
 * link and the poster QR code are fetched once, when the first page is picked.
 */
@ContentView(R.layout.activity_poster_picture)
public class PosterPictureActivity extends BaseActivity {
    private static final String TAG = PosterPictureActivity.class.getSimpleName();
    public static final String DOCUMENT_SHARING = "document_sharing";
    /**
     * These indexes are compared with PosterOpenFragmentEvent.resId and also passed to
     * changeFragment.
     */
    private static final int POSTER_COVER_INDEX = 0;
    private static final int POSTER_TEMPLATE_INDEX = 1;

    private DocumentSharing mSharing;
    /**
     * Built by openTemplate and handed to PosterTemplateFragment as its poster argument; null
     * until the first openTemplate.
     */
    private PosterOpenFragmentEvent mOpenEvent;
    /**
     * Null until the share link request succeeds; while it is set, later page picks skip the
     * request.
     */
    private String mShareUrl;
    private String mQrUrl;
    private String mPosterQrUrl;
    /**
     * Stays null when there is no poster QR URL; the template gets whatever is held here.
     */
    private Bitmap mQrBitmap;

    @Override
    protected void init(Bundle savedInstanceState) {
        mSharing = (DocumentSharing) getIntent().getSerializableExtra(DOCUMENT_SHARING);
        EventBus.getDefault().register(this);
        // Starts on the page picker, because mOpenEvent is still null and the template step cannot
        // be shown first.
        changeFragment(R.id.poster_picture_frame, POSTER_COVER_INDEX);
    }

    @Override
    protected Fragment getInstanceByIndex(int index) {
        // A new fragment is made on every call, so going back to pages shows a fresh cover
        // fragment built from mSharing.
        Bundle bundle = new Bundle();
        Fragment fragment;
        if (index == POSTER_TEMPLATE_INDEX) {
            fragment = new PosterTemplateFragment();
            bundle.putParcelable("poster", mOpenEvent);
        } else {
            fragment = new PosterCoverFragment();
            bundle.putSerializable("sharing", mSharing);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe
    public void onPosterOpenFragmentEvent(PosterOpenFragmentEvent event) {
        // Any resId other than 1 goes back to the page picker.
        if (event.resId == POSTER_TEMPLATE_INDEX) {
            // A reply without data leaves mShareUrl null, so the next pick asks the server again.
            if (mShareUrl == null) {
                getShareLink(event.filePath, event.pageIndex);
            } else {
                openTemplate(event.filePath, event.pageIndex);
            }
        } else {
            changeFragment(R.id.poster_picture_frame, POSTER_COVER_INDEX);
        }
    }

    @Subscribe
    public void onPosterBackEvent(PosterBackEvent event) {
        finish();
    }

    private void openTemplate(String filePath, int pageIndex) {
        // Combines the chosen page with the link, title, QR links, document id and bitmap, which
        // is why it runs only after the link is known.
        mOpenEvent = new PosterOpenFragmentEvent(POSTER_TEMPLATE_INDEX, filePath, pageIndex, mShareUrl,
                mSharing.title, mQrUrl, mPosterQrUrl, mSharing.documentId, mQrBitmap);
        changeFragment(R.id.poster_picture_frame, POSTER_TEMPLATE_INDEX);
    }

    /**
     * Asks for the share link with the settings of the share dialog, then loads the poster QR
     * code off the main thread and opens the templates.
     */
    private void getShareLink(final String filePath, final int pageIndex) {
        // A document without a title stops here with a toast, and no request is made.
        if (TextUtils.isEmpty(mSharing.title)) {
            Util.showTextToast(BaseApplication.getApplication(), "给文档起个名字吧");
            return;
        }
        // The request names the document by the doc code from the file table; without a code, no
        // link is requested.
        String docCode = DbManager.getInstance().getDocCodeToFileTable(mSharing.documentId);
        if (docCode == null) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.share_ui_poster_failed);
            return;
        }
        final ShareLinkRequest request = new ShareLinkRequest(docCode, mSharing.title, mSharing.isBurn,
                mSharing.isNotice, mSharing.paidReading, mSharing.commission, mSharing.isAddShare,
                mSharing.freeReadCount, mSharing.price, mSharing.market);
        HttpManager.getInstance().postData(request, new Callback.CommonCallback<ShareLinkResponse>() {
            @Override
            public void onSuccess(ShareLinkResponse result) {
                // A reply with no data does nothing: no toast and no template, so the user stays
                // on the page picker.
                if (result != null && result.data != null) {
                    mShareUrl = result.data.link;
                    mQrUrl = result.data.qr_link;
                    mPosterQrUrl = result.data.poster_qr;
                    loadQrBitmap(filePath, pageIndex);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HttpRequestUtil.postNetworkErrorAsync("/Stat/statNetworkError", SystemUtil.getDeviceCode(),
                        Util.getNetWorkType(), ex.getMessage(), request.getUri());
                Util.showTextToast(BaseApplication.getApplication(), R.string.share_ui_poster_failed);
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
     * The download runs on a plain thread because it is network I/O; the UI step returns through
     * runOnUiThread.
     */
    private void loadQrBitmap(final String filePath, final int pageIndex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty poster QR URL skips the download and yields a null bitmap.
                final Bitmap bitmap = TextUtils.isEmpty(mPosterQrUrl) ? null : HttpRequestUtil.getImage(mPosterQrUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed during the download; in that case the result
                        // is dropped instead of switching fragments on a finishing activity.
                        if (isFinishing()) {
                            return;
                        }
                        mQrBitmap = bitmap;
                        openTemplate(filePath, pageIndex);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
