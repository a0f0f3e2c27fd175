/*
 * Shared base for the annotation tools. It holds the paint, the selected style, size and colour,
 * and a full-screen off-screen bitmap with its Canvas. Each subclass shows its shape live in
 * onDraw, then on confirm draws it into saveCanvas and calls getBitmap here. getBitmap finds the
 * bounding box of drawn pixels, crops to it and passes the piece, its bounds and the tool's data
 * to whichever listeners are set.
 */
package com.wellatro.huasheng.view.huashengview.model.tooledit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.huashengview.DrawUtil;

import java.util.HashMap;

/**
 * ClassName: BaseToolEdit
 * <p>
 * Function: 所有工具的基类，主要实现画笔的初始化及裁剪要保存的局部图片
 */
public class BaseToolEdit extends View {
    protected Paint myPaint = new Paint();
    protected Paint shadowPaint = new Paint();
    // 画笔当前默认样式（螺旋线，荧光笔、马克笔）
    protected int currentStyle = DrawUtil.PAINT_STYLE_BOLD;
    // 画笔当前默认尺寸（小、中、大）
    protected int currentSize = DrawUtil.PAINT_SIZE_ONE;
    // 画笔当前默认颜色
    protected int currentColor = DrawUtil.PAINT_COLOR_RED;
    // 该工具实际涂鸦的图片
    protected Bitmap bitmap;
    // 裁剪图片的标准
    protected int maxX = 0;
    /**
     * Bounding-box accumulators: max starts at 0 and min at the screen size, so any drawn pixel
     * pulls them in.
     */
    protected int maxY = 0;
    protected int minX = Util.getScreenWidth(BaseApplication.getApplication());
    protected int minY = Util.getScreenHeight(BaseApplication.getApplication());
    // 画图画布
    protected Canvas saveCanvas;
    // 标注元素数据
    protected HashMap<String, Object> pathMap;

    // 画线，画圆，画实心椭圆的后续操作接口
    protected DrawOkListener drawOkListener;

    // 画路径的后续操作接口
    protected DrawPathOkListener drawPathOkListener;

    // 画线，画圆，画矩形，画箭头的坐标
    protected int[] points;

    /**
     * Callback for the shape tools; rect is {maxX, maxY, minX, minY} of the crop and points is the
     * raw drag {sx, sy, ex, ey}.
     */
    public interface DrawOkListener {
        void drawOk(Bitmap bitmap, int[] rect, int[] points);

        void drawFailed();
    }

    /**
     * Callback for the freehand tool; it gets the crop bounds plus the stroke data map instead of
     * points.
     */
    public interface DrawPathOkListener {
        void drawOk(Bitmap rect, int[] limit, HashMap<String, Object> pathMap);

        void drawFailed();
    }

    /**
     * Only the AttributeSet constructor calls setPaintDefaultStyle, so with this constructor
     * bitmap and saveCanvas stay null until that method is called.
     */
    public BaseToolEdit(Context context) {
        super(context);
    }

    public BaseToolEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintDefaultStyle();
    }

    /**
     * Every call allocates a new screen-sized bitmap and canvas, dropping anything drawn before.
     * The FILL style is what gives the arrow its solid head.
     */
    public void setPaintDefaultStyle() {
        myPaint.setAntiAlias(true);
        myPaint.setColor(currentColor);
        myPaint.setStrokeCap(Paint.Cap.ROUND);
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setStrokeWidth(currentSize);

        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(currentColor);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setShadowLayer(5.0f, Util.dip2px(BaseApplication.getApplication(), 2), Util.dip2px(BaseApplication.getApplication(), 2), 0xd8000000); //阴影高斯模糊5，x偏移,y偏移
        shadowPaint.setStrokeWidth(currentSize);

        // ARGB_4444 keeps an alpha channel, so untouched pixels stay 0 and getBitmap can tell them
        // from drawn ones.
        bitmap = Bitmap.createBitmap(Util.getScreenWidth(BaseApplication.getApplication()), Util.getScreenHeight(BaseApplication.getApplication()), Bitmap.Config.ARGB_4444);
        saveCanvas = new Canvas(bitmap);
    }


    public void selectPaintColor(int color) {
        currentColor = color;
    }

    public void selectPaintStyle(int type) {
        currentStyle = type;
    }

    public void selectPaintSize(int size) {
        currentSize = size;
    }

    /**
     * 存储某个工具实际标注的局部图片
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    /**
     * 获取裁剪图片(点击对号后）
     */
    public void getBitmap() {
        // The outer loop walks rows (i is y, bounded by the bitmap height) and the inner loop
        // walks columns (j is x). Both step by 1dp in pixels, so the box is only as fine as that
        // step.
        int width = bitmap.getHeight();
        int height = bitmap.getWidth();
        System.currentTimeMillis();
        for (int i = 0; i < width; i = i + Util.dip2px(BaseApplication.getApplication(), 1)) {
            for (int j = 0; j < height; j = j + Util.dip2px(BaseApplication.getApplication(), 1)) {
                int pixel = bitmap.getPixel(j, i);
                // Any non-zero ARGB value, even a faint antialiased edge, counts as drawn.
                if (pixel != 0) {
                    if (maxX < j) {
                        maxX = j;
                    }
                    if (maxY < i) {
                        maxY = i;
                    }
                    if (minX > j) {
                        minX = j;
                    }
                    if (minY > i) {
                        minY = i;
                    }
                }
            }
        }
        // If nothing was drawn, minX stays above maxX and the width is negative, so createBitmap
        // throws and the listener gets drawFailed. Example: drawn pixels spanning x 10 to 50 and y
        // 20 to 80 crop a 40 by 60 piece at (10,20) and report {50, 80, 10, 20}.
        try {
            bitmap = Bitmap.createBitmap(bitmap, minX, minY, maxX - minX, maxY - minY);
        } catch (IllegalArgumentException e) {
            if (drawOkListener != null) {
                drawOkListener.drawFailed();
            }
            return;
        }
        // Both listeners are called when both are set; the shape listener gets points and the path
        // listener gets pathMap.
        if (drawOkListener != null) {
            drawOkListener.drawOk(bitmap, new int[]{maxX, maxY, minX, minY}, points);
        }
        if (drawPathOkListener != null) {
            drawPathOkListener.drawOk(bitmap, new int[]{maxX, maxY, minX, minY}, pathMap);
        }
    }

    public void setDrawOkListener(DrawOkListener drawOkListener) {
        this.drawOkListener = drawOkListener;
    }

    public void setDrawPathOkListener(DrawPathOkListener drawPathOkListener) {
        this.drawPathOkListener = drawPathOkListener;
    }
}
