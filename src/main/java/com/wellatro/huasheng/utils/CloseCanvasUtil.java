/*
 * Holds one process-wide dialog for closing the canvas. showDialog builds and shows a fresh
 * CloseCanvasDialog each time. dismissDialog closes it, and notifies the registered listener only
 * if setListenerOnDismiss was called since the last dismiss. showDialog and setListenerOnDismiss
 * return this, so calls can be chained.
 */
package com.wellatro.huasheng.utils;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.wellatro.huasheng.dialog.CloseCanvasDialog;

public class CloseCanvasUtil {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CloseCanvasUtil instance;
    private CloseCanvasDialog closeCanvasDialog;
    private CloseCanvasDismissListener mListener;
    private boolean mDismiss = false;

    private CloseCanvasUtil() {

    }

    public static CloseCanvasUtil getInstance() {
        if (instance == null) {
            synchronized (CloseCanvasUtil.class) {
                if (instance == null) {
                    instance = new CloseCanvasUtil();
                }
            }
        }

        return instance;
    }

    public CloseCanvasUtil showDialog(FragmentManager fragmentManager
            , Handler handler, int resId) {
        // Replaces the previous dialog reference without dismissing the old dialog.
        closeCanvasDialog = new CloseCanvasDialog();
        closeCanvasDialog.showDialog(fragmentManager, handler, resId);
        return this;
    }

    public CloseCanvasUtil setListenerOnDismiss() {
        // The listener only fires on the next dismissDialog, which clears the flag.
        mDismiss = true;
        return this;
    }

    public void dismissDialog() {
        // Does nothing before the first showDialog.
        if (closeCanvasDialog != null ) {
            closeCanvasDialog.dismiss();
            closeCanvasDialog.onDestroyView();
            if (mDismiss && mListener != null)
                mListener.onDismiss();
            mDismiss = false;
        }
    }

    public void setOnCloseCanvasDismissListener(CloseCanvasDismissListener listener) {
        mListener = listener;
    }

    public void removeOnCloseCanvasDismissListener() {
        mListener = null;
    }

    public interface CloseCanvasDismissListener {
        void onDismiss();
    }

}
