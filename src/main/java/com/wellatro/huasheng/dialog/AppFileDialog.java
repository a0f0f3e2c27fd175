/*
 * Shows a bottom dialog at full screen width, with an animated GIF background and touch
 * highlighting on two entries. It closes through the close button, the back key or a tap outside.
 * onCreateDialog configures the dialog and stores it in the inherited dialog field, the show
 * listener loads the GIF once the views exist, and onStart then places the window. showDialog is
 * the entry point and adds the dialog under its class-name tag.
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
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.wellatro.huasheng.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 导入文件到应用中的列表对话框
 */
@ContentView(R.layout.dialog_file_app)
public class AppFileDialog extends BaseDialog {
    /**
     * Used as the fragment tag in showDialog, so the FragmentManager holds this dialog under the
     * class's simple name.
     */
    private static final String TAG = AppFileDialog.class.getSimpleName();

    private AppFileDialogDismissListener listener;
    private String sureText, cancelText, content;

    @ViewInject(R.id.gif_bg_iv)
    private ImageView gifBgIv;

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, which builds the Dialog with it.
        setStyle(STYLE_NORMAL, R.style.paint_dialog_share);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Kept so that onStart can reach the window.
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(true);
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
                // Returning false after dismissing lets the key event continue through the
                // dialog's normal handling.
                return false;
            }
        });
        // This must run before the content view is attached, which happens later in the fragment
        // lifecycle.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;

    }


    public AppFileDialog showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
        return this;
    }

    private void showInit() {
        // Loaded on show because gifBgIv is injected only after onCreateDialog;
        // DiskCacheStrategy.SOURCE caches the original resource data rather than the decoded
        // frames.
        Glide.with(getContext()).load(R.mipmap.file_app_dialog_bg).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifBgIv);
    }

    @Event(type = View.OnTouchListener.class,
            value = {R.id.file_app_wx, R.id.file_app_view_pager})
    private boolean onTouch(View v, MotionEvent event) {
        // Highlights the pressed entry in the theme colour and clears it on release; returning
        // false lets the click still be delivered.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(getResources().getColor(R.color.theme_yellow));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                break;
            default:
        }
        return false;
    }

    @Event(R.id.file_app_close)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.file_app_close:
                dismiss();
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public AppFileDialog setAppFileDialogDismissListener(AppFileDialogDismissListener listener) {
        this.listener = listener;
        return this;
    }

    public interface AppFileDialogDismissListener {
        void dismiss(int position);
    }
}
