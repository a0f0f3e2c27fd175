/*
 * Takes the user through the three steps in order. Each next button hides the current step's
 * layout, shows the following one and moves the circle of BackgroundView; the third button closes
 * the dialog. The dialog covers the whole screen and hides the status bar.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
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
 * 说出来页面的帮助引导对话框: three steps (record, colour, pages), each lighting up its button.
 */
@ContentView(R.layout.dialog_speak_help)
public class SpeakPageHelpDialog extends BaseDialog {

    /**
     * Fragment tag used by showDialog.
     */
    private static final String TAG = "SpeakPageHelpDialog";

    @ViewInject(R.id.speak_help_step1)
    private AutoRelativeLayout step1Lyt;

    @ViewInject(R.id.speak_help_step2)
    private AutoRelativeLayout step2Lyt;

    @ViewInject(R.id.speak_help_step3)
    private AutoRelativeLayout step3Lyt;

    @ViewInject(R.id.speak_help_bg)
    private BackgroundView backgroundView;

    /**
     * Nothing to prepare here; the steps change only in onClick.
     */
    @Override
    protected void init(Bundle savedInstanceState) {

    }

    /**
     * xUtils binds these three buttons to onClick.
     */
    @Event({R.id.speak_help_next1, R.id.speak_help_next2, R.id.speak_help_next3})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.speak_help_next1:
                // Each case hides one step and shows the next. The circle's first and third values
                // are scaled by screen width and the second by screen height, all from design
                // pixels.
                step1Lyt.setVisibility(View.GONE);
                step2Lyt.setVisibility(View.VISIBLE);
                // the colour choice, left of the bar (design units)
                backgroundView.setCircle(AutoUtils.getPercentWidthSize(120),
                        AutoUtils.getPercentHeightSize(1224),
                        AutoUtils.getPercentWidthSize(70));
                break;
            case R.id.speak_help_next2:
                step2Lyt.setVisibility(View.GONE);
                step3Lyt.setVisibility(View.VISIBLE);
                // the page strip button, right of the bar
                backgroundView.setCircle(AutoUtils.getPercentWidthSize(630),
                        AutoUtils.getPercentHeightSize(1224),
                        AutoUtils.getPercentWidthSize(70));
                break;
            // The last step closes the guide; no further state is kept.
            case R.id.speak_help_next3:
                dismiss();
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Outside touches don't close the guide; back or the last step do.
        setStyle(STYLE_NORMAL, R.style.help_dialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Shows the guide under TAG in the given manager.
     */
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.slide_page_animation);
        // Centred and stretched to the full screen in both directions, so the background covers
        // everything.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Hides the status bar while the guide is shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
