/*
 * Refresh contract for a view of type T. It adds to IRefreshBase a way to register a
 * PullToRefreshBase listener.
 */
package com.wellatro.huasheng.view.refreshview.minterface;

import android.view.View;

import com.wellatro.huasheng.view.refreshview.base.IRefreshBase;
import com.wellatro.huasheng.view.refreshview.base.PullToRefreshBase;

public interface IPullToRefresh<T extends View> extends IRefreshBase {
    public void setOnRefreshListener(final PullToRefreshBase.OnRefreshListener<T> listener);
}
