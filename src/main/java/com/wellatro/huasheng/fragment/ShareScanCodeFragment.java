/*
 * Shows a QR image that Glide loads from the link passed in the fragment arguments, or a toast
 * when no link was given. The save button writes the displayed image to a timestamped JPEG under
 * Conts.UPLOAD_PIC_DIR, passes the file to FileUtil.scanFile, and then goes back with Util.onBack.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseFragment;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Conts;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.Util;

import java.io.File;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_share_scan)
public class ShareScanCodeFragment extends BaseFragment{
    /**
     * Argument key under which callers must supply the QR image link.
     */
    public static final String QR_LINK_KEY="qrLinkKey";

    @ViewInject(R.id.share_scan_iv)
    private ImageView scanCodeIv;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // getArguments() returns null when no Bundle was set, so this fragment must be created
        // with arguments.
        String qrLink=getArguments().getString(QR_LINK_KEY);
        if (TextUtils.isEmpty(qrLink)){
            Util.showTextToast(BaseApplication.getApplication(),R.string.share_scan_code_failed);
        }else {
            // Glide loads asynchronously, so a save made before loading completes captures
            // whatever the view shows at that moment.
            Glide.with(mActivity).load(qrLink).into(scanCodeIv);
        }
    }

    private void saveLocal() {
        File file = new File(Conts.UPLOAD_PIC_DIR);
        file.mkdirs();

        // A millisecond timestamp keeps repeated saves from overwriting each other.
        String path = Conts.UPLOAD_PIC_DIR + "scan_" + System.currentTimeMillis() + ".jpg";
        try {
            BitmapUtil.writeBitmapToFile(Util.convertViewToBitmap(scanCodeIv), path);
            FileUtil.scanFile(BaseApplication.getApplication(), path);
            Util.showTextToast(BaseApplication.getApplication(), R.string.save_local_tip);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Event({R.id.save_img_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_img_btn:
                saveLocal();
                // saveLocal catches its own IOException, so this screen is left even when the save
                // failed.
                Util.onBack();
                break;
        }
    }
}
