/*
 * Phone login and registration form, with SMS code requests and a 60-second resend countdown.
 * getCode checks the phone, caches the send time and asks for a code; on success it sets isGetCode
 * and starts the countdown timer. onPause stops that timer and onResume rebuilds it from the
 * cached time. The next button runs verifyInfo and then sendInfoToServer, whose response code
 * either swaps to the registration layout or stores the user code and posts an event to change
 * page. Cancel posts PtorDialogUnFinishEvent, and so does a finished login when PtorDialog.isLogin
 * is set.
 */
package com.wellatro.huasheng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.MyWebView;
import com.wellatro.huasheng.activity.base.BaseFragment;
import com.wellatro.huasheng.dialog.PtorDialog;
import com.wellatro.huasheng.event.PtorDialogReplaceEvent;
import com.wellatro.huasheng.event.PtorDialogUnFinishEvent;
import com.wellatro.huasheng.network.DataManager;
import com.wellatro.huasheng.network.request.PtorRegisterRequest;
import com.wellatro.huasheng.network.request.VerifyMobileRequest;
import com.wellatro.huasheng.network.response.GetCodeResponse;
import com.wellatro.huasheng.network.response.PtorRegisterResponse;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 输入个人信息
 */
@ContentView(R.layout.fragment_ptorpersonal)
public class PtorPersonalFragment extends BaseFragment {
    @ViewInject(R.id.edite_personal_nickname_et)
    private EditText nickNameEdit;

    @ViewInject(R.id.edite_personal_phone_et)
    private EditText phoneEdit;

    @ViewInject(R.id.edite_personal_code_et)
    private EditText codeEdit;

    @ViewInject(R.id.edite_personal_ck)
    private CheckBox argumentCk;

    @ViewInject(R.id.argument_lyt)
    private View argumentLyt;

    @ViewInject(R.id.next_btn)
    private Button nextBtn;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @ViewInject(R.id.nick_lyt)
    private View nickLyt;

    @ViewInject(R.id.code_tv)
    private TextView codeTv;

    /**
     * Milliseconds elapsed in the current 60-second code cooldown; each timer tick adds 1000, and
     * the count goes back to 0 when the cooldown ends.
     */
    private long reSendCodeTotalSecond;

    private Timer codeTimer;

    /**
     * Server response codes checked in onSuccess: 2007 shows the registration layout, 1000 is a
     * finished login, and 1001 or 1 store the user code and move on.
     */
    public static final int LOGIN_FINISH_CODE = 1000;
    public static final int UNBINDWEIXIN_CODE = 1001;
    private static final int UNREGSITER_CODE = 2007;

    private String phone, code, nick;
    /**
     * Code from the last register response; it starts at 0, so the first submission does not
     * require a nickname or the agreement.
     */
    private int resultCode;

    /**
     * Set only after a code request succeeds; verifyInfo refuses to submit until then.
     */
    private boolean isGetCode = false;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // true selects the login layout, with the nickname and agreement rows hidden.
        settingUi(true);
        nickNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    @Event(value = {R.id.next_btn, R.id.edite_personal_link_tv, R.id.cancel_btn, R.id.code_tv})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                if (verifyInfo()) {
                    sendInfoToServer();
                }
                break;

            case R.id.edite_personal_link_tv:
                goWebView("https://statics.sample-app.example/index.html");
                break;

            case R.id.cancel_btn:
                EventBus.getDefault().post(new PtorDialogUnFinishEvent());
                break;

            case R.id.code_tv:
                // The view is disabled during the countdown, so no new code is requested until the
                // countdown ends.
                if (codeTv.isEnabled()) {
                    getCode();
                }
                break;
        }
    }

    private void goWebView(String url) {
        Intent intent = new Intent(mActivity, MyWebView.class);
        intent.putExtra("webViewUrlKey", url);
        startActivity(intent);
    }

    private void setCodeEnable(boolean enable) {
        if (!enable) {
            codeTv.setTextColor(getResources().getColor(R.color.enable_text_color));
            codeTv.setEnabled(false);
        } else {
            codeTv.setTextColor(getResources().getColor(R.color.black));
            codeTv.setEnabled(true);
        }
    }

    private void startCodeTimer() {
        // Cancelling any previous timer first keeps a single countdown running.
        stopCodeTimer();
        setCodeEnable(false);
        codeTimer = new Timer("tim");
        // Ticks start at once and repeat every second on the Timer's thread, and each UI update is
        // posted to the main thread. Starting from 0 the label shows 60, 59, and so on down to 1;
        // the tick at 60000 ms re-enables the view and removes the cached send time.
        codeTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // 60 秒内不能重新获取验证码
                        if (reSendCodeTotalSecond < 60000L) {
                            codeTv.setText(String.format(getString(R.string.login_code_timer), (60000L - reSendCodeTotalSecond) / 1000));
                            reSendCodeTotalSecond = reSendCodeTotalSecond + 1000;
                        } else {
                            codeTv.setText(getString(R.string.edite_personal_get_code));
                            setCodeEnable(true);
                            stopCodeTimer();
                            BaseApplication.aCache.remove("cache_code");
                            reSendCodeTotalSecond = 0;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void switchFragment() {
        // Index 2 follows a finished login (1000), otherwise index 1; the receiver of
        // PtorDialogReplaceEvent maps the index to a page.
        int index = 1;
        if (resultCode == LOGIN_FINISH_CODE) {
            index = 2;
        }
        EventBus.getDefault().post(new PtorDialogReplaceEvent(index));
    }

    private boolean verifyInfo() {
        boolean result = false;
        phone = phoneEdit.getText().toString();
        code = codeEdit.getText().toString();
        nick = nickNameEdit.getText().toString();

        // Checks run in order and stop at the first failure, each with its own toast: phone
        // format, then code requested, then code entered.
        if (!Util.isMobileNO(phone)) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.phone_invailed);
        } else if (!isGetCode) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.get_code_tip);
        } else if (TextUtils.isEmpty(code)) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.code_invailed);
        } else {
            // Nickname and agreement are required only after the server has answered 2007 and the
            // registration layout is showing.
            if (resultCode == UNREGSITER_CODE) {
                if (TextUtils.isEmpty(nick)) {
                    Util.showTextToast(BaseApplication.getApplication(), R.string.nick_invailed);
                } else if (!argumentCk.isChecked()) {
                    Util.showTextToast(BaseApplication.getApplication(), R.string.argument_invailed);
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    private void stopCodeTimer() {
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        codeTimer = null;
    }

    private void settingUi(boolean isResiter) {
        if (isResiter) {
            titleTv.setText(getResources().getString(R.string.edite_personal_login_title));
            nickLyt.setVisibility(View.GONE);
            argumentLyt.setVisibility(View.GONE);
            nextBtn.setText(getString(R.string.ptor_login));

        } else {
            titleTv.setText(getResources().getString(R.string.edite_personal_title));
            nickLyt.setVisibility(View.VISIBLE);
            argumentLyt.setVisibility(View.VISIBLE);
            nextBtn.setText(getString(R.string.ptor_register));
        }
    }

    private void sendInfoToServer() {
        // The progress dialog is closed in onFinished, which runs after success, error or cancel;
        // errors and cancels show no message.
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        DataManager.getinstance().postData(new PtorRegisterRequest(phone, code, nick), new Callback.CommonCallback<PtorRegisterResponse>() {
            @Override
            public void onSuccess(PtorRegisterResponse ptorRegisterResponse) {
                resultCode = ptorRegisterResponse.code;
                // 2007 switches to the registration layout, so the next submission carries a
                // nickname and the agreement check.
                if (resultCode == UNREGSITER_CODE) {
                    Util.showTextToast(BaseApplication.getApplication(), R.string.edite_personal_title);
                    settingUi(false);
                } else if (resultCode == UNBINDWEIXIN_CODE || resultCode == 1) {
                    // The user code is cached before anything else; JugeMentSwitch moves on only
                    // if that code is non-empty.
                    BaseApplication.aCache.put("ptor_usercode", ptorRegisterResponse.data.userCode);

                    settingUi(true);
                    JugeMentSwitch(ptorRegisterResponse);
                } else if (resultCode == LOGIN_FINISH_CODE) {
                    // 1000 also records that login finished. When PtorDialog.isLogin is set, this
                    // posts PtorDialogUnFinishEvent, the same event as the cancel button, instead
                    // of switching pages.
                    BaseApplication.aCache.put("ptorLoginFinishKey", "1");
                    BaseApplication.aCache.put("ptor_usercode", ptorRegisterResponse.data.userCode);

                    settingUi(true);
                    if (PtorDialog.isLogin) {
                        EventBus.getDefault().post(new PtorDialogUnFinishEvent());
                    } else {
                        JugeMentSwitch(ptorRegisterResponse);
                    }

                } else {
                    Util.showTextToast(BaseApplication.getApplication(), ptorRegisterResponse.message);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                ProgressUtil.getInstance().dismissDialog();
            }
        });
    }

    private void JugeMentSwitch(PtorRegisterResponse ptorRegisterResponse) {
        // An empty user code leaves the user on this page with the server message. Otherwise the
        // countdown stops and the flow moves to the next page.
        if (!TextUtils.isEmpty(ptorRegisterResponse.data.userCode)) {
            stopCodeTimer();
            Util.showTextToast(BaseApplication.getApplication(), ptorRegisterResponse.message);
            switchFragment();
        } else {
            Util.showTextToast(BaseApplication.getApplication(), ptorRegisterResponse.message);
        }
    }

    private void getCode() {
        phone = phoneEdit.getText().toString();
        if (!Util.isMobileNO(phone)) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.phone_invailed);
        } else {
            ProgressUtil.getInstance().showDialog(fragmentManager, "");
            // The send time is cached as a millisecond string before the request, so onResume can
            // rebuild the countdown. For example, a send time stored 15 s earlier gives
            // reSendCodeTotalSecond 15000 and a label starting at 45.
            BaseApplication.aCache.put("cache_code", System.currentTimeMillis() + "");
            codeEdit.setFocusable(true);
            codeEdit.requestFocus();
            DataManager.getinstance().postData(new VerifyMobileRequest(phone), new Callback.CommonCallback<GetCodeResponse>() {
                @Override
                public void onSuccess(GetCodeResponse getcodeResponse) {
                    // 2003 and 2001 are refusals: the server message is shown, and neither
                    // isGetCode nor the countdown changes.
                    if (getcodeResponse.code == 2003 || getcodeResponse.code == 2001) {
                        Util.showTextToast(BaseApplication.getApplication(), getcodeResponse.message);
                    } else {
                        isGetCode = true;
                        Util.showTextToast(BaseApplication.getApplication(), R.string.msg_send);
                        startCodeTimer();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                }

                @Override
                public void onCancelled(CancelledException e) {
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
        // A cached send time less than 60 s old resumes the countdown from the elapsed time; an
        // older one only resets the counter to 0.
        String temp = BaseApplication.aCache.getAsString("cache_code");
        if (temp != null) {
            reSendCodeTotalSecond = (System.currentTimeMillis() - Long.parseLong(temp));
            if (reSendCodeTotalSecond < 60000L) {
                startCodeTimer();
            } else {
                reSendCodeTotalSecond = 0;
            }
        }
    }

    @Override
    public void onPause() {
        // The timer stops while the fragment is paused; reSendCodeTotalSecond is worked out again
        // from the cached time on resume.
        stopCodeTimer();
        super.onPause();
    }
}
