/*
 * The same contract for the right-pull variant: IRefreshBase plus a PullToRightRefreshBase
 * listener typed to the view.
 */
package com.wellatro.huasheng.view.refreshview.minterface;

import android.view.View;

import com.wellatro.huasheng.view.refreshview.base.IRefreshBase;
import com.wellatro.huasheng.view.refreshview.base.PullToRightRefreshBase;

public interface IPullToRightRefresh<T extends View> extends IRefreshBase {

    public void setOnRefreshListener(final PullToRightRefreshBase.OnRefreshListener<T> listener);
}
