/*
 * Full-screen poster dialog: on init it asks the base class's changeFragment to fill
 * poster_main_frame with page index 0. showDialog() records a document id and shows the dialog
 * under a fixed tag.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.view.Window;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.PosterPictureActivity;

import org.xutils.view.annotation.ContentView;

/**
 * The type Poster setting dialog.
 */
@ContentView(R.layout.dialog_poster_setting)
public class PosterSettingDialog extends BaseDialog {
    private static final String TAG = "PosterSettingDialog";
    private static final int POSTER_PICTURE_INDEX = 0;
    private static final int POSTER_SHARE_INDEX = 1;
    private PosterPictureActivity mPosterPictureFragment;
    private int mDocumentId;

    @Override
    protected void init(Bundle savedInstanceState) {
        changeFragment(R.id.poster_main_frame, POSTER_PICTURE_INDEX);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog(), which builds the Dialog from the current
        // style, so a later call would not affect this dialog.
        setStyle(STYLE_NORMAL, R.style.post_prompt);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        // FEATURE_NO_TITLE must be requested before the dialog's content is installed, so it is
        // requested here at creation time.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        assert window != null;
        // Applied after super.onStart() has shown the window, making it fill the screen in both
        // directions with the poster animation.
        window.setWindowAnimations(R.style.post_animation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected Fragment getInstanceByIndex(int index) {
        if (index == currentView) {
            return null;
        }
        return null;
    }

    public void showDialog(FragmentManager fm, int documentId) {
        mDocumentId = documentId;
        show(fm, TAG);
    }
}
