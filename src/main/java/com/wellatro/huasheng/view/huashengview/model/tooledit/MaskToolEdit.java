/*
 * Mosaic tool: the user drags a rectangle, shown live as an outline, and setBg copies the
 * annotation view's background into the tool's full-screen canvas. getBitmap cuts that rectangle
 * out of the copy, mosaics it with BitmapUtil and hands it to the shape listener with its bounds,
 * skipping the base-class pixel scan. setBg therefore has to run before getBitmap, or the piece is
 * taken from a blank bitmap.
 */
package com.wellatro.huasheng.view.huashengview.model.tooledit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.huashengview.AnnotationView;
import com.wellatro.huasheng.view.huashengview.DrawUtil;

/**
 * ClassName: MaskToolEdit
 * <p>
 * Function: 马赛克工具
 */
public class MaskToolEdit extends BaseToolEdit {
    private RectF rectF;

    public MaskToolEdit(Context context) {
        super(context);
    }

    public MaskToolEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rectF != null) {
            canvas.drawRect(rectF, myPaint);
        }
    }

    @Override
    public void setPaintDefaultStyle() {
        myPaint.setAntiAlias(true);
        myPaint.setColor(currentColor);
        myPaint.setStrokeCap(Paint.Cap.ROUND);
        myPaint.setStyle(Paint.Style.STROKE);
        // The outline always uses the smallest size, whatever size was selected.
        myPaint.setStrokeWidth(DrawUtil.PAINT_SIZE_ONE);

        bitmap = Bitmap.createBitmap(Util.getScreenWidth(BaseApplication.getApplication()),
                Util.getScreenHeight(BaseApplication.getApplication()), Bitmap.Config.ARGB_4444);
        saveCanvas = new Canvas(bitmap);
    }

    /**
     * Corners are sorted as in the other rectangle tools. For example, a drag from (300,400) to
     * (100,100) gives (100,100)-(300,400), a 200 by 300 area.
     */
    public void drawRect(int sx, int sy, int ex, int ey) {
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

    /**
     * Hides the views listed by getOperationOrderList while drawing, so the copy holds only what
     * lies under the annotations, then shows them again.
     */
    public void setBg(AnnotationView view) {
        view.hideViewOrShowView(view.getOperationOrderList(), View.GONE);
        view.draw(saveCanvas);
        view.hideViewOrShowView(view.getOperationOrderList(), View.VISIBLE);
    }

    @Override
    public void getBitmap() {
        // Unlike the oval tool, a rectangle with zero width or zero height fails.
        if (rectF != null && rectF.left != rectF.right && rectF.top != rectF.bottom) {
            // The float bounds are truncated to int for the crop. A rectangle dragged past the
            // bitmap is cut to it first.
            rectF.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Bitmap mosBitmap = Bitmap.createBitmap(bitmap, (int) rectF.left, (int) rectF.top,
                    (int) rectF.width(), (int) rectF.height());
            // The full-screen bitmap is recycled here, so it cannot be cropped again until
            // setPaintDefaultStyle makes a new one.
            bitmap.recycle();
            mosBitmap = BitmapUtil.getMosaicsBitmaps(mosBitmap, 0.05);
            if (drawOkListener != null && mosBitmap != null) {
                // Bounds go in the same {right, bottom, left, top} order the base class uses for
                // {maxX, maxY, minX, minY}; a null mosaic result is reported as drawFailed.
                drawOkListener.drawOk(mosBitmap, new int[]{(int) rectF.right, (int) rectF.bottom,
                        (int) rectF.left, (int) rectF.top}, points);
            } else if (drawOkListener != null) {
                drawOkListener.drawFailed();
            }
        } else {
            if (drawOkListener != null) {
                drawOkListener.drawFailed();
            }
        }
    }
}
