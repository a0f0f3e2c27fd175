/*
 * Shows a summary of payment settings read from the shared dataCacheMap: price, free page count,
 * listing state and share percentage. Tapping a row sets PaymentFragment.isSingle and posts a
 * PaymentReplacementEvent with the index of the setting to change. The next button posts all the
 * values together in one PaymentDialogFinishEvent.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.event.PaymentDialogFinishEvent;
import com.wellatro.huasheng.event.PaymentReplacementEvent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_paidfinish)
public class PaidFinishFragment extends BasePaymentSettingFragment {

    @ViewInject(R.id.price_tv)
    private TextView priceTv;
    @ViewInject(R.id.market_tv)
    private TextView marketTv;
    @ViewInject(R.id.share_plan_tv)
    private TextView sharePlanTv;
    @ViewInject(R.id.free_num_tv)
    private TextView freeNumTv;
    private String priceStr;
    private String isAddShare;
    private String commssion;
    private String freeNum;
    /**
     * clickNextBtn posts this default of "2" when no cached data was read.
     */
    private String market = "2";

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // Without cached values, the fields keep their defaults and the text views are not filled.
        if(dataCacheMap != null && dataCacheMap.size() != 0) {
            priceStr = dataCacheMap.get("priceKey");
            isAddShare = dataCacheMap.get("sharePlanKey");
            commssion = dataCacheMap.get("commssionKey");
            freeNum = dataCacheMap.get("freeNumKey");
            market = dataCacheMap.get("marketKey");

            priceTv.setText(String.format(getResources().getString(R.string.ptor_final_price_tip),priceStr));
            freeNumTv.setText(String.format(getResources().getString(R.string.payment_final_free_num),freeNum));
            // "1" selects the listed text; any other value, including the default "2", selects the
            // other text.
            if(market.equals("1")){
                marketTv.setText(getResources().getString(R.string.ptor_final_sure_market));
            }else {
                marketTv.setText(getResources().getString(R.string.ptor_final_sure_market_enable));
            }
            // The commission is stored as a fraction: "0.5" becomes 50 and is shown as "50%". The
            // cast truncates, so 0.155 shows as 15.
            int commssioni = (int) (Float.parseFloat(commssion) * 100);
            sharePlanTv.setText(String.format(getResources().getString(R.string.ptor_final_share_plan),commssioni + "%"));
        }
    }

    @Event(value = {R.id.price_lyt, R.id.free_num_lyt, R.id.market_lyt, R.id.share_plan_lyt})
    private void onClick(View view){
        PaymentFragment.isSingle = true;
        // The indexes do not follow row order: the listing row posts 3 and the share row posts 2.
        switch (view.getId()){
            case R.id.price_lyt:
                // 修改价格
                EventBus.getDefault().post(new PaymentReplacementEvent(0));
                break;
            case R.id.free_num_lyt:
                // 修改免费浏览页数
                EventBus.getDefault().post(new PaymentReplacementEvent(1));
                break;
            case R.id.market_lyt:
                // 修改上架/下架
                EventBus.getDefault().post(new PaymentReplacementEvent(3));
                break;
            case R.id.share_plan_lyt:
                // 修改支付比例
                EventBus.getDefault().post(new PaymentReplacementEvent(2));
                break;
        }

    }

    @Override
    protected void clickNextBtn() {
        EventBus.getDefault().post(new PaymentDialogFinishEvent(priceStr, isAddShare, commssion, freeNum, market));
    }

    @Override
    protected void clickUpBtn() {
    }

    /**
     * Clears the shared map and sets the field to null, so a later init skips filling the views.
     */
    @Override
    protected void cacheData() {
        dataCacheMap.clear();
        dataCacheMap = null;
    }


}
