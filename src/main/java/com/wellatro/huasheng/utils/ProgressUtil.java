/*
 * Holds one lazily created shared instance that wraps the current ProgressDialog. showDialog
 * throws away the previous dialog and shows a fresh one. dismissDialog either closes the dialog at
 * once or, after setSecondMode, plays the dialog's second picture and closes it one second later.
 * Second mode is cleared as soon as that delayed close starts, so it applies to a single
 * dismissal. The listener is called only on the delayed path.
 */
package com.wellatro.huasheng.utils;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;

import com.wellatro.huasheng.dialog.ProgressDialog;

public class ProgressUtil {
    private ProgressDialog progressDialog;
    /**
     * Set by setSecondMode; decides which path dismissDialog takes.
     */
    private boolean IsSecondMode;
    private Handler animationFinishHandler;
    private ProgressDismissListener listener;

    public static ProgressUtil instance;

    //单例模式
    public static ProgressUtil getInstance() {
        // Lazy creation with no locking; every later call returns the same instance.
        if (instance == null) {
            instance = new ProgressUtil();
        }
        return instance;
    }

    private ProgressUtil() {
        progressDialog = new ProgressDialog();
    }

    public ProgressUtil showDialog(FragmentManager manager, String msg/*前缀消息,示例：导出作品*/) {
        // The old dialog's view is torn down before it is replaced, so each showDialog works on a
        // new dialog.
        progressDialog.onDestroyView();
        progressDialog = new ProgressDialog();
        progressDialog.showDialog(manager, msg);
        return this;
    }


    //关闭时切换到第二个动画
    public ProgressUtil setSecondMode() {
        IsSecondMode = true;
        return this;
    }

    private void startTimer() {
        // This Handler is bound to the calling thread's Looper, so the dismissal and the listener
        // callback run on that thread.
        animationFinishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                progressDialog.onDestroyView();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        };
        // 延时操作
        Handler animationHandler = new Handler();
        // Waits 1000 ms so the second picture can play before the dialog closes.
        animationHandler.postDelayed(
                // 匿名内部类
                new Runnable() {
                    @Override
                    public void run() {
                        // 动画执行完毕后，发送一个Handler消息
                        animationFinishHandler.sendEmptyMessage(0);
                    }
                }, 1000);
    }


    public void dismissDialog() {
        try {
            if (progressDialog != null) {
                // The flag is cleared right after the timer starts, so the next dismissal closes
                // at once unless setSecondMode is called again.
                if (IsSecondMode) {
                    progressDialog.playSecondPic();
                    startTimer();
                    IsSecondMode = false;
                } else {
                    progressDialog.dismiss();
                    progressDialog.onDestroyView();
                }
            }
        } catch (Exception e) {
            // Any exception thrown while dismissing is printed and swallowed rather than passed to
            // the caller.
            e.printStackTrace();
        }

    }

    public void setOnDismissListener(ProgressDismissListener listener) {
        this.listener = listener;
    }

    public void removeOnDismissListener() {
        listener = null;
    }

    public interface ProgressDismissListener {
        void onDismiss();
    }


}
