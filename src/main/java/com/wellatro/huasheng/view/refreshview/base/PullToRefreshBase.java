/*
 * Declares only a listener type for top and bottom pull releases, bound to this abstract view
 * type; the class itself holds no state or behaviour.
 */
package com.wellatro.huasheng.view.refreshview.base;

import android.view.View;

/**
 * Vertical counterpart of PullToRightRefreshBase; only its listener type is used (by
 * minterface.IPullToRefresh).
 */
public abstract class PullToRefreshBase<T extends View> {

    /**
     * Told when a pull at the top (down) or at the bottom (up) of the content was released far enough.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }
}
