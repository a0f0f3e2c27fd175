/*
 * Centered loading dialog that shows an animated GIF, an optional message, and a second frame
 * animation that callers can switch to. showDialog() stores the message, and the dialog's show
 * listener puts it into the text view. playSecondPic() can be called before the views exist. It
 * then only sets isSecond, and onStart() replays it once the dialog is attached. Creating the
 * dialog also keeps the host activity's screen on.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellatro.huasheng.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.progress_dialog)
public class ProgressDialog extends BaseDialog {
    private static final String TAG = ProgressDialog.class.getSimpleName();
    @ViewInject(R.id.progress)
    private ImageView imageView;
    @ViewInject(R.id.progress_second)
    private ImageView imageViewSecond;

    @ViewInject(R.id.progress_text)
    private TextView textView;
    private String msg;
    private boolean isSecond;

    @Override
    protected void init(Bundle savedInstanceState) {
        mActivity = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.progress_dialog_prompt);
        // Sets FLAG_KEEP_SCREEN_ON on the host activity's window, not on the dialog's window, so
        // the flag applies to the activity itself.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A null or empty message leaves the layout's default text in place.
                if (msg != null && !msg.equals("")) {
                    textView.setText(msg);
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void showDialog(FragmentManager fm, String msg) {
        this.msg = msg;
        show(fm, TAG);
    }

    /**
     * If the fragment is not yet added, the views may not exist, so only isSecond is set and
     * onStart() calls this again. Once the animation starts, the flag is cleared so later starts
     * do not restart it.
     */
    public void playSecondPic() {
        isSecond = true;
        if (isAdded()) {
            imageView.setVisibility(View.GONE);
            imageViewSecond.setVisibility(View.VISIBLE);
            // The cast assumes progress_second's background is an AnimationDrawable, such as an
            // animation-list. Any other drawable type throws ClassCastException here.
            AnimationDrawable animation = (AnimationDrawable) imageViewSecond.getBackground();
            animation.start();
            isSecond = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the dialog reference as the view is torn down. The next onStart() reads the
        // dialog field again, so it must have been reassigned by onCreateDialog() by then.
        dialog = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.progress_animation);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The GIF is loaded on every start, so the first image restarts whenever the dialog
        // returns to the foreground. The deferred second animation then takes over if it was
        // requested while detached.
        Glide.with(getContext()).load(R.mipmap.progress_icon).asGif().into(imageView);
        if (isSecond) {
            playSecondPic();
        }
    }

}
