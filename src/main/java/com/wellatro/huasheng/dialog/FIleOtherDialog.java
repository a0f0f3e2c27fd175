/*
 * Shows a full-screen dialog whose background is an animated GIF, loaded with Glide once the
 * dialog is on screen. Nothing is prepared at init; all view work waits for the show callback. A
 * tap on the background view or the back key closes the dialog, and tapping outside the window
 * cancels it.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.dialog.base.BaseDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_file_other)
public class FIleOtherDialog extends BaseDialog {
    private static final String TAG = "SelectPaintDialog";
    private MyDilogDismissLisitener lisitener;
    @ViewInject(R.id.gif_bg_iv)
    private ImageView gifBgIv;
    private String content;
    private String cancelText;
    private String sureText;

    /**
     * Left empty because the only view work, the GIF load, runs in showInit on show.
     */
    @Override
    protected void init(Bundle savedInstanceState) {


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before super.onCreateDialog so the dialog is built with this style.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.select_page_dialog_share);
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        // The GIF load waits for show so the target image view is attached when Glide draws into
        // it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FIleOtherDialog.this.showInit();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The dialog is dismissed on the back key, and returning false also lets default
                // back handling run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    FIleOtherDialog.this.dismiss();
                }
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉dialog的标题，需要在setContentView()之前
        return dialog;
    }

    /**
     * Shows under TAG and returns this for chaining.
     */
    public FIleOtherDialog showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
        return this;
    }

    /**
     * Loads a bundled drawable resource as a GIF. DiskCacheStrategy.SOURCE caches the original
     * data on disk, so later shows decode it from that cache.
     */
    private void showInit() {
        Glide.with(getContext())
                .load(R.mipmap.file_other_dialog_bg)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(gifBgIv);
    }


    /**
     * Highlights a pressed button in theme yellow on down and clears it on up. Returning false
     * keeps click handling intact.
     */
    @Event(value = {R.id.alert_sure_btn, R.id.alert_cancel_btn}, type = View.OnTouchListener.class)
    private boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(getResources().getColor(R.color.theme_yellow));
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                break;
        }
        return false;
    }

    /**
     * Only the background view is wired for clicks, and a click on it closes the dialog.
     */
    @Event({R.id.bg_view})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.bg_view:
                dismiss();
                break;
        }

    }

    /**
     * Called after super.onStart has shown the dialog. Centres the window, sets its animation
     * style and makes it fill the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.file_download_dialog);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Stores the listener and returns this so calls can be chained.
     */
    public FIleOtherDialog setMyDilaogDismissListener(MyDilogDismissLisitener lisitener) {
        this.lisitener = lisitener;
        return this;
    }

    public interface MyDilogDismissLisitener {
        void dismiss(int index);
    }
}
