/*
 * Draws a stroked rectangle preview between two corner points and then commits it to an offscreen
 * bitmap. drawRect orders the corners into rectF, records the raw points and invalidates, so
 * onDraw strokes the preview with myPaint. getBitmap strokes the same rectangle onto saveCanvas
 * and defers to the base class, or reports drawFailed when nothing usable was drawn.
 * setPaintDefaultStyle must run first: it styles both paints from the current color and size and
 * allocates the screen-sized bitmap behind saveCanvas.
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

public class RectToolEdit extends BaseToolEdit{

	private RectF rectF;
	public RectToolEdit(Context context) {
		super(context);
	}

	public RectToolEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (rectF!=null) {
			canvas.drawRect(rectF, myPaint);
		}
	}
	
	@Override
	public void setPaintDefaultStyle() {

		// 线性画笔
		myPaint.setAntiAlias(true);
		myPaint.setColor(currentColor);
		myPaint.setStrokeCap(Paint.Cap.ROUND);  
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(currentSize);
		
		// 初始化画布
		bitmap = Bitmap.createBitmap(Util.getScreenWidth(BaseApplication.getApplication()), Util.getScreenHeight(BaseApplication.getApplication()), Bitmap.Config.ARGB_8888);  
		// saveCanvas draws into this bitmap, so committed rectangles accumulate there rather than
		// on the view's own canvas.
		saveCanvas = new Canvas(bitmap);  

		// 添加阴影效果
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(currentColor);
		shadowPaint.setStrokeCap(Paint.Cap.ROUND);
		shadowPaint.setStyle(Paint.Style.STROKE);
		// Shadow blur radius is 5 with a 2dp offset in both x and y, converted to pixels for the
		// current screen density.
		shadowPaint.setShadowLayer(5, Util.dip2px(BaseApplication.getApplication(), 2), Util.dip2px(BaseApplication.getApplication(), 2), 0xd8000000);
		shadowPaint.setStrokeWidth(currentSize);
		
		
	}

	public void drawRect(int sx,int sy,int ex ,int ey){
		int left,width,top,height;
		
		// width and height here hold the far edge coordinates, because RectF takes left, top,
		// right, bottom; e.g. drawRect(50, 80, 10, 20) gives RectF(10, 20, 50, 80).
		if (sx>ex) {
			left = ex;
			width = sx;
		}else {
			left = sx;
			width = ex;
		}
		
		if (sy>ey) {
			top = ey;
			height = sy;
		}else {
			top = sy;
			height = ey;
		}
		
		rectF = new RectF(left, top, width, height); 
		
		// 数据保存
		points = new int[]{sx,sy,ex,ey};
		
		// 刷新
		invalidate();
	}
	
	@Override
	public void getBitmap() {
		// The commit fails only when no rectangle exists or it collapsed to a single point; a
		// zero-width but tall rectangle still passes and is drawn as a line.
		if (rectF!=null&&(rectF.left!=rectF.right||rectF.top!=rectF.bottom)) {
			saveCanvas.drawRect(rectF, myPaint);
			super.getBitmap();
		}else {
			if (drawOkListener!=null) {
				drawOkListener.drawFailed();
			}
		}
	}
}
