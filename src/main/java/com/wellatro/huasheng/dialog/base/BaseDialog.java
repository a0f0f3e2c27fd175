/*
 * A base dialog fragment that injects its layout with xUtils and then calls the subclass's init.
 * It swaps nested fragments into a container through the child fragment manager, and clears the
 * image loader's memory cache on pause and on view destruction. Subclasses supply the fragments to
 * show by overriding getInstanceByIndex.
 */
package com.wellatro.huasheng.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.xutils.x;

public abstract class BaseDialog extends DialogFragment {
    /**
     * True once onCreateView has inflated and injected the view, so onViewCreated does not inject
     * a second time.
     */
    private boolean injected = false;
    protected FragmentManager fragmentManager;
    protected Activity mActivity;
    protected Dialog dialog;
    /**
     * Holds the fragmentResId of the last fragment that changeFragment committed, or -1 before any
     * switch.
     */
    protected int currentView = -1;
    protected Fragment fragment = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected=true;
        // The child manager scopes every fragment transaction here to fragments nested inside this
        // dialog. changeFragment and hideFragment rely on this method having run first.
        fragmentManager = getChildFragmentManager();
        mActivity = getActivity();
        View view = x.view().inject(this,inflater,container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!injected){
            x.view().inject(this,this.getView());
        }
        init(savedInstanceState);
    }
    protected  void changeFragment(int resid, int fragmentResId) {
        changeFragment(resid,fragmentResId,false,null,0,0);
    }

    protected void changeFragment(int resid, int fragmentResId, int inA, int outA) {
        changeFragment(resid,fragmentResId,false,null,inA,outA);
    }

    protected void changeFragment(int resid, int fragmentResId, boolean isAddBackStack, String name) {
        changeFragment(resid,fragmentResId,isAddBackStack,name,0,0);
    }

    /**
     * getInstanceByIndex returns null by default, and then nothing is committed and currentView
     * stays as it was. Custom animations are applied only when both ids are nonzero; for example,
     * inA set and outA 0 gives no custom animation. commitAllowingStateLoss lets the commit go
     * through even after the state has been saved.
     */
    protected void changeFragment(int resid, int fragmentResId, boolean isAddBackStack, String name,
                                  int inA, int outA){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = getInstanceByIndex(fragmentResId);
        if(fragment != null) {
            if(inA!=0 && outA!=0) {
                transaction.setCustomAnimations(inA, outA);
            }
            transaction.replace(resid, fragment);
            transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if(isAddBackStack) {
                transaction.addToBackStack(name);
            }
            transaction.commitAllowingStateLoss();
            currentView = fragmentResId;
        }
    }

    //用隐藏替换销毁
    protected void hideFragment(Fragment fragment){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }


    protected void hideFragment(int fragmentTag){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragmentManager.findFragmentById(fragmentTag));
        transaction.commitAllowingStateLoss();
    }

    /**
     * The factory hook that changeFragment uses to turn an index into a fragment.
     */
    protected Fragment getInstanceByIndex(int id){
        return null;
    }
    protected abstract void init(Bundle savedInstanceState);

    @Override
    public Dialog getDialog() {
        return super.getDialog();
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared here and again in onPause, so cached bitmaps are released whenever
        // the dialog leaves the foreground.
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        ImageLoader.getInstance().clearMemoryCache();
        super.onPause();
    }
}
