/*
 * Hosts a content view and a loading footer side by side, and turns sideways drags into scrolling
 * of the whole container. A negative scrollX shows empty space before the content, and a positive
 * one brings the footer in from the right. onInterceptTouchEvent decides when a drag belongs to
 * the container rather than the content. onTouchEvent then moves it through pullStart or pullEnd,
 * and lifting the finger hands over to releaseStart or releaseEnd. Two state fields record whether
 * the pull passed the footer's content size; the end state also marks a running load until
 * onPullUpRefreshComplete.
 */
package com.wellatro.huasheng.view.refreshview.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellatro.huasheng.view.refreshview.layout.RightLoadingLayout;
import com.wellatro.huasheng.view.refreshview.minterface.ILoadingLayout;
import com.wellatro.huasheng.view.refreshview.minterface.IPullToRightRefresh;

/**
 * Horizontal pull container: the refreshable view T fills it and a footer (RightLoadingLayout)
 * waits past its right edge. Dragging left once the content is at its end (isReadyForPullUp)
 * pulls the footer in; released further than the footer's size it loads (onPullUpToRefresh) until
 * onPullUpRefreshComplete. Dragging right at the start (isReadyForPullDown) and releasing as far
 * reports onPullDownToRefresh.
 */
public abstract class PullToRightRefreshBase<T extends View> extends LinearLayout implements IPullToRightRefresh<T> {

    /**
     * Told when a pull at the start (down) or at the end (up) of the content was released far
     * enough.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(final PullToRightRefreshBase<V> refreshView);

        void onPullUpToRefresh(final PullToRightRefreshBase<V> refreshView);
    }

    /**
     * The content moves by the finger's way divided by this.
     */
    private static final float OFFSET_RADIO = 2.5f;
    /**
     * Length in milliseconds of every settling scroll started by smoothScrollTo.
     */
    private static final int SCROLL_DURATION = 150;

    private T mRefreshableView;
    private LoadingLayout mFooterLayout;
    /**
     * Optional: every callback site checks it for null, so without a listener a pull only moves
     * the view.
     */
    private OnRefreshListener<T> mRefreshListener;

    private boolean mPullRefreshEnabled = true;
    /**
     * Pulling at the end stays off until setPullLoadEnabled(true) is called, while pulling at the
     * start is on by default.
     */
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;

    /**
     * Only pullStart and releaseStart touch this state; it decides whether a release at the start
     * calls onPullDownToRefresh.
     */
    private ILoadingLayout.State mPullDownState = ILoadingLayout.State.NONE;
    /**
     * REFRESHING here is the one marker of a running load (isPullLoading); the other values follow
     * the pull distance and are mirrored onto the footer.
     */
    private ILoadingLayout.State mPullUpState = ILoadingLayout.State.NONE;

    /**
     * Shared by both touch methods: true once the current gesture is taken by the container, and
     * cleared on DOWN, UP and CANCEL.
     */
    private boolean mIsHandledTouchEvent = false;
    /**
     * Last x used for deltas. onInterceptTouchEvent moves it forward only once a drag passes the
     * slop, so the first delta onTouchEvent sees is measured from that point.
     */
    private float mLastMotionX = -1;
    private float mLastMotionY = -1;
    /**
     * Distance in pixels a finger must travel before a move counts as a drag, taken from the
     * platform's ViewConfiguration.
     */
    private int mTouchSlop;
    private ValueAnimator mScrollAnimator;

    public PullToRightRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal order puts the footer after the content; onLayout then sets the exact
        // positions.
        setOrientation(HORIZONTAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Called from this constructor, before any subclass constructor body or field initializer
        // has run, so createRefreshableView must not rely on subclass fields.
        mRefreshableView = createRefreshableView(context, attrs);
        mFooterLayout = new RightLoadingLayout(context);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The footer's width comes from its own content (see onMeasure), and its height matches
        // the container.
        addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * The content shows its start, so a drag to the right pulls the container.
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * The content shows its end, so a drag to the left pulls the footer in.
     */
    protected abstract boolean isReadyForPullUp();

    /**
     * The refreshable view takes the whole container; the footer sits just past its right edge.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under AT_MOST or EXACTLY the container takes the full offered size; under UNSPECIFIED it
        // falls back to its suggested minimum.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        mRefreshableView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // An UNSPECIFIED width lets the footer report its natural width, which onLayout uses to
        // place it.
        mFooterLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mRefreshableView.layout(0, 0, width, height);
        // The footer starts at x = width, just outside the visible area. For a 1080-wide container
        // and a 200-wide footer it spans 1080 to 1280 and shows only when scrollX rises above 0.
        mFooterLayout.layout(width, 0, width + mFooterLayout.getMeasuredWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With both pulls off the container never steals touches, so the content handles every
        // gesture.
        if (!isPullLoadEnabled() && !isPullRefreshEnabled()) {
            return false;
        }
        int action = event.getAction();
        // A finished gesture resets the flag so the next one starts undecided.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsHandledTouchEvent = false;
            return false;
        }
        // Once claimed, every later event of the gesture is taken without further checks, which
        // routes it to onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                mIsHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - mLastMotionX;
                float absDiff = Math.abs(deltaX);
                // Only a drag that is more sideways than up or down is taken from the content.
                if (absDiff > mTouchSlop && absDiff > Math.abs(event.getY() - mLastMotionY)) {
                    // Only x moves forward here, so the vertical comparison stays measured from
                    // the DOWN point.
                    mLastMotionX = event.getX();
                    int scrollX = getScrollX();
                    // A pull already showing (scrollX not 0) is claimed in either direction;
                    // otherwise a rightward drag needs the start ready and a leftward drag needs
                    // the end ready. Example: with pull loading on and the end shown, a 30-px move
                    // left against 5 px vertical, past a slop of 16, claims the gesture.
                    mIsHandledTouchEvent = scrollX != 0
                            || (deltaX > 0 && isPullRefreshEnabled() && isReadyForPullDown())
                            || (deltaX < 0 && isPullLoadEnabled() && isReadyForPullUp());
                }
                break;
            default:
                break;
        }
        return mIsHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = event.getX();
                mIsHandledTouchEvent = false;
                // Returning true for DOWN when either pull is enabled keeps later MOVE events
                // coming here when no child took the touch.
                handled = isPullLoadEnabled() || isPullRefreshEnabled();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - mLastMotionX;
                mLastMotionX = event.getX();
                int scrollX = getScrollX();
                // A negative scrollX means the start pull is showing, and it keeps following the
                // finger either way until pullStart clamps it at 0. Only from 0 do direction and
                // readiness pick a side.
                if (scrollX < 0 || (scrollX == 0 && deltaX > 0 && isPullRefreshEnabled() && isReadyForPullDown())) {
                    // Dividing by OFFSET_RADIO turns a 100-px finger move into a 40-px scroll.
                    pullStart(deltaX / OFFSET_RADIO);
                    mIsHandledTouchEvent = true;
                    handled = true;
                } else if (scrollX > 0 || (scrollX == 0 && deltaX < 0 && isPullLoadEnabled() && isReadyForPullUp())) {
                    pullEnd(deltaX / OFFSET_RADIO);
                    mIsHandledTouchEvent = true;
                    handled = true;
                } else {
                    // Neither side applies, so the move is left unhandled and the gesture no
                    // longer counts as a pull.
                    mIsHandledTouchEvent = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a gesture that actually pulled triggers a release; a plain tap on the
                // container does nothing here.
                if (mIsHandledTouchEvent) {
                    mIsHandledTouchEvent = false;
                    if (getScrollX() < 0) {
                        releaseStart();
                    } else if (getScrollX() > 0) {
                        releaseEnd();
                    }
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Pull at the start: the content moves right, uncovering the space before it.
     */
    private void pullStart(float delta) {
        // A positive delta (finger moving right) lowers scrollX, and Math.min keeps it at 0 or
        // below, so pulling back never crosses into the footer side. Example: scrollX -30 with
        // delta 20 gives -50; with delta -40 it gives min(0, 10) = 0.
        int newScrollX = Math.min(0, (int) (getScrollX() - delta));
        scrollTo(newScrollX, 0);
        // The threshold is the footer's content size on this side too. With a size of 80, a pull
        // of 80 px or more means releasing will refresh.
        mPullDownState = -newScrollX >= mFooterLayout.getContentSize()
                ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH;
    }

    /**
     * Pull at the end: the footer comes in from the right and follows the pull.
     */
    private void pullEnd(float delta) {
        // A negative delta (finger moving left) raises scrollX, and Math.max stops it at 0.
        // Example: scrollX 50 with delta -30 gives 80.
        int newScrollX = Math.max(0, (int) (getScrollX() - delta));
        scrollTo(newScrollX, 0);
        int size = mFooterLayout.getContentSize();
        // The fraction passed to onPull goes above 1 once the pull passes the footer, for example
        // 120 of 80 gives 1.5. The call is skipped for a size of 0, which would divide by zero.
        if (size > 0) {
            mFooterLayout.onPull(newScrollX / (float) size);
        }
        // During a load the footer keeps its REFRESHING state, and only the scroll follows the
        // finger.
        if (!isPullLoading()) {
            mPullUpState = newScrollX >= size
                    ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH;
            mFooterLayout.setState(mPullUpState);
        }
    }

    private void releaseStart() {
        // Read before the reset so the decision reflects the pull just released.
        boolean refresh = mPullDownState == ILoadingLayout.State.RELEASE_TO_REFRESH;
        mPullDownState = ILoadingLayout.State.RESET;
        // The container always settles back at 0, whether or not the listener is called.
        smoothScrollTo(0);
        if (refresh && mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    private void releaseEnd() {
        if (isPullLoading()) {
            // A pull during a load settles with the footer fully in view, so it stays visible
            // until the load ends.
            smoothScrollTo(mFooterLayout.getContentSize());
        } else if (mPullUpState == ILoadingLayout.State.RELEASE_TO_REFRESH) {
            startLoading();
        } else {
            // Released short of the footer's size: the footer is reset and scrolled out of view.
            mPullUpState = ILoadingLayout.State.RESET;
            mFooterLayout.setState(ILoadingLayout.State.RESET);
            smoothScrollTo(0);
        }
    }

    /**
     * Shows the footer as loading and tells the listener to load more.
     */
    protected void startLoading() {
        // Prevents a second onPullUpToRefresh while a load is running.
        if (isPullLoading()) {
            return;
        }
        // The state is set before the listener runs, so a listener that calls
        // onPullUpRefreshComplete at once finds the load running and the footer gets reset.
        mPullUpState = ILoadingLayout.State.REFRESHING;
        mFooterLayout.setState(ILoadingLayout.State.REFRESHING);
        smoothScrollTo(mFooterLayout.getContentSize());
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    /**
     * Ends a load: the footer goes back out of sight.
     */
    @Override
    public void onPullUpRefreshComplete() {
        // Does nothing when no load is running, so extra calls change nothing.
        if (isPullLoading()) {
            mPullUpState = ILoadingLayout.State.RESET;
            mFooterLayout.setState(ILoadingLayout.State.RESET);
            smoothScrollTo(0);
        }
    }

    private boolean isPullLoading() {
        return mPullUpState == ILoadingLayout.State.REFRESHING;
    }

    private void smoothScrollTo(int x) {
        // Cancelling stops the earlier animator from writing scrollX while the new one runs; the
        // new one starts from wherever the old one left the view.
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollX(), x);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an Integer because the animator was built with ofInt.
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mScrollAnimator.start();
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    @Override
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    @Override
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    @Override
    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    @Override
    public LoadingLayout getFooterLoadingLayout() {
        return mFooterLayout;
    }
}
