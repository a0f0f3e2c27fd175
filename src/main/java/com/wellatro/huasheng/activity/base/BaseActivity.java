/*
 * Common base for the app's activities. onCreate injects views with xUtils and sets up the
 * fragment manager. It then calls the hooks init, getData, setData and setListener in that order,
 * registers the activity with BaseApplication and notifies the push agent. Subclasses swap
 * fragments through changeFragment, which asks getInstanceByIndex for the fragment to show. Resume
 * and pause report page statistics; destroy removes the activity from the application list and
 * clears the image loader's memory cache.
 */
package com.wellatro.huasheng.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.wellatro.huasheng.BaseApplication;

import org.xutils.x;

/**
 *   所有Activity的基类
 */
public abstract  class BaseActivity extends AppCompatActivity {
    protected FragmentManager fragmentManager;
    protected Activity mActivity;
    protected int currentViewId=-1;
    protected Fragment fragment = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before init so @ViewInject fields and @Event handlers are already bound
        // when subclasses use them in init.
        x.view().inject(this);
        mActivity=this;
        // Set before init because subclasses such as SelectPicGroupActivity call changeFragment
        // from init.
        fragmentManager = getSupportFragmentManager();
        init(savedInstanceState);
        getData(savedInstanceState);
        setData(savedInstanceState);
        setListener(savedInstanceState);
        ((BaseApplication) getApplication()).addActivity(this);
        PushAgent.getInstance(BaseApplication.getApplication()).onAppStart();
    }

    protected abstract void init(Bundle savedInstanceState);
    protected void getData(Bundle savedInstanceState) {

    }

    protected void setData(Bundle savedInstanceState) {

    }

    protected void setListener(Bundle savedInstanceState) {

    }
    protected void changeFragment(int resid,int fragmentResId){
        changeFragment(resid,fragmentResId,false,null,0,0,0,0);
    }
    protected void changeFragment(int resid,int fragmentResId,int inA,int outA){
        // Example: inA=R1 and outA=R2 give enter R1, exit R2, pop-enter 0 and pop-exit R2.
        changeFragment(resid,fragmentResId,false,null,inA,outA,outA,0);
    }
    protected void changeFragment(int resid,int fragmentResId,boolean isAddBackStack,String name){
        changeFragment(resid,fragmentResId,isAddBackStack,name,0,0,0,0);
    }
    protected void changeFragment(int resid,int fragmentResId,boolean isAddBackStack,String name,int inA,int outB,int outA,int inB) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment =getInstanceByIndex(fragmentResId);
        // A null fragment from getInstanceByIndex commits nothing and leaves currentViewId
        // unchanged.
        if(fragment!=null){
                // Animations are set only when both inA and outA are non-zero; the arguments map
                // to enter inA, exit outB, pop-enter inB and pop-exit outA.
                if(inA!=0&&outA!=0){
                    fragmentTransaction.setCustomAnimations(inA, outB, inB, outA);
                }
                fragmentTransaction.replace(resid, fragment);
                fragmentTransaction.setTransitionStyle(4099);
                if(isAddBackStack){
                    fragmentTransaction.addToBackStack(name);
                }
                // commitAllowingStateLoss lets the swap run even after the activity state has been
                // saved; such a change can be lost if the activity is later restored.
                fragmentTransaction.commitAllowingStateLoss();
                currentViewId=fragmentResId;
            }

    }
    protected void hideFragment( Fragment fragment){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
    protected void hideFragment( int fragmentTag){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(fragmentManager.findFragmentById(fragmentTag));
        fragmentTransaction.commitAllowingStateLoss();
    }
    /**
     * Returns null, so changeFragment does nothing until a subclass overrides this to map an index
     * to a new fragment.
     */
    protected  Fragment getInstanceByIndex(int id){
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mActivity.getLocalClassName()); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mActivity.getLocalClassName()); // 结束页面统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        ((BaseApplication) getApplication()).removeActivity(mActivity);
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }



    /**
     * @Title: onActivityResult
     * @Description: 友盟用的
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
