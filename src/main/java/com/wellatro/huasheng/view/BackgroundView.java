/*
 * Draws a fill in bgColor over the whole screen with one hole cut out, either a circle or a
 * rounded rectangle, so the content beneath shows through only there. The hole's geometry and the
 * colour come from XML attributes scaled by AutoUtils, or from setCircle at runtime. onDraw clips
 * the hole away with a path in DIFFERENCE mode and then fills a screen-sized rectangle.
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

public class BackgroundView extends View {

    private int ScreenWidth = 0;
    private int drawType ;
    private int x ,y ,width ,height ;
    private int ScreenHeight = 0;
    private int bgColor  = 0xB2000000;
    private Paint helpPaint  ;
    private Paint bgPaint  ;
    private Path mPath;
    private int radius;
    /**
     * drawType starts at 0, so a view without the type attribute draws a circular hole.
     */
    private final static int DRAW_TYPE_CIRCLE = 0 ;
    private final static int DRAW_TYPE_RECT = 1 ;
    /**
     * Creates the view in code with the default attribute values.
     */
    public BackgroundView(Context context) {
        super(context);
        initPaint();
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        TypedArray mTypedarray = context.obtainStyledAttributes(attrs,R.styleable.BackgroundView);
        int count = mTypedarray.getIndexCount();
        for(int i = 0 ; i < count ; i++){
            int attr = mTypedarray.getIndex(i);
            // 属性下标: 0 x, 1 y, 2 width, 3 height, 4 bgColor, 5 type
            switch (attr){
                case  0:
                    // Horizontal values (x and width) are scaled with AutoUtils' width helper, and
                    // vertical ones (y and height) with its height helper.
                    x = AutoUtils.getPercentWidthSize(mTypedarray.getDimensionPixelSize(attr, 0));
                    break;
                case  1:
                    y = AutoUtils.getPercentHeightSize(mTypedarray.getDimensionPixelSize(attr, 0));
                    break;
                case  3:
                    height = AutoUtils.getPercentHeightSize(mTypedarray.getDimensionPixelSize(attr, 0));
                    break;
                case  2:
                    width = AutoUtils.getPercentWidthSize(mTypedarray.getDimensionPixelSize(attr, 0));
                    break;
                case  4:
                    bgColor = mTypedarray.getColor(attr,0xB2000000);
                    break;
                case 5:
                    drawType = mTypedarray.getInt(attr,0);
                    break;
            }

        }
        mTypedarray.recycle();
        // initPaint ran before the attributes were read, so the colour from XML has to be applied
        // to bgPaint again here.
        bgPaint.setColor(bgColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ScreenWidth = getMeasuredWidth();
        ScreenHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);


        if(drawType == DRAW_TYPE_CIRCLE){
            mPath.reset();
            // In circle mode x,y is the centre and width is the radius; height is not used. For
            // example, x=300, y=400, width=100 leaves a hole 200 px across centred at (300,400).
            mPath.addCircle(x, y,width, Path.Direction.CW);
            // DIFFERENCE clipping excludes the shape from the drawing area, so the later fill
            // leaves the hole clear.
            canvas.clipPath(mPath,Region.Op.DIFFERENCE);
        }else {
            mPath.reset();
            // In rect mode x,y is the top-left corner. The corners are rounded by radius, which is
            // 5 dp at runtime and 0 in the layout editor.
            mPath.addRoundRect(new RectF(x, y, x + width, y + height), radius, radius, Path.Direction.CW);
            canvas.clipPath(mPath,Region.Op.DIFFERENCE);
        }
        // The fill spans the screen size reported by Util rather than the view's bounds. Drawing
        // is still clipped to the view, so only the part outside the hole is painted.
        canvas.drawRect(0, 0, Util.getScreenWidth(getContext()), Util.getScreenHeight(getContext()), bgPaint);
    }

    private void initPaint(){
        helpPaint = new Paint();
        //设置抗锯齿
        helpPaint.setAntiAlias(true);
        helpPaint.setColor(Color.WHITE);
        helpPaint.setStrokeWidth(10);
        //setXfermode  这个是他的一个核心
        PorterDuffXfermode  mode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        helpPaint.setXfermode(mode);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);

        mPath = new Path();

        // Skipped in the layout editor, where radius stays 0 and the preview shows square corners.
        if(!isInEditMode()){
            radius  = Util.dip2px(BaseApplication.getApplication(), 5);
        }

        invalidate();


    }


    /**
     * Changes only the position and size fields, then redraws; drawType is left as set. In rect
     * mode this moves the top-left corner and sets the width, while height keeps its value.
     */
    public void setCircle(int x , int y ,int width){
        this.x = x ;
        this.y = y ;
        this.width = width;
        invalidate();

    }

}
