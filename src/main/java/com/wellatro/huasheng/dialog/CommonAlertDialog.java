/*
 * Shows a centered confirm/cancel prompt whose message and button labels callers set through
 * chained setters before calling showDialog. The texts are held in fields and copied into the
 * injected views only when the window is shown, so a setter called after showing changes nothing
 * until the dialog is shown again. A tap on either button first reports a numeric id to the
 * listener and then dismisses. Back or an outside touch dismisses without reporting. Both buttons
 * flash a theme color while pressed.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellatro.huasheng.R;
import com.zhy.autolayout.AutoRelativeLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 通用提示对话框
 */

@ContentView(R.layout.dialog_file_delete_alert)
public class CommonAlertDialog extends BaseDialog {
    private static final String FRAGMENT_TAG = "SelectPaintDialog";

    /**
     * Message text. When it is null, the layout's own text stays, and the same holds for the two
     * button labels below.
     */
    private String content;
    private String sureText;            //确定按钮
    private String cancelText;          //取消按钮

    @ViewInject(R.id.alert_bottom)
    private AutoRelativeLayout relativeLayout;

    @ViewInject(R.id.alert_sure_btn)
    private TextView sureBtn;

    @ViewInject(R.id.alert_cancel_btn)
    private TextView cancelBtn;

    @ViewInject(R.id.alert_content_tv)
    private TextView contentTv;


    /**
     * Optional. When it is null, button taps only dismiss.
     */
    private CommonDialogDismissListener listener;

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style has to be set before super.onCreateDialog builds the dialog, or it is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.paint_dialog_prompt);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Kept so onStart can reach the window; the fragment lifecycle runs onStart after
        // onCreateDialog.
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The views are injected by the time the dialog shows, so showInit can write the
                // stored texts into them.
                showInit();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                // Returning false leaves the key to the default handling as well, after dismiss
                // has run for back.
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * 设置内容
     */
    public CommonAlertDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * 设置确定按钮
     */
    public CommonAlertDialog setSureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    /**
     * 设置取消按钮
     */
    public CommonAlertDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public CommonAlertDialog showDialog(FragmentManager fragmentManager) {
        // Uses a fixed tag, so every instance is added under the same fragment tag.
        show(fragmentManager, FRAGMENT_TAG);
        return this;
    }

    private void showInit() {
        relativeLayout.setVisibility(View.VISIBLE);
        // Each text is applied only when set, so a prompt can override just the message and keep
        // the layout's button labels.
        if (content != null) {
            contentTv.setText(content);
        }

        if (sureText != null) {
            sureBtn.setText(sureText);
        }

        if (cancelText != null) {
            cancelBtn.setText(cancelText);
        }
    }

    @Event(type = View.OnTouchListener.class,
            value = {R.id.alert_cancel_btn, R.id.alert_sure_btn})
    private boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(getResources().getColor(R.color.theme_yellow));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                break;
        }
        return false;
    }

    @Event({R.id.alert_sure_btn, R.id.alert_cancel_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.alert_sure_btn:
                if (listener != null) {
                    // Confirm reports 0 and cancel reports 1. The listener runs before dismiss(),
                    // while the dialog is still showing.
                    listener.dismiss(0);
                }
                break;
            case R.id.alert_cancel_btn:
                if (listener != null) {
                    listener.dismiss(1);
                }
                break;
            default:

                break;
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.more_menu_pop_animation);
        // Centered and sized to its content in both directions.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public CommonAlertDialog setCommonDialogDismissListener(CommonDialogDismissListener listener) {
        this.listener = listener;
        return this;
    }

    public interface CommonDialogDismissListener {
        void dismiss(int id);
    }
}
