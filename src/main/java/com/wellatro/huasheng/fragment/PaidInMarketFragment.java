/*
 * Holds the settings step that decides whether the user may enter the market, stored as "1" for
 * yes and "2" for no under "marketKey". In a single-step edit it shows the confirm button, and
 * next moves to step 5. Otherwise next posts a finish event carrying the price, share plan,
 * commission, free count and market values, read from the cache in init.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.event.PaymentDialogFinishEvent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <br>类描述;是否允许用户进入市场
 * <br>功能详细描述:
 */
@ContentView(R.layout.fragment_paid_market_step4)
public class PaidInMarketFragment extends BasePaymentSettingFragment {

    private String priceStr, isAddShare, commssion, freeNum;
    /**
     * Overwritten in init from the cache, and again in clickNextBtn from the box.
     */
    private String market = "2";

    @ViewInject(R.id.ptor_market_ck)
    private CheckBox checkBox;

    @ViewInject(R.id.sure_tvb)
    private TextView sureTvb;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        if (PaymentFragment.isSingle) {
            sureTvb.setVisibility(View.VISIBLE);
        }
        // "marketKey" must already be in the cache; a missing value makes equals throw a
        // NullPointerException.
        if (dataCacheMap.get("marketKey").equals("1")) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        priceStr = dataCacheMap.get("priceKey");
        isAddShare = dataCacheMap.get("sharePlanKey");
        commssion = dataCacheMap.get("commssionKey");
        freeNum = dataCacheMap.get("freeNumKey");
        market = dataCacheMap.get("marketKey");
    }

    // The box toggles itself when tapped; a listener on it too would toggle it straight back.
    @Event({R.id.ptor_market_ck_lyt})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ptor_market_ck_lyt:
                checkBox.setChecked(checkBox.isChecked() ? false : true);
                break;
        }
    }

    @Override
    protected void clickNextBtn() {
        if (!PaymentFragment.isSingle) {
            // Reads the box at the moment of the tap, so a change made after init is what gets
            // sent.
            market = checkBox.isChecked() ? "1" : "2";
            EventBus.getDefault().post(new PaymentDialogFinishEvent(priceStr, isAddShare, commssion, freeNum, market));
        } else {
            switchFragment(5);
        }

    }

    @Override
    protected void clickUpBtn() {
        switchFragment(2);
    }

    @Override
    protected void cacheData() {
        if (checkBox.isChecked()) {
            dataCacheMap.put("marketKey", "1");
        } else {
            dataCacheMap.put("marketKey", "2");
        }
    }
}
