/*
 * Shows a three-page help pager with a row of dot markers and a cursor dot that slides under them.
 * init first fetches the level help data, and the pager adapter is attached only once a response
 * with code 1 is held, because page 1 receives that response as an argument. A pre-draw listener
 * keeps the cursor's width in offset. Each page change slides the cursor from curPos to the new
 * page in steps of that width, and only then is curPos updated. The back button only posts an
 * event and leaves closing to whoever receives it.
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
import com.wellatro.huasheng.event.PaymentHelpBackEvent;
import com.wellatro.huasheng.network.HttpManager;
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
 * <br>类描述:付费加粉帮助页面
 * <br>功能详细描述:
 */
@ContentView(R.layout.fragment_paid_help)
public class PaidHelpFragment extends BaseFragment {

    /**
     * Sets both the number of dots built by initDot and the adapter's page count, so the two stay
     * in step.
     */
    private static final int PAGE_COUNT = 3;
    //vp默认位置
    private int curPos = 0;

    @ViewInject(R.id.dot_contain)
    private LinearLayout dotContain;
    @ViewInject(R.id.ptor_help_viewpager)
    private ViewPager pager;
    @ViewInject(R.id.cur_dot)
    private ImageView curDot;

    /**
     * Cached level data; initAdapter is reached only after this holds a response with code 1, so
     * getItem can hand it to the level page.
     */
    private GetLevelHelpResponse getLevelHelpResponse;

    private PtorHelpStepFragment ptorHelpStepFragment;
    private PtorHelpShareFragment ptorHelpShareFragment;
    private PtorHelpLevelFragment ptorHelpLevelFragment;
    /**
     * Width in pixels of the cursor dot, used as the step per page; it stays 0 until the first
     * pre-draw, so a page change before then moves the cursor nowhere.
     */
    private int offset;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // Runs before the dots are built; the adapter is set later from the network callback
        // unless the data is already cached.
        getLevel();
        //设置圆点
        initDot();
        // The listener is never removed, so offset is refreshed on every draw pass; returning true
        // lets each draw go ahead.
        curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                offset = curDot.getWidth();
                return true;
            }
        });
    }

    private boolean initDot() {

        for (int i = 0; i < PAGE_COUNT; i++) {
            ImageView dotView = new ImageView(mActivity);
            dotView.setImageResource(R.mipmap.ptor_dot2_w);
            // Each dot is 20dp by 10dp with weight 1, so the three dots share the container's
            // width evenly.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    Util.dip2px(BaseApplication.getApplication(), 20),
                    Util.dip2px(BaseApplication.getApplication(), 10), 1.0f);
            dotView.setLayoutParams(layoutParams);
            dotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            dotContain.addView(dotView);
        }
        return true;
    }

    private void moveCursorTo(int position) {
        AnimationSet animationSet = new AnimationSet(true);
        // Starts at the cursor's current slot and ends at the target slot; for example, with
        // offset 40px, moving from page 0 to page 2 translates from 0 to 80px.
        TranslateAnimation tAnim = new TranslateAnimation(
                offset * curPos,
                offset * position, 0, 0);
        animationSet.addAnimation(tAnim);
        animationSet.setDuration(300);
        // Keeps the cursor drawn at the end position after the animation, since the view itself is
        // never moved.
        animationSet.setFillAfter(true);
        curDot.startAnimation(animationSet);
    }

    private void initAdapter() {
        GuidePagerAdapter adapter = new GuidePagerAdapter(fragmentManager);
        pager.setAdapter(adapter);
        pager.clearAnimation();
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
                // With getCount fixed at PAGE_COUNT, position is already 0 to 2, so the modulo
                // leaves it unchanged.
                int pos = position % PAGE_COUNT;
                // moveCursorTo reads curPos as its start point, so curPos must be updated only
                // after this call.
                moveCursorTo(pos);
                curPos = pos;
                super.onPageSelected(position);
            }
        });
    }

    @Event(R.id.back_btn)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                EventBus.getDefault().post(new PaymentHelpBackEvent());
                break;
        }
    }

    private void getLevel() {
        // Reuses data already loaded in this instance and skips the request.
        if (getLevelHelpResponse != null && getLevelHelpResponse.code == 1) {
            initAdapter();
        } else {
            HttpManager.getInstance().postData(new GetLevelHelpRequest(), new Callback.CommonCallback<GetLevelHelpResponse>() {
                @Override
                public void onSuccess(GetLevelHelpResponse result) {
                    if (result != null && result.code == 1) {
                        getLevelHelpResponse = result;
                        // A reply with any code other than 1 shows nothing, and the pager stays
                        // without an adapter.
                        initAdapter();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Util.showTextToast(BaseApplication.getApplication(), R.string.network_failed);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Dismisses the shared progress dialog after success or failure alike.
                    ProgressUtil.getInstance().dismissDialog();
                }
            });
        }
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
            // FragmentPagerAdapter calls getItem only when it holds no fragment for a position,
            // and the fields also keep one instance per page across calls.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (ptorHelpShareFragment == null) {
                        ptorHelpShareFragment = new PtorHelpShareFragment();
                    }
                    fragment = ptorHelpShareFragment;
                    break;
                case 1:
                    if (ptorHelpLevelFragment == null) {
                        ptorHelpLevelFragment = new PtorHelpLevelFragment();
                    }
                    // The arguments are replaced each time page 1 is requested, carrying the
                    // current level response under "leveldatakey".
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("leveldatakey", getLevelHelpResponse);
                    ptorHelpLevelFragment.setArguments(bundle);
                    fragment = ptorHelpLevelFragment;
                    break;
                case 2:
                    if (ptorHelpStepFragment == null) {
                        ptorHelpStepFragment = new PtorHelpStepFragment();
                    }
                    fragment = ptorHelpStepFragment;
                    break;
            }
            return fragment;
        }
    }

}
