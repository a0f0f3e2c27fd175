/*
 * Builds swipe-to-reveal rows on top of ListView's own touch handling. On every press,
 * dispatchTouchEvent records the row under the finger, the width of its last child and how far the
 * row is already scrolled, and closes any other open row. onInterceptTouchEvent and onTouchEvent
 * then decide when a move becomes a slide, and scroll the row's content with scrollTo. On release
 * the row snaps open or shut, and openItem remembers the row left open. Nothing happens until
 * initSlideMode(MOD_RIGHT) is called.
 */
package com.wellatro.huasheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView whose rows slide sideways to show what lies past their right edge (MOD_RIGHT): a row
 * is a horizontal layout whose last child, the delete button, starts off-screen. Swiping a row
 * left shows that child; a swipe back, or touching another row, hides it again.
 */
public class SlideListView extends ListView {

    public static final int MOD_RIGHT = 2;

    /**
     * Zero until initSlideMode sets it. Any value other than MOD_RIGHT leaves the list a plain
     * ListView.
     */
    private int mode;
    private final int touchSlop;
    private int downX, downY;
    /**
     * The row's scroll at the press, so a slide on an already open row continues from its open
     * position.
     */
    private int downScrollX;
    private View slideItem;
    /**
     * The one row left open. It closes on the next press on another row, or when the data changes.
     */
    private View openItem;
    /**
     * The width of the pressed row's last child, which is as far as the row can scroll. It is 0
     * when the row has one child or none.
     */
    private int rightLength;
    /**
     * True from the moment a move qualifies as a slide until the finger lifts.
     */
    private boolean isSliding;

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void initSlideMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The press is recorded in dispatch rather than in onTouchEvent, so the state is set even
        // when a child view ends up handling the press.
        if (mode == MOD_RIGHT && ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            isSliding = false;
            int position = pointToPosition(downX, downY);
            // pointToPosition gives an adapter position, and subtracting the first visible
            // position turns it into a child index. For example, position 12 with item 10 at the
            // top is child 2.
            slideItem = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            if (openItem != null && openItem != slideItem) {
                openItem.scrollTo(0, 0);
                openItem = null;
            }
            rightLength = 0;
            if (slideItem instanceof ViewGroup && ((ViewGroup) slideItem).getChildCount() > 1) {
                ViewGroup item = (ViewGroup) slideItem;
                // The width is read from the laid-out child, so it is the real on-screen width of
                // the hidden part.
                rightLength = item.getChildAt(item.getChildCount() - 1).getWidth();
            }
            downScrollX = slideItem == null ? 0 : slideItem.getScrollX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking over the event stream once a slide starts keeps child views from treating the
        // move as a click.
        if (mode == MOD_RIGHT && ev.getAction() == MotionEvent.ACTION_MOVE && startSlide(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == MOD_RIGHT) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (isSliding || startSlide(ev)) {
                        // Dragging left raises x. On a closed row, pressing at 300 and moving to
                        // 240 gives 60. The clamp to 0..rightLength keeps the row from scrolling
                        // right of its start or past its hidden part.
                        int x = downScrollX + downX - (int) ev.getX();
                        slideItem.scrollTo(Math.max(0, Math.min(rightLength, x)), 0);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isSliding) {
                        // isSliding is cleared before the snap so the next press starts fresh.
                        // With a 160 px hidden part, the row opens when released past 80 px of
                        // scroll.
                        isSliding = false;
                        // Past half way the row stays open, else it closes.
                        if (slideItem.getScrollX() > rightLength / 2) {
                            slideItem.scrollTo(rightLength, 0);
                            openItem = slideItem;
                        } else {
                            slideItem.scrollTo(0, 0);
                            openItem = null;
                        }
                        // The list forgets the press the swipe began with.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // The cancelled copy makes the list clear its pressed state and any
                        // pending long press. The real up event never reaches ListView.
                        super.onTouchEvent(cancel);
                        // obtain makes a pooled copy, which must be recycled once it has been
                        // used.
                        cancel.recycle();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Vertical scrolling and ordinary taps fall through to ListView.
        return super.onTouchEvent(ev);
    }

    /**
     * A move that goes further sideways than up or down, past the touch slop, on a row that has
     * something to show.
     */
    private boolean startSlide(MotionEvent ev) {
        // A row with nothing hidden never slides, so a sideways move on it scrolls or taps as
        // usual.
        if (slideItem == null || rightLength == 0) {
            return false;
        }
        int dx = Math.abs((int) ev.getX() - downX);
        int dy = Math.abs((int) ev.getY() - downY);
        // A move 20 px sideways and 5 px down starts a slide when the touch slop is under 20. A
        // move 20 px sideways and 30 px down does not.
        isSliding = dx > touchSlop && dx > dy;
        return isSliding;
    }

    /**
     * The rows are rebound to other items, so an open one closes.
     */
    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        if (openItem != null) {
            openItem.scrollTo(0, 0);
            openItem = null;
        }
    }
}
