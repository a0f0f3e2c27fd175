/*
 * Base for fragments that use xUtils view injection and swap nested child fragments. onCreateView
 * injects the layout and records the child FragmentManager and host Activity. onViewCreated then
 * runs init, getData, setData and setListener in that fixed order, so subclasses find views
 * already bound. Every changeFragment overload funnels into one method that builds a replace
 * transaction from getInstanceByIndex, which subclasses override to supply a fragment for each
 * index. On detach the image loader's memory cache is cleared, and activity results are forwarded
 * to UMShareAPI.
 */
package com.wellatro.huasheng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {
    protected FragmentManager fragmentManager;
    protected Activity mActivity;
    /**
     * Becomes true once onCreateView has run. onViewCreated injects again only when it is still
     * false, as when a subclass overrides onCreateView without calling super.
     */
    private boolean injected = false;
    /**
     * Index passed to the last changeFragment call that got a fragment; stays -1 until then.
     */
    protected int currentView = -1; //当前显示的View id
    protected Fragment fragment = null;//当前的Fragmnet
    private static final String TAG = BaseFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set before injecting so onViewCreated does not inject a second time.
        injected = true;
        // The child manager, not the activity's, because changeFragment swaps fragments nested
        // inside this one.
        fragmentManager = getChildFragmentManager();
        mActivity = getActivity();
        // xUtils inflates the layout declared on the subclass and binds its annotated view fields
        // and @Event handlers; the returned root becomes this fragment's view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fallback path when the injection above was skipped: binds the already created view and
        // fetches the child manager.
        if (!injected) {
            x.view().inject(this, this.getView());
            fragmentManager = getChildFragmentManager();
        }
        // Only init is abstract; the other three hooks default to no-ops, so a subclass overrides
        // only the stages it needs.
        init(view, savedInstanceState);
        getData(view, savedInstanceState);
        setData(view, savedInstanceState);
        setListener(view, savedInstanceState);
    }

    /**
     * < 非清空堆栈切换 >
     *
     * @param resid          container id
     * @param fragmentIndex  Fragment index
     */
    protected void changeFragment(int resid, int fragmentIndex) {
        // Plain replace with no back-stack entry; zero animation ids mean no custom animation.
        changeFragment(resid, fragmentIndex, false, null);

    }
    /**
     * < 非清空堆栈切换 >
     *
     * @param resid          container id
     * @param fragmentIndex  Fragment index
     */
    protected void changeFragment(int resid, int fragmentIndex,int inA,int outA) {
        // Like the two-argument form but with enter and exit animations; it is still not added to
        // the back stack.
        changeFragment(resid, fragmentIndex, false, null,inA,outA);
    }

    /**
     * < 自定义返回键 >
     *
     * @param resid               container id
     * @param fragmentIndex       Fragment index
     * @param isAddBackStack      bool
     * @param addToBackStackTitle 返回键标签
     */
    protected void changeFragment(int resid, int fragmentIndex,
                                  boolean isAddBackStack, String addToBackStackTitle) {
        // Zero animation ids make the final overload skip setCustomAnimations.
        changeFragment(resid, fragmentIndex, isAddBackStack, addToBackStackTitle,0,0);
    }

    /**
     * < 自定义动画切换 >
     * <p/>
     * <或自定义返回键>
     *
     * @param resid               container id
     * @param fragmentIndex       Fragment index
     * @param isAddBackStack      bool
     * @param addToBackStackTitle 返回键标签
     * @param inA                 动画
     * @param outA                动画
     */
    protected void changeFragment(int resid, int fragmentIndex,
                                  boolean isAddBackStack, String addToBackStackTitle, int inA,
                                  int outA) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The base getInstanceByIndex returns null, so without an override the whole call does
        // nothing and currentView keeps its old value.
        Fragment fragment = getInstanceByIndex(fragmentIndex);
        if (fragment != null) {
            // Both ids must be non-zero. For example, with inA set and outA 0, no custom animation
            // is applied at all.
            if (inA != 0 && outA != 0) {
                ft.setCustomAnimations(inA, outA);
            }
            ft.replace(resid, fragment);
            // A fade transition style is requested on every swap, whether or not custom animations
            // were given.
            ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Back undoes this replace only when isAddBackStack is true; the title names the entry
            // and may be null.
            if (isAddBackStack) {
                ft.addToBackStack(addToBackStackTitle);
            }
            // Avoids the IllegalStateException raised by commit() after state is saved, but the
            // change can be lost if that saved state is later restored.
            ft.commitAllowingStateLoss();
            // Updated once the commit is requested; the transaction itself runs later,
            // asynchronously.
            currentView = fragmentIndex;
        }
    }

    /**
     * < 移除Fragment 非全部清栈 >
     *
     * @param fragment Fragment class
     */
    protected void removeFragment(Fragment fragment){
        // Removes only the given fragment; other fragments and the back stack are left as they
        // are.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
    }

    protected void hideFragment(Fragment fragment){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * The tag argument is used as an id: it finds whichever fragment is currently attached under
     * that id and hides it.
     */
    protected void hideFragment(int tag){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(fragmentManager.findFragmentById(tag));
        ft.commitAllowingStateLoss();
    }

    /**
     * < 点击后再才创建Fragment,需重写此类 >
     * 非队列清栈法
     */
    protected Fragment getInstanceByIndex(int fragmentIndex) {
        // Returning null turns every changeFragment call into a no-op until a subclass maps
        // indexes to fragments.
        return null;
    }

    /**
     * Runs first in onViewCreated, after injection, so annotated fields are already bound here.
     */
    protected abstract void init(View view, Bundle savedInstanceState);

    /**
     * getData, setData and setListener run in that order right after init; each does nothing by
     * default.
     */
    protected void getData(View view, Bundle savedInstanceState) {
    }

    protected void setData(View view, Bundle savedInstanceState) {
    }

    protected void setListener(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Runs on every detach of every subclass, so images held only in memory must be loaded or
        // decoded again afterwards.
        ImageLoader.getInstance().clearMemoryCache();//切换Fragment 释放内存
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to UMShareAPI after the normal handling, so share
        // results started from this fragment reach it too.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
    }
}
