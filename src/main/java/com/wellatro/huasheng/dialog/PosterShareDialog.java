/*
 * Bottom-sheet share dialog for a poster page. showDialog() stores the URLs, title, document id,
 * page and position, plus the layout whose drawing cache becomes the shared image. Each platform
 * button sets mShareMedia and calls doShare(). doShare() checks the title and the document code,
 * posts poster info to the server asynchronously, then either opens the system "more" share or
 * calls startSharing(). startSharing() saves the upload state and title to the local database
 * before dispatching. LINE and SMS act as internal markers for "copy link" and "show QR code"
 * instead of real platforms.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.utils.HttpRequestUtil;
import com.wellatro.huasheng.utils.ShareUtils;
import com.wellatro.huasheng.utils.UmengConstant;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.AutoRelativeLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.dialog_poster_share)
public class PosterShareDialog extends BaseDialog {
    private static final String TAG = "PosterShareDialog";
    private UMShareListener mShareListener;
    private SHARE_MEDIA mShareMedia;
    private String mPosterUrl;
    private String mShareUrl;
    private String mQrUrl;
    private String mTitle;
    private int mDocumentId;
    private int mPageIndex;
    private int mPosition;

    private AutoRelativeLayout mLayout;

    @Override
    protected void init(Bundle savedInstanceState) {
        mShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.paint_dialog_share);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog but still returns false, so default key handling runs
                // too.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Event({R.id.poster_weixin, R.id.poster_weixin_moments, R.id.poster_qq, R.id.poster_qq_zone,
            R.id.poster_weibo, R.id.poster_link, R.id.poster_qr, R.id.poster_share_more, R.id.poster_cancel})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.poster_weixin:
                mShareMedia = SHARE_MEDIA.WEIXIN;
                doShare(false);
                break;
            case R.id.poster_weixin_moments:
                mShareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                doShare(false);
                break;
            case R.id.poster_qq:
                mShareMedia = SHARE_MEDIA.QQ;
                doShare(false);
                break;
            case R.id.poster_qq_zone:
                mShareMedia = SHARE_MEDIA.QZONE;
                doShare(false);
                break;
            case R.id.poster_weibo:
                mShareMedia = SHARE_MEDIA.SINA;
                doShare(false);
                break;
            // The QR button is encoded as SMS, and the link button below as LINE. startSharing()
            // turns these into a QR dialog and a clipboard copy instead of a platform share.
            case R.id.poster_qr:
                mShareMedia = SHARE_MEDIA.SMS;
                doShare(false);
                break;
            case R.id.poster_link:
                mShareMedia = SHARE_MEDIA.LINE;
                doShare(false);
                break;
            case R.id.poster_share_more:
                doShare(true);
                break;
            case R.id.poster_cancel:
                dismiss();
                UmengConstant.umengOnEvent("work_share_page", "一般事件", "关闭");
                break;
        }
    }

    private void shareFailed(String msg) {
        Util.showTextToast(BaseApplication.getApplication(), msg);
    }

    /**
     * Order matters. An empty or null title shows a prompt and stops before any database or
     * network work. A null document code shows a failure toast and also stops. Only with both
     * present is the poster info posted, before the share itself starts, whether or not the share
     * later succeeds.
     */
    private void doShare(boolean shareMore) {
        if (TextUtils.isEmpty(mTitle)) {
            Util.showTextToast(getContext(), "给文档起个名字吧");
        } else {
            String docCode = getDocCode();
            if (docCode == null) {
                shareFailed("分享失败");
                return;
            }
            postPoster(docCode);
            if (shareMore) {
                // The "more" path skips startSharing(), so the share URL and title are not written
                // to the database and mShareMedia is not consulted.
                ShareUtils.shareToMore(mActivity, mTitle, mShareUrl);
            } else {
                startSharing(mTitle);
            }
        }
    }

    private void startSharing(String title) {
        // The database is updated before the media check, so even with mShareMedia still null the
        // upload flag, URLs and title are recorded.
        DbManager.getInstance().changeFileWorkUpload(true, mShareUrl, mDocumentId, mQrUrl);
        DbManager.getInstance().updateFileTitle(title, mDocumentId);
        if (mShareMedia != null) {
            if (mShareMedia == SHARE_MEDIA.LINE) {
                ShareUtils.copyLink(mShareUrl);
                // LINE is cleared after copying, so a later call does nothing until a button sets
                // a medium again. SMS and the real platforms keep their value.
                mShareMedia = null;
            } else if (mShareMedia == SHARE_MEDIA.SMS) {
                showScanCode();
            } else {
                DbManager.getInstance().getModels(DocumentTable.class, "fid", "=", mDocumentId);
                // The shared image is taken from mLayout's drawing cache, so showDialog() must
                // have supplied the layout before any platform button is used.
                ShareUtils.shareToPlatform(getActivity(), mShareMedia, mShareListener, title, "如图所示，请阅览！",
                        mShareUrl, null, mLayout.getDrawingCache());
            }
        }
    }

    private void showScanCode() {
        QrCodeDialog dialog = new QrCodeDialog();
        // The QR dialog receives the poster URL, not the QR URL, and is shown through the base
        // class's fragmentManager.
        dialog.showDialog(fragmentManager, mPosterUrl);
    }

    private String getDocCode() {
        return DbManager.getInstance().getDocCodeToFileTable(mDocumentId);
    }

    private void postPoster(String docCode) {
        // mPosition and mPageIndex are sent as decimal strings, for example position 3 and page 0
        // become "3" and "0".
        HttpRequestUtil.postPosterAsync("/DocPage/subDocPosterInfo",
                docCode, String.valueOf(mPosition), String.valueOf(mPageIndex));
    }


    /**
     * Show dialog.
     *
     * @param manager the fragment manager
     * @param posterUrl the poster url
     * @param qrUrl the qr url
     * @param shareUrl the share url
     * @param title    the title
     * @param id       the id
     * @param pageIndex the page index
     * @param position the position
     * @param layout the layout
     */
    public void showDialog(FragmentManager manager, String posterUrl, String qrUrl, String shareUrl, String title,
                           int id, int pageIndex, int position, AutoRelativeLayout layout) {
        mShareUrl = shareUrl;
        mPosterUrl = posterUrl;
        mQrUrl = qrUrl;
        mDocumentId = id;
        mTitle = title;
        mPageIndex = pageIndex;
        mPosition = position;
        mLayout = layout;
        Log.d(TAG, "showDialog: shareUrl " + shareUrl + " documentId " + mDocumentId + " title " + mTitle);
        show(manager, TAG);
    }
}
