/*
 * Stand-in for the AutoLayout library (not served): scales sizes given in px of the design
 * (AutoLayoutConifg) to the screen.
 */
package com.zhy.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class AutoUtils {

    private static final Map<View, Boolean> SCALED = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    public static int getPercentWidthSize(int val) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return (int) ((long) val * config.getScreenWidth() / config.getDesignWidth());
    }

    public static int getPercentHeightSize(int val) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return (int) ((long) val * config.getScreenHeight() / config.getDesignHeight());
    }

    public static int getPercentHeightSizeBigger(int val) {
        return Math.max(getPercentWidthSize(val), getPercentHeightSize(val));
    }

    /**
     * Scales the view itself: size, margins, padding and text size.
     */
    public static void auto(View view) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            autoParams((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        } else {
            autoSize(view);
        }
        autoPadding(view);
        autoTextSize(view);
    }

    /**
     * Scales what a layout file gave a child of an Auto layout, once: its padding and text size
     * (its size and margins are scaled with its layout params).
     */
    public static void autoInflated(View child) {
        if (SCALED.put(child, Boolean.TRUE) == null) {
            autoPadding(child);
            autoTextSize(child);
        }
    }

    public static void autoParams(ViewGroup.MarginLayoutParams lp) {
        autoSize(lp);
        lp.setMargins(getPercentWidthSize(lp.leftMargin), getPercentHeightSize(lp.topMargin),
                getPercentWidthSize(lp.rightMargin), getPercentHeightSize(lp.bottomMargin));
    }

    public static void autoSize(View view) {
        if (view.getLayoutParams() != null) {
            autoSize(view.getLayoutParams());
        }
    }

    private static void autoSize(ViewGroup.LayoutParams lp) {
        if (lp.width > 0) {
            lp.width = getPercentWidthSize(lp.width);
        }
        if (lp.height > 0) {
            lp.height = getPercentHeightSize(lp.height);
        }
    }


    public static void autoPadding(View view) {
        view.setPadding(getPercentWidthSize(view.getPaddingLeft()), getPercentHeightSize(view.getPaddingTop()),
                getPercentWidthSize(view.getPaddingRight()), getPercentHeightSize(view.getPaddingBottom()));
    }

    private static void autoTextSize(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPercentWidthSize((int) textView.getTextSize()));
        }
    }
}
