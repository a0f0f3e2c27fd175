/*
 * Wraps a CommonRecyclerView in the pull-to-refresh base. It allows pull-down when position 0 is
 * the first visible item and pull-up when the last item's right edge fits inside the list. When
 * scroll loading is enabled, a RightLoadingLayout footer is created and returned in place of the
 * base footer. startLoading, onPullUpRefreshComplete and setHasMoreData move that footer through
 * REFRESHING, RESET and NO_MORE_DATA.
 */
package com.wellatro.huasheng.view.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.wellatro.huasheng.view.CommonRecyclerView;
import com.wellatro.huasheng.view.refreshview.base.LoadingLayout;
import com.wellatro.huasheng.view.refreshview.base.PullToRightRefreshBase;
import com.wellatro.huasheng.view.refreshview.layout.RightLoadingLayout;
import com.wellatro.huasheng.view.refreshview.minterface.ILoadingLayout;

public class PullToRefreshRecycleView extends PullToRightRefreshBase<RecyclerView> {

    private CommonRecyclerView mRecyclerView;
    private LoadingLayout mLoadMoreFooterLayout;

    public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // Kept as the concrete type because the readiness checks need its first and last visible
        // position queries.
        mRecyclerView = new CommonRecyclerView(context);
        return mRecyclerView;
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible();
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible();
    }

    public void setHasMoreData(boolean hasMoreData) {
        // Passing true changes nothing here; mLoadMoreFooterLayout keeps NO_MORE_DATA until
        // onPullUpRefreshComplete sets it back to RESET.
        if (!hasMoreData) {
            if (mLoadMoreFooterLayout != null) {
                mLoadMoreFooterLayout.setState(ILoadingLayout.State.NO_MORE_DATA);
            }

            // With scroll loading on, this returns mLoadMoreFooterLayout, so the same footer is
            // set twice; otherwise the base footer is updated.
            LoadingLayout footerLoadingLayout = getFooterLoadingLayout();
            if (footerLoadingLayout != null) {
                footerLoadingLayout.setState(ILoadingLayout.State.NO_MORE_DATA);
            }
        }
    }

    @Override
    protected void startLoading() {
        super.startLoading();
        if (mLoadMoreFooterLayout != null) {
            mLoadMoreFooterLayout.setState(ILoadingLayout.State.REFRESHING);
        }
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        if (mLoadMoreFooterLayout != null) {
            mLoadMoreFooterLayout.setState(ILoadingLayout.State.RESET);
        }
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            // The footer is created once and reused whenever scroll loading is enabled again.
            if (mLoadMoreFooterLayout == null) {
                mLoadMoreFooterLayout = new RightLoadingLayout(getContext());
            }
            mLoadMoreFooterLayout.show(true);
        }
    }

    @Override
    public LoadingLayout getFooterLoadingLayout() {
        return isScrollLoadEnabled() ?  mLoadMoreFooterLayout : super.getFooterLoadingLayout();
    }

    private boolean hasMoreData() {
        return mLoadMoreFooterLayout == null || mLoadMoreFooterLayout.getState() != ILoadingLayout.State.NO_MORE_DATA;
    }

    private boolean isFirstItemVisible() {
        // Only the position is checked, not whether the first child is fully scrolled into view.
        return mRecyclerView.getFirstVisiblePosition() == 0;
    }

    private boolean isLastItemVisible() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

        // With no adapter or no items, the list counts as already at its end, so pull-up is
        // allowed.
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        }

        final int lastItemPosition = adapter.getItemCount() - 1;

        final int lastVisiblePosition = mRecyclerView.getLastVisiblePosition();
        // 最后一项或倒数第二项可见时，检查最后一个可见子项是否完全显示
        if (lastVisiblePosition >= lastItemPosition - 1) {
            // Turns the adapter position into an index among attached children, clamped to the
            // last child; e.g. first visible 10, last visible 14 and 5 children give index 4.
            final int childIndex = lastVisiblePosition - mRecyclerView.getFirstVisiblePosition();
            final int childCount = mRecyclerView.getChildCount();
            final int index = Math.min(childIndex, childCount - 1);
            final View lastVisibleChild = mRecyclerView.getChildAt(index);
            if (lastVisibleChild != null) {
                // Judged on the horizontal axis: the last visible child must not extend past the
                // list's right edge.
                return lastVisibleChild.getRight() <= mRecyclerView.getRight();
            }
        }
        // Also reached when the last item is more than one position beyond the last visible one.
        return false;
    }
}
