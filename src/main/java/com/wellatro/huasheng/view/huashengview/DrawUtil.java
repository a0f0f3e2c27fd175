/*
 * Helpers for drawing with touch input. It holds a red paint colour, three stroke widths and four
 * pen-style codes, and has static geometry helpers for two-finger gestures: the distance and
 * midpoint between pointers 0 and 1, the midpoint of a packed coordinate array, and a
 * translate-and-scale step applied to a point.
 */
package com.wellatro.huasheng.view.huashengview;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.Util;

public class DrawUtil {
    //red
    public static final int PAINT_COLOR_RED = 0xffff3334;
    /**
     * The three widths are converted from dp to pixels once, when the class is first initialized,
     * using the application context available at that moment.
     */
    public static final int PAINT_SIZE_ONE = Util.dip2px(BaseApplication.getApplication(), 3.0f);
    public static final int PAINT_SIZE_TWO = Util.dip2px(BaseApplication.getApplication(), 6.0f);
    public static final int PAINT_SIZE_THREE = Util.dip2px(BaseApplication.getApplication(), 9.0f);

    public static final int PAINT_STYLE_BOLD = 0x20;
    public static final int PAINT_STYLE_PENCILE = 0x1e;                         //钢笔
    public static final int PAINT_STYLE_MARK = 0x22;                            //记号笔
    public static final int PAINT_STYLE_ERASER = 0x24;                          //橡皮

    public DrawUtil() {
    }

    /**
     * 获取两个点之间的距离
     */
    public static float distance(MotionEvent event) {
        // Returns -1 when fewer than two pointers are down. Otherwise it returns the Euclidean
        // distance between pointers 0 and 1, so (0,0) and (3,4) give 5.
        float result = -1f;
        if (event.getPointerCount() < 2) {
            return result;
        }
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return result = (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两点之间的中点
     */
    public static PointF mid(MotionEvent event) {
        // Returns null with fewer than two pointers, so callers must check for null before using
        // the result.
        if (event.getPointerCount() < 2) {
            return null;
        }
        float x = (event.getX(1) + event.getX(0)) / 2;
        float y = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(x, y);
    }

    /**
     * Expects the array packed as {x0, x1, y0, y1}. For example {0, 10, 4, 8} gives {5, 6}.
     */
    public static float[] mid(float[] f) {
        float x = (f[0] + f[1]) / 2;
        float y = (f[2] + f[3]) / 2;
        return new float[]{x, y};
    }

    public static PointF castCoordinate(PointF pointF, float tx, float ty, float sx, float sy) {
        // A null point is passed straight back, so the result can be null.
        if (pointF == null) {
            return pointF;
        }
        // Only the translation is divided by the scale, and the point itself is not scaled. With
        // x=100, tx=20 and sx=2, the result x is 90.
        float x = pointF.x - tx / sx;
        float y = pointF.y - ty / sy;
        return new PointF(x, y);
    }
}
