/*
 * Full-screen chooser between an annotation mode and a talk mode that reports the choice through a
 * callback when it closes. Tapping a mode stores its constant in drawMode and dismisses. The close
 * button plays a zoom animation and dismisses without changing drawMode. The dismiss override
 * passes drawMode to the callback before closing, so each close through dismiss() reports a value,
 * and -1 means no mode was picked. The touch listeners set in init only swap backgrounds or
 * animate, and they return false, so the click handlers still receive the taps.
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
import android.view.animation.Animation;
import android.widget.ImageView;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.callback.DrawModeSelectDismissCallback;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.UmengConstant;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.AutoRelativeLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 画图模式选择对话框
 */


@ContentView(R.layout.dialog_draw_mode_select)
public class DrawModeSelectDialog extends BaseDialog {

    private static final String TAG = DrawModeSelectDialog.class.getSimpleName();
    private static final String FRAGMENT_TAG = "DrawModeSelectDialog";
    /**
     * Stays -1 until a mode tile is tapped, and is passed to the callback unchanged.
     */
    private int drawMode = -1;

    @ViewInject(R.id.annotation_mode)
    private AutoRelativeLayout annotationLayout;

    @ViewInject(R.id.talk_mode)
    private AutoRelativeLayout talkLayout;

    @ViewInject(R.id.cancel_btn)
    private ImageView closeBtn;

    private DrawModeSelectDismissCallback callback;

    @Override
    protected void init(Bundle savedInstanceState) {
        // A press shows the yellow shadow background and a release restores the plain one. The
        // talk tile below repeats the same pattern.
        annotationLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        annotationLayout.setBackground(getResources().getDrawable(R.drawable.mode_radius_shadow_yellow));
                        break;
                    case MotionEvent.ACTION_UP:
                        annotationLayout.setBackground(getResources().getDrawable(R.drawable.mode_radius_shadow));
                        break;
                }
                return false;
            }
        });

        talkLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        talkLayout.setBackground(getResources().getDrawable(R.drawable.mode_radius_shadow_yellow));
                        break;
                    case MotionEvent.ACTION_UP:
                        talkLayout.setBackground(getResources().getDrawable(R.drawable.mode_radius_shadow));
                        break;
                }
                return false;
            }
        });

        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Zooms in over 200 ms and keeps the end state until the release plays the
                        // zoom-out.
                        Animation animation = Util.getAnimation(closeBtn.getContext(), R.anim.buttom_zoom_in);
                        animation.setDuration(200);
                        animation.setFillAfter(true);
                        closeBtn.startAnimation(animation);
                    }
                    break;

                    case MotionEvent.ACTION_UP: {
                        Animation zoom_out_animation =
                                Util.getAnimation(closeBtn.getContext(), R.anim.button_zoom_out);
                        zoom_out_animation.setFillAfter(true);
                        closeBtn.startAnimation(zoom_out_animation);

                    }
                    break;
                }
                return false;
            }
        });
    }

    /**
     * Full-screen overlay that outside touches cannot close; back closes it without a choice, as
     * the close button does.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.progress_dialog_prompt);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Event({R.id.annotation_mode,
            R.id.talk_mode,
            R.id.cancel_btn,
    })
    private void onClick(View view) {

        // Every branch falls through to dismiss(), which fires the callback.
        switch (view.getId()) {
            case R.id.cancel_btn:
                onClickCancelButtonEvent();
                break;
            case R.id.annotation_mode:
                // The mode is recorded before dismiss so the callback sees it.
                drawMode = Constant.ANNOTATION_MODE;
                // Analytics event for the chosen mode. The talk branch logs its own label.
                UmengConstant.umengOnEvent("DSModeSelection", "\u4e00\u822c\u4e8b\u4ef6", "\u6279\u6ce8\u6a21\u5f0f");
                break;
            case R.id.talk_mode:
                drawMode = Constant.TALK_MODE;
                UmengConstant.umengOnEvent("DSModeSelection", "\u4e00\u822c\u4e8b\u4ef6", "\u8bb2\u8ff0\u6a21\u5f0f");
                break;
            default:

                break;
        }

        dismiss();
    }

    private void onClickCancelButtonEvent() {
        // Replays the press zoom on the close icon. onClick dismisses the dialog right after this
        // returns.
        Animation animation = Util.getAnimation(closeBtn.getContext(), R.anim.buttom_zoom_in);
        animation.setDuration(200);
        animation.setFillAfter(true);
        closeBtn.startAnimation(animation);
        // Analytics event for closing without a choice.
        UmengConstant.umengOnEvent("DSModeSelection", "\u4e00\u822c\u4e8b\u4ef6", "\u5173\u95ed");
    }

    public void showDialog(FragmentManager fragmentManager, String msg) {

        // Shown under a fixed fragment tag.
        show(fragmentManager, FRAGMENT_TAG);
    }

    /**
     * Replaces any earlier callback. With none set, a close reports nothing.
     */
    public void setOnDismissCallback(DrawModeSelectDismissCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.progress_animation);
        // Centered and covering the whole screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void dismiss() {
        if (callback != null) {
            // Called before super.dismiss, so the callback runs while the fragment is still
            // attached.
            callback.onDismiss(drawMode);
        }
        super.dismiss();
    }
}
