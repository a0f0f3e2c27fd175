/*
 * Bottom-sheet photo picker that shows a three-column grid of recent image paths in a RecyclerView
 * and returns the user's pick through AddPhotoDialogClickCallback. showDialog() stores the path
 * list, and onStart() hands it to the adapter each time the dialog starts. A tap on a grid cell
 * passes either the TAKE_PHOTO marker or the tapped path to the callback, then dismisses. The
 * cancel and confirm buttons close the dialog, and confirm also posts an AddPhotoTypeEvent.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.adapter.AddPhotoAdapter;
import com.wellatro.huasheng.adapter.decoration.GridPicDecoration;
import com.wellatro.huasheng.callback.AddPhotoDialogClickCallback;
import com.wellatro.huasheng.callback.GroupPicClickCallback;
import com.wellatro.huasheng.event.AddPhotoTypeEvent;
import com.wellatro.huasheng.utils.ImageLoaderPauseOnScrollListener;
import com.wellatro.huasheng.utils.UmengConstant;
import com.wellatro.huasheng.utils.Util;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_add_photo)
public class PhotoAddDialog extends BaseDialog {
    private static final String TAG = PhotoAddDialog.class.getSimpleName();
    private static final String FRAGMENT_TAG = "DrawModeSelectDialog";
    /**
     * Marker string passed to the callback in place of a file path when the take-photo entry is
     * tapped. Receivers compare against this constant to tell a camera request from a chosen
     * image.
     */
    public static final String TAKE_PHOTO = "take_photo";
    private List<String> latestList;
    private GridPicDecoration gridPicDecoration;
    private AddPhotoDialogClickCallback callback;
    /**
     * Starts at -1 before any mode is set.
     */
    private int drawMode = -1;
    private AddPhotoAdapter addPhotoAdapter;
    @ViewInject(R.id.photo_recy)
    private RecyclerView recyclerView;

    @Override
    protected void init(Bundle savedInstanceState) {
        addPhotoAdapter = new AddPhotoAdapter();
        // Builds the adapter's click handler. The dialog closes on every click, even when no
        // callback was set.
        addPhotoAdapter.setOnclickCallBack(new GroupPicClickCallback() {
            @Override
            public void onClick(int position, String path) {
                if (callback != null) {
                    // Position -1 is the take-photo entry; any other position indexes latestList.
                    if (position == -1) {
                        callback.onDissmiss(TAKE_PHOTO);
                        UmengConstant.umengOnEvent("DSIndex", "一般事件", "添加页拍照");
                    } else {
                        callback.onDissmiss(latestList.get(position));
                    }
                }
                dismiss();
            }
        });
        gridPicDecoration = new GridPicDecoration();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(gridPicDecoration);
        recyclerView.setAdapter(addPhotoAdapter);
        // The two true flags ask the listener to pause image loading both while the user drags and
        // while the list flings, so thumbnails are not decoded mid-scroll.
        recyclerView.addOnScrollListener(new ImageLoaderPauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.dialog_prompt);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;

        dialog.setCanceledOnTouchOutside(false);
        // Returning false leaves every key, Back included, to default handling, so Back cancels
        // the dialog. Taps outside are still ignored.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Event({R.id.cancel_btn, R.id.confirm_btn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.confirm_btn:
                EventBus.getDefault().post(new AddPhotoTypeEvent(AddPhotoTypeEvent.MODE_GROYP));
                dismiss();
                break;
        }
    }

    /**
     * latestList is stored by reference and read both by onStart() and by the click handler, so
     * the adapter's positions index this same list.
     */
    public void showDialog(FragmentManager fm, String url, List<String> latestsList) {
        this.latestList = latestsList;
        show(fm, FRAGMENT_TAG);
    }

    public void setOnClickCallback(AddPhotoDialogClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is handed to the adapter on every start, so a dialog shown again with a new
        // list from showDialog() displays the new entries.
        addPhotoAdapter.setData(latestList);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        // The height is 60% of the screen height, truncated to an int. For example, a 1920-pixel
        // screen gives (int)(1920 * 0.6) = 1152 pixels, while the width fills the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Util.getScreenHeight(BaseApplication.getApplication()) * 0.6));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
