/*
 * First step of the paid settings, where the user enters a price capped by a maximum sum from the
 * server. init disables the upgrade icon, requests the user's info, restores any cached price and
 * attaches a watcher that clamps typing against that maximum once it is known. The info reply sets
 * maxMoney, grade and whether upgrading is offered. An upgrade request can raise grade and
 * maxMoney, and both replies redraw the info text. Next checks the price and moves to step 1, and
 * cacheData stores the price under "priceKey".
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.event.PaymentDialogUnFinishEvent;
import com.wellatro.huasheng.event.PaymentReplacementEvent;
import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.request.PersonalInfoRequest;
import com.wellatro.huasheng.network.request.UpgradeUserRequest;
import com.wellatro.huasheng.network.response.UpgradeUserResponse;
import com.wellatro.huasheng.network.response.UserInfoResponse;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.Util;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <br>类描述:付费加粉设置价格
 * <br>功能详细描述:
 */
@ContentView(R.layout.fragment_paid_price_step1)
public class PaidPriceFragment extends BasePaymentSettingFragment {

    private static final String TAG = PaidPriceFragment.class.getSimpleName();

    @ViewInject(R.id.payment_price_pay_info)
    private TextView payInfoTv;
    @ViewInject(R.id.payment_price_set)
    private EditText priceEt;
    @ViewInject(R.id.payment_upgrade)
    private ImageView upgradeIv;
    @ViewInject(R.id.payment_price_cancel)
    private Button cancel;
    @ViewInject(R.id.next_tvb)
    private Button next_tvb;

    @ViewInject(R.id.sure_tvb)
    private TextView sureTvb;

    @ViewInject(R.id.payment_price_specific)
    private TextView specific;

    /**
     * maxMoney stays null until a user info reply with code 1 arrives; price is set from the cache
     * in init and again in verifyInfo.
     */
    private BigDecimal maxMoney, price;
    private int grade;
    /**
     * True when the server reports an up_grade value other than 2, which enables the upgrade icon.
     */
    private boolean upgrade;
    private String text;
    private String beforeText;

    @Override
    protected void init(View view, Bundle savedInstanceState) {

        setViewEnable(upgradeIv, false);
        getUserInfo();

        if (PaymentFragment.isSingle) {
            sureTvb.setVisibility(View.VISIBLE);
        }

        String s = dataCacheMap.get("priceKey");
        if (!TextUtils.isEmpty(s)) {
            // The cached string is parsed and passed through Util.toDecimal, and that result is
            // what appears in the field.
            price = Util.toDecimal(Double.parseDouble(s));
            priceEt.setText(String.valueOf(price));
        }
        // beforeTextChanged keeps the old text and onTextChanged the new one, so afterTextChanged
        // can roll back to the value before the keystroke.
        priceEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field or a lone dot is left alone, since neither parses as a number.
                if ((!TextUtils.isEmpty(text)) && !".".equals(text)) {
                    // Until the user info arrives there is no cap, so any text is accepted.
                    if (null == maxMoney) {
                        return;
                    }
                    // An input equal to maxMoney skips both corrections.
                    Double input_price = Double.parseDouble(text);
                    if (input_price != maxMoney.doubleValue()) {
                        // Allows at most one digit after the dot: typing 5 after "3.4" gives
                        // "3.45", which has two decimals, so the field goes back to "3.4"; "12."
                        // splits into one part and is kept.
                        String[] temp = text.split("\\.");
                        if (temp.length == 2 && temp[1].length() > 1) {
                            s.replace(0, s.length(), beforeText);
                        }
                        // Compares the parsed new text, so it still applies after a rollback: with
                        // a cap of 5, typing "9" replaces the field with the cap. Each replace
                        // runs this watcher again on the new text.
                        if (input_price > maxMoney.doubleValue()) {
                            s.replace(0, s.length(), String.valueOf(maxMoney));
                        }
                    }
                }
            }
        });
    }

    @Event({R.id.payment_upgrade, R.id.payment_price_cancel, R.id.payment_price_specific})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.payment_upgrade:
                upgradeUser();
                break;
            case R.id.payment_price_cancel:
                EventBus.getDefault().post(new PaymentDialogUnFinishEvent());
                break;
            case R.id.payment_price_specific:
                EventBus.getDefault().post(new PaymentReplacementEvent(PaymentFragment.FRAGMENT_HELP));
                break;
        }
    }

    private void getUserInfo() {
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        HttpManager.getInstance().postData(new PersonalInfoRequest(), new Callback.CommonCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse result) {
                // On code 1 the next button is enabled; any other code disables it, so the step
                // cannot go on without a known cap.
                if (result.code == 1) {
                    maxMoney = result.data.money;
                    grade = result.data.grade;
                    upgrade = result.data.up_grade == 2 ? false : true;
                    setViewEnable(upgradeIv, upgrade);
                    setText();
                    next_tvb.setEnabled(true);
                } else {
                    next_tvb.setEnabled(false);
                    Util.showTextToast(BaseApplication.getApplication(), R.string.network_failed);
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

    private void setText() {
        // Grade and cap are wrapped in orange font tags and rendered through Html.fromHtml; the
        // hint shows the cap alone.
        String payText = String.format(getResources().getString(R.string.payment_grade_info),
                "<font color=#FF6701>" + grade + "级</font>", "<font color=#FF6701>" + maxMoney + "</font>");
        String priceText = String.format(getResources().getString(R.string.payment_price_hint), maxMoney);
        payInfoTv.setText(Html.fromHtml(payText));
        priceEt.setHint(priceText);
    }

    private void verifyInfo() {
        // Stops on a missing cap, and also on a cap of 0, before the price is read.
        if (maxMoney == null || maxMoney.doubleValue() == 0) {
            Util.showTextToast(BaseApplication.getApplication(), "网络请求失败无法经行下一步");
            return;
        }

        // These are the same empty and lone-dot cases the watcher skips; parsing them would throw.
        if (TextUtils.isEmpty(priceEt.getText().toString()) || ".".equals(priceEt.getText().toString())) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.pay_set_price_invailed);
            return;
        }
        // price is overwritten here before the range checks, and cacheData stores whatever it then
        // holds.
        price = Util.toDecimal(Double.parseDouble(priceEt.getText().toString()));

        // The accepted range is 0.1 up to the cap inclusive; for example, with a cap of 5, "5"
        // passes and "0" fails the minimum.
        if (price.doubleValue() > maxMoney.doubleValue()) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.pay_set_price_max);
            return;
        }
        if (price.doubleValue() < 0.1) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.pay_set_price_min);
            return;
        }
        // Only a price that passed every check moves on to step 1.
        switchFragment(1);
    }

    private void upgradeUser() {
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        // Sends the current grade as a string; on code 1 the reply's grade and money replace the
        // local ones and the icon is disabled.
        HttpManager.getInstance().postData(new UpgradeUserRequest("" + grade), new Callback.CommonCallback<UpgradeUserResponse>() {
            @Override
            public void onSuccess(UpgradeUserResponse result) {
                if (result.code == 1) {
                    grade = result.data.grade;
                    maxMoney = result.data.money;
                    upgrade = false;
                }
                // Runs for any reply code, redrawing the text with whatever values are now held.
                setViewEnable(upgradeIv, upgrade);
                setText();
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

    private void setViewEnable(View view, boolean isEnable) {
        view.setEnabled(isEnable);
    }

    @Override
    protected void clickNextBtn() {
        verifyInfo();
    }

    /**
     * This is the first step, so the back action does nothing here.
     */
    @Override
    protected void clickUpBtn() {
    }

    @Override
    protected void cacheData() {
        // Stores price as text; if neither init nor verifyInfo has set it, the stored text is
        // "null".
        dataCacheMap.put("priceKey", price + "");
    }
}
