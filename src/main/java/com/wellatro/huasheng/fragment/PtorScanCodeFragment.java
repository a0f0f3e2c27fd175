/*
 * Shows a QR image with a tip, saves that image to a file on long press, and asks the server
 * whether Weixin binding has been done. Cancel and the server reply are reported to the hosting
 * dialog only through EventBus events. On result code 1000 it sets "ptorLoginFinishKey" in
 * BaseApplication.aCache, then either closes with the server message when PtorDialog.isLogin is
 * set, or asks the dialog to switch to page 2.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseFragment;
import com.wellatro.huasheng.dialog.PtorDialog;
import com.wellatro.huasheng.event.PtorDialogReplaceEvent;
import com.wellatro.huasheng.event.PtorDialogUnFinishEvent;
import com.wellatro.huasheng.network.DataManager;
import com.wellatro.huasheng.network.request.VerifyBindWeixinRequest;
import com.wellatro.huasheng.network.response.NormalResponse;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Conts;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.Util;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_ptorscancode)
public class PtorScanCodeFragment extends BaseFragment {
    @ViewInject(R.id.ptor_scan_iv)
    private ImageView scanCodeIv;
    @ViewInject(R.id.ptor_tip_tv)
    private TextView tipTv;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        scanCodeIv.setLongClickable(true);
        scanCodeIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveLocal();
                // Returning false marks the long press as not consumed, so the view's default
                // long-press handling still runs after the save.
                return false;
            }
        });
        // Inserts "drawsay" in red into the tip string through an HTML font tag.
        tipTv.setText(Html.fromHtml(String.format(getResources().getString(R.string.ptor_scan_tip), "<font color=red>drawsay</font>")));
    }

    private void saveLocal() {
        File file = new File(Conts.UPLOAD_PIC_DIR);
        // mkdirs creates any missing parent directories and does nothing when the directory
        // already exists.
        file.mkdirs();

        // The millisecond timestamp gives each save its own file name, so repeated long presses do
        // not overwrite earlier images.
        String path = Conts.UPLOAD_PIC_DIR + "scan_" + System.currentTimeMillis() + ".jpg";
        try {
            BitmapUtil.writeBitmapToFile(Util.convertViewToBitmap(scanCodeIv), path);
            FileUtil.scanFile(BaseApplication.getApplication(), path);
            // The toast is reached only if both the write and the scan return without an
            // IOException.
            Util.showTextToast(BaseApplication.getApplication(), R.string.save_local_tip);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Event({R.id.cancel_btn, R.id.next_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                // Cancel only notifies the dialog; no request is sent.
                EventBus.getDefault().post(new PtorDialogUnFinishEvent());
                break;
            case R.id.next_btn:
                verifyPassOrNot();
                break;
        }
    }

    private void verifyPassOrNot() {
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        DataManager.getinstance().postData(new VerifyBindWeixinRequest(), new Callback.CommonCallback<NormalResponse>() {
            @Override
            public void onSuccess (NormalResponse result){
                // 1000 is the success code for this request; any other code shows the server
                // message and keeps this page open.
                if (result.code == 1000) {
                    // The finish flag is recorded before either branch, so it is set whether the
                    // dialog closes or switches pages.
                    BaseApplication.aCache.put("ptorLoginFinishKey","1");
                    if (PtorDialog.isLogin) {
                        Util.showTextToast(BaseApplication.getApplication(), result.message);
                        EventBus.getDefault().post(new PtorDialogUnFinishEvent());
                    } else {
                        EventBus.getDefault().post(new PtorDialogReplaceEvent(2));
                    }
                } else {
                    Util.showTextToast(BaseApplication.getApplication(), result.message);
                }
            }

            @Override
            public void onError(Throwable ex,boolean isOnCallback){
            }

            @Override
            public void onCancelled(Callback.CancelledException cex){
            }

            @Override
            public void onFinished(){
                ProgressUtil.getInstance().dismissDialog();
            }
        });
    }
}
