/*
 * Expects survey to be set before the dialog is shown; init then writes its title and prepares the
 * share listener. Open reports a click and loads survey.url in WebViewActivity. The WeChat buttons
 * share survey.link and report the share once the share SDK calls back with a result. Every action
 * only closes the dialog when survey is null.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.WebViewActivity;
import com.wellatro.huasheng.models.response.Survey;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.HttpRequestUtil;
import com.wellatro.huasheng.utils.ShareUtils;
import com.wellatro.huasheng.utils.SystemUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows the survey the server sent (SystemUtil.showSurveyDialog sets {@link #survey}): opening it
 * reports a click, sharing it reports the share. Built on a worker thread, so nothing here touches
 * views before the dialog is shown.
 */
@ContentView(R.layout.dialog_survey)
public class SurveyDialog extends BaseDialog {
    private static final String TAG = "SurveyDialog";

    /**
     * May be null; each action checks it first.
     */
    public Survey survey;

    @ViewInject(R.id.survey_title)
    private TextView titleTv;
    private UMShareListener shareListener;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Without a survey the title is left unset.
        if (survey != null) {
            titleTv.setText(survey.title);
        }
        shareListener = new UMShareListener() {
            @Override
            public void onResult(final SHARE_MEDIA platform) {
                // postSurveyShares is called directly, unlike the Async click report, so it gets
                // its own thread here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The arguments here are path, device code, survey code and platform name;
                        // the click report takes the survey code before the device code.
                        HttpRequestUtil.postSurveyShares(Constant.SURVEY_SHARES_PATH, SystemUtil.getDeviceCode(),
                                survey.surveyCode, platform.toString());
                    }
                }).start();
            }

            // Failed and cancelled shares are not reported.
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog with it.
        setStyle(STYLE_NORMAL, R.style.paint_dialog_share);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.share_animation);
        // Full width, as tall as its content, centred.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Event({R.id.survey_open, R.id.survey_weixin, R.id.survey_weixin_circle, R.id.survey_close})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.survey_open:
                openSurvey();
                break;
            case R.id.survey_weixin:
                shareSurvey(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.survey_weixin_circle:
                shareSurvey(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.survey_close:
                dismiss();
                break;
        }
    }

    private void openSurvey() {
        // With no survey there is nothing to open, so the dialog just closes.
        if (survey == null) {
            dismiss();
            return;
        }
        // The click is reported before the page opens, and TAG is passed along as well.
        HttpRequestUtil.postSurveyClicksAsync(Constant.SURVEY_CLICKS_PATH, survey.surveyCode,
                SystemUtil.getDeviceCode(), TAG);
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.WEB_VIEW_URL, survey.url);
        intent.putExtra(WebViewActivity.WEB_VIEW_TITLE, survey.title);
        startActivity(intent);
        dismiss();
    }

    private void shareSurvey(SHARE_MEDIA platform) {
        if (survey == null) {
            dismiss();
            return;
        }
        // Shares survey.link rather than survey.url, with the fixed share text; the last two
        // arguments are null, and the dialog stays open afterwards.
        ShareUtils.shareToPlatform(mActivity, platform, shareListener, survey.title,
                getString(R.string.share_ui_survey_text), survey.link, null, null);
    }

    public void showDialog(FragmentManager manager) {
        show(manager, TAG);
    }
}
