/*
 * Shows a full-screen dialog that puts a code in red inside a tip string and loops a
 * slide-and-shrink animation on an image while open. The code is kept in the application's ACache
 * under "filecode" for one day. When the cache is empty, init fetches the code with
 * EditDeviceRequest, showing a progress dialog, and fills the tip from the reply. The copy button
 * formats the cached code into a share string. A tap on the background view or the back key closes
 * the dialog.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.dialog.base.BaseDialog;
import com.wellatro.huasheng.network.DataManager;
import com.wellatro.huasheng.network.request.EditDeviceRequest;
import com.wellatro.huasheng.network.response.EditeDeviceResponse;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.ShareUtils;
import com.zhy.autolayout.utils.AutoUtils;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_file_download)
public class FIleDowloadDialog extends BaseDialog {
    private static final String TAG = "SelectPaintDialog";
    private MyDilogDismissLisitener lisitener;
    @ViewInject(R.id.animation_iv)
    private ImageView animationIv;
    @ViewInject(R.id.file_download_tips_tv)
    private TextView textView;


    @Override
    protected void init(Bundle savedInstanceState) {
        // The literal text "null" counts as no cached code, the same as an empty or absent value.
        String code = BaseApplication.aCache.getAsString("filecode");
        if (TextUtils.isEmpty(code) || code.equals("null")) {
            getfileCode();
        } else {
            // The code is wrapped in a red font tag before it is formatted into the tip, and
            // Html.fromHtml renders that tag as colour.
            textView.setText(Html.fromHtml(String.format(getResources().getString(R.string.file_download_dialog_tip), "<font color=" + "red" + ">" + code + "</font>")));
        }
    }

    private void getfileCode() {
        // The progress dialog opened here is closed in onFinished, which xUtils calls after
        // success, error or cancel alike.
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        // Asks the application for the push device token when none is held yet, before the request
        // object is built.
        if (BaseApplication.device_token == null) {
            BaseApplication.getUmengDeviceToken();
        }
        DataManager.getinstance().postData(new EditDeviceRequest(), new Callback.CommonCallback<EditeDeviceResponse>() {
            @Override
            public void onSuccess(EditeDeviceResponse result) {
                // Only reply code 1 is taken as success. Any other code caches nothing and leaves
                // the tip unchanged.
                if (result.code == 1) {
                    // The last argument is 60*60*24 = 86400 seconds, so the cached code expires
                    // after one day and the next init fetches it again.
                    BaseApplication.aCache.put("filecode", result.data.code, 60 * 60 * 24);
                    // A dialog closed before the reply has no resources to show the code with.
                    if (isAdded()) {
                        textView.setText(Html.fromHtml(String.format(getResources().getString(R.string.file_download_dialog_tip), "<font color=" + "red" + ">" + result.data.code + "</font>")));
                    }
                }

            }

            // Errors and cancellations are ignored, so the tip keeps its text from the layout.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ProgressUtil.getInstance().dismissDialog();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog, or it has no
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.select_page_dialog_share);
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        // The animation starts on show, when the image view has been laid out, because its width
        // and height are read for the scale pivot.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FIleDowloadDialog.this.showInit();
            }
        });
        // Returning false lets the back key continue to its default handling after dismiss.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    FIleDowloadDialog.this.dismiss();
                }
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉dialog的标题，需要在setContentView()之前
        return dialog;
    }

    public FIleDowloadDialog showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
        return this;
    }

    private void showInit() {
        startAnimation();
    }

    private void startAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Slides horizontally from 0 to the screen-scaled size of 800 design units, with no
        // vertical movement.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, AutoUtils.getPercentWidthSize(800), 0, 0);
        translateAnimation.setDuration(2000);
        translateAnimation.setRepeatCount(-1);
        // Shrinks to half size on both axes around the image's centre, computed from its current
        // width and height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, animationIv.getWidth() / 2, animationIv.getHeight() / 2);
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(-1);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // The set's duration applies to both children, so each pass takes 2000 ms.
        animationSet.setDuration(2000);
        // Mode 1 is Animation.RESTART, so each pass jumps back to the start rather than reversing.
        // A count of -1 repeats without end.
        animationSet.setRepeatMode(1);
        animationSet.setRepeatCount(-1);
        animationIv.setPivotX(animationIv.getWidth() / 2);
        animationIv.setPivotY(animationIv.getHeight() / 2);
        animationIv.startAnimation(animationSet);
    }


    /**
     * Highlights a pressed button in theme yellow and clears it on release. Returning false lets
     * the click still be delivered.
     */
    @Event(value = {R.id.alert_sure_btn, R.id.alert_cancel_btn}, type = View.OnTouchListener.class)
    private boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(getResources().getColor(R.color.theme_yellow));
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                break;
        }
        return false;
    }

    @Event({R.id.bg_view, R.id.copy_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.bg_view:
                dismiss();
                break;
            case R.id.copy_btn:
                // The code is read from the cache, not from the text view, so it is whatever the
                // last successful fetch stored.
                ShareUtils.copyLink(String.format(getResources().getString(R.string.file_download_copy), BaseApplication.aCache.getAsString("filecode")));
                break;
        }

    }

    /**
     * super.onStart shows the dialog. The window is then centred, given its enter and exit
     * animation, and stretched to fill the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.file_download_dialog);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Stores the listener and returns this so calls can be chained.
     */
    public FIleDowloadDialog setMyDilaogDismissListener(MyDilogDismissLisitener lisitener) {
        this.lisitener = lisitener;
        return this;
    }

    public interface MyDilogDismissLisitener {
        void dismiss(int index);
    }
}
