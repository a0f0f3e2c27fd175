/*
 * Full-screen help overlay for the main page. It closes on a tap on its image or on back, but not
 * on an outside touch. It keeps its own dialog reference from onCreateDialog so that onStart can
 * set up the window.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wellatro.huasheng.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 主页面的帮助引导对话框
 */


@ContentView(R.layout.dialog_main_help)
public class MainPageHelpDialog extends BaseDialog {

    /**
     * Fragment tag used by showDialog.
     */
    private static final String TAG = "SlidePageDialog";

    private Dialog dialog;

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Event({R.id.img, R.id.red_part})
    private void onClick(View view) {
        // red_part is wired to this handler but has no case, so tapping it leaves the overlay
        // open.
        switch (view.getId()) {
            case R.id.img:
                dismiss();
                break;

        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.paint_dialog_share);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back dismisses the overlay. Returning false still lets the default handling see
                // the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.slide_page_animation);
        // Full screen without the status bar, filling the window in both directions.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public Dialog getDialog() {
        return super.getDialog();
    }


}
