/*
 * Hosts the multi-step payment setting flow for one file: price, free reading, share plan, listing
 * choice, a final summary and help. Settings live in one string map loaded from aCache under a key
 * built from fileId. Without cached data, defaults are seeded and the price step opens; otherwise
 * the final page opens. Each step fragment is built lazily and given the same map. Steps change
 * pages through EventBus events, so the fragment registers in init and unregisters in onDetach.
 */
package com.wellatro.huasheng.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseFragment;
import com.wellatro.huasheng.event.PtorHelpBackEvent;
import com.wellatro.huasheng.event.PtorHelpOpenEvent;
import com.wellatro.huasheng.event.PtorPaySetReplaceEvent;
import com.wellatro.huasheng.utils.Util;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付设置
 */
@ContentView(R.layout.fragment_ptorpaysetting)
public class PtorPaySetFragment extends BaseFragment {
    /**
     * Static, so one value is shared by every instance; PtorMarketFragment reads it to choose
     * between posting the finish event and opening the final page.
     */
    public static boolean isSingle = false;


    /**
     * 子页面索引
     */
    public static final int FRAGMENT_PRICE_SET = 0;
    public static final int FRAGMENT_FREE_READ = 1;
    public static final int FRAGMENT_SHARE_PLAN = 2;
    public static final int FRAGMENT_MARKET_SET = 3;
    public static final int FRAGMENT_HELP = 4;
    public static final int FRAGMENT_FINAL = 5;


    /**
     * 简单的处理帮助文档
     *
     */
    @ViewInject(R.id.help_frame)
    private View helpFramView;

    @ViewInject(R.id.child_frame)
    private View framView;

    /**
     * Read from the "filedKey" argument, or -1 when it is absent; it scopes the cache key and is
     * passed on to the free-read step.
     */
    private int fileId;

    private PtorPriceSetFragment ptorPriceSetFragment;
    private PtoRfreeReadSetFragment ptoRfreeReadSetFragment;
    private PtorSharePlanFragment ptorSharePlanFragment;
    private PtorMarketFragment ptorMarketFragment;
    private PtorfinalFragment ptorfinalFragment;
    private PtorHelpFragment ptorHelpFragment;

    /**
     * key
     */
    public static final String PRICE_KEY = "priceKey";
    public static final String FREENUM_KEY = "freeNumKey";
    public static final String MARKENT_KEY = "marketKey";
    public static final String SHAREPLAN_KEY = "sharePlanKey";
    public static final String COMMSSION_KEY = "commssionKey";
    public static final String PAYREAD_KEY = "payReadKey";
    public static final String LEVEL_DATA_KEY = "leveldatakey";

    /**
     * A single map instance is handed to each step fragment when that fragment is created, so a
     * value written by one step can be read by the others.
     */
    private HashMap<String, String> dataAcacheMap;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        fileId = getArguments().getInt("filedKey", -1);
        initAcacheData();
    }

    private void initAcacheData() {
        try {
            // A cached, non-empty map means settings already exist for this file, so the summary
            // page opens. Any exception, such as a failed cast of the cached object, is only
            // logged, and no child page is opened.
            dataAcacheMap = (HashMap<String, String>) BaseApplication.aCache.getAsObject("ptorPayStatusKey" + fileId);
            if (dataAcacheMap == null || dataAcacheMap.size() == 0) {
                initMap();
                changeFragment(R.id.child_frame, FRAGMENT_PRICE_SET);
            } else {
                changeFragment(R.id.child_frame, FRAGMENT_FINAL);
            }
        } catch (Exception exception) {
            Util.setLog("PtorPaySetFragment", exception.toString());
        }
    }

    private void initMap() {
        dataAcacheMap = new HashMap<>();
        dataAcacheMap.put(PRICE_KEY, "");
        dataAcacheMap.put(FREENUM_KEY, "");

        // "2" is the unchecked market state and the default share-plan value; PAYREAD_KEY and
        // LEVEL_DATA_KEY get no default entry.
        dataAcacheMap.put(MARKENT_KEY, "2");
        dataAcacheMap.put(SHAREPLAN_KEY, "2");
        dataAcacheMap.put(COMMSSION_KEY, "");
    }

    @Override
    protected Fragment getInstanceByIndex(int index) {
        Fragment fragment= null;
        switch (index) {
            case FRAGMENT_PRICE_SET:
                if (ptorPriceSetFragment == null) {
                    ptorPriceSetFragment = new PtorPriceSetFragment();
                    ptorPriceSetFragment.setDataAcacheMap(dataAcacheMap);
                }
                fragment = ptorPriceSetFragment;
                break;

            case FRAGMENT_FREE_READ:
                if (ptoRfreeReadSetFragment == null) {
                    ptoRfreeReadSetFragment = new PtoRfreeReadSetFragment();
                    ptoRfreeReadSetFragment.setDataAcacheMap(dataAcacheMap);
                }
                // The free-read step gets a fresh Bundle holding fileId on every request, not only
                // when it is created.
                Bundle bundle = new Bundle();
                bundle.putInt("filedKey", fileId);
                ptoRfreeReadSetFragment.setArguments(bundle);
                fragment = ptoRfreeReadSetFragment;
                break;

            case FRAGMENT_SHARE_PLAN:

                if (ptorSharePlanFragment == null) {
                    ptorSharePlanFragment = new PtorSharePlanFragment();
                    ptorSharePlanFragment.setDataAcacheMap(dataAcacheMap);
                }
                fragment = ptorSharePlanFragment;
                break;

            case FRAGMENT_MARKET_SET:
                if (ptorMarketFragment == null) {
                    ptorMarketFragment = new PtorMarketFragment();
                    ptorMarketFragment.setDataAcacheMap(dataAcacheMap);
                }
                fragment = ptorMarketFragment;
                break;

            case FRAGMENT_FINAL:
                if (ptorfinalFragment == null) {
                    ptorfinalFragment = new PtorfinalFragment();
                    ptorfinalFragment.setDataAcacheMap(dataAcacheMap);
                }
                fragment = ptorfinalFragment;
                break;

            case FRAGMENT_HELP:
                if (ptorHelpFragment == null) {
                    ptorHelpFragment = new PtorHelpFragment();
                }
                fragment = ptorHelpFragment;
                break;
        }
        return fragment;
    }


    /**
     * Steps navigate by posting PtorPaySetReplaceEvent with one of the FRAGMENT_ indexes; for
     * example, index 3 shows the market step in child_frame.
     */
    @Subscribe
    public void PtorDialogReplaceEvent(PtorPaySetReplaceEvent ptorPaySetReplaceEvent) {
        changeFragment(R.id.child_frame, ptorPaySetReplaceEvent.index);
    }

    @Subscribe
    public void PtorHelpBackhEvent(PtorHelpBackEvent ptorHelpBackEvent) {
        removeFragment(ptorHelpFragment);
        helpFramView.setVisibility(View.GONE);
    }

    @Subscribe
    public void PtorHelpOpenEvent(PtorHelpOpenEvent ptorHelpOpenEvent) {
        // Help opens through an ACTION_VIEW intent for a fixed URL, so the system picks the app
        // that shows it, and help_frame is not used.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("https://api.sample-app.example/Device/deviceUseHelp");
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        // Unregistering here pairs with the register call in init; the map reference is dropped so
        // the detached fragment keeps no settings.
        dataAcacheMap = null;
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
