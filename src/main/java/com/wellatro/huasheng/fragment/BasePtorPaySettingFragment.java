/*
 * The base class for the pay-setting step fragments. One xUtils click handler maps the help and
 * close buttons to EventBus posts and the step buttons to subclass hooks. After every step button
 * it calls acacheData, so each step's input is written into the shared map. Page changes go out as
 * a PtorPaySetReplaceEvent through switchFragment.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.view.View;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseFragment;
import com.wellatro.huasheng.event.PtorDialogUnFinishEvent;
import com.wellatro.huasheng.event.PtorHelpOpenEvent;
import com.wellatro.huasheng.event.PtorPaySetReplaceEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;

/**
 * BasePtorPaySettingFragment.java
 * 类的作用：知画大人付费设置-三个fragment的基类
 */

public abstract class BasePtorPaySettingFragment extends BaseFragment {

    /**
     * Set from outside through setDataAcacheMap. Subclasses read and write it in init and
     * acacheData, so it must be non-null before either runs.
     */
    protected HashMap<String,String> dataAcacheMap;

    @Override
    protected void init(View rootView, Bundle savedInstanceState) {

    }

    @Event(value = {R.id.ptor_pay_help_lyt, R.id.ptor_close_lyt, R.id.next_tvb, R.id.sure_tvb, R.id.up_tvb})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ptor_pay_help_lyt://前往设置问号帮助页面
                EventBus.getDefault().post(new PtorHelpOpenEvent());
                break;
            case R.id.ptor_close_lyt:
                EventBus.getDefault().post(new PtorDialogUnFinishEvent());
                break;
            // The next and sure buttons take the same path. The subclass's navigation runs first,
            // and only then is its input cached.
            case R.id.next_tvb:
                clickNextBtn();
                acacheData();
                break;
            case R.id.sure_tvb:
                clickNextBtn();
                acacheData();
                break;
            case R.id.up_tvb:
                clicUpBtn();
                acacheData();
                break;
        }
    }

    protected abstract void clickNextBtn();
    protected abstract void clicUpBtn();
    protected abstract void acacheData();

    /**
     * When PtorPaySetFragment.isSingle is set, any requested index becomes 5 and the flag is
     * cleared, so only one switch is redirected. For example, switchFragment(2) posts 5 once, and
     * the next switchFragment(2) posts 2.
     */
    protected void switchFragment(int index) {
        //单次设置时固定切换到5号页面，并重置标记
        if(PtorPaySetFragment.isSingle){
            index=5;
            PtorPaySetFragment.isSingle=false;
        }
        EventBus.getDefault().post(new PtorPaySetReplaceEvent(index));
    }

    public void setDataAcacheMap(HashMap<String, String> dataAcacheMap) {
        this.dataAcacheMap = dataAcacheMap;
    }
}
