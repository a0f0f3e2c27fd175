/*
 * Gives RecyclerView the first and last visible position lookups of a ListView. A
 * LinearLayoutManager, GridLayoutManager included, answers directly. Other layout managers fall
 * back to the first and last child views, which also counts items that are only partly shown. Only
 * the code constructor exists, so the view is built in code rather than inflated.
 */
package com.wellatro.huasheng.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView that tells, like a ListView, the adapter positions of its first and last visible
 * items (RecyclerView.NO_POSITION when it shows none).
 */
public class CommonRecyclerView extends RecyclerView {

    public CommonRecyclerView(Context context) {
        super(context);
    }

    public int getFirstVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(0)) : NO_POSITION;
    }

    public int getLastVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(getChildCount() - 1)) : NO_POSITION;
    }
}
