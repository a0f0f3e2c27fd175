/*
 * Runs phone login or registration with an SMS code inside the payment dialog. getCode requests a
 * code and starts a 60-second resend countdown driven by a Timer. The request time is cached, so
 * onResume can continue the countdown, and onPause stops it. Submitting runs verifyInfo and then
 * sendInfoToServer. The server's result code either switches the form to registration mode, closes
 * the dialog, or moves the dialog on through PaymentDialogReplaceEvent. The static flags mRun and
 * mCurrentPhone are shared between the countdown and the phone field's watcher.
 */
package com.wellatro.huasheng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.WebViewActivity;
import com.wellatro.huasheng.dialog.PaymentDialog;
import com.wellatro.huasheng.event.PaymentDialogReplaceEvent;
import com.wellatro.huasheng.event.PaymentDialogUnFinishEvent;
import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.request.RegisterRequest;
import com.wellatro.huasheng.network.request.VerifyMobileRequest;
import com.wellatro.huasheng.network.response.GetCodeResponse;
import com.wellatro.huasheng.network.response.PtorRegisterResponse;
import com.wellatro.huasheng.utils.HttpRequestUtil;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.SystemUtil;
import com.wellatro.huasheng.utils.UmengConstant;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;


@ContentView(R.layout.fragment_paid_auth)
public class PaymentAuthorizeFragment extends BaseFragment {
    private static final String TAG = PaymentAuthorizeFragment.class.getSimpleName();

    @ViewInject(R.id.payment_auth_close)
    private AutoRelativeLayout close;
    @ViewInject(R.id.payment_item_title)
    private TextView titleTv;
    @ViewInject(R.id.payment_personal_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.payment_personal_nickname)
    private EditText nickNameEdit;
    @ViewInject(R.id.edite_personal_code_et)
    private EditText codeEdit;
    @ViewInject(R.id.argument_lyt)
    private View argumentLyt;
    @ViewInject(R.id.nick_lyt)
    private View nickLyt;
    @ViewInject(R.id.payment_auth_agreement)
    private CheckBox mAgreement;
    @ViewInject(R.id.next_btn)
    private Button nextBtn;
    @ViewInject(R.id.code_tv)
    private TextView codeTv;

    /**
     * Set once the server accepts a code request; verifyInfo refuses to submit until then.
     */
    private boolean isGetCode = false;

    private Timer codeTimer;
    /**
     * Counts milliseconds in the resend countdown, not seconds; onResume seeds it from the cached
     * request time.
     */
    private long reSendCodeTotalSecond;
    /**
     * Last code from the register call; it decides the registration check in verifyInfo and the
     * payer value in switchFragment.
     */
    private int resultCode;
    private String code;
    private String phone;
    private String nick;
    /**
     * Static, so this number and mRun are shared by every instance of the fragment; it is set when
     * a code is requested and arms the phone watcher.
     */
    private static String mCurrentPhone;

    /**
     * The countdown keeps ticking while this is true; setting it false makes the next tick cancel
     * the timer and re-enable the code button.
     */
    private static boolean mRun = true;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // Starts in login mode; the nickname and agreement rows appear only after the server
        // reports code 2007.
        settingUi(true);
        nickNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s1, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s1, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: " + s1.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once a code has been requested, typing any valid number stops the countdown on
                // its next tick and restores the get-code label, so a new code can be sent.
                if (mCurrentPhone != null) {
                    if (Util.isMobileNO(s.toString())) {
                        mRun = false;
                        codeTv.setText(getResources().getString(R.string.payment_personal_get_code));
                    }
                }
            }
        });

    }

    @Event(value = {R.id.next_btn, R.id.code_tv, R.id.cancel_btn, R.id.payment_auth_close, R.id.edite_personal_link_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                if (verifyInfo()) {
                    sendInfoToServer();
                    // This analytics event fires when the local checks pass, before the server
                    // replies.
                    UmengConstant.umengOnEvent("work_share_page", "一般事件", "完成认证");
                }
                break;
            case R.id.edite_personal_link_tv:
                goWebView("https://statics.app.example/index.html");
                break;
            case R.id.code_tv:
                // The label is disabled while the countdown runs, so taps then do nothing.
                if (codeTv.isEnabled()) {
                    mCurrentPhone = phoneEdit.getText().toString();
                    getCode();
                }
                break;
            case R.id.cancel_btn:
                // Cancel also halts the countdown; close only posts the event.
                mRun = false;
                EventBus.getDefault().post(new PaymentDialogUnFinishEvent());
                break;
            case R.id.payment_auth_close:
                EventBus.getDefault().post(new PaymentDialogUnFinishEvent());
                break;
            default:
                break;
        }
    }

    private void goWebView(String url) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("webViewUrlKey", url);
        startActivity(intent);
    }

    private void setCodeEnable(boolean enable) {
        // The disabled state greys the label; enabling also records an analytics event.
        if (!enable) {
            codeTv.setTextColor(getResources().getColor(R.color.enable_text_color));
            codeTv.setEnabled(false);
        } else {
            codeTv.setTextColor(getResources().getColor(R.color.black));
            codeTv.setEnabled(true);
            UmengConstant.umengOnEvent("work_share_page", "一般事件", "填写验证码");
        }
    }

    private void startCodeTimer() {
        // Any earlier timer is cancelled first so two countdowns do not overlap.
        stopCodeTimer();
        setCodeEnable(false);
        mRun = true;
        codeTimer = new Timer("tim");
        // ticks once a second until 60 seconds have passed since the code was requested
        codeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on a background thread, so each tick moves to the UI thread
                // before touching views.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRun) {
                            // Example: with 15000 ms counted the label shows 45 and the count
                            // becomes 16000; at 60000 the button is re-enabled, the cached request
                            // time is removed and the count is reset.
                            if (reSendCodeTotalSecond < 60000L) {
                                codeTv.setText(String.format(getString(R.string.login_code_timer),
                                        (60000L - reSendCodeTotalSecond) / 1000L));
                                reSendCodeTotalSecond += 1000L;
                            } else {
                                codeTv.setText(getString(R.string.payment_personal_get_code));
                                setCodeEnable(true);
                                stopCodeTimer();
                                BaseApplication.aCache.remove("cache_code");
                                reSendCodeTotalSecond = 0;
                            }
                        } else {
                            // Stopped through mRun: the timer is cancelled and the button enabled
                            // again without resetting the label.
                            codeTimer.cancel();
                            codeTimer.purge();
                            setCodeEnable(true);
                        }
                    }
                });
            }
        }, 0, 1000L);
    }


    private void switchFragment() {
        int payer;
        // A finished login (1000) sends payer 2; the other codes that reach here through
        // JugementSwitch (1 and 1001) send payer 1.
        if (resultCode == LOGIN_FINISH_CODE) {
            payer = 2;
        } else {
            payer = 1;
        }
        EventBus.getDefault().post(new PaymentDialogReplaceEvent(payer));
    }

    private boolean verifyInfo() {
        boolean flag = false;
        phone = phoneEdit.getText().toString();
        code = codeEdit.getText().toString();
        nick = nickNameEdit.getText().toString();
        // Checks run in order and stop at the first failure, each with its own toast; the fields
        // read here are the values sendInfoToServer posts.
        if (!Util.isMobileNO(phone)) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.phone_invalid);
        } else if (!isGetCode) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.get_code_tip);
        } else if (TextUtils.isEmpty(code)) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.code_invalid);
        } else {
            // Nickname and agreement are required only after the server has answered 2007 and the
            // form is in registration mode.
            if (resultCode == UNREGSITER_CODE) {
                if (TextUtils.isEmpty(nick)) {
                    Util.showTextToast(BaseApplication.getApplication(), R.string.nick_invalid);
                }
                else if (!mAgreement.isChecked()) {
                    Util.showTextToast(BaseApplication.getApplication(), R.string.argument_invalid);
                } else {
                    flag = true;
                }
            } else {
                flag = true;
            }
        }
        return flag;
    }


    private void stopCodeTimer() {
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        codeTimer = null;
    }


    private void settingUi(boolean status) {
        // true is the login layout with the nickname and agreement rows hidden; false is the
        // registration layout.
        if (status) {
            titleTv.setText(getResources().getString(R.string.payment_personal_login_title));
            nickLyt.setVisibility(View.GONE);
            argumentLyt.setVisibility(View.GONE);
            nextBtn.setText(getString(R.string.payment_login));
        } else {
            titleTv.setText(getResources().getString(R.string.payment_personal_title));
            nickLyt.setVisibility(View.VISIBLE);
            argumentLyt.setVisibility(View.VISIBLE);
            nextBtn.setText(getString(R.string.ptor_register));
        }
    }

    /**
     * Server result codes: 2007 switches the form to registration, 1000 marks a finished login,
     * and 1001 is handled the same as a result of 1.
     */
    private final static int UNREGSITER_CODE = 2007;
    public final static int LOGIN_FINISH_CODE = 1000;
    public final static int UNBINDWEIXIN_CODE = 1001;

    private void sendInfoToServer() {
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        final RegisterRequest registerRequest = new RegisterRequest(phone, code, nick);
        HttpManager.getInstance().postData(registerRequest, new Callback.CommonCallback<PtorRegisterResponse>() {
            @Override
            public void onSuccess(PtorRegisterResponse data) {
                resultCode = data.code;
                // The first submit for an unregistered number lands here; the user fills in the
                // new rows and submits again.
                if (resultCode == UNREGSITER_CODE) {
                    Util.showTextToast(BaseApplication.getApplication(), R.string.payment_personal_title);
                    settingUi(false);
                } else if (resultCode == UNBINDWEIXIN_CODE || resultCode == 1) {
                    BaseApplication.aCache.put("ptor_usercode", data.data.userCode);
                    settingUi(true);
                    JugementSwitch(data);
                } else if (resultCode == LOGIN_FINISH_CODE) {
                    BaseApplication.aCache.put("ptorLoginFinishKey", "1");
                    BaseApplication.aCache.put("ptor_usercode", data.data.userCode);
                    settingUi(true);
                    // When PaymentDialog.isLogin is set, a finished login closes the dialog
                    // instead of moving it on.
                    if (PaymentDialog.isLogin) {
                        EventBus.getDefault().post(new PaymentDialogUnFinishEvent());
                    } else {
                        JugementSwitch(data);
                    }
                } else {
                    Util.showTextToast(BaseApplication.getApplication(), data.message);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are reported to the stats endpoint with the device code,
                // network type, message and request path; no toast is shown.
                HttpRequestUtil.postNetworkErrorAsync(
                        "/Stat/statNetworkError", SystemUtil.getDeviceCode(),
                        Util.getNetWorkType(), ex.getMessage(), registerRequest.getUri()
                );
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the progress dialog is dismissed either
                // way.
                ProgressUtil.getInstance().dismissDialog();
            }
        });
    }

    private void JugementSwitch(PtorRegisterResponse data) {
        // Only a non-empty user code moves the dialog on; otherwise just the server message is
        // shown.
        if (!TextUtils.isEmpty(data.data.userCode)) {
            stopCodeTimer();
            Util.showTextToast(BaseApplication.getApplication(), data.message);
            switchFragment();
        } else {
            Util.showTextToast(BaseApplication.getApplication(), data.message);
        }
    }

    private void getCode() {
        phone = phoneEdit.getText().toString();
        if (!Util.isMobileNO(phone)) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.phone_invalid);
        } else {
            UmengConstant.umengOnEvent("work_share_page", "一般事件", "输入手机号");
            ProgressUtil.getInstance().showDialog(fragmentManager, "");
            // The request time is cached before the request is sent, so onResume can rebuild the
            // countdown after the fragment was paused or recreated.
            BaseApplication.aCache.put("cache_code", "" + System.currentTimeMillis());
            codeEdit.setFocusable(true);
            codeEdit.requestFocus();
            final VerifyMobileRequest verifyMobileRequest = new VerifyMobileRequest(phone);
            HttpManager.getInstance().postData(verifyMobileRequest, new Callback.CommonCallback<GetCodeResponse>() {
                @Override
                public void onSuccess(GetCodeResponse data) {
                    // Codes 2003 and 2001 count as rejections: the server message is shown and no
                    // countdown starts.
                    if (data.code == 2003
                            || data.code == 2001) {
                        Util.showTextToast(BaseApplication.getApplication(), data.message);
                    } else {
                        isGetCode = true;
                        Util.showTextToast(BaseApplication.getApplication(), R.string.msg_send);
                        startCodeTimer();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    HttpRequestUtil.postNetworkErrorAsync(
                            "/Stat/statNetworkError", SystemUtil.getDeviceCode(),
                            Util.getNetWorkType(), ex.getMessage(), verifyMobileRequest.getUri()
                    );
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


    @Override
    public void onResume() {
        super.onResume();
        // Example: a code requested 20 s ago gives 20000 ms counted and a label of 40; at 60 s or
        // more the count is reset and no timer starts.
        String mCacheTime = BaseApplication.aCache.getAsString("cache_code");
        if (mCacheTime != null) {
            reSendCodeTotalSecond = System.currentTimeMillis() - Long.parseLong(mCacheTime);
            if (reSendCodeTotalSecond < 60000L) {
                startCodeTimer();
            } else {
                reSendCodeTotalSecond = 0;
            }
        }
    }

    @Override
    public void onPause() {
        // Stopping here keeps the timer from ticking while paused; onResume restarts it from the
        // cached time.
        stopCodeTimer();
        super.onPause();
    }


}
