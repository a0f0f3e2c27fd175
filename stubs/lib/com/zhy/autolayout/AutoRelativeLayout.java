/*
 * Stand-in for the AutoLayout library (not served): a RelativeLayout whose children, as a layout file
 * gives them, have sizes, margins, padding and text sizes in px of the design, scaled to the
 * screen (AutoUtils).
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zhy.autolayout.utils.AutoUtils;

public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context) {
        super(context);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getLayoutParams() instanceof LayoutParams
                    && ((LayoutParams) getChildAt(i).getLayoutParams()).fromLayout) {
                AutoUtils.autoInflated(getChildAt(i));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        /** given by a layout file, so in px of the design */
        final boolean fromLayout;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            AutoUtils.autoParams(this);
            fromLayout = true;
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            fromLayout = false;
        }
    }
}
