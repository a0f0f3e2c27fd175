/*
 * Freehand pen tool that both records and replays strokes. Each live drawPath call extends one
 * smoothed Path from the next touch point, keeping each end point as an "x,y" string along with
 * the stroke's start and last times; onDraw shows the path. getBitmap draws the path into the
 * full-screen canvas and stores the points, style, colour, size and timing in pathMap through
 * saveGuiji. The base class then crops the bitmap and sends it with pathMap to the path listener.
 * The map-taking drawPath rebuilds the same path from such a map.
 */
package com.wellatro.huasheng.view.huashengview.model.tooledit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.huashengview.DrawUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ClassName: PathToolEdit
 * <p>
 * Function: 画笔工具
 */
public class PathToolEdit extends BaseToolEdit {
    private Path mPath;

    /**
     * Set on each live drawPath call. saveGuiji needs it non-null, so a path rebuilt from a map
     * does not overwrite pathMap.
     */
    private float[] tempMoveCorrdinate;
    // 轨迹记录，记录用户绘制的偏移坐标
    private List<String> tempQuadCorrdinateList;

    //画笔路径的时长
    private long startDrawTime = -1;
    private long endDrawTime;

    /**
     * Previous point of the path; -1 means no point yet, and getBitmap fails while it stays so.
     */
    private float mX = -1, mY = -1;
    // 触摸的容忍度
    public static final int TOUCH_TOLERANCE = 10;

    private List<DrawPath> drawPaths;//画布上显示的元素

    private DrawPath dp;

    /**
     * Keys of pathMap: the point list, style, colour, size, start time, and duration in
     * milliseconds.
     */
    public static final String DRAW_PATH = "Path";
    public static final String DRAW_TOOL = "Tool";
    public static final String DRAW_COLOR = "Color";
    public static final String DRAW_SIZE = "DrawSize";
    public static final String DRAW_BEGINTIME = "BeginTime";
    public static final String DRAW_DURATION = "Duration";


    /**
     * Groups a path with its paint and style; setPaintDefaultStyle fills one for the current path.
     */
    public static class DrawPath implements Serializable {
        Paint paint;
        Path path;
        int paintStyle;
    }

    public PathToolEdit(Context context) {
        super(context);
    }

    public PathToolEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPath != null) {
            canvas.drawPath(mPath, myPaint);
        }
    }

    /**
     * Runs from the superclass constructor, before this class's field initializers. Fields set
     * here must therefore have no initializer, or they would be reset; startDrawTime and mX are
     * assigned their -1 afterwards.
     */
    @Override
    public void setPaintDefaultStyle() {
        setPaintStyle();
        bitmap = Bitmap.createBitmap(Util.getScreenWidth(BaseApplication.getApplication()),
                Util.getScreenHeight(BaseApplication.getApplication()), Bitmap.Config.ARGB_4444);
        saveCanvas = new Canvas(bitmap);
        mPath = new Path();
        tempQuadCorrdinateList = new ArrayList<>();
        pathMap = new HashMap<>();
        dp = new DrawPath();
        dp.path = mPath;
        dp.paint = myPaint;
        dp.paintStyle = currentStyle;
        drawPaths = new ArrayList<>();
    }

    /**
     * 在控件上实现画笔在OnDraw方法实现,invalidate变化更新
     */
    public void drawPath(int sx, int sy, int ex, int ey) {
        if (startDrawTime == -1) {
            startDrawTime = System.currentTimeMillis();
        }
        endDrawTime = System.currentTimeMillis();
        tempMoveCorrdinate = new float[2];
        tempMoveCorrdinate[0] = sx;
        tempMoveCorrdinate[1] = sy;
        // 贝塞尔曲线平滑路径
        if (mX == -1) {
            mX = sx;
            mY = sy;
            mPath.moveTo(sx, sy);
        }
        tempQuadCorrdinateList.add(ex + "," + ey);
        mPath.quadTo(mX, mY, (ex + mX) / 2, (ey + mY) / 2);
        mX = ex;
        mY = ey;
        invalidate();
    }

    /**
     * Replays a map saved by getBitmap. It restores colour, style and size, rebuilds the paint,
     * moves to the first stored point and adds the same midpoint segments for the rest. The map
     * must hold those keys with Integer values and "x,y" strings, or the casts and parsing throw.
     */
    public void drawPath(HashMap<String, Object> map) {
        pathMap = map;
        currentColor = (Integer) map.get(DRAW_COLOR);
        currentStyle = (Integer) map.get(DRAW_TOOL);
        currentSize = (Integer) map.get(DRAW_SIZE);
        setPaintStyle();
        tempQuadCorrdinateList = (List<String>) map.get(DRAW_PATH);
        for (String tempSimpleCorrdinate : tempQuadCorrdinateList) {
            String[] temp = tempSimpleCorrdinate.split(",");
            if (mX == -1) {
                mX = Integer.parseInt(temp[0]);
                mY = Integer.parseInt(temp[1]);
                mPath.moveTo(mX, mY);
            } else {
                mPath.quadTo(mX, mY, (Integer.parseInt(temp[0]) + mX) / 2,
                        (Integer.parseInt(temp[1]) + mY) / 2);
                mX = Integer.parseInt(temp[0]);
                mY = Integer.parseInt(temp[1]);
            }
        }
        invalidate();
    }

    /**
     * 保存坐标集合，用于回放的时候重现数据
     */
    private void saveGuiji() {
        // Fills the map, then clears tempMoveCorrdinate and zeroes the times, so it writes only
        // once per live stroke. Duration is the last move time minus the start time, e.g. 1600 -
        // 1000 = 600 ms.
        if (tempMoveCorrdinate != null && tempQuadCorrdinateList != null && tempQuadCorrdinateList.size() != 0) {
            pathMap.put(DRAW_PATH, tempQuadCorrdinateList);
            pathMap.put(DRAW_TOOL, currentStyle);
            pathMap.put(DRAW_COLOR, currentColor);
            pathMap.put(DRAW_SIZE, currentSize);
            pathMap.put(DRAW_BEGINTIME, startDrawTime);
            pathMap.put(DRAW_DURATION, endDrawTime - startDrawTime);
            endDrawTime = 0;
            startDrawTime = 0;
            tempMoveCorrdinate = null;
        }
    }


    /**
     * Creates a new Paint on each call. Pencil uses a fixed 10dp width whatever the size, and bold
     * uses the selected size. Marker draws square-ended translucent strokes at alpha 100. Any
     * other style keeps the Paint defaults apart from antialias, dither and stroke.
     */
    private void setPaintStyle() {
        myPaint = new Paint();
        myPaint.setAntiAlias(true);
        myPaint.setDither(true);
        myPaint.setStyle(Paint.Style.STROKE);
        switch (currentStyle) {
            case DrawUtil.PAINT_STYLE_PENCILE:
                myPaint.setStrokeJoin(Paint.Join.ROUND);
                myPaint.setStrokeCap(Paint.Cap.ROUND);
                myPaint.setStrokeWidth(Util.dip2px(BaseApplication.getApplication(), 10));
                myPaint.setColor(currentColor);
                break;
            case DrawUtil.PAINT_STYLE_BOLD:
                myPaint.setStrokeJoin(Paint.Join.ROUND);
                myPaint.setStrokeCap(Paint.Cap.ROUND);
                myPaint.setStrokeWidth(currentSize);
                myPaint.setColor(currentColor);
                break;
            case DrawUtil.PAINT_STYLE_MARK:
                myPaint.setStrokeJoin(Paint.Join.MITER);
                myPaint.setStrokeCap(Paint.Cap.BUTT);
                myPaint.setStrokeWidth(currentSize);
                myPaint.setColor(currentColor);
                myPaint.setStyle(Paint.Style.STROKE);
                myPaint.setAlpha(100);
                break;
            default:
                break;
        }
    }

    @Override
    public void getBitmap() {
        Util.setLog("PtahToolEdit", "PathGetBitmap");
        // A stroke with fewer than two recorded points fails at once.
        if (tempQuadCorrdinateList == null || tempQuadCorrdinateList.size() < 2) {
            if (drawPathOkListener != null) {
                drawPathOkListener.drawFailed();
            }
            return;
        }
        saveCanvas.drawPath(mPath, myPaint);
        invalidate();
        // saveGuiji has to run before super.getBitmap, because the base class passes pathMap to
        // the path listener.
        saveGuiji();
        if (mX == -1) {
            if (drawPathOkListener != null) {
                drawPathOkListener.drawFailed();
            }
        } else {
            super.getBitmap();
        }
    }
}
