/*
 * Shows the texts of R.array.lead_pages, one per swipeable page, and shows the start button only
 * on the last page. Pressing it marks the first launch as done in aCache, logs the guide event and
 * opens MainLeadActivity, then finishes so that back does not return here.
 */
package com.wellatro.huasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseActivity;
import com.wellatro.huasheng.utils.UmengConstant;
import com.zhy.autolayout.utils.AutoUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 引导页: the first-run intro pages; the last one starts the app.
 */
@ContentView(R.layout.activity_lead)
public class LeadActivity extends BaseActivity {

    @ViewInject(R.id.lead_pager)
    private ViewPager pager;

    @ViewInject(R.id.lead_start)
    private Button startBtn;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The adapter and the page listener share this array; its length sets both the page count
        // and which page counts as the last.
        final String[] pages = getResources().getStringArray(R.array.lead_pages);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are plain TextViews built in code; text size and padding go through
                // AutoUtils so they scale with screen width.
                TextView page = new TextView(mActivity);
                page.setGravity(Gravity.CENTER);
                page.setTextColor(getResources().getColor(R.color.text_dark));
                page.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(40));
                int padding = AutoUtils.getPercentWidthSize(60);
                page.setPadding(padding, 0, padding, 0);
                page.setText(pages[position]);
                // The view must be added and also returned, since isViewFromObject compares the
                // two by identity and destroyItem removes that same object.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With 3 pages, position 2 shows the button and positions 0 and 1 hide it.
                startBtn.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Event(R.id.lead_start)
    private void onStartClick(View view) {
        // Stores the flag as the string "1" under firstLaunch before leaving.
        BaseApplication.aCache.put("firstLaunch", "1");
        UmengConstant.umengOnEvent(UmengConstant.GUIDE_EVENT_ID, null, null);
        startActivity(new Intent(mActivity, MainLeadActivity.class));
        finish();
    }
}
