/*
 * With a GridLayoutManager this uses the same even-gap grid arithmetic as GridPicDecoration,
 * taking that manager's span count. Any other layout manager gets only half the gap below each
 * item.
 */
package com.wellatro.huasheng.adapter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.Util;

/**
 * Album-picker spacing: in the list of albums a gap below each row; in the pictures of an album
 * (a grid) an even gap between the cells and at the outer edges.
 */
public class GroupPicDecoration extends RecyclerView.ItemDecoration {

    private final int space = Util.dip2px(BaseApplication.getApplication(), 4);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offset.
        if (position < 0) {
            return;
        }
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int column = position % spanCount;
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;
            if (position < spanCount) {
                outRect.top = space;
            }
            outRect.bottom = space;
        } else {
            // Example: with space 8, each list item gets 4 below it and nothing at the sides.
            outRect.set(0, 0, 0, space / 2);
        }
    }
}
