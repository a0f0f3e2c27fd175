/*
 * Bottom sheet that shows the user a file code, copies it inside a link text and plays a looping
 * slide-and-shrink animation while open. init first looks for the code in the application cache.
 * On a miss, or when the cached text is the literal "null", it posts an EditDeviceRequest, caches
 * the returned code for a day and writes it into the tip. A progress dialog covers the request and
 * closes in onFinished. The copy button reads the code back from the cache, so it copies whatever
 * the cache holds at that moment.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.request.EditDeviceRequest;
import com.wellatro.huasheng.network.response.EditDeviceResponse;
import com.wellatro.huasheng.utils.HttpRequestUtil;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.ShareUtils;
import com.wellatro.huasheng.utils.SystemUtil;
import com.wellatro.huasheng.utils.UmengConstant;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.utils.AutoUtils;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 文件下载
 */

@ContentView(R.layout.dialog_file_download)
public class DownloadFileDialog extends BaseDialog {
    private static final String TAG = DownloadFileDialog.class.getSimpleName();

    @ViewInject(R.id.animation_iv)
    private ImageView animationIv;

    @ViewInject(R.id.file_download_tips_tv)
    private TextView textView;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The same cache key is written by the success handler and read by the copy button.
        String code = BaseApplication.aCache.getAsString("filecode");
        if (!TextUtils.isEmpty(code) && !code.equals("null")) {
            // The tip resource is a format string. Its placeholder gets the code wrapped in a red
            // font tag, and Html.fromHtml turns that into styled text so the code shows in red.
            textView.setText(Html.fromHtml(String.format(getResources().getString(R.string.file_download_dialog_tip), "<font color=red>" + code + "</font>")));
        } else {
            getFileCode();
        }
    }

    private void getFileCode() {
        // Shown through the fragmentManager field the dialog inherits, and closed in onFinished.
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        // Calls for a device token only when none is held yet. The request below is posted right
        // away, without waiting for it.
        if (TextUtils.isEmpty(BaseApplication.device_token)) {
            BaseApplication.getUmengDeviceToken();
        }
        final EditDeviceRequest editDeviceRequest = new EditDeviceRequest();
        HttpManager.getInstance().postData(editDeviceRequest, new Callback.CommonCallback<EditDeviceResponse>() {
            @Override
            public void onSuccess(EditDeviceResponse result) {
                // This log runs before the code check, so it also handles a response without data.
                Log.d(TAG, "onSuccess: " + result.code + " " + (result.data != null ? result.data.code : null));
                // Only code 1 counts as success. Any other code leaves both the cache and the tip
                // text unchanged.
                if (result.code == 1) {
                    // The expiry is in seconds: 24 * 60 * 60 = 86400, which is one day.
                    BaseApplication.aCache.put("filecode", result.data.code, 24 * 60 * 60); //24小时
                    // A dialog closed before the reply has no resources to show the code with.
                    if (isAdded()) {
                        textView.setText(Html.fromHtml(String.format(getResources().getString(R.string.file_download_dialog_tip),
                                "<font color=red>" + result.data.code + "</font>")));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure is reported to a statistics endpoint with the device code, the network
                // type, the error message and the request's URI. The tip keeps the layout's text.
                HttpRequestUtil.postNetworkErrorAsync("/Stat/statNetworkError",
                        SystemUtil.getDeviceCode(),
                        Util.getNetWorkType(),
                        ex.getMessage(),
                        editDeviceRequest.getUri());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the progress dialog closes in each case.
                ProgressUtil.getInstance().dismissDialog();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.paint_dialog_share);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        // Unlike the common alert, an outside touch does not close this sheet; back and the close
        // button do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showInit();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public DownloadFileDialog showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
        return this;
    }

    public interface FileDownloadDialogDismissListener {
        void dismiss(int id);
    }

    private void showInit() {
        startAnimation();
    }


    private void startAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateDecelerateInterpolator());

        // Slides the image right from its own position by 800 design-width units, scaled to the
        // screen.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, AutoUtils.getPercentWidthSize(800), 0, 0);
        translateAnimation.setDuration(2000);
        translateAnimation.setRepeatCount(-1);

        // The pivot values are absolute pixels: an image 100 wide and 60 high shrinks to half size
        // toward (50, 30). The width and height are read when the dialog is shown.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f, animationIv.getWidth()/2, animationIv.getHeight()/2);
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(-1);

        set.addAnimation(translateAnimation);
        set.addAnimation(scaleAnimation);

        // The set also runs for 2000 ms and restarts from the beginning. A count of -1 means there
        // is no repeat limit.
        set.setDuration(2000);
        set.setRepeatMode(Animation.RESTART);
        set.setRepeatCount(-1);

        animationIv.setPivotX(animationIv.getWidth()/2);
        animationIv.setPivotY(animationIv.getHeight()/2);


        animationIv.startAnimation(set);
    }

    public DownloadFileDialog setFileDownloadDialogDismissListener(FileDownloadDialogDismissListener listener) {
        return this;
    }

    @Event({R.id.file_online_close, R.id.copy_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.file_online_close:
                dismiss();
                break;
            case R.id.copy_btn:
                // Fills the copy format string with the cached code and hands the result to
                // ShareUtils.copyLink.
                ShareUtils.copyLink(String.format(getResources().getString(R.string.file_download_copy), BaseApplication.aCache.getAsString("filecode")));
                // Records the copy as an analytics event under the file list event id.
                UmengConstant.umengOnEvent("DSFileList", "\u4e00\u822c\u4e8b\u4ef6", "\u590d\u5236\u94fe\u63a5\u4e0e\u8eab\u4efd\u7801");
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        assert window != null;
        // Pinned to the bottom at full width, with the height taken from the content.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
