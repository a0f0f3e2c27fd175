/*
 * Feedback screen: it checks the text locally, posts it with a progress dialog shown and reports
 * the outcome by toast. The dialog opens before the request and closes in onFinished. A network
 * error is also reported to the statistics endpoint with the device code, network type and request
 * URI.
 */
package com.wellatro.huasheng.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseActivity;
import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.request.CommemtRequestBean;
import com.wellatro.huasheng.network.response.CommentResponseBean;
import com.wellatro.huasheng.utils.HttpRequestUtil;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.SystemUtil;
import com.wellatro.huasheng.utils.Util;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 意见反馈: sends the text the user writes, with an optional e-mail to answer to, through
 * CommemtRequestBean; closes once the server has taken it (code 1).
 */
@ContentView(R.layout.activity_contact)
public class ContactActivity extends BaseActivity {

    @ViewInject(R.id.contact_content_et)
    private EditText contentEt;
    @ViewInject(R.id.contact_email_et)
    private EditText emailEt;

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Event({R.id.back_lyt, R.id.contact_send_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lyt:
                finish();
                break;
            case R.id.contact_send_btn:
                sendFeedback();
                break;
        }
    }

    private void sendFeedback() {
        String content = contentEt.getText().toString().trim();
        // Content is trimmed first, so text that is only whitespace is refused before any request;
        // the e-mail may stay empty.
        if (TextUtils.isEmpty(content)) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.contact_content_empty);
            return;
        }
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        // Declared final so the error callback can pass its URI to the network-error report.
        final CommemtRequestBean request = new CommemtRequestBean(emailEt.getText().toString().trim(), content);
        HttpManager.getInstance().postData(request, new Callback.CommonCallback<CommentResponseBean>() {
            @Override
            public void onSuccess(CommentResponseBean result) {
                // Only code 1 closes the screen. Any other code shows the server's message and
                // keeps the typed text for another try.
                if (result.code == 1) {
                    Util.showTextToast(BaseApplication.getApplication(), R.string.contact_send_success);
                    finish();
                } else {
                    Util.showTextToast(BaseApplication.getApplication(), result.message);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Util.showTextToast(BaseApplication.getApplication(), R.string.network_failed);
                HttpRequestUtil.postNetworkErrorAsync(
                        "/Stat/statNetworkError", SystemUtil.getDeviceCode(),
                        Util.getNetWorkType(), ex.getMessage(), request.getUri()
                );
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            // Runs after both success and error, so the dialog opened before the request is
            // dismissed in either case.
            @Override
            public void onFinished() {
                ProgressUtil.getInstance().dismissDialog();
            }
        });
    }
}
