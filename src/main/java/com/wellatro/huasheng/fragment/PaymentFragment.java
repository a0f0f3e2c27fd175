/*
 * Runs a step-by-step paid-reading setup inside one fragment, with one child fragment per step.
 * init registers on the EventBus, reads the file id from the arguments and loads this file's
 * cached settings map. A missing map, or one without a price, is replaced by defaults and the
 * price step is shown in child_frame; otherwise the final step is shown. Each step except help
 * gets the same map object, so values set in one step are seen by the others.
 * PaymentReplacementEvent switches steps, help opens in help_frame above them, and onDetach
 * unregisters.
 */
package com.wellatro.huasheng.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.event.PaymentHelpBackEvent;
import com.wellatro.huasheng.event.PaymentHelpGuideEvent;
import com.wellatro.huasheng.event.PaymentReplacementEvent;
import com.wellatro.huasheng.utils.Util;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_paymentsetting)
public class PaymentFragment extends BaseFragment{

    /**
     * Keys into the shared settings map, whose values are all strings.
     */
    public static final String PRICE_KEY = "priceKey";
    public static final String LEVEL_DATA_KEY = "leveldatakey";
    public static final String FREENUM_KEY = "freeNumKey";
    public static final String MARKENT_KEY = "marketKey";
    public static final String SHAREPLAN_KEY = "sharePlanKey";
    public static final String COMMSSION_KEY = "commssionKey";
    public static final String PAYREAD_KEY = "payReadKey";

    /**
     * Step indices passed to changeFragment and carried by PaymentReplacementEvent;
     * getInstanceByIndex returns null for any value outside 0 to 5.
     */
    public static final int FRAGMENT_PRICE_SET = 0;
    public static final int FRAGMENT_FREE_READ = 1;
    public static final int FRAGMENT_SHARE_PLAN = 2;
    public static final int FRAGMENT_MARKET_SET = 3;
    public static final int FRAGMENT_HELP = 4;
    public static final int FRAGMENT_FINAL = 5;

    /**
     * Each child is built on its first visit and kept, so a step shown again reuses the same
     * instance.
     */
    private PaidPriceFragment priceFragment;
    private PaidTrialReadFragment trialReadFragment;
    private PaidSharingPlanFragment sharingPlanFragment;
    private PaidInMarketFragment inMarketFragment;
    private PaidHelpFragment helpFragment;
    private PaidFinishFragment finishFragment;

    /**
     * A single map shared by reference with the step fragments; replacing the object after a step
     * was created would leave that step holding the old map.
     */
    private HashMap<String, String> dataAcacheMap;

    @ViewInject(R.id.child_frame)
    private View childFrameView;

    @ViewInject(R.id.help_frame)
    private View helpFrameView;

    private int fileId;

    /**
     * Static, so shared by every instance; set back to false each time init runs.
     */
    public static boolean isSingle = false;



    @Override
    protected void init(View view, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        isSingle = false;
        // Gives -1 when "filedKey" is absent, and the cache key then ends in "-1".
        fileId = getArguments().getInt("filedKey", -1);
        initAcacheData();
    }

    /**
     * 初始化缓存数据
     */
    private void initAcacheData() {
        // Any exception here, including a failed cast of the cached object, is only logged and no
        // step is placed in child_frame.
        try {
            // The key is "ptorPayStatusKey" followed by the id, for example "ptorPayStatusKey12"
            // for file 12. A saved map with a price skips straight to the final step.
            dataAcacheMap = (HashMap<String, String>)BaseApplication.aCache.getAsObject("ptorPayStatusKey"+fileId);
            // An empty price counts as no saved settings; initMap then discards the whole cached
            // map.
            if (dataAcacheMap == null || TextUtils.isEmpty(dataAcacheMap.get(PRICE_KEY))) {
                // Must run before changeFragment so that the price fragment built in
                // getInstanceByIndex gets this map and not null.
                initMap();
                changeFragment(R.id.child_frame, FRAGMENT_PRICE_SET);
            } else {
                changeFragment(R.id.child_frame, FRAGMENT_FINAL);
            }
        } catch (Exception e) {
            Util.setLog("PaymentFragment", e.toString());
        }
    }

    /**
     * 没有缓存信息时 进行数据初始化
     */
    private void initMap() {
        // The price stays empty, so a map never given a price fails the check in initAcacheData
        // and the wizard restarts at the price step.
        dataAcacheMap = new HashMap<String, String>();
        dataAcacheMap.put(PRICE_KEY, "");//书本价格
        dataAcacheMap.put(FREENUM_KEY, "");//试读章节数
        dataAcacheMap.put(MARKENT_KEY, "2");//市场
        dataAcacheMap.put(SHAREPLAN_KEY, "2");//分享方案
        dataAcacheMap.put(COMMSSION_KEY, "");//佣金比例
    }

    @Override
    protected Fragment getInstanceByIndex(int tag) {
        Fragment fragment = null;
        switch (tag) {
            case FRAGMENT_PRICE_SET:
                if (priceFragment == null) {
                    priceFragment = new PaidPriceFragment();
                    priceFragment.setDataCacheMap(dataAcacheMap);
                }
                fragment = priceFragment;
                break;
            case FRAGMENT_FREE_READ:
                if (trialReadFragment == null) {
                    trialReadFragment = new PaidTrialReadFragment();
                    trialReadFragment.setDataCacheMap(dataAcacheMap);
                }
                // A new Bundle with the file id is set on the trial-read fragment each time that
                // step is requested.
                Bundle bundle = new Bundle();
                bundle.putInt("filedKey", fileId);
                trialReadFragment.setArguments(bundle);

                fragment = trialReadFragment;
                break;
            case FRAGMENT_SHARE_PLAN:
                if (sharingPlanFragment == null) {
                    sharingPlanFragment = new PaidSharingPlanFragment();
                    sharingPlanFragment.setDataCacheMap(dataAcacheMap);
                }
                fragment = sharingPlanFragment;
                break;
            case FRAGMENT_MARKET_SET:
                if (inMarketFragment == null) {
                    inMarketFragment = new PaidInMarketFragment();
                    inMarketFragment.setDataCacheMap(dataAcacheMap);
                }
                fragment = inMarketFragment;
                break;
            // The help step is the only one not given the settings map.
            case FRAGMENT_HELP:
                if (helpFragment == null) {
                    helpFragment = new PaidHelpFragment();
                }
                fragment = helpFragment;
                break;

            case FRAGMENT_FINAL:
                if (finishFragment == null) {
                    finishFragment = new PaidFinishFragment();
                    finishFragment.setDataCacheMap(dataAcacheMap);
                }
                fragment = finishFragment;
                break;
        }
        return fragment;
    }

    @Subscribe
    public void PaymentDialogReplaceEvent(PaymentReplacementEvent event) {
        // The index carried by the event must be one of the FRAGMENT_ constants; the help step
        // lies over the others in help_frame.
        if (event.index == FRAGMENT_HELP) {
            // help_frame is made visible before the help fragment is put into it; PaymentHelpEvent
            // hides it again.
            helpFrameView.setVisibility(View.VISIBLE);
            changeFragment(R.id.help_frame, FRAGMENT_HELP);
            return;
        }
        // Every other index replaces the current step in child_frame.
        changeFragment(R.id.child_frame, event.index);
    }

    /**
     * 关闭小白入门界面
     */
    @Subscribe
    public void PaymentHelpEvent(PaymentHelpBackEvent paymentHelpBackEvent) {
        // Removing help and hiding its frame shows the step still held in child_frame again.
        removeFragment(helpFragment);
        helpFrameView.setVisibility(View.GONE);
    }

    /**
     * 设备入门教程
     */
    @Subscribe
    public void PaymentHelpGuideEvent(PaymentHelpGuideEvent helpGuideEvent) {
        // Opens the device help page in whichever app handles ACTION_VIEW for that URI.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("https://api.vendor.example/Device/deviceUseHelp");
        intent.setData(content_url);
        startActivity(intent);
    }


    @Override
    public void onDetach() {
        // Pairs with the register call in init; the map reference is dropped along with it.
        dataAcacheMap = null;
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
