/*
 * Adds horizontal gaps around the items of a horizontal RecyclerView: 45dp before the first item,
 * 25dp before each later one, and an extra 45dp after the last. Widths are converted from dp to
 * pixels per call through Util.dip2px. In vertical mode no offsets are set at all.
 */
package com.wellatro.huasheng.adapter.decoration;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.Util;

public class HorizontalPicDecoration extends RecyclerView.ItemDecoration {

    private int mOrientation = HORIZONTAL_LIST;

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    private Drawable mDivider;

    /**
     * 设置item的分隔方向
     */
    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants are accepted; any other value throws, and the
        // current orientation stays unchanged.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // When vertical, outRect is left as RecyclerView passed it, so items get no extra spacing.
        if (mOrientation == HORIZONTAL_LIST) {
            // The last item is checked before the first, so a list of one item gets 25dp left and
            // 45dp right rather than the 45dp left lead.
            if(itemPosition == parent.getAdapter().getItemCount() - 1){
                outRect.set(Util.dip2px(BaseApplication.getApplication(),25), 0, Util.dip2px(BaseApplication.getApplication(),45), 0);
            }else if(itemPosition == 0){
                outRect.set(Util.dip2px(BaseApplication.getApplication(),45), 0, 0, 0);
            }else{
                outRect.set(Util.dip2px(BaseApplication.getApplication(),25), 0, 0, 0);
            }
        }
    }
}
