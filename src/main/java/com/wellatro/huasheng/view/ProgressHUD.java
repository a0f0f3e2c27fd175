/*
 * Shows a modal progress dialog with an optional message. On completion it swaps the spinner for a
 * checkmark that stays for two seconds before closing. The static show factories build the dialog
 * from the progress_hud layout and record a thread name in a static field shared by all instances.
 * dismiss is overridden so that ordinary dismiss calls are ignored while the completion state is
 * showing.
 */
package com.wellatro.huasheng.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatro.huasheng.R;

public class ProgressHUD extends Dialog {
    /**
     * Static, so it holds the threadName passed to whichever dialog was shown last, across all
     * instances.
     */
    private static String mThreadName;
    private static final int DISSCOMELETE_TIME = 2000;

    private ProgressHUD(Context context) {
        super(context);
    }

    private ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    private ProgressHUD(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static String getmThreadName() {
        return mThreadName;
    }

    public static ProgressHUD show(Context context, String message, String threadName) {
        return show(context, message, threadName, false, null);
    }

    public static ProgressHUD show(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Passes an empty thread name, which overwrites any name stored by an earlier show.
        return show(context, message, "", cancelable, cancelListener);
    }

    public static ProgressHUD show(Context context, String message, String threadName, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context, R.style.OF_ProgressHUD);
        // Exceptions during setup or show are caught and discarded, so the caller still receives
        // the dialog, which may not be on screen.
        try{
            mThreadName = threadName;
            dialog.setContentView(R.layout.progress_hud);
            TextView messageText = (TextView) dialog.findViewById(R.id.hud_protext);
            // A null or empty message hides the text view entirely instead of showing a blank
            // line.
            if (TextUtils.isEmpty(message)) {
                messageText.setVisibility(View.GONE);
            } else {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(message);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.show();
        }catch(Exception e){

        }
        return dialog;
    }

    private boolean misShowComplete = false;//是否在成功显示状态中（2秒时间延时显示）


    @Override
    public void dismiss() {
        // While the checkmark is up, dismiss calls are ignored so other code cannot cut the
        // two-second display short.
        if (!misShowComplete) {
            super.dismiss();
        }
    }

    /**
     * The dialog is closed first while the flag is still false, so the override lets that close
     * through. The flag is set only after that, and the content is switched to the checkmark
     * before the dialog is shown again.
     */
    public void dismissCompleteHud(String comtext) {
        this.dismiss();

        misShowComplete = true;

        findViewById(R.id.hud_progress).setVisibility(View.INVISIBLE);
        findViewById(R.id.hud_checkmark).setVisibility(View.VISIBLE);
        TextView completetxt = (TextView) findViewById(R.id.hud_protext);
        if (TextUtils.isEmpty(comtext)) {
            completetxt.setVisibility(View.GONE);
        } else {
            completetxt.setVisibility(View.VISIBLE);
            completetxt.setText(comtext);
        }
        this.show();
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before dismissing, because the override would otherwise
                // ignore this timed close.
                misShowComplete = false;
                ProgressHUD.this.dismiss();
            }
        }, DISSCOMELETE_TIME);
    }
}
