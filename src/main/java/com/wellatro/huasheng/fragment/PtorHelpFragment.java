/*
 * A help screen with a three-page pager (share, level and step fragments) and a dot indicator.
 * init first makes sure the level help data is present. A cached response with code 1 builds the
 * pager at once; otherwise the data is requested over the network and the pager is built only on a
 * successful reply. Three dots are added to a container, and a separate cursor dot slides across
 * them by its own width per page. The back button posts PtorHelpBackEvent.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseFragment;
import com.wellatro.huasheng.event.PtorHelpBackEvent;
import com.wellatro.huasheng.network.DataManager;
import com.wellatro.huasheng.network.request.GetLevelHelpRequest;
import com.wellatro.huasheng.network.response.GetLevelHelpResponse;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.Util;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * PtorHelpFragment.java
 * 类的作用：知画大人付费设置帮助
 */
@ContentView(R.layout.fragment_ptor_help)
public class PtorHelpFragment extends BaseFragment {
    /**
     * Drives the number of dots, the adapter's page count and the modulo in onPageSelected.
     */
    private static final int PAGE_COUNT = 3;
    @ViewInject(R.id.ptor_help_viewpager)
    private ViewPager pager;
    @ViewInject(R.id.cur_dot)
    private ImageView curDot;
    @ViewInject(R.id.dot_contain)
    private LinearLayout dotContain;
    private PtorHelpShareFragment ptorHelpShareFragment;
    private PtorHelpStepFragment ptorHelpStepFragment;
    private PtorHelpLevelFragment ptorHelpLevelFragment;
    /**
     * The cursor dot's width in pixels, refreshed before each draw. It is 0 until the first
     * layout, so a slide before then moves nothing.
     */
    private int offset;
    /**
     * The page the cursor dot currently sits under, which is where the next slide starts.
     */
    private int curPos = 0;//当前第几页
    private GetLevelHelpResponse getLevelHelpResponse;

    @Override
    protected void init(View rootView, Bundle savedInstanceState) {
        getLevel();
        initDot();
        //用来获取小圆点的宽度
        curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                offset = curDot.getWidth();
                return true;
            }
        });
    }

    /**
     * 初始化指示灯
     */
    private boolean initDot() {
        for (int i = 0; i < PAGE_COUNT; i++) {
            ImageView dotView = new ImageView(mActivity);
            dotView.setImageResource(R.mipmap.ptor_dot2_w);
            // Each dot is 20dp by 10dp with weight 1, so the three dots share the container width
            // evenly.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dip2px(BaseApplication
                    .getApplication(), 20), Util.dip2px(BaseApplication.getApplication(), 10), 1);
            dotView.setLayoutParams(layoutParams);
            dotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            dotContain.addView(dotView);
        }
        return true;
    }


    /**
     * 移动指示点至第position张图下
     */
    private void moveCursorTo(int position) {
        // Slides from offset*curPos to offset*position. For example, with a 30px offset, going
        // from page 0 to page 2 moves from 0 to 60px. Because the start comes from curPos, callers
        // update curPos only after this call.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation tAnim = new TranslateAnimation(offset * curPos, offset * position, 0, 0);
        animationSet.addAnimation(tAnim);
        animationSet.setDuration(300);
        // Keeps the dot at its end position after the animation, since the view itself does not
        // move.
        animationSet.setFillAfter(true);
        curDot.startAnimation(animationSet);
    }

    class GuidePagerAdapter extends FragmentPagerAdapter {
        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Each position returns a single cached fragment instance, created on first request.
            BaseFragment baseFragment = null;
            switch (position) {
                case 0:
                    if (ptorHelpShareFragment == null) {
                        ptorHelpShareFragment = new PtorHelpShareFragment();
                    }
                    baseFragment = ptorHelpShareFragment;
                    break;
                case 1:
                    if (ptorHelpLevelFragment == null) {
                        ptorHelpLevelFragment = new PtorHelpLevelFragment();
                    }
                    //向fragment传递数据
                    Bundle bundle = new Bundle();
                    // Passes the level response under "leveldatakey". initAdapter runs only after
                    // getLevelHelpResponse is set, so the value is non-null here.
                    bundle.putSerializable("leveldatakey", getLevelHelpResponse);
                    ptorHelpLevelFragment.setArguments(bundle);
                    baseFragment = ptorHelpLevelFragment;
                    break;
                case 2:
                    if (ptorHelpStepFragment == null) {
                        ptorHelpStepFragment = new PtorHelpStepFragment();
                    }
                    baseFragment = ptorHelpStepFragment;
                    break;

            }
            return baseFragment;
        }
    }

    /**
     * 初始化adapter，并且开始显示
     */
    private void initAdapter() {
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(fragmentManager);
        pager.setAdapter(guidePagerAdapter);
        pager.clearAnimation();
        //操作小圆点
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the index within 0 to 2. With getCount at 3, the positions already fall in
                // that range.
                position %= PAGE_COUNT;
                moveCursorTo(position);
                curPos = position;
                super.onPageSelected(position);
            }
        });
    }

    @Event(value = {R.id.back_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn://返回之前的打开方式
                EventBus.getDefault().post(new PtorHelpBackEvent());
                break;
        }
    }

    private void getLevel() {
        //如果已经缓存了，直接调用不走网络请求
        if(getLevelHelpResponse!=null && getLevelHelpResponse.code==1){
            initAdapter();
        }else {
            DataManager.getinstance().postData(new GetLevelHelpRequest(),
                    new Callback.CommonCallback<GetLevelHelpResponse>() {
                        @Override
                        public void onSuccess(GetLevelHelpResponse result) {
                            // A null result or a code other than 1 leaves the pager without an
                            // adapter and shows no toast.
                            if (result != null && result.code == 1) {
                                getLevelHelpResponse = result;
                                initAdapter();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Util.showTextToast(BaseApplication.getApplication(), R.string.network_failed);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                            // Runs after success, error or cancellation alike, so the progress
                            // dialog is dismissed on every outcome.
                            ProgressUtil.getInstance().dismissDialog();
                        }
                    });
        }
    }
}
