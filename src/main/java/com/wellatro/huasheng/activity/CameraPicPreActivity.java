/*
 * Shows a camera photo from a file path passed in the intent and, when the picture is tapped, lets
 * the user pick a draw mode through a dialog. A chosen mode is posted over EventBus together with
 * the same path, after which the screen closes; the cancel button closes it without posting
 * anything.
 */
package com.wellatro.huasheng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseActivity;
import com.wellatro.huasheng.callback.DrawModeSelectDismissCallback;
import com.wellatro.huasheng.dialog.DrawModeSelectDialog;
import com.wellatro.huasheng.event.DrawModeSelectEvent;
import com.wellatro.huasheng.utils.ImageLoaderUtils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_camera_pic_pre)
public class CameraPicPreActivity extends BaseActivity {


    @ViewInject(R.id.camera_pic_iv)
    private ImageView imageView;
    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing or empty path leaves the image blank and also makes taps on the picture do
        // nothing, since onClick checks the same condition.
        path = getIntent().getStringExtra("camera_pre");
        if (path != null && !path.equals("")) {
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().displayImage("file://" + path, imageView, ImageLoaderUtils.getNoCacheImageLoaderOption());
        }
    }

    @Event({R.id.cancel_btn,R.id.camera_pic_iv})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn://取消
                finish();
                // Called right after finish so the closing screen uses the out_to_bottom exit
                // animation with no enter animation.
                overridePendingTransition(0,R.anim.out_to_bottom);
                break;
            case R.id.camera_pic_iv:
                if(path != null && !path.equals(""))
                    showSelectDialog();
                break;
        }
    }

    private String path;
    public void showSelectDialog(){
        DrawModeSelectDialog dialog = new DrawModeSelectDialog();
        dialog.showDialog(fragmentManager, "drawmodeSelect");
        dialog.setOnDismissCallback(new DrawModeSelectDismissCallback() {
            @Override
            public void onDismiss(int code) {
                // Any code other than -1 counts as a selection; -1 only closes the dialog and
                // keeps this screen open.
                if(code != -1){
                    EventBus.getDefault().post(new DrawModeSelectEvent(code,path));
                    CameraPicPreActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
