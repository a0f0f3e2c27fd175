/*
 * Base class for fragments that binds their views with xUtils, runs a fixed setup sequence, and
 * offers helpers for swapping child fragments. onCreateView stores the child FragmentManager and
 * host activity, then injects the layout. onViewCreated then calls init, getData, setData and
 * setLisitener in that order, so every hook sees bound views. changeFragment asks the subclass for
 * a fragment through getInstanceByIndex, puts it in a container and records the chosen id in
 * currentView. Activity results are passed on to UMShareAPI, and the image loader's memory cache
 * is cleared on detach.
 */
package com.wellatro.huasheng.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {
    /**
     * Set by onCreateView so onViewCreated knows whether injection already happened; it stays
     * false if a subclass overrides onCreateView without calling super.
     */
    private boolean injected=false;
    /**
     * Id last passed to a changeFragment that actually committed; -1 until the first such swap.
     */
    protected int currentView=-1;
    protected FragmentManager fragmentManager;
    protected Fragment fragment=null;
    protected Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected=true;
        fragmentManager=getChildFragmentManager();
        mActivity=getActivity();
        // xUtils inflates the layout declared on the subclass and binds its annotated fields; the
        // returned view becomes the fragment's root.
        View view = x.view().inject(this, inflater, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fallback path: inject into the view that already exists and fetch the child manager here
        // instead.
        if (!injected) {
            x.view().inject(this, this.getView());
            fragmentManager=getChildFragmentManager();

        }
        // Hooks run in this fixed order, each with the same view and saved state; only init must
        // be implemented.
        init(view, savedInstanceState);
        getData(view, savedInstanceState);
        setData(view,savedInstanceState);
        setLisitener(view, savedInstanceState);
        Log.e("asdasd", "onViewCreated");
    }

    /**
     * Zero animation ids fail the inA/outA check below, so no custom animation is applied.
     */
    protected void changeFragment(int resid, int fragmentResId) {
        changeFragment(resid, fragmentResId, false, null, 0, 0);
    }


    protected void changeFragment(int resid, int fragmentResId, int inA, int outA) {
        changeFragment(resid, fragmentResId, false, null, inA, outA);
    }

    protected void changeFragment(int resid, int fragmentResId, boolean isAddBackStack, String name) {
        changeFragment(resid, fragmentResId, isAddBackStack, name, 0, 0);
    }

    /**
     * If getInstanceByIndex returns null, nothing is committed and currentView keeps its old
     * value. Custom animations apply only when both ids are non-zero, so an in id paired with outA
     * 0 uses none.
     */
    protected void changeFragment(int resid, int fragmentResId, boolean isAddBackStack, String name, int inA, int outA) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = getInstanceByIndex(fragmentResId);
        if (fragment != null) {
            if (inA != 0 && outA != 0) {
                transaction.setCustomAnimations(inA, outA);
            }
            transaction.replace(resid, fragment);
            transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (isAddBackStack) {
                transaction.addToBackStack(name);
            }
            // commitAllowingStateLoss lets the swap run even after the host has saved its state,
            // in which case the change is not kept on restore.
            transaction.commitAllowingStateLoss();
            currentView=fragmentResId;

        }
    }

    protected void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    protected void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The int is passed to findFragmentById, so it is looked up as a container view id.
     */
    protected void hideFragment(int fragmentTag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragmentManager.findFragmentById(fragmentTag));
        transaction.commitAllowingStateLoss();
    }


    /**
     * The default maps no id, so changeFragment does nothing until a subclass returns fragments
     * here.
     */
    protected Fragment getInstanceByIndex(int id) {
        return null;
    }

    protected abstract void init(View view,Bundle savedInstanceState);

    protected void getData(View view,Bundle savedInstanceState){}
    protected void setData(View view,Bundle savedInstanceState){}
    protected void setLisitener(View view,Bundle savedInstanceState){}






    @Override
    public void onResume() {
        super.onResume();
        Log.e("asdasd", "onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("asdasd", "onPause");

    }

    @Override
    public void onDetach() {
        // Clears the shared ImageLoader memory cache each time a fragment of this type detaches.
        ImageLoader.getInstance().clearMemoryCache();
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go on to UMShareAPI so that share flows started from this fragment receive their
        // callbacks.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
    }
}
