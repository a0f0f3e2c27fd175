/*
 * Shows a QR code image with a tip line, lets a long press save the image to the gallery, and
 * gates moving on behind a server verification request. Cancel and a successful verification both
 * leave the step through EventBus events, so the hosting dialog decides what to show next. A
 * verified result is also recorded in the app cache under "ptorLoginFinishKey".
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.dialog.PaymentDialog;
import com.wellatro.huasheng.event.PaymentDialogReplaceEvent;
import com.wellatro.huasheng.event.PaymentDialogUnFinishEvent;
import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.request.VerifyBindWeixinRequest;
import com.wellatro.huasheng.network.response.NormalResponse;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Constant;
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

/**
 * <br>类描述:付费加粉层级中的扫描二维码
 * <br>功能详细描述:
 */
@ContentView(R.layout.fragment_payment_qr_code)
public class PaidQRCodeFragment extends BaseFragment {

    private static final String TAG = PaidQRCodeFragment.class.getSimpleName();

    @ViewInject(R.id.ptor_scan_iv)
    private ImageView scanCodeIv;
    @ViewInject(R.id.ptor_tip_tv)
    private TextView tipTv;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        scanCodeIv.setLongClickable(true);
        // Returns false, so the long press is not reported as consumed.
        scanCodeIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //保存到本地
                saveLocal();
                return false;
            }
        });
        // The placeholder in the tip string is filled with a word in red font, rendered through
        // Html.fromHtml.
        tipTv.setText(Html.fromHtml(String.format(getResources().getString(R.string.ptor_scan_tip), "<font color=red>drawsay</font>")));
    }

    private void saveLocal() {
        // The folder is created first so the write has a target; a folder that already exists is
        // left as it is.
        File file = new File(Constant.UPLOAD_PIC_DIR);
        file.mkdirs();//创建文件夹
        // The millisecond timestamp gives saves made at different times different file names, so
        // they do not overwrite each other.
        String path = Constant.UPLOAD_PIC_DIR + "scan_" + System.currentTimeMillis() + ".jpg";

        try {
            // The bitmap is made from the image view, then written to the path and added to the
            // gallery.
            BitmapUtil.writeBitmapToFile(Util.convertViewToBitmap(scanCodeIv), path);
            FileUtil.scanFile(BaseApplication.getApplication(), path);//添加到图库
            Util.showTextToast(BaseApplication.getApplication(), R.string.save_local_tip);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @Event({R.id.cancel_btn, R.id.next_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                EventBus.getDefault().post(new PaymentDialogUnFinishEvent());
                break;
            case R.id.next_btn:
                //验证是否已绑定微信
                verifyPassOrNot();
                break;
        }
    }

    private void verifyPassOrNot() {
        // Shown before the request; onFinished dismisses it whatever the outcome.
        ProgressUtil.getInstance().showDialog(fragmentManager,"");
        HttpManager.getInstance().postData(new VerifyBindWeixinRequest(), new Callback.CommonCallback<NormalResponse>() {
            @Override
            public void onSuccess(NormalResponse result) {
                // Here 1000 marks success, unlike the code 1 checked by the other requests in
                // these fragments.
                if (result.code == 1000) {
                    BaseApplication.aCache.put("ptorLoginFinishKey", "1");
                    // With PaymentDialog.isLogin set, the server message is shown and an unfinish
                    // event is posted; otherwise the dialog is asked to replace the page with
                    // index 2.
                    if (PaymentDialog.isLogin) {
                        Util.showTextToast(BaseApplication.getApplication(), result.message);
                        EventBus.getDefault().post(new PaymentDialogUnFinishEvent());
                    } else {
                        EventBus.getDefault().post(new PaymentDialogReplaceEvent(2));
                    }
                } else {
                    // Not bound yet: the server's message is shown and the QR step stays; errors
                    // only dismiss the progress dialog.
                    Util.showTextToast(BaseApplication.getApplication(), result.message);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ProgressUtil.getInstance().dismissDialog();
            }
        });
    }


}
