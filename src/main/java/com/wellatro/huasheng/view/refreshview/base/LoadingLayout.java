/*
 * Gives refresh headers and footers a shared state machine. setState ignores a repeat of the
 * current state and otherwise calls exactly one protected hook, so a subclass overrides only the
 * hooks it needs. The subclass's view is created during construction and fills the frame.
 */
package com.wellatro.huasheng.view.refreshview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.wellatro.huasheng.view.refreshview.minterface.ILoadingLayout;

/**
 * Base of the views shown while a container is pulled: holds the view a subclass creates
 * (mContainer), keeps the state and calls the hook of each new state.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    /**
     * The only child, filling the frame. Subclasses look up their widgets inside it.
     */
    protected View mContainer;

    /**
     * Starts at NONE, so the first setState to any other state always fires a hook.
     */
    private State mCurState = State.NONE;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // createLoadingView runs while LoadingLayout is still being built, before a subclass's
        // field initialisers have run. A field it sets there can be overwritten right afterwards,
        // so it should work from its arguments alone.
        mContainer = createLoadingView(context, attrs);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The view this layout shows; called from the constructor.
     */
    protected abstract View createLoadingView(Context context, AttributeSet attrs);

    public void show(boolean show) {
        // INVISIBLE rather than GONE, so the layout keeps its size while hidden.
        setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setState(State state) {
        // A repeated state calls no hook, so each hook runs once per change even when setState is
        // called on every step of a pull.
        if (mCurState != state) {
            mCurState = state;
            onStateChanged(state);
        }
    }

    @Override
    public State getState() {
        return mCurState;
    }

    @Override
    public void onPull(float delta) {
    }

    private void onStateChanged(State state) {
        switch (state) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
                onRefreshing();
                break;
            case NO_MORE_DATA:
                onNoMoreData();
                break;
            // NONE, the starting state, and any state not listed above have no hook.
            default:
                break;
        }
    }

    protected void onReset() {
    }

    protected void onPullToRefresh() {
    }

    protected void onReleaseToRefresh() {
    }

    protected void onRefreshing() {
    }

    protected void onNoMoreData() {
    }
}
