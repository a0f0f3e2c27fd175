/*
 * Renders timed freehand strokes that disappear and are collected for later replay. Each drawPath
 * call builds a new SpeakDrawPath with its own Paint and Path, adds one quadratic segment that
 * continues from the previous midpoint, and queues it in drawPaths. onDraw paints the live paths
 * and drops each one whose deadTime has reached zero or below, moving it to saveDrawPaths unless
 * isStartReview is set. addDrawPath replays stored paths, getSaveDrawPaths flushes live paths into
 * the saved list, and resetPath ends a stroke so the next segment starts at its own point.
 */
package com.wellatro.huasheng.view.huashengview.model.tooledit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.wellatro.huasheng.view.huashengview.DrawUtil;
import com.wellatro.huasheng.view.huashengview.SpeakDrawPath;

import java.util.ArrayList;
import java.util.List;

public class SpeakPathToolEdit extends View {

	private  List<SpeakDrawPath> drawPaths;
	
	
	/**
	 * 用于复习的path数据
	 */
	private List<SpeakDrawPath> saveDrawPaths;
	
	private Paint myPaint;

	private Path mPath;

	private int currentSize = DrawUtil.PAINT_SIZE_TWO;// 默认画笔大小

	private int currentColor = DrawUtil.PAINT_COLOR_RED;// 默认画笔颜色
	
	/**
	 * -1 means no previous segment in this stroke; otherwise these hold the midpoint where the
	 * last segment ended.
	 */
	private float mX = -1, mY = -1; 

	/**
	 * 待处理的羊皮轨迹对象
	 */
	private SpeakDrawPath dp;

	/**
	 * 临时曲线的移动点坐标
	 */
	private float[] tempMoveCorrdinate;
	
	private long time;
	
	/**
	 * 判断是否处于复习模式中
	 */
	public boolean isStartReview = false;

	/**
	 * This constructor leaves drawPaths null; setDrawPath creates it on the first drawPath call.
	 */
	public SpeakPathToolEdit(Context context) {
		super(context);
	}

	public SpeakPathToolEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawPaths = new ArrayList<SpeakDrawPath>();
	}

	/**
	 * Expired paths (deadTime <= 0) move to saveDrawPaths unless reviewing, in drawing order.
	 * saveDrawPaths must be set by setDrawPath or addSavePath before a path expires outside
	 * review.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (drawPaths!=null&&drawPaths.size()>0) {
			for (int i = 0; i < drawPaths.size(); i++) {
				if (drawPaths.get(i)!=null&&drawPaths.get(i).deadTime<=0) {
					if (!isStartReview) {
						saveDrawPaths.add(drawPaths.get(i));
					}
					// Decrementing i after removal keeps the loop on the element that slid into
					// this slot; removing index 2 of 5 makes i 1, and the increment returns to
					// index 2, now the former fourth path.
					drawPaths.remove(i--);
					continue;
				}
				canvas.drawPath(drawPaths.get(i).path, drawPaths.get(i).paint);
			}
		}
	}

	/**
	 * 初始化lujing
	 */
	private void setDrawPath(){
		if (drawPaths==null) {
			drawPaths = new ArrayList<SpeakDrawPath>();
		}
		
		if (saveDrawPaths==null) {
			saveDrawPaths = new ArrayList<SpeakDrawPath>();
		}
		
		setPaintStyle();
		mPath = new Path();
		
		// The path is stamped with the last time given to the five-argument drawPath, so the
		// four-argument form reuses the previous value.
		dp = new SpeakDrawPath(this,time);
		dp.path = mPath;
		dp.paint = myPaint;
		
		dp.paintColor = currentColor;
		dp.paintWidth = currentSize;
		drawPaths.add(dp);
	}
	/**
	 * 提供外部调用 更新轨迹数据
	 * @param sx
	 * @param sy
	 * @param ex
	 * @param ey
	 * @param time
	 */
	public void drawPath(int sx,int sy,int ex, int ey,long time){
		this.time = time;
		drawPath(sx, sy, ex, ey);
	}
	
	
	/**
	 * sx sy ex ey 画线原始数据
	 * 画羊皮轨迹
	 */
	public void drawPath(int sx,int sy,int ex, int ey){
		
		setDrawPath();

		tempMoveCorrdinate = new float[2];
		tempMoveCorrdinate[0] = sx;
		tempMoveCorrdinate[1] = sy;
		
		// The first segment of a stroke starts at its own start point; later segments start at the
		// previous midpoint so consecutive pieces join.
		if (mX == -1) {
			mPath.moveTo(sx, sy);
		}else {
			mPath.moveTo(mX, mY);
		}
		
		dp.tempQuadCoordinateList.add(sx+","+sy);
		dp.tempQuadCoordinateList.add(ex+","+ey);
		// The curve ends at the integer midpoint, e.g. sx=3, sy=0, ex=0, ey=4 ends at (1, 2), with
		// the fraction dropped; that midpoint becomes the next start.
		mPath.quadTo(sx, sy, (ex + sx) / 2, (ey + sy) / 2);

		mX = (ex + sx) / 2;
		mY = (ey + sy) / 2;

		// postInvalidate, unlike invalidate, may be called from a non-UI thread, so incoming
		// coordinates can be pushed from elsewhere.
		postInvalidate();
	}

	/**
	 * 回播轨迹的时候添加数据
	 * @param speakDrawPath
	 */
	public void addDrawPath(SpeakDrawPath speakDrawPath) {
		speakDrawPath.startTime();
		drawPaths.add(speakDrawPath);
		postInvalidate();
	}

	/**
	 * 保存path 数据
	 * @param savePath
	 */
	public void addSavePath(List<SpeakDrawPath> savePath){
		if	(drawPaths!=null){
			drawPaths.clear();
		}
		// The list is kept by reference, so later expirations append directly to the caller's
		// list.
		saveDrawPaths = savePath;
	}

	/**
	 * 设置画笔属性
	 */
	private void setPaintStyle() {
		myPaint = new Paint();
		
		// 线性画笔
		myPaint.setAntiAlias(true);
		myPaint.setDither(true);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeJoin(Paint.Join.ROUND);
		myPaint.setStrokeCap(Paint.Cap.ROUND);
		myPaint.setStrokeWidth(currentSize);
		myPaint.setColor(currentColor);
	}

	/**
	 * 选择画笔颜色
	 * 
	 * @param color
	 */
	public void selectPaintColor(int color) {
		currentColor = color;
	}
	
	
	/**
	 * 获取当前画笔颜色
	 * @return
	 */
	public int getCurrentColor(){
		return currentColor;
	}
	
	
	/**
	 * 获取当前画笔大小
	 * @return
	 */
	public int getCurrentSize(){
		return currentSize;
	}

	/**
	 * 选择画笔宽度
	 * 
	 * @param size
	 */
	public void selectPaintWidth(int size) {
		currentSize = size;
	}

	
	/**
	 * 返回已经画过的轨迹集合
	 * 
	 * @return
	 */
	public List<SpeakDrawPath> getSaveDrawPaths() {
		// 点击保存的时候仍然将轨迹缓存在SpeakToolEdit中
		if (saveDrawPaths==null||(saveDrawPaths.size()==0&&(drawPaths==null||drawPaths.isEmpty()))) {
			return null;
		}
		
		// Draining from the front keeps the live paths in drawing order after the ones already
		// saved.
		while (!drawPaths.isEmpty()) {
			saveDrawPaths.add(drawPaths.get(0));
			drawPaths.remove(0);
		}
		
		return saveDrawPaths;
	}

	/**
	 * 鼠标抬起，重置第一坐标
	 */
	public void resetPath(){
		// Does nothing before any stroke exists; otherwise it clears the midpoint sentinel and
		// marks the current path finished.
		if  (dp!=null){
			mX = -1; 
			mY = -1;
			dp.isOver = true;
		}
	}
	
	/**
	 * 重置画板的画线数据
	 */
	public void resetRecorder() {
		// 重置画板的时候 正在画，正在播放的线全部消失
		if (drawPaths!=null) {
			drawPaths.clear();
		}
		
		// 保存的画线记录同时滞空
		if (saveDrawPaths!=null) {
			saveDrawPaths.clear();
		}
	}
	
}
