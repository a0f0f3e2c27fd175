/*
 * Lets callers drive any pull-to-refresh container through one type. They can enable the pull-down
 * refresh, the pull-up load and loading on scroll, signal that a pull-up load has ended, and reach
 * the footer view.
 */
package com.wellatro.huasheng.view.refreshview.base;

/**
 * What every pull-to-refresh container offers, whatever its direction: which pulls it takes, the
 * end of a load, and its loading footer.
 */
public interface IRefreshBase {

    public void setPullRefreshEnabled(boolean pullRefreshEnabled);

    public void setPullLoadEnabled(boolean pullLoadEnabled);

    public void setScrollLoadEnabled(boolean scrollLoadEnabled);

    public boolean isScrollLoadEnabled();

    public void onPullUpRefreshComplete();

    public LoadingLayout getFooterLoadingLayout();
}
