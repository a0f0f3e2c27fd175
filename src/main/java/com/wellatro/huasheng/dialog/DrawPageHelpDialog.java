/*
 * Full-screen, three-step guide for the drawing page. Each step is its own layout. Tapping a
 * step's image hides that layout, reveals the next one and moves the BackgroundView circle to a
 * new spot. Tapping the third image dismisses the guide. Outside touches do not close it. The only
 * record of progress is which of the three layouts is visible.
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
import com.wellatro.huasheng.view.BackgroundView;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 画画页面的帮助引导对话框
 */


@ContentView(R.layout.dialog_draw_help)
public class DrawPageHelpDialog extends BaseDialog {

    private static final String TAG = "DrawPageHelpDialog";

    /**
     * Its own reference, set in onCreateDialog and read in onStart, which the lifecycle runs
     * later.
     */
    private Dialog dialog;

    @ViewInject(R.id.step1)
    private AutoRelativeLayout step1Lyt;

    @ViewInject(R.id.step2)
    private AutoRelativeLayout step2Lyt;

    @ViewInject(R.id.step3)
    private AutoRelativeLayout step3Lyt;

    @ViewInject(R.id.bg)
    private BackgroundView backgroundView;


    @Override
    protected void init(Bundle savedInstanceState) {

    }


    @Event({
            R.id.img1, R.id.img2, R.id.img3
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img1:

                step1Lyt.setVisibility(View.GONE);
                step2Lyt.setVisibility(View.VISIBLE);

                // Design-size numbers are scaled to the screen: x 681 and the size 60 by screen
                // width, y 1286 by screen height.
                backgroundView.setCircle(AutoUtils.getPercentWidthSize(681),
                        AutoUtils.getPercentHeightSize(1286),
                        AutoUtils.getPercentWidthSize(60));

                break;
            case R.id.img2:

                step2Lyt.setVisibility(View.GONE);
                step3Lyt.setVisibility(View.VISIBLE);

                // The third step's target sits near the top, at x 720, y 41 and size 40, scaled
                // the same way.
                backgroundView.setCircle(AutoUtils.getPercentWidthSize(720),
                        AutoUtils.getPercentHeightSize(41),
                        AutoUtils.getPercentWidthSize(40));

                break;
            case R.id.img3:
                // Last step: closing here ends the guide.
                dismiss();

                break;
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.help_dialog);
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
                // Returns false so every key, back included, goes on to the dialog's default
                // handling.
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
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Hides the status bar so the overlay covers the whole screen, matching the full-screen
        // layout.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * Lets callers reach the injected overlay view directly.
     */
    public BackgroundView getBackgroundView() {
        return backgroundView;
    }

    @Override
    public Dialog getDialog() {
        return super.getDialog();
    }


}
