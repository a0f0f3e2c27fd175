/*
 * Spaces grid cells so every column gap and both outer edges get the same width, with a top gap on
 * the first row only and a bottom gap on every row. The column count comes from a
 * GridLayoutManager if there is one, else from defaultSpanCount, which must be at least 1.
 */
package com.wellatro.huasheng.adapter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.Util;

/**
 * Photo-grid spacing: an even gap between the cells of a grid (3 columns unless the layout
 * manager says otherwise), with the same gap at the outer edges and below the first row.
 */
public class GridPicDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int defaultSpanCount;

    public GridPicDecoration() {
        this(Util.dip2px(BaseApplication.getApplication(), 4), 3);
    }

    protected GridPicDecoration(int space, int defaultSpanCount) {
        this.space = space;
        this.defaultSpanCount = defaultSpanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = defaultSpanCount;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // Example with space 12 and 3 columns: column 0 gets 12 left and 4 right, column 1 gets 8
        // and 8, column 2 gets 4 and 12, so each gap is 12. Multiplying before dividing keeps the
        // integer rounding small.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        if (position < spanCount) {
            outRect.top = space;
        }
        outRect.bottom = space;
    }
}
