/*
 * Builds a filled arrow from a drag and saves it as a cropped bitmap. drawAL turns the start and
 * end points into a closed Path, records the points and redraws. The Path narrows to a point at
 * the start, widens near the tip and ends in two barbs. onDraw shows that Path live. getBitmap
 * paints the same Path onto the shared full-screen canvas and hands off to the base class to crop
 * it, so drawAL must have run first.
 */
package com.wellatro.huasheng.view.huashengview.model.tooledit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.huashengview.DrawUtil;

/**
 * ClassName: ArrowToolToolEdit
 * <p>
 * Function: 箭头工具
 */
public class ArrowToolToolEdit extends BaseToolEdit {

    /**
     * Last arrow outline built by drawAL; it is null until the first call, which onDraw checks.
     */
    private Path linePath;

    public ArrowToolToolEdit(Context context) {
        super(context);
    }

    public ArrowToolToolEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (linePath != null) {
            canvas.drawPath(linePath, myPaint);
        }
    }

    @Override
    public void setPaintDefaultStyle() {
        super.setPaintDefaultStyle();
    }

    public void drawAL(int sx, int sy, int ex, int ey) {
        double H;
        double L;
        // H is how far each barb sits back from the tip along the shaft, and L is how far it
        // stands out to the side. Both grow with the selected size; for PAINT_SIZE_ONE they are
        // 35dp and 10dp.
        if (currentSize == DrawUtil.PAINT_SIZE_ONE) {
            H = Util.dip2px(BaseApplication.getApplication(), 35);
            L = Util.dip2px(BaseApplication.getApplication(), 10);
        } else if (currentSize == DrawUtil.PAINT_SIZE_TWO) {
            H = Util.dip2px(BaseApplication.getApplication(), 40);
            L = Util.dip2px(BaseApplication.getApplication(), 15);
        } else {
            H = Util.dip2px(BaseApplication.getApplication(), 45);
            L = Util.dip2px(BaseApplication.getApplication(), 20);
        }

        // Inner points where the shaft meets the head: 80% of H back and 30% of L across, so 28dp
        // and 3dp for the smallest size.
        double HS = H * 0.8;
        double LS = L * 0.3;

        // 计算箭头角度
        double awrad = Math.atan(L / H);
        double awrad2 = Math.atan(LS / HS);

        // Distance from the tip to a barb. Rotating the shaft by atan(L/H) and scaling it to this
        // length lands the barb exactly H back and L to the side. Example at 1 px per dp, dragging
        // from (0,0) to (100,0) at the smallest size: the vector (100,0) turns to (35,10), so the
        // barbs are (65,-10) and (65,10) and the inner points are (72,-3) and (72,3).
        double arraow_len = Math.sqrt(L * L + H * H);
        double arraow_len2 = Math.sqrt(LS * LS + HS * HS);

        double[] arrXY_1 = rotateVec(ex - sx, ey - sy, awrad, true, arraow_len);
        double[] arrXY_2 = rotateVec(ex - sx, ey - sy, -awrad, true, arraow_len);
        double[] arrXY_3 = rotateVec(ex - sx, ey - sy, awrad2, true, arraow_len2);
        double[] arrXY_4 = rotateVec(ex - sx, ey - sy, -awrad2, true, arraow_len2);

        double x_3 = ex - arrXY_1[0];
        double y_3 = ey - arrXY_1[1];
        double x_4 = ex - arrXY_2[0];
        double y_4 = ey - arrXY_2[1];
        double x_5 = ex - arrXY_3[0];
        double y_5 = ey - arrXY_3[1];
        double x_6 = ex - arrXY_4[0];
        double y_6 = ey - arrXY_4[1];

        // Boxing and intValue just truncate each coordinate toward zero.
        Double X3 = new Double(x_3);
        int x3 = X3.intValue();
        Double Y3 = new Double(y_3);
        int y3 = Y3.intValue();
        Double X4 = new Double(x_4);
        int x4 = X4.intValue();
        Double Y4 = new Double(y_4);
        int y4 = Y4.intValue();
        Double X5 = new Double(x_5);
        int x5 = X5.intValue();
        Double Y5 = new Double(y_5);
        int y5 = Y5.intValue();
        Double X6 = new Double(x_6);
        int x6 = X6.intValue();
        Double Y6 = new Double(y_6);
        int y6 = Y6.intValue();

        // The order start, inner, barb, tip, barb, inner, then close back to the start traces the
        // outline once, so the base class's FILL paint fills a tapered shaft plus head.
        linePath = new Path();
        linePath.moveTo(sx, sy);
        linePath.lineTo(x5, y5);
        linePath.lineTo(x3, y3);
        linePath.lineTo(ex, ey);
        linePath.lineTo(x4, y4);
        linePath.lineTo(x6, y6);
        linePath.close();

        points = new int[]{sx, sy, ex, ey};
        invalidate();
    }

    /**
     * Rotates (px,py) by ang radians with the standard 2D rotation and, when isChLen is set,
     * rescales the result to newLen. Only that branch writes the result; otherwise both entries
     * are 0. A zero vector gives d of 0 and NaN components.
     */
    public double[] rotateVec(int px, int py, double ang, boolean isChLen,
            double newLen) {
        double mathstr[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

    @Override
    public void getBitmap() {
        // A drag that starts and ends on the same point is reported as failed instead of being
        // cropped.
        if (points != null && (points[0] != points[2] || points[1] != points[3])) {
            saveCanvas.drawPath(linePath, myPaint);
            super.getBitmap();
        } else {
            if (drawOkListener != null) {
                drawOkListener.drawFailed();
            }
        }
    }
}
