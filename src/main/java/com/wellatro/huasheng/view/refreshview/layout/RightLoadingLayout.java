/*
 * Loading indicator whose view is inflated from right_loader_layout. It finds an image and a
 * container inside the inherited mContainer and fades the image in as the pull grows. It reports
 * the container's measured width as its content size. The state callbacks only defer to
 * LoadingLayout.
 */
package com.wellatro.huasheng.view.refreshview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.view.refreshview.base.LoadingLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

public class RightLoadingLayout extends LoadingLayout {

    private static final String TAG = RightLoadingLayout.class.getSimpleName();

    private ImageView powerImageView;

    private AutoRelativeLayout relativeLayout;

    public RightLoadingLayout(Context context) {
        super(context);
        init();
    }

    public RightLoadingLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public RightLoadingLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        // Runs after the super constructor, so mContainer must already hold the inflated view
        // here, or these lookups throw NullPointerException.
        powerImageView = (ImageView) mContainer.findViewById(R.id.right_gif_view);
        relativeLayout = (AutoRelativeLayout) mContainer.findViewById(R.id.left_container);
    }

    @Override
    public void onPull(float delta) {
        Log.d(TAG, "onPull: " + delta);
        // Caps delta at 1, so a pull of 1.4 gives full opacity. Values below 1, including
        // negatives, pass through unchanged.
        delta = delta > 1.0f ? 1.0f : delta;
        // View alpha ranges from 0 to 1
        powerImageView.setAlpha(delta);
    }

    @Override
    protected void onPullToRefresh() {
        super.onPullToRefresh();
    }

    @Override
    protected void onReleaseToRefresh() {
        super.onReleaseToRefresh();
    }

    @Override
    protected void onRefreshing() {
        super.onRefreshing();
    }

    @Override
    protected void onNoMoreData() {
        super.onNoMoreData();
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    public int getContentSize() {
        AutoLinearLayout.LayoutParams lp = (AutoLinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        // Stretches the container to this layout's measured height before its width is read. The
        // cast assumes the parent is an AutoLinearLayout.
        lp.height = getMeasuredHeight();
        relativeLayout.setLayoutParams(lp);
        // The fallback is 60 density-independent pixels, for example 120 px at density 2.0.
        return relativeLayout != null ? relativeLayout.getMeasuredWidth() : (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        // With a null root, the inflater does not apply the XML root's layout params.
        return LayoutInflater.from(context).inflate(R.layout.right_loader_layout, null);
    }
}
