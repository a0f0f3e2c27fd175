/*
 * Straight-line tool: drawLine stores the drag's end points and redraws, and onDraw strokes the
 * line live. getBitmap strokes it into the full-screen canvas, then the base class crops it and
 * notifies the listener.
 */
package com.wellatro.huasheng.view.huashengview.model.tooledit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.Util;

/**
 * ClassName: LineToolEdit
 * <p>
 * Function: 划线工具
 */
public class LineToolEdit extends BaseToolEdit {
    /**
     * An sx of -1 marks that no line has been set yet. This initializer runs after the superclass
     * constructor, so the sentinel holds when onDraw first runs.
     */
    private int sx = -1, sy, ex, ey;

    public LineToolEdit(Context context) {
        super(context);
    }

    public LineToolEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sx != -1) {
            canvas.drawLine(sx, sy, ex, ey, myPaint);
        }
    }

    /**
     * Stroke style with a round cap, so the line's width is the selected size and its ends are
     * rounded. The bitmap is ARGB_8888 so blank pixels stay transparent for the crop scan.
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
        shadowPaint.setShadowLayer(5.0f, Util.dip2px(BaseApplication.getApplication(), 2),
                Util.dip2px(BaseApplication.getApplication(), 2), 0xd8000000);
        shadowPaint.setStrokeWidth(currentSize);
    }

    public void drawLine(int sx, int sy, int ex, int ey) {
        Util.setLog("drawLine", "sx:" + sx + " sy:" + sy + " ex:" + ex + " ey:" + ey);
        this.sx = sx;
        this.sy = sy;
        this.ex = ex;
        this.ey = ey;
        points = new int[]{sx, sy, ex, ey};
        invalidate();
    }

    @Override
    public void getBitmap() {
        // A start and end on the same point count as no line, and the listener gets drawFailed.
        if (points != null && (points[0] != points[2] || points[1] != points[3])) {
            Util.setLog("getBitmap", "sx:" + sx + " sy:" + sy + " ex:" + ex + " ey:" + ey);
            saveCanvas.drawLine(sx, sy, ex, ey, myPaint);
            super.getBitmap();
        } else {
            if (drawOkListener != null) {
                drawOkListener.drawFailed();
            }
        }
    }
}
