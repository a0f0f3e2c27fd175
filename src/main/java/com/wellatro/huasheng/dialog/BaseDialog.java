/*
 * Gives each dialog fragment xUtils view injection, a call to init once the views exist, and
 * helpers that swap or hide child fragments inside the dialog. onCreateView inflates the
 * @ContentView layout through x.view().inject and records the child fragment manager and host
 * activity, and onViewCreated then calls the subclass's init. changeFragment asks
 * getInstanceByIndex for the fragment to show, so subclasses that use it must override that
 * method. Pausing or destroying the view clears the ImageLoader memory cache.
 */
package com.wellatro.huasheng.dialog;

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
    protected Dialog dialog;
    protected FragmentManager fragmentManager;
    protected Activity mActivity;
    /**
     * True once this class's onCreateView has injected the views; onViewCreated injects again only
     * when it is false.
     */
    private boolean injected = false;
    /**
     * ID of the fragment last shown by changeFragment, or -1 before any switch.
     */
    protected int currentView = -1;
    protected Fragment fragment = null;

    /**
     * 子类必须实现该方法，初始化对话框，比如设置事件监听器
     */
    protected abstract void init(Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        fragmentManager = getChildFragmentManager();
        mActivity = getActivity();
        // Inflates the layout named by the subclass's @ContentView and binds the @ViewInject
        // fields and @Event handlers to it.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is false only if a subclass replaces onCreateView without calling this one; the
        // existing view is then injected here, so init still sees bound fields.
        if (!injected) {
            x.view().inject(this, getView());
        }
        this.init(savedInstanceState);
    }

    /**
     * 切换碎片
     *
     * @param containerViewerId 容器视图id(FrameLayout)
     * @param fragmentResId     碎片的引用id（定义碎片的方法里面要设置每个碎片的id）
     */
    protected void changeFragment(int containerViewerId, int fragmentResId) {
        changeFragment(containerViewerId, fragmentResId, false, null, 0, 0);
    }

    /**
     * 切换碎片
     *
     * @param containerViewerId 容器视图id(FrameLayout)
     * @param fragmentResId     碎片的引用id（定义碎片的方法里面要设置每个碎片的id）
     * @param inA               进入动画
     * @param outA              出去动画
     */
    protected void changeFragment(int containerViewerId, int fragmentResId, int inA, int outA) {
        changeFragment(containerViewerId, fragmentResId, false, null, inA, outA);
    }

    protected void changeFragment(int containerViewerId, int fragmentResId, boolean isAddBackStack, String name) {
        changeFragment(containerViewerId, fragmentResId, isAddBackStack, name, 0, 0);
    }

    protected void changeFragment(int containerViewerId, int fragmentResId, boolean isAddBackStack, String name, int inA, int outA) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = getInstanceByIndex(fragmentResId);
        // The default getInstanceByIndex returns null, which makes the whole call a no-op and
        // leaves currentView unchanged.
        if (fragment != null) {
            // Custom animations apply only when both are non-zero, so a single animation id on its
            // own is ignored.
            if (inA != 0 && outA != 0) {
                fragmentTransaction.setCustomAnimations(inA, outA);
            }
            fragmentTransaction.replace(containerViewerId, fragment);
            fragmentTransaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (isAddBackStack) {
                fragmentTransaction.addToBackStack(name);
            }
            // commitAllowingStateLoss avoids an exception when the host state has already been
            // saved, at the cost of losing the change if that state is later restored.
            fragmentTransaction.commitAllowingStateLoss();
            this.currentView = fragmentResId;
        }
    }

    /**
     * 隐藏碎片
     */
    protected void hideFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏碎片
     */
    protected void hideFragment(int fragmentTag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(fragmentManager.findFragmentById(fragmentTag));
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected Fragment getInstanceByIndex(int id) {
        return null;
    }

    @Override
    public Dialog getDialog() {
        return super.getDialog();
    }

    @Override
    public void onDestroyView() {
        // ImageLoader is a process-wide singleton, so this empties the memory cache for every
        // screen, not just for this dialog.
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        ImageLoader.getInstance().clearMemoryCache();
        super.onPause();
    }
}
