/*
 * Oval tool: drawCircle turns a drag into the bounding rectangle of an outlined oval, and onDraw
 * shows it live. getBitmap draws that oval into the full-screen canvas and lets the base class
 * crop and report it.
 */
package com.wellatro.huasheng.view.huashengview.model.tooledit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.Util;

/**
 * ClassName: CircleToolEdit
 * <p>
 * Function: 画圆工具
 */
public class CircleToolEdit extends BaseToolEdit {
    private RectF rectF;

    public CircleToolEdit(Context context) {
        super(context);
    }

    public CircleToolEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rectF != null) {
            canvas.drawOval(rectF, myPaint);
        }
    }

    /**
     * Replaces the base setup instead of calling it. STROKE draws an outline whose width is the
     * selected size, and the ARGB_8888 bitmap keeps transparency for the crop scan.
     */
    @Override
    public void setPaintDefaultStyle() {
        myPaint.setAntiAlias(true);
        myPaint.setColor(currentColor);
        myPaint.setStrokeCap(Paint.Cap.ROUND);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeWidth(currentSize);

        bitmap = Bitmap.createBitmap(Util.getScreenWidth(BaseApplication.getApplication()),
                Util.getScreenHeight(BaseApplication.getApplication()), Bitmap.Config.ARGB_8888);
        saveCanvas = new Canvas(bitmap);

        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(currentColor);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setShadowLayer(3.0f, Util.dip2px(BaseApplication.getApplication(), 2),
                Util.dip2px(BaseApplication.getApplication(), 2), 0xd8000000);
        shadowPaint.setStrokeWidth(currentSize);
    }

    /**
     * Drag direction does not matter: the corners are sorted so left ≤ right and top ≤ bottom,
     * while points keeps the drag as given. Example: a drag from (200,50) to (100,150) yields the
     * rectangle (100,50)-(200,150) and points {200, 50, 100, 150}.
     */
    public void drawCircle(int sx, int sy, int ex, int ey) {
        int left, top, right, bottom;
        if (sx > ex) {
            left = ex;
            right = sx;
        } else {
            left = sx;
            right = ex;
        }
        if (sy > ey) {
            top = ey;
            bottom = sy;
        } else {
            top = sy;
            bottom = ey;
        }
        rectF = new RectF(left, top, right, bottom);
        points = new int[]{sx, sy, ex, ey};
        invalidate();
    }

    @Override
    public void getBitmap() {
        // Only a rectangle that is zero in both width and height fails here; a flat one still goes
        // on to the base crop.
        if (rectF != null && (rectF.left != rectF.right || rectF.top != rectF.bottom)) {
            saveCanvas.drawOval(rectF, myPaint);
            super.getBitmap();
        } else {
            if (drawOkListener != null) {
                drawOkListener.drawFailed();
            }
        }
    }
}
