/*
 * Summary step. It reads the strings cached by the earlier steps from dataAcacheMap and shows
 * price, free count, market choice and share percentage. Tapping a row sets
 * PtorPaySetFragment.isSingle and posts PtorPaySetReplaceEvent with step index 0–3, so the host
 * shows that step alone. Next posts PtorDialogFinishEvent with the five cached strings, and
 * acacheData then empties the map and drops it.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.event.PtorDialogFinishEvent;
import com.wellatro.huasheng.event.PtorPaySetReplaceEvent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_ptorpaysetting_final)
public class PtorfinalFragment extends BasePtorPaySettingFragment {
    private String freeNum;
    private String priceStr;
    private String commssion;
    private String isAddShare;
    /**
     * Defaults to "2", but init overwrites it whenever the map has entries.
     */
    private String market="2";

    @ViewInject(R.id.price_tv)
    private TextView priceTv;
    @ViewInject(R.id.share_plan_tv)
    private TextView sharePlanTv;
    @ViewInject(R.id.free_num_tv)
    private TextView freeNumTv;
    @ViewInject(R.id.market_tv)
    private TextView marketTv;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // With no cached data nothing is filled in and the fields keep their defaults.
        if (dataAcacheMap == null || dataAcacheMap.size() == 0) {
            return;
        }

        priceStr = dataAcacheMap.get("priceKey");
        isAddShare = dataAcacheMap.get("sharePlanKey");
        commssion = dataAcacheMap.get("commssionKey");
        freeNum = dataAcacheMap.get("freeNumKey");
        market = dataAcacheMap.get("marketKey");

        priceTv.setText(String.format(getResources().getString(R.string.ptor_final_price_tip), priceStr));
        freeNumTv.setText(String.format(getResources().getString(R.string.ptor_final_free_num), freeNum));

        // The value "1" selects the sure-market text; any other value selects the alternative
        // string.
        if (market.equals("1")){
            marketTv.setText(getResources().getString(R.string.ptor_final_sure_market));
        }else {
            marketTv.setText(getResources().getString(R.string.ptor_final_sure_market_enable));
        }

        // The cached fraction becomes a whole percentage, e.g. "0.25" gives 25 and shows "25%".
        int commssionPercent = (int) (100*Float.parseFloat(commssion));
        sharePlanTv.setText(String.format(getResources().getString(R.string.ptor_final_share_plan), commssionPercent + "%"));
    }

    @Event({R.id.price_lyt, R.id.free_num_lyt, R.id.share_plan_lyt,R.id.market_lyt})
    private void onClick(View view) {
        // Set before the event is posted, so the step that replaces this page shows its confirm
        // button.
        PtorPaySetFragment.isSingle = true;

        switch (view.getId()) {
            case R.id.price_lyt:
                EventBus.getDefault().post(new PtorPaySetReplaceEvent(0));
                break;
            case R.id.free_num_lyt:
                EventBus.getDefault().post(new PtorPaySetReplaceEvent(1));
                break;
            case R.id.share_plan_lyt:
                EventBus.getDefault().post(new PtorPaySetReplaceEvent(2));
                break;
            case R.id.market_lyt:
                EventBus.getDefault().post(new PtorPaySetReplaceEvent(3));
                break;
        }
    }

    @Override
    protected void clickNextBtn(){
        // Sends the strings exactly as init read them from the cache, without parsing or checking
        // them again.
        EventBus.getDefault().post(new PtorDialogFinishEvent(priceStr, isAddShare, commssion, freeNum,market));
    }

    @Override
    protected void clicUpBtn(){
    }

    @Override
    protected void acacheData(){
        dataAcacheMap.clear();
        // After this the field is null, so init's null check returns early if this fragment is
        // initialised again.
        dataAcacheMap=null;
    }
}
