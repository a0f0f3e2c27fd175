/*
 * Price-entry step of the pay-setting flow. It restores a cached price, asks the server for the
 * user's grade and maximum price, and limits typing to one decimal place and at most that maximum.
 * The upgrade icon stays disabled until the user-info reply allows upgrading; tapping it posts an
 * upgrade request and refreshes the grade, maximum and info text. The next button checks the
 * entered price before switching to step 1, and acacheData writes the last checked price back
 * under "priceKey".
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.network.DataManager;
import com.wellatro.huasheng.network.request.GetPersnalInfoRequest;
import com.wellatro.huasheng.network.request.UpgradeUserRequest;
import com.wellatro.huasheng.network.response.GetUserInfoResponse;
import com.wellatro.huasheng.network.response.UpgradeUserResponse;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.Util;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_ptorpaysetting_step1)
public class PtorPriceSetFragment extends BasePtorPaySettingFragment {
    @ViewInject(R.id.ptor_pay_upgrad_iv)
    private ImageView upgradIv;
    @ViewInject(R.id.ptor_pay_info)
    private TextView payInfoTv;
    @ViewInject(R.id.ptor_pay_price_et)
    private EditText priceEt;
    @ViewInject(R.id.next_tvb)
    private TextView next_tvb;
    @ViewInject(R.id.sure_tvb)
    private TextView sureTvb;

    /**
     * Upper price limit from the server; it stays 0 until getUserInfo succeeds, and verfiyInfo
     * treats 0 as a failed request.
     */
    private double maxMoney;
    private int grade;
    /**
     * True unless the server reports up_grade == 2; it decides whether the upgrade icon can be
     * clicked.
     */
    private boolean upgrade;
    /**
     * Set only when a cached price is restored or when verfiyInfo parses the field, so a price
     * that was typed but never checked is not what acacheData stores.
     */
    private double price;
    /**
     * Snapshots of the field before and after each edit; afterTextChanged uses beforeText to roll
     * back an edit with too many decimals.
     */
    private String beforeText;
    private String text;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // Disabled until the user-info reply decides whether upgrading is allowed.
        setViewEnable(upgradIv, false);

        // When a single step is edited from the summary, the confirm button is shown as well.
        if (PtorPaySetFragment.isSingle) {
            sureTvb.setVisibility(View.VISIBLE);
        }

        String s = dataAcacheMap.get("priceKey");
        if (!TextUtils.isEmpty(s)) {
            price = Double.parseDouble(s);
            priceEt.setText("" + price);
        }

        // The watcher is attached after the cached price is restored, so setting that text is not
        // checked against maxMoney, which is still 0 here.
        priceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText=s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text=s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(text)){
                    return;
                }

                // allow at most one decimal place and cap the price at maxMoney
                String[] temp=text.split("\\.");
                // Example: typing "12.34" splits into ["12","34"]; the second part has two digits,
                // so the field is reset to the previous text "12.3".
                if (temp.length==2&&temp[1].length()>1){
                    s.replace(0,s.length(),beforeText);
                }
                Double d;
                try {
                    // Partial input such as "." does not parse, so that edit is left as it is.
                    d=Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    return;
                }
                // Example: with maxMoney 50.0, typing "60" replaces the field with "50.0".
                if (d>maxMoney){
                    s.replace(0,s.length(),""+maxMoney);
                }
            }
        });

        getUserInfo();
    }

    @Event({R.id.ptor_pay_upgrad_iv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ptor_pay_upgrad_iv:
                upgradUser();
                break;
        }
    }

    /**
     * A progress dialog is shown here, and onFinished dismisses it after success, error or cancel
     * alike.
     */
    private void getUserInfo() {
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        DataManager.getinstance().postData(new GetPersnalInfoRequest(), new Callback.CommonCallback<GetUserInfoResponse>() {
            @Override
            public void onSuccess (GetUserInfoResponse result){
                if (result.code == 1) {
                    maxMoney = result.data.money;
                    grade = result.data.grade;
                    // up_grade 2 means no upgrade is offered, so the icon stays disabled.
                    if (result.data.up_grade == 2) {
                        upgrade = false;
                    } else {
                        upgrade = true;
                    }
                    setViewEnable(upgradIv, upgrade);
                    setText();
                    next_tvb.setEnabled(true);
                } else {
                    // On a non-1 code the next button is disabled and maxMoney keeps its previous
                    // value.
                    next_tvb.setEnabled(false);
                    Util.showTextToast(BaseApplication.getApplication(), R.string.network_failed);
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

    private void setText() {
        // Grade and maximum are wrapped in red font tags and rendered through Html.fromHtml; the
        // hint shows the maximum as plain text.
        String payText = String.format(getResources().getString(R.string.ptor_pay_setting_info), "<font color=red>" + (grade) + "</font>", "<font color=red>" + maxMoney + "</font>");
        String priceText = String.format(getResources().getString(R.string.ptor_pay_setting_price_hint), "" + maxMoney);
        payInfoTv.setText(Html.fromHtml(payText));
        priceEt.setHint(priceText);
    }

    /**
     * Checks run in order: server data present, field not empty, then price within [0.1,
     * maxMoney]. Example: with maxMoney 50, "0.05" shows the minimum toast and "50" moves on to
     * step 1.
     */
    private void verfiyInfo() {
        if (maxMoney == 0) {
            Util.showTextToast(BaseApplication.getApplication(), "网络请求失败无法经行下一步");
            return;
        }

        if (TextUtils.isEmpty(priceEt.getText().toString())) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.pay_set_price_invailed);
            return;
        }

        price = Double.parseDouble(priceEt.getText().toString());
        if (price > maxMoney) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.pay_set_price_max);
        } else if (price < 0.1) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.pay_set_price_min);
        } else {
            switchFragment(1);
        }
    }

    private void upgradUser() {
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        // Sends the current grade as a string. On code 1 it adopts the returned grade and maximum
        // and disables the icon; on other codes the old values are shown again.
        DataManager.getinstance().postData(new UpgradeUserRequest(grade + ""), new Callback.CommonCallback<UpgradeUserResponse>() {
            @Override
            public void onSuccess (UpgradeUserResponse result){
                if (result.code == 1) {
                    grade = result.data.grade;
                    maxMoney = result.data.money;
                    upgrade = false;
                }
                // Runs for every successful reply, so the icon and text always match the current
                // fields.
                setViewEnable(upgradIv, upgrade);
                setText();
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

    private void setViewEnable(View view, boolean isEnable) {
        if (isEnable) {
            view.setEnabled(true);
        } else {
            view.setEnabled(false);
        }
    }

    /**
     * The host's next button triggers the price check; only a valid price leaves this step.
     */
    @Override
    protected void clickNextBtn(){
        verfiyInfo();
    }

    @Override
    protected void clicUpBtn(){
    }

    @Override
    protected void acacheData(){
        // Stored as a string, e.g. 12.5 becomes "12.5", which init parses back when the step is
        // shown again.
        dataAcacheMap.put("priceKey", "" + price);
    }
}
