/*
 * Base for payment-setting pages, with one click handler bound by xUtils to the help, close,
 * previous, next and confirm buttons. Help and close become EventBus posts. The navigation buttons
 * call the subclass's clickUpBtn or clickNextBtn and then cacheData, so caching happens after the
 * step action. switchFragment requests another page by posting PaymentReplacementEvent.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.view.View;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.event.PaymentDialogUnFinishEvent;
import com.wellatro.huasheng.event.PaymentHelpGuideEvent;
import com.wellatro.huasheng.event.PaymentReplacementEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;

public abstract class BasePaymentSettingFragment extends BaseFragment{
    /**
     * Shared cache supplied through setDataCacheMap; stays null until that is called.
     */
    protected HashMap<String ,String> dataCacheMap ;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
    }

    @Event({R.id.payment_trial_help_lyt,R.id.payment_price_close,
            R.id.up_tvb,R.id.next_tvb,R.id.sure_tvb
    })
    private void onClick(View view){
        switch (view.getId()){
            case R.id.payment_trial_help_lyt:
                EventBus.getDefault().post(new PaymentHelpGuideEvent());
                break;

            case R.id.payment_price_close:
                EventBus.getDefault().post(new PaymentDialogUnFinishEvent());
                break;

            case R.id.up_tvb:
                clickUpBtn();
                cacheData();
                break;

            case R.id.next_tvb:
                clickNextBtn();
                cacheData();
                break;
            case R.id.sure_tvb:
                // Confirm is handled exactly like Next.
                clickNextBtn();
                cacheData();
                break;
        }
    }


    protected abstract  void cacheData();
    protected abstract void clickUpBtn();
    protected abstract  void clickNextBtn();

    protected void switchFragment(int index){
        // PaymentFragment.isSingle is a one-shot flag. When it is set, the requested index is
        // replaced by 5 and the flag is cleared, so only the next switch is redirected. For
        // example, switchFragment(2) posts 5 once and then 2 on a later call.
        if(PaymentFragment.isSingle){
            index= 5;
            PaymentFragment.isSingle = false;
        }
        EventBus.getDefault().post(new PaymentReplacementEvent(index));
    }


    public void setDataCacheMap(HashMap<String,String> dataCacheMap){
        this.dataCacheMap = dataCacheMap;
    }
}
