/*
 * Shows a QR-code picture in a centered, full-width dialog and lets the user save what it displays
 * to local storage. A caller passes the picture's location through showDialog, which stores it in
 * mQrUrl before calling show, so init finds it already set. An empty location shows a failure
 * toast instead of loading anything. The save button draws the ImageView into a bitmap, writes it
 * as a timestamped JPEG, hands the path to FileUtil.scanFile and then calls Util.onBack.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.Util;

import java.io.File;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_share_scan)
public class QrCodeDialog extends BaseDialog {

    public static final String QR_LINK_KEY ="qrLinkKey";
    private static final String TAG = "QrCodeDialog";

    @ViewInject(R.id.share_scan_iv)
    private ImageView scanCodeIv;
    /**
     * Set only by showDialog; a dialog shown through a plain show() call keeps it null, so init
     * takes the failure-toast branch.
     */
    private String mQrUrl;

    @Override
    protected void init(Bundle savedInstanceState) {
        // TextUtils.isEmpty is true for both null and a zero-length string, so either case skips
        // Glide.
        if (TextUtils.isEmpty(mQrUrl)) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.share_scan_code_failed);
        } else {
            // Glide loads asynchronously into scanCodeIv, and DiskCacheStrategy.ALL keeps both the
            // fetched data and the decoded result, so reopening the same location can be served
            // from the disk cache.
            Glide.with(mActivity)
                    .load(mQrUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(scanCodeIv);
        }
    }

    /**
     * 重写dialog的style
     */
    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied on every start, using the dialog stored by onCreateDialog;
        // MATCH_PARENT width with WRAP_CONTENT height makes the window span the screen width and
        // fit its content vertically.
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.CENTER); //居中
        window.setWindowAnimations(R.style.share_animation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle has to come before super.onCreateDialog, because the dialog reads the theme
        // when it is built.
        setStyle(STYLE_NORMAL, R.style.paint_dialog_share);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // Returning true consumes the back key, so the dialog's own cancel handling does
                // not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    QrCodeDialog.this.dismiss();
                    result = true;
                }
                return result;
            }
        });
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        return dialog;
    }

    /**
     * 保存到本地
     **/
    private void saveLocal() {
        File file = new File(Constant.UPLOAD_PIC_DIR);
        // mkdirs returns false when the directory already exists; the result is ignored, so an
        // existing directory is fine.
        file.mkdirs();
        // No separator is added, so the name "scan_<millis>.jpg" is appended directly to
        // UPLOAD_PIC_DIR; the millisecond timestamp keeps repeated saves from overwriting each
        // other.
        String savePath = Constant.UPLOAD_PIC_DIR + "scan_" + System.currentTimeMillis() + ".jpg";
        try {
            // This saves the pixels currently drawn in the ImageView, not the source file that
            // Glide loaded.
            BitmapUtil.writeBitmapToFile(Util.convertViewToBitmap(scanCodeIv), savePath);
            FileUtil.scanFile(BaseApplication.getApplication(), savePath);
            Util.showTextToast(BaseApplication.getApplication(), R.string.save_local_tip);
        } catch (IOException e) {
            // On an IOException only the stack trace is printed, and no success toast is shown.
            e.printStackTrace();
        }
    }

    @Event(value = {R.id.save_img_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_img_btn:
                saveLocal();
                // Util.onBack runs after saveLocal whether or not the write succeeded.
                Util.onBack();
                break;
        }
    }

    public void showDialog(FragmentManager fragmentManager, String qrUrl) {
        this.mQrUrl = qrUrl;
        show(fragmentManager, "QrCodeDialog");
    }

}
