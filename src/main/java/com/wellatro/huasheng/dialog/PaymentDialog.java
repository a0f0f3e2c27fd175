/*
 * Bottom-sheet dialog that hosts one of three payment-flow pages in main_lead_frame and closes
 * when other parts of the app post EventBus events. init() picks the first page from two cached
 * strings, and getInstanceByIndex() lazily builds and reuses one fragment per page. Later page
 * switches arrive as PaymentDialogReplaceEvent. Finish and unfinish events forward to whichever
 * callback was set, then dismiss. Registration with EventBus lasts from init() until dismiss() or
 * onDestroy(), so events posted outside that window never reach this dialog.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.callback.LoginCallback;
import com.wellatro.huasheng.callback.PaidFinishCallback;
import com.wellatro.huasheng.event.AddPhotoTypeEvent;
import com.wellatro.huasheng.event.PaymentDialogFinishEvent;
import com.wellatro.huasheng.event.PaymentDialogReplaceEvent;
import com.wellatro.huasheng.event.PaymentDialogUnFinishEvent;
import com.wellatro.huasheng.fragment.BaseFragment;
import com.wellatro.huasheng.fragment.PaidQRCodeFragment;
import com.wellatro.huasheng.fragment.PaymentAuthorizeFragment;
import com.wellatro.huasheng.fragment.PaymentFragment;
import com.wellatro.huasheng.utils.UmengConstant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.fragment_payment)
public class PaymentDialog extends BaseDialog {
    private static final String TAG = PaymentDialog.class.getSimpleName();
    public static final int FRAGMENT_PERSONAL_INDEX = 0;
    public static final int FRAGMENT_SCAN_CODE_INDEX = 1;
    public static final int FRAGMENT_PAY_SET_INDEX = 2;
    public static boolean isLogin = false;
    private LoginCallback loginCallback;

    public static final String FILED_ID_KEY = "filedKey";
    private PaymentAuthorizeFragment authFragment;
    private PaidQRCodeFragment qrCodeFragment;
    private PaymentFragment paymentFragment;
    private PaidFinishCallback callback;
    private int fileId;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registered here and unregistered in dismiss(), or in onDestroy() when a dialog is
        // closed by a path that skips dismiss().
        EventBus.getDefault().register(this);
        // Page choice: no cached user code gives the authorize page (0); a user code plus the
        // login-finish marker gives the pay-settings page (2); a user code alone gives the QR-code
        // page (1). TextUtils.isEmpty treats null and "" the same, so a missing cache entry counts
        // as empty.
        String aCacheCode = BaseApplication.aCache.getAsString("ptor_usercode");
        String aCacheWeChat = BaseApplication.aCache.getAsString("ptorLoginFinishKey");
        if (!TextUtils.isEmpty(aCacheCode)) {
            if (!TextUtils.isEmpty(aCacheWeChat)) {
                changeFragment(R.id.main_lead_frame, FRAGMENT_PAY_SET_INDEX);
            } else {
                changeFragment(R.id.main_lead_frame, FRAGMENT_SCAN_CODE_INDEX);
            }
        } else {
            changeFragment(R.id.main_lead_frame, FRAGMENT_PERSONAL_INDEX);
        }
    }

    /**
     * Returns null when the requested index is already showing, so repeated requests for the
     * current page build nothing. Otherwise it records the index in currentView and returns the
     * cached fragment for that page, creating it on first use.
     */
    @Override
    protected Fragment getInstanceByIndex(int index) {
        BaseFragment fragment = null;
        if (index != currentView) {
            currentView = index;
            switch (index) {
                case FRAGMENT_PERSONAL_INDEX:
                    if (authFragment == null) {
                        authFragment = new PaymentAuthorizeFragment();
                        // Logs the analytics event only when the authorize page is first built,
                        // not on each later switch back to it.
                        UmengConstant.umengOnEvent("work_share_page", "一般事件", "用户认证");
                    }
                    fragment = authFragment;
                    break;
                case FRAGMENT_SCAN_CODE_INDEX:
                    if (qrCodeFragment == null) {
                        qrCodeFragment = new PaidQRCodeFragment();
                    }
                    fragment = qrCodeFragment;
                    break;
                case FRAGMENT_PAY_SET_INDEX:
                    if (paymentFragment == null) {
                        paymentFragment = new PaymentFragment();
                    }
                    // A fresh argument bundle is attached on every switch to this page, so it
                    // carries the fileId current at that moment. showDialog() must set fileId
                    // before show() for the first display to carry it.
                    Bundle bundle = new Bundle();
                    bundle.putInt(FILED_ID_KEY, fileId);
                    paymentFragment.setArguments(bundle);
                    fragment = paymentFragment;
                    break;
            }
        }
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.dialog_prompt);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;

        dialog.setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes the key, so Back never closes this dialog.
        // Other keys return false and get default handling. With setCanceledOnTouchOutside(false),
        // the only ways out are the buttons, the EventBus events and code calling dismiss().
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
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
                // Confirm first posts an AddPhotoTypeEvent in MODE_GROYP for any subscriber, then
                // closes the dialog.
                EventBus.getDefault().post(new AddPhotoTypeEvent(AddPhotoTypeEvent.MODE_GROYP));
                dismiss();
                break;
        }
    }

    /**
     * isLogin is static, so every PaymentDialog instance sees the value from the last showDialog()
     * call.
     */
    public void showDialog(FragmentManager manager, int fileId, boolean isLogin) {
        this.fileId = fileId;
        PaymentDialog.isLogin = isLogin;
        show(manager, TAG);
    }

    public void setOnClickCallback(PaidFinishCallback callback) {
        this.callback = callback;
    }

    /**
     * An overload of the same name: the argument's type decides whether it sets the finish
     * callback or the login callback. Both can be set at once.
     */
    public void setOnClickCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart(), which shows the dialog window, so the bottom gravity, slide
        // animation and full-width, content-height layout apply to the live window.
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Subscribe
    public void PaymentReplaceEvent(PaymentDialogReplaceEvent event) {
        changeFragment(R.id.main_lead_frame, event.index);
    }

    /**
     * Passes price, share flag, commission, free count and market from the event to the finish
     * callback, if one is set. The dialog then closes whether or not a callback exists.
     */
    @Subscribe
    public void PaymentFinishEvent(PaymentDialogFinishEvent event) {
        if (callback != null) {
            callback.onDismiss(event.price, event.isAddShare, event.commission, event.freeNum, event.market);
        }
        dismiss();
    }

    @Subscribe
    public void PaymentUnFinishEvent(PaymentDialogUnFinishEvent event) {
        if (loginCallback != null) {
            loginCallback.loginSuccess();
        }
        dismiss();
    }


    @Override
    public void dismiss() {
        // Unregisters before super.dismiss(), so no event can reach a dialog that is closing.
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    @Override
    public void onDestroy() {
        // isRegistered is checked because dismiss() may already have unregistered this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
