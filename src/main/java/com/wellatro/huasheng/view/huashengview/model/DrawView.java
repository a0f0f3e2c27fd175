/*
 * Live preview of the stroke being drawn: callers choose style, colour and size, call
 * setPaintDefaultStyle to start a fresh Path, then feed segments to drawPath, which smooths them
 * into quadratic curves and redraws. onDraw renders the current Path, when one exists, with the
 * current Paint. Each segment end is also kept as an "x,y" string, along with the time the stroke
 * began.
 */
package com.wellatro.huasheng.view.huashengview.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.huashengview.DrawUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DrawView extends View {

    public static final int PAINT_STYLE_PENCILE = 30;
    public static final int PAINT_STYLE_BOLD = 32;
    public static final int PAINT_STYLE_MARK = 34;//马克笔
    public static final int PAINT_STYLE_ERASER = 36;

    public static final int PAINT_COLOR_RED = 0xffff3334;
    public static final int PAINT_COLOR_YELLOW = 0xffFFEA00;  //黄色
    public static final int PAINT_COLOR_BLUE = 0xff34cc67;  //蓝色
    public static final int PAINT_COLOR_WHITE = 0xffffffff;  //白色
    public static final int PAINT_COLOR_BLACK = 0xff000000;  //黑色

    public static final String DRAW_DURATION="Duration";
    public static final String DRAW_PATH="Path";
    public static final String DRAW_TOOL="Tool";
    public static final String DRAW_COLOR="Color";
    public static final String DRAW_BEGINTIME="BeginTime";
    public static final String DRAW_SIZE="DrawSize";
    /**
     * Defaults used by setPaintStyle until a select method replaces them: bold style, red colour
     * and DrawUtil's size two.
     */
    private int currentStyle = PAINT_STYLE_BOLD;
    private int currentColor = DrawView.PAINT_COLOR_RED;
    private int currentSize = DrawUtil.PAINT_SIZE_TWO;

    private Paint myPaint;
    private Path mPath;
    private DrawPath dp;
    private float mX,mY;

    //存储path坐标点
    private List<String> tempQuadCorrdinateList;
    private float [] tempMoveCorrdinate;

    //画笔所花时间
    private long startDrawTime=-1;
    private long endDrawTime;

    public DrawView(Context context) {
        super(context);
        mX=-1;//-1表示尚未设置起点
        mY=-1;
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mX=-1;
        mY=-1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The Paint is read here, so a select call changes how the whole current Path looks at the
        // next redraw.
        if (mPath != null) {
            // 实时的显示
            canvas.drawPath(mPath, myPaint);
        }
    }

    /**
     * Must run before drawPath, which uses the Path and coordinate list made here. dp keeps this
     * moment's Paint; later select calls build a new myPaint without updating dp.
     */
    public void setPaintDefaultStyle(){
        setPaintStyle();
        mPath = new Path();
        tempQuadCorrdinateList=new ArrayList<String>();
        dp = new DrawPath();
        dp.path = mPath;
        dp.paint = myPaint;
        dp.paintStyle = currentStyle;
    }

    public void drawPath(int sX,int sY,int eX,int eY){
        if(startDrawTime==-1){
            startDrawTime=System.currentTimeMillis();
        }

        tempMoveCorrdinate=new float [2];
        tempMoveCorrdinate[0]=sX;
        tempMoveCorrdinate[1]=sY;

        // First segment of a stroke moves the pen to its start point; later segments continue from
        // the previous end point.
        if(mX==-1){
            mX=sX;
            mY=sY;
            mPath.moveTo(sX, sY);
        }

        float dx=Math.abs(eX - mX);
        float dy=Math.abs(eY - mY);

        tempQuadCorrdinateList.add(eX+","+eY);
        // Uses the last point as control and the midpoint as end: last point (10,20) and new end
        // (30,40) give quadTo(10,20,20,30).
        mPath.quadTo(mX,mY, (eX + mX) / 2, (eY + mY) / 2);
        mX=eX;
        mY=eY;
        invalidate();
    }

    private void setPaintStyle() {
        // A style outside the four constants gets only these shared settings.
        myPaint = new Paint();
        myPaint.setAntiAlias(true);
        myPaint.setDither(true);
        myPaint.setStyle(Paint.Style.STROKE);

        switch (currentStyle) {
            case PAINT_STYLE_PENCILE:
                myPaint.setStrokeJoin(Paint.Join.ROUND);
                myPaint.setStrokeCap(Paint.Cap.ROUND);
                myPaint.setStrokeWidth(currentSize);
                myPaint.setColor(currentColor);
                break;
            case PAINT_STYLE_BOLD:
                myPaint.setStrokeJoin(Paint.Join.ROUND);
                myPaint.setStrokeCap(Paint.Cap.ROUND);
                myPaint.setStrokeWidth(currentSize);
                myPaint.setColor(currentColor);
                break;
            case PAINT_STYLE_MARK:
                myPaint.setStrokeJoin(Paint.Join.MITER);
                myPaint.setStrokeCap(Paint.Cap.BUTT);
                // Marker strokes are 2 dp wider than the chosen size, with square ends.
                myPaint.setStrokeWidth(currentSize + Util.dip2px(BaseApplication.getApplication(),2));
                myPaint.setColor(currentColor);
                myPaint.setStyle(Paint.Style.STROKE);
                // Set after setColor, which also overwrites alpha; 100 of 255 leaves the marker
                // about 39 percent opaque.
                myPaint.setAlpha(100);
                break;
            case PAINT_STYLE_ERASER:
                myPaint.setStrokeJoin(Paint.Join.ROUND);
                myPaint.setStrokeCap(Paint.Cap.ROUND);
                myPaint.setStrokeWidth(currentSize);
                myPaint.setColor(Color.TRANSPARENT);
                // DST_IN scales the destination by the source alpha, which the transparent colour
                // makes zero, so the stroke clears what lies beneath it.
                myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                break;
        }
    }

    public void selectPaintColor(int color) {
        // Each select method rebuilds the Paint but does not call invalidate, so the change shows
        // on the next redraw.
        this.currentColor = color;
        setPaintStyle();
    }

    public void selectPaintStyle(int style) {
        this.currentStyle = style;
        setPaintStyle();
    }

    public void selectPaintSize(int size) {
        this.currentSize = size;
        setPaintStyle();
    }

    // 内部类，记录当前的笔和当前样式
    public static class DrawPath implements Serializable {
        Path path;

        int paintStyle;

        Paint paint;
    };

}
