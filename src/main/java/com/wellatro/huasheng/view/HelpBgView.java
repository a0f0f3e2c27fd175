/*
 * A full-size overlay that dims the view with a translucent color except for one hole, a circle or
 * a rounded rectangle, giving a spotlight effect. The hole's position and size come from XML
 * attributes scaled for the current screen, or from setCricle at run time. On each draw the hole's
 * path is clipped out of the canvas with an XOR clip, and a screen-sized rectangle is then filled
 * with the background paint, so only the area outside the hole is tinted.
 */
package com.wellatro.huasheng.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.utils.AutoUtils;

public class HelpBgView extends View{
    private Paint helpPaint;
    private Paint bgPaint;
    private Path mPath;
    private int ScreenWidth=0;
    private int ScreenHeight=0;
    /**
     * Default tint as ARGB: black with alpha 0xb2, which is 178 of 255, or about 70% opaque.
     */
    private int bgcolor=0xb2000000;
    /**
     * In circle mode this is the hole's center; in rectangle mode it is the top-left corner.
     */
    private int X,Y;
    private int radiaus;
    private static final int DRAW_TYPE_CRICLE=0;
    private static final int DRAW_TYPE_RECT=1;
    /**
     * In circle mode withd is used as the radius and height is ignored; in rectangle mode they are
     * the hole's width and height.
     */
    private int withd,height;
    /**
     * Any value other than DRAW_TYPE_CRICLE takes the rounded-rectangle branch in onDraw.
     */
    private int drawType;

    public HelpBgView(Context context) {
        super(context);
        initPaint();
    }

    public HelpBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.HelpBgView);
        int n = a.getIndexCount();
        // getIndex only visits attributes set in XML, so an attribute that is left out keeps its
        // field default (0, circle, or the default tint).
        for (int i = 0; i < n; i++)
        {
            int attr = a.getIndex(i);
            switch (attr)
            {
                case R.styleable.HelpBgView_helpX:
                    X = a.getDimensionPixelSize(attr, 0);
                    // getPercentWidthSize rescales the design-size pixel value to the current
                    // screen width; Y and height use the height scale instead.
                    X= AutoUtils.getPercentWidthSize(X);
                    break;
                case R.styleable.HelpBgView_helpY:
                    Y = a.getDimensionPixelSize(attr, 0);
                    Y = AutoUtils.getPercentHeightSize(Y);
                    break;
                case R.styleable.HelpBgView_helpwidth:
                    withd = a.getDimensionPixelSize(attr, 0);
                    withd = AutoUtils.getPercentWidthSize(withd);
                    break;
                case R.styleable.HelpBgView_helpheight:
                    height = a.getDimensionPixelSize(attr, 0);
                    height = AutoUtils.getPercentHeightSize(height);
                    break;
                case R.styleable.HelpBgView_helpcolor:
                    bgcolor = a.getColor(attr, 0xb2000000);
                    break;
                case R.styleable.HelpBgView_helptype:
                    drawType = a.getInt(attr, DRAW_TYPE_CRICLE);
                    break;
            }
        }
        a.recycle();
        // initPaint ran before bgcolor was read from XML, so the color is applied to the paint
        // again here.
        bgPaint.setColor(bgcolor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ScreenWidth=getMeasuredWidth();
        ScreenHeight=getMeasuredHeight();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        if (drawType == DRAW_TYPE_CRICLE){
            mPath.reset();
            mPath.addCircle(X,Y,withd, Path.Direction.CW);
            // The clip starts as the whole canvas, so XOR with the circle leaves everything except
            // the circle drawable.
            canvas.clipPath(mPath, Region.Op.XOR);
        }
        else {
            mPath.reset();
            // radiaus is 5dp in pixels, set in initPaint, and rounds the hole's corners.
            mPath.addRoundRect(new RectF(X,Y,X+withd,Y+height),radiaus,radiaus, Path.Direction.CW);
            canvas.clipPath(mPath, Region.Op.XOR);
        }
        // The rectangle is screen-sized, but the clip limits drawing to the view's bounds minus
        // the hole.
        canvas.drawRect(0,0,Util.getScreenWidth(getContext()),Util.getScreenHeight(getContext()),bgPaint);
    }
    private void initPaint(){
        helpPaint=new Paint();
        helpPaint.setAntiAlias(true);
        helpPaint.setColor(Color.WHITE);
        helpPaint.setStrokeWidth(10f);
        PorterDuffXfermode mode=new PorterDuffXfermode(PorterDuff.Mode.XOR);
        helpPaint.setXfermode(mode);
        bgPaint=new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgcolor);
        mPath=new Path();
        radiaus=Util.dip2px(BaseApplication.getApplication(),5f);
        invalidate();
    }

    /**
     * Sets the center and radius and redraws; in rectangle mode the same values act as the
     * top-left corner and the width.
     */
    public void setCricle(int X,int Y,int R) {
        this.X=X;
        this.Y=Y;
        this.withd=R;
        invalidate();
    }
}
