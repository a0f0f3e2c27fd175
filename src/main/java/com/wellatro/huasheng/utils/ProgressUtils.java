/*
 * Lazily created singleton that holds one ProgressHUD at a time: each show call dismisses the
 * current one, then creates and shows a new one whose cancel callback forwards to the caller's
 * listener.
 */
package com.wellatro.huasheng.Utils;

import android.content.Context;
import android.content.DialogInterface;

import com.wellatro.huasheng.view.ProgressHUD;

public class ProgressUtils {

    public static ProgressUtils instance = null;

    private ProgressHUD mProgressHUD;

    public static ProgressUtils getInstance() {
        if (instance == null) {
            instance = new ProgressUtils();
        }
        return instance;
    }

    public void showProgressHUD(Context mContext, String title, final String threadName,
                                final DialogInterface.OnCancelListener listener) {
        dismissHud();
        mProgressHUD = ProgressHUD.show(mContext, title, threadName, false,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The wrapper lets callers pass null and simply ignores cancellation in
                        // that case.
                        if (listener != null) {
                            listener.onCancel(dialog);
                        }
                    }
                });
        mProgressHUD.show();
    }

    /**
     * Delegates with a null listener, so cancelling this dialog triggers no callback.
     */
    public void showProgressHUD(Context mContext, String title, final String threadName) {
        dismissHud();
        showProgressHUD(mContext, title, threadName, null);
    }

    public void dismissHud() {
        if (mProgressHUD != null) {
            // If dismiss throws, the reference is kept, so the next dismissHud or show call tries
            // again.
            try {
                mProgressHUD.dismiss();
                mProgressHUD = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


}
