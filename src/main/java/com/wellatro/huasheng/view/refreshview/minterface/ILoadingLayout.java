package com.wellatro.huasheng.view.refreshview.minterface;

/**
 * Contract between a pull-to-refresh view and the loading layout it shows while pulling.
 */
public interface ILoadingLayout {
    /**
     * Distance, in pixels, the pull must cover to reach refresh.
     */
    public int getContentSize();

    public void setState(final State state);

    public State getState();

    /**
     * delta is pull progress, where 1 means the full content size.
     */
    public void onPull(float delta);

    public enum State {
        /**
         * Initialized The Pull-Refresh View.
         */
        NONE,

        /**
         * Reset the Pull-Refresh View.
         */
        RESET,

        /**
         * Pull-Refresh View is in pull mode.
         */
        PULL_TO_REFRESH,

        /**
         * Pull-Refresh View is in release mode.
         */
        RELEASE_TO_REFRESH,

        /**
         * Pull-Refresh View is refreshing the data.
         */
        REFRESHING,

        /**
         * Kept for compatibility; do not set this state.
         */
        @Deprecated
        LOADING,
        NO_MORE_DATA,
    }
}
