/*
 * Adds nothing to RecyclerView. It only provides the three standard constructors, so it can be
 * created in code or inflated from XML, with or without a style.
 */
package com.wellatro.huasheng.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView for the auto-scaled layouts; its adapters scale their rows (AutoUtils.auto).
 */
public class AutoRecyclerView extends RecyclerView {

    public AutoRecyclerView(Context context) {
        super(context);
    }

    public AutoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
