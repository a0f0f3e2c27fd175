/*
 * Step of the payment-setting flow for the listing choice, backed by the string map that
 * PtorPaySetFragment hands to each step. init sets the check box from the map's market value and
 * takes a snapshot of price, share plan, commission and free count. acacheData writes the box back
 * to the map as "1" or "2". Next either posts a PtorDialogFinishEvent with the snapshot or, in
 * single mode, opens the final page; previous returns to the share plan step.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.event.PtorDialogFinishEvent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * 是否上市
 *
 */
@ContentView(R.layout.fragment_ptorpaysetting_step3)
public class PtorMarketFragment extends BasePtorPaySettingFragment {
    @ViewInject(R.id.ptor_market_ck)
    private CheckBox checkBox;

    @ViewInject(R.id.sure_tvb)
    private TextView sureTvb;

    private String priceStr, isAddShare, commssion, freeNum;

    /**
     * "1" means checked and "2" unchecked, the same codes that initMap seeds and acacheData
     * stores.
     */
    private String market = "2";

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // isSingle is a static on PtorPaySetFragment, so its value is shared by every instance.
        if (PtorPaySetFragment.isSingle) {
            sureTvb.setVisibility(View.VISIBLE);
        }
        if (dataAcacheMap.get(PtorPaySetFragment.MARKENT_KEY).equals("1")) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // These values are read only once, here, so the event posted by clickNextBtn carries what
        // the map held when this page opened.
        priceStr = dataAcacheMap.get(PtorPaySetFragment.PRICE_KEY);
        isAddShare = dataAcacheMap.get(PtorPaySetFragment.SHAREPLAN_KEY);
        commssion = dataAcacheMap.get(PtorPaySetFragment.COMMSSION_KEY);
        freeNum = dataAcacheMap.get(PtorPaySetFragment.FREENUM_KEY);
        market = dataAcacheMap.get(PtorPaySetFragment.MARKENT_KEY);
    }

    @Event({ R.id.ptor_market_ck, R.id.ptor_market_ck_lyt })
    private void onClick(View v) {

        switch (v.getId()) {
            case R.id.ptor_market_ck:
                // The box toggles itself and the surrounding layout flips the check state by hand,
                // so a tap anywhere on the row toggles it.
                break;

            case R.id.ptor_market_ck_lyt:
                checkBox.setChecked(checkBox.isChecked() ? false : true);
                break;
        }
    }

    @Override
    protected void clickNextBtn() {
        // Outside single mode this is the last step, so the choice goes straight into the event
        // rather than through the map.
        if (!PtorPaySetFragment.isSingle) {
            // The market value follows the current state of the box.
            if (checkBox.isChecked()) {
                market = "1";
            } else {
                market = "2";
            }
            EventBus.getDefault().post(new PtorDialogFinishEvent(priceStr, isAddShare, commssion, freeNum, market));
        } else {
            switchFragment(PtorPaySetFragment.FRAGMENT_FINAL);
        }
    }

    @Override
    protected void clicUpBtn() {
        switchFragment(PtorPaySetFragment.FRAGMENT_SHARE_PLAN);
    }

    @Override
    protected void acacheData() {
        if (checkBox.isChecked()) {
            dataAcacheMap.put(PtorPaySetFragment.MARKENT_KEY, "1");
        } else {
            dataAcacheMap.put(PtorPaySetFragment.MARKENT_KEY, "2");
        }
    }
}
