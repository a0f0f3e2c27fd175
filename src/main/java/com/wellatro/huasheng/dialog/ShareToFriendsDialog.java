/*
 * Shows a bottom sheet of share targets. Each platform row sets sharePlat and calls goShare, which
 * either copies the app link, draws the link as a QR code and opens QrCodeDialog, or hands the
 * title, link and launcher icon to ShareUtils with umShareListener. A cancelled share leads to
 * showSurvey, which reads a cached ShareRecord and opens a survey unless Util.compareDate matches
 * the current time against the record's today field. Whenever the view is destroyed, the dismiss
 * listener is called with 0.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.models.ShareRecord;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.ShareUtils;
import com.wellatro.huasheng.utils.SystemUtil;
import com.wellatro.huasheng.utils.Util;

import java.io.File;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 分享到好友弹窗
 */
@ContentView(R.layout.share_friends)
public class ShareToFriendsDialog extends BaseDialog {
    private static final String FRAGMENT_TAG = "SelectPaintDialog";
    private static final String TAG = "SelectPaintDialog";
    private ShareToFriendsDialogDismissListener listener;
    private SHARE_MEDIA sharePlat;
    /**
     * Passed to ShareUtils both as the share title and as the share text.
     */
    private String title = "画声，基于图片和语音的精准沟通工具";
    /**
     * Holds the path of the generated QR image, which is handed to QrCodeDialog; if encoding or
     * writing fails it keeps its previous value.
     */
    private String qrLink = "";
    private static final int SHARE_FRAGMENT = 1;
    private UMShareListener umShareListener;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Created in init so that goShare has a listener to pass on; only a cancel acts, by
        // offering the survey.
        umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                //展示问卷调查
                showSurvey();
            }
        };
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.paint_dialog_share);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_UP dismisses, so a single back press closes the sheet once, and
                // returning true consumes the event.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    ShareToFriendsDialog.this.dismiss();
                    return true;
                } else
                    return false;
            }
        });
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        return dialog;
    }


    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, FRAGMENT_TAG);

    }

    @Event(value = {R.id.weixin_lyt, R.id.weixin_cricle_lyt, R.id.qq_lyt, R.id.qq_zone_lyt, R.id.weibo_lyt, R.id.qr_lyt,
            R.id.link_lyt, R.id.share_more, R.id.share_to_friends_cancel_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.weixin_lyt:
                sharePlat = SHARE_MEDIA.WEIXIN;
                goShare();
                break;
            case R.id.weixin_cricle_lyt:
                sharePlat = SHARE_MEDIA.WEIXIN_CIRCLE;
                goShare();
                break;
            case R.id.qq_lyt:
                sharePlat = SHARE_MEDIA.QQ;
                goShare();
                break;
            case R.id.qq_zone_lyt:
                sharePlat = SHARE_MEDIA.QZONE;
                goShare();
                break;
            case R.id.weibo_lyt:
                sharePlat = SHARE_MEDIA.SINA;
                goShare();
                break;
            // SMS is used here only as the marker that goShare turns into the QR-code path, just
            // as LINE below marks copying the link.
            case R.id.qr_lyt:
                sharePlat = SHARE_MEDIA.SMS;
                goShare();
                break;
            case R.id.link_lyt:
                sharePlat = SHARE_MEDIA.LINE;
                goShare();
                break;
            case R.id.share_more:
                // The sheet is dismissed before ShareUtils.shareToMore is given the title and
                // link.
                dismiss();
                ShareUtils.shareToMore(getActivity(), title, "http://www.app-share.example/");
                break;
            case R.id.share_to_friends_cancel_btn:
                dismiss();
                break;
        }
    }


    private void goShare() {
        if (sharePlat != null) {
            // The LINE branch clears sharePlat and returns, while the other branches leave
            // sharePlat set to the last platform.
            if(sharePlat==SHARE_MEDIA.LINE){
                //暂时先复制链接
                ShareUtils.copyLink("http://www.app-share.example/");
                sharePlat=null;
                return;
            }
            if (sharePlat == SHARE_MEDIA.SMS) {
                showScanCode();
            } else {
                ShareUtils.shareToFriendsPlatform(getActivity(), sharePlat, umShareListener, title, title, "http://www.app-share.example/", R.mipmap.ic_launcher);
            }
        }
    }

    /**
     * The QR code of the app's link, drawn to a picture that the QR dialog shows.
     */
    private void showScanCode() {
        try {
            // Asks ZXing for a 400x400 QR matrix of the share link, and the bitmap is then sized
            // from the matrix's own width and height.
            BitMatrix code = new QRCodeWriter().encode("http://www.app-share.example/", BarcodeFormat.QR_CODE, 400, 400);
            // RGB_565 uses 2 bytes per pixel, so a 400x400 code takes 400 * 400 * 2 = 320,000
            // bytes.
            Bitmap bitmap = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < code.getWidth(); x++) {
                for (int y = 0; y < code.getHeight(); y++) {
                    // A set module becomes a black pixel and an unset one a white pixel, drawn one
                    // pixel at a time.
                    bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            new File(Constant.TAKE_PIC_ROOT).mkdirs();
            // The fixed file name means each call overwrites the previous QR image.
            BitmapUtil.writeBitmapToFile(bitmap, Constant.TAKE_PIC_ROOT + "app_qr.png");
            qrLink = Constant.TAKE_PIC_ROOT + "app_qr.png";
        } catch (WriterException | IOException e) {
            e.printStackTrace();
        }
        // The QR dialog is shown even when encoding or writing failed, using whatever value qrLink
        // holds at that point.
        QrCodeDialog qrDialog = new QrCodeDialog();
        qrDialog.showDialog(fragmentManager, qrLink);
    }

    private void showSurvey() {
        long nowTime = System.currentTimeMillis();
        // The record is cached as a JSON string under "sharing"; null means no record yet, so a
        // new ShareRecord is used.
        String localShareStr = BaseApplication.aCache.getAsString("sharing");
        ShareRecord shareRecord;
        if (localShareStr == null) {
            shareRecord = new ShareRecord();
        } else {
            shareRecord = JSON.parseObject(localShareStr, new TypeReference<ShareRecord>() {
            });
        }
        // When Util.compareDate returns true for the current time and shareRecord.today, no survey
        // is shown.
        if(Util.compareDate(nowTime,shareRecord.today)){
            return;
        }
        // Passes the current time, the record and this dialog on to SystemUtil.showSurveyDialog.
        SystemUtil.showSurveyDialog(mActivity,fragmentManager,null,nowTime,shareRecord,this);
    }


    /**
     * 重写dialog的style实现底部显示
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        // Bottom gravity, full width and content height give the sheet layout.
        window.setGravity(Gravity.BOTTOM); //底部
        window.setWindowAnimations(R.style.share_animation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    public interface ShareToFriendsDialogDismissListener {
        void dismiss(int id);
    }

    public void setDialogDismissListener(ShareToFriendsDialogDismissListener lisitener) {
        this.listener = lisitener;
    }

    @Override
    public void onDestroyView() {
        // Runs on every teardown of the view, whichever row was used, and always reports 0.
        if (listener != null) {
            listener.dismiss(0);
        }
        super.onDestroyView();
    }
}
