/*
 * A drawing surface for one work, which renders finger strokes into an offscreen bitmap over a
 * tiled background. Speech markers, link labels and photos that are still being placed float above
 * that bitmap, each positioned by its own matrix. Touch handling sends one finger to dragging an
 * item or drawing a stroke, and two fingers to panning, pinch zoom, moving a photo, or a quick
 * sideways swipe that runs undo or redo; holding three fingers for a second resets the view. Each
 * finished stroke, printed photo, speech marker and link appends a typed entry to unDoOrReDoList;
 * undo moves the newest item to its delete list and repaints the canvas from the remaining
 * entries, and redo moves it back. Saving crops and writes several images on a background task,
 * stores markers and links in the database, and caches stroke and item JSON under keys built from
 * the work id; gcResource later drops lists and bitmaps so that onDraw paints nothing.
 */
package com.wellatro.huasheng.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.ACache;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.JsonHelper;
import com.wellatro.huasheng.Utils.MyPath;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.dbwork.AudioTable;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.LinkTextTable;
import com.wellatro.huasheng.dbwork.WorkTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.widget.TextView;
import java.nio.Buffer;
import android.graphics.Region;
import android.widget.ImageView;
import android.os.Build;
import android.os.Bundle;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.Utils.ProgressUtils;
import com.wellatro.huasheng.Utils.TimeUtil;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.AnimationUtils;
import android.graphics.RectF;
import com.wellatro.huasheng.activity.DrawActivity;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.os.AsyncTask;
import com.wellatro.huasheng.utils.FileUtil;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 描述：绘画面板
 * Drawing view. Covers photo and speech placement, the bookkeeping for undo and
 * redo, and the undo and redo actions themselves.
 */
public class DrawView extends View implements
		MyPath.DrawCorrdinateListener {
	/**
	 * 画笔颜色
	 */
	public static final int PAINT_COLOR_BLACK = 0xFF000000;
	/**
	 * saveGuiji names only black, red, blue and yellow in stroke records; white, or any other
	 * color passed to selectPaintColor, is recorded with a null Color.
	 */
	public static final int PAINT_COLOR_WHITE = 0xFFFFFFFF;
	public static final int PAINT_COLOR_YELLOW = 0xFFffea00;
	public static final int PAINT_COLOR_RED = 0xFFff3334;
	public static final int PAINT_COLOR_BLUE = 0xFF34cc67;
	/**
	 * Minimum distance in canvas coordinates, on either axis, before touch_move adds a curve
	 * segment. Smaller movements are ignored, so finger jitter does not add tiny segments or clear
	 * the redo stack.
	 */
	private static final float TOUCH_TOLERANCE = 10;

	/**
	 * Prefix for the ACache key, followed by the work id, from which initCanvas reads the saved
	 * maxHeight; a missing entry starts maxHeight at 0.
	 */
	private static final String MAXHEIGHT_KEY = "workMaxHeight";

	/**
	 * 左右旋转
	 */
	public static final int ROTATION_LEFT = 0;
	/**
	 * rotationPhoto treats any flag other than ROTATION_LEFT as a turn of +90 degrees.
	 */
	public static final int ROTATION_RIGHT = 1;
	/**
	 * 画笔Style
	 */
	public static final int PAINT_STYLE_PENCILE = 0x1E;
	/**
	 * Highlighter style: butt caps, miter joins, 20dp wide and alpha 100 over the chosen color.
	 * touch_up never turns a long press with this style into a dot, and saveGuiji records its Tool
	 * as "mark".
	 */
	public static final int PAINT_STYLE_MARK = 0x22;
	public static final int PAINT_STYLE_BOLD = 0x20;
	/**
	 * Eraser style. Strokes drawn only with it leave a new work counted as empty in isEmptyWork,
	 * and a stroke ending near the bottom with this style does not grow the canvas.
	 */
	public static final int PAINT_STYLE_ERASER = 0x24;
	/**
	 * 当前的Canvas的类型
	 */
	private static final int TYPE_PHOTO = 0x16;
	/**
	 * Type codes passed to isTouchView to choose which bitmap's size forms the hit box;
	 * TYPE_WHITECANVAS measures the whole background bitmap through drawMatrix.
	 */
	private static final int TYPE_WHITECANVAS = 0x14;
	private static final int TYPE_LINK = 0x1A;
	private static final int TYPE_SPEAK = 0x18;
	/**
	 * Motion 的模式
	 */
	private static final int MODE_DRAG = 1;
	/**
	 * mode is 0 while drawing, MODE_ZOOM once two pointers go down more than 10px apart, or one of
	 * the MODE_DRAG_ values while one finger drags an item chosen on ACTION_DOWN; ACTION_UP sets
	 * it back to 0.
	 */
	private static final int MODE_ZOOM = 2;

	private static final int MODE_DRAG_PHOTO = 6;
	private static final int MODE_DRAG_SPEAK = 7;
	private static final int MODE_DRAG_LINK = 8;
	/**
	 * 画布的step * 3. 操作图片 * 4. 切图 * 5. 当前的画图
	 */
	private static final int STEP_DRAW = 5;
	private static final int STEP_CUTPHOTO = 4;
	private static final int STEP_PHOTO = 3;
	/**
	 * 图片的越过边的状态 *
	 */
	private static final int BORDER_LEFT_X = 10;
	/**
	 * Values for overBorderStatus, written by isDragOverBorder and tested by the switch in the
	 * two-finger move handling.
	 */
	private static final int BORDER_RIGHT_X = 11;

	private static final int BORDER_TOP_Y = 12;
	private static final int BORDER_BOTTOM_Y = 13;
	private static final int BORDER_DOUBLE = 14;
	private static final int BORDER_NONE = 16;

	/**
	 * Runs the step-by-step scroll that addCanvasScrollAnimation posts after the canvas grows.
	 */
	private Handler ScorllHandler;

	/**
	 * Canvas的高度
	 */
	private int canvasHeight;// 画布高度

	/**
	 * 当前绘画的parth
	 */

	private Canvas mCanvas;
	/**
	 * The stroke in progress. ACTION_DOWN replaces it with a new MyPath and wraps it in dp, and
	 * touch_up appends dp to savePath when the stroke is kept.
	 */
	private MyPath mPath;
	private MyPath recoderPath;
	/**
	 * Last accepted point of the current stroke, in canvas coordinates. Each quadTo uses it as the
	 * control point and ends halfway to the new point, and touch_up closes the stroke at it.
	 */
	private float mX, mY;

	/**
	 * False from touch_start until touch_up ends the stroke. onDraw redraws the live preview of
	 * mPath onto drawBitmap only while it is false.
	 */
	private boolean isChoicePen;// 是否选择画笔
	/**
	 * Absolute path of an opened work's stored raster. While it is set, undo and canvas growth
	 * draw this file first as the base layer under the replayed steps, and initCanvas decodes it
	 * as the starting drawBitmap.
	 */
	private String drawPath;
	/**
	 * 当前的画笔状态
	 */
	// 默认当前画笔类型为直线
	// 设置当前样式为默认样式
	//画笔样式
	private int currentStyle = PAINT_STYLE_BOLD;// 画笔的大小
	// 画笔的颜色
	private int currentColor = PAINT_COLOR_RED;
	// 画笔
	private Paint mPaint;
	// Bitmap
	private Paint mBitmapPaint;// 画布的画笔

	/**
	 * Pointer x and y positions captured when a second finger lands on a floating photo, in the
	 * order x0, x1, y0, y1; cleared on every down and up.
	 */
	private float[] lastEvent = null;
	/**
	 * Angle in degrees between the two pointers, taken from rotation() at the same moment
	 * lastEvent is filled.
	 */
	private float d = 0f;
	private float newRot = 0f;
	private int mode = 0;

	/**
	 * Starts at STEP_DRAW, so a new view treats two-finger gestures as canvas gestures;
	 * printPhotoToWhiteCanvas also sets it back to STEP_DRAW.
	 */
	private int step = STEP_DRAW;

	/**
	 * Where the first finger went down, in view coordinates. A single-finger drag translates the
	 * item's saved matrix by the offset from this point, so offsets never add up across events.
	 */
	private PointF startPoint = new PointF();
	private Matrix drawMatrix = new Matrix(); // 画布的移动矩阵
	/**
	 * drawMatrix as it stood at the end of the last gesture. ACTION_DOWN copies it into
	 * currentMatrix, and canvasReset and the zoom-out animation update it when they change the
	 * view.
	 */
	private Matrix saveDrawMatrix = new Matrix();
	private Matrix blackMatrix = new Matrix();
	/**
	 * Base matrix for the current gesture. Every two-finger move first copies it into drawMatrix
	 * and then applies the full offset and scale since the gesture began.
	 */
	private Matrix currentMatrix = new Matrix();
	private Matrix speakMatrix = new Matrix();
	/**
	 * How much the canvas has just grown, passed to addCanvasScrollAnimation, which sets it back
	 * to 0.
	 */
	private int addCanvasHeight = 0;

	/**
	 * Transparent layer that holds all committed strokes and printed photos in canvas coordinates.
	 * The view draws it through drawMatrix on top of whiteBitmap, and undo, redo and canvas growth
	 * rebuild its pixels.
	 */
	private Bitmap drawBitmap;//封装了画布上的位图
	private Bitmap startBitmap;// 开始播放图标
	private Bitmap saveDrawBitmap;
	private Bitmap speakBitmap;
	private Bitmap pauseBitmap;//暂停图标
	private Bitmap play4Bitmap;// 播放图标
	/**
	 * Tiled background the same size as drawBitmap. During a save it is cleared to white, and
	 * drawBitmap and then the markers are drawn into it to make the white and main images.
	 */
	private Bitmap whiteBitmap;// 白色背景的图片
	private Canvas whiteCanvas;//白布画板
	/**
	 * Canvas over drawBitmap. Strokes, printed photos and replayed history are drawn through it,
	 * so it must be pointed at drawBitmap again whenever that bitmap is replaced.
	 */
	private Canvas drawCanvase;//画板
	private Canvas speakCanvas;
	private Activity mActivity;

	private Bitmap openDrawBitmap;
	private SoftReference<Bitmap> openDrawSoft;
	// 数据存储
	//save  canvase path
	// undo
	private ArrayList<DrawPath> savePath;//历史绘制操作
	// redo
	private ArrayList<DrawPath> deletePath;
	/**
	 * Next index that savePathF and saveDeletePathF write into "draw" entries. They rise by one
	 * when an entry is pushed and fall by one when the last entry is popped.
	 */
	private int savePathPosition, deleteSavePathPosition;
	//涂鸦路径坐标
	private HashMap<String, HashMap<String, Object>> paintStepCorrdinateList;// 画笔笔画的坐标组
	/**
	 * Stroke records moved out by undo, keyed in the same consecutive way; redo moves the highest
	 * key back to the end of paintStepCorrdinateList.
	 */
	private HashMap<String, HashMap<String, Object>> deletePaintStepCorrdinateList;// 画笔笔画的坐标组
	/**
	 * Integer "x,y" canvas points of the stroke in progress, added by touch_move. saveGuiji hands
	 * the list to the stroke record and then starts a new one.
	 */
	private List<String> tempQuadCorrdinateList;
	/**
	 * Undo定时器
	 */
	private static int undoTime;
	/**
	 * Single-finger move events swallowed after a swipe while the undo timer runs. Up to five are
	 * dropped before drawing resumes, and ACTION_UP sets the count back to 0.
	 */
	static int undoTimw = 0;

	/**
	 * Largest bitmap height the hardware canvas reports, read on the first frame. Canvas growth
	 * stops at the smaller of this value and three view heights.
	 */
	private int cancasMaxHeight;// 画布最大高度(防止超限)

	/**
	 * 音频的播放部分 *
	 */
	//录音文件
	//点读列表
	private List<Map<String, Object>> speakList;// 语音标记集合
	/**
	 * Index of the marker found by the last hit test. The reverse search loops leave it at -1 when
	 * nothing was hit, and several handlers read it afterwards.
	 */
	private int speakListPosition;//录音删除时对应列表的角标和删除状态
	private int deleteSpeakPosition;// 记录DeleteList数量

	//删除点读按钮
	private List<Map<String, Object>> deleteSpeakList;// 生成回退的语音标记集合
	private List<ArrayList<float[]>> saveCorrdinateList;
	private List<ArrayList<float[]>> deleteCorrdinateList;
	private ArrayList<float[]> partCorrdinateList;// 坐标组
	/**
	 * Vertical crop limits in canvas coordinates. maxHeight is restored from the cache when the
	 * view starts, and CropSaveBitmap with its check helpers recomputes both during a save before
	 * they are cached again.
	 */
	private float maxHeight, minHeight;// 笔画最大y坐标
	private PointF saveMidPoint;

	/**
	 * Counter written as the "speak" index of each new speak undo entry.
	 */
	private int speakPosition;// 记录List数量

	//提交的照片列表
	private List<Map<String, Object>> photoBitmapList;//添加图片
	/**删除的照片缓存*/
	private List<Map<String, Object>> deletePhotoBitmapList;
	private int deletephotoPosition;
	/**
	 * Index of the photo found by the last touch search. The reverse search loop leaves it at -1
	 * when nothing was hit; printPhotoToWhiteCanvas uses it as the index for redo entries.
	 */
	private int photoListPosition;//删除图片时对应列表的角标
	private int photoPosition;
	/**
	 * False while an added photo is still being placed. During that time strokes cannot be
	 * extended, markers and links are not hit-tested or dragged, and onDraw shows the floating
	 * photos.
	 */
	private boolean isPhotoFinish = true;
	/**链接文字列表*/
	private List<Map<String, Object>> linkTextList;//文字图片
	/**
	 * Index of the label found by the last hit test, read by isTouchView and the label drag code.
	 */
	private int linkTextListPosition;//文字时对应列表的角标
	private int deleteLinkTextPosition;
	/**已经删除的链接文字列表*/
	private List<Map<String, Object>> deleteLinkTextList;//删除热点
	/**
	 * Undo history; each entry holds a "type" key and the index of the item in its own list.
	 */
	private List<HashMap<String, Object>> unDoOrReDoList;//用来做redo和undo
	//撤销和重做
	private List<HashMap<String, Object>> deleteUnDoOrReDoList;
	//撤销是否点击
	private boolean unDoStatus;//undo灰色状态判断
	// revoke
	private boolean isUndoOrRedo;
	/**
	 * Set when a swipe has run undo or redo. The rest of that gesture is then ignored: moves
	 * return at once, and the release skips the stroke and matrix bookkeeping.
	 */
	private boolean isReDo;
	private int linkTextosition;
	/**
	 * Marks the finished stroke as a dot, so saveGuiji records its start point twice as the point
	 * list.
	 */
	private boolean isCricl = false;
	/**
	 * Written by isDragOverBorder and also set to BORDER_NONE directly by the two-finger pan code.
	 */
	private int overBorderStatus;//移动图片，画布是否超出屏幕的状态
	/**
	 * Midpoint of the two pointers when the second finger went down. Pans translate by the offset
	 * from it, and the swipe test measures horizontal travel from it.
	 */
	private PointF midPoint;
	/**
	 * View coordinates of where the current stroke started. saveGuiji needs it to map a dot's
	 * position and clears it after each record.
	 */
	private float[] tempMoveCorrdinate;// 移动时的暂存坐标
	private float[] tempLineCorrdinate;
	private float[] cantMoveFloats;
	private boolean isCantMove;
	/**
	 * Horizontal step of the last scroll reported by the gesture detector. A positive value means
	 * the fingers moved left, and the swipe then runs undo; any other value runs redo.
	 */
	private float velocitX;
	/**
	 * Event time when the second finger went down. Moves within the swipe window after it are
	 * tested as a swipe before any pan or zoom; ACTION_UP sets it back to 0.
	 */
	private long downTime;
	private long endDrawTime;
	private long startDrawTime;
	/**
	 * Pixel snapshot of drawBitmap taken when a stroke starts, after a photo prints and after
	 * history rebuilds. onDraw restores it on every frame and draws mPath on top, so the stroke in
	 * progress shows once and does not build up on the bitmap.
	 */
	private ByteBuffer saveBitmapByte;
	/**拖动手势*/
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	/**
	 * Pinch factor accumulated by ScaleListener during the gesture; ACTION_UP and the reset paths
	 * set it back to 1.
	 */
	private float mScaleFactor = 1.f;
	/**
	 * Copy of the matrix of the last item visited on ACTION_UP. addSpeak takes its scale entries
	 * so a new marker matches the zoom that items had; reset to identity after a zoom-out and by
	 * canvasReset.
	 */
	private Matrix saveMScaleFactorMatirx = new Matrix();
	/**
	 * drawMatrix frozen at the moment the zoom fell to 0.6 or below. While the menu state lasts,
	 * pinches that stay under 0.8 put drawMatrix back to this matrix.
	 */
	private Matrix saveLimitScalMatrix = new Matrix();
	/**
	 * Frame loop of the delete-mode marker animation. stopDeleteSpeakAnimation sets it to null,
	 * and speakAnimationHandler then only repaints.
	 */
	private Runnable runnable;
	/**
	 * 语音播放部分
	 */
	private HashMap<String, HashMap<String, String>> audioMap;
	/**
	 * Photo json maps keyed "0", "1", and so on. openWork may load it from the cache, and
	 * generaterJson adds the current photos after any entries already in it.
	 */
	private HashMap<String, HashMap<String, String>> photoMap;
	private HashMap<String, HashMap<String, String>> linkTextMap;
	private float startDis, endDis;
	/**
	 * Photo top-left worked out during a photo drag or two-finger move. ACTION_UP stores it as the
	 * photo's positionX/Y and then sets it back to 0.
	 */
	private float enddx;
	private float enddy;
	/**
	 * Stroke object built on each ACTION_DOWN from the new mPath, the current mPaint and
	 * currentStyle; touch_up appends it to savePath when the stroke is kept.
	 */
	private DrawPath dp;//画笔路径对象
	/**
	 * Prevents another growth from starting while addOrReduceCanvas is rebuilding; it is set
	 * before the rebuild and cleared at its end.
	 */
	private boolean isAddCanvas;
	/**
	 * True when a pinch ended with the zoom below 1. ACTION_UP then runs zoomOutAnimation instead
	 * of keeping drawMatrix.
	 */
	private boolean isZoomOut;
	private Handler zoomOutHandler;
	/**
	 * True after a release or while the finger is off the canvas. The next single-finger move that
	 * lands on the canvas calls touch_start first, so the stroke jumps to that point.
	 */
	private boolean isMoveToDrawCanvas;
	/**
	 * Set once the stroke has at least one curve segment; touch_up keeps a moved stroke only when
	 * it is set.
	 */
	private boolean isDraw;
	/**
	 * True once a two-finger gesture has started panning or zooming. This closes the swipe window
	 * for the rest of the gesture and keeps touch_up from running on release.
	 */
	private boolean isMove;
	private boolean isMoveFlat;
	/**
	 * True from execueSave until the background save finishes; saveBitmap then does not call
	 * enterMenu a second time.
	 */
	private boolean isSave;
	private Handler speakHandler;
	boolean isSpeakOver;
	/**
	 * Set by gcResource. From then on onDraw paints nothing and a running zoom-out animation stops
	 * at its next tick.
	 */
	private boolean isRelease;
	private Runnable unDoRunnable;
	private Handler unDoHandler;
	// 按下标依次切换语音图标的动画帧
	Handler speakAnimationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After stopDeleteSpeakAnimation has set runnable to null, a message that was still
			// queued only repaints, so markers keep the play icon that the stop put back.
			if (runnable == null) {
				invalidate();
			} else {
				ArrayList<Bitmap> drawableList;
				if (speakPlayDrawable != null && speakPlayDrawable.get() != null) {
					drawableList = speakPlayDrawable.get();
				} else {
					drawableList = new ArrayList<Bitmap>();
					// Frames are decoded at a fifth of the screen width, the same size initData
					// uses for the play icons. The second frame is also added as the fourth entry,
					// so indices 0 to 3 cycle through the three images and back.
					int speakWidth = (int) (Util.getScreenWidth(mActivity) * 0.2f);
					Bitmap play1 = BitmapUtil.decodeSampledBitmapFromStream(R.drawable.del_left,
							speakWidth, speakWidth);
					Bitmap play2 = BitmapUtil.decodeSampledBitmapFromStream(R.drawable.del,
							speakWidth, speakWidth);
					Bitmap play3 = BitmapUtil.decodeSampledBitmapFromStream(R.drawable.del_right,
							speakWidth, speakWidth);
					drawableList.add(play1);
					drawableList.add(play2);
					drawableList.add(play3);
					drawableList.add(play2);
					speakPlayDrawable = new SoftReference<ArrayList<Bitmap>>(drawableList);
				}
				// The same frame goes onto every marker, so all markers animate together; msg.what
				// is the frame index sent by the loop in deleteSpeakModeAnimation.
				for (Map<String, Object> speakMap : speakList) {
					speakMap.put("bitmap", drawableList.get(msg.what));
					invalidate();
				}
			}
		}
	};
	private int speakAnimationPosition = 0;
	private static final String PHOTO = "photo";
	private static final String DRAW_PATH = "draw";
	private static final String DRAW_CORRDINATE = "corrdinate";
	private static final String SPEAK = "speak";
	private static final String LINK = "link_url";
	// 缩小到一定比例后进入菜单状态
	private boolean isEntryMenu;
	private boolean canSpeak;
	private SoftReference<ArrayList<Bitmap>> speakPlayDrawable;
	/**
	 * 滚动方向的标记
	 */
	final int SCAN_LEFY = 0;
	final int SCAN_RIGHT = 1;
	int scanDericet = SCAN_LEFY;
	/**
	 * 当前页白板的高度
	 */
	float whiteHeight = -1;
	/**
	 * 是否向下滚动截图*
	 */

	boolean isCrop = false;
	/**
	 * Time the first three-pointer event was seen; a later three-pointer event more than a second
	 * after it resets the view.
	 */
	long longPressOfThreeFingermill = 0L;
	boolean isStartTimeForThreeFinger = false;

	private ACache aCache;
	/**
	 * Database id of the work; it stays 0 for a new work until saveDataToDb inserts the row and
	 * stores the new id.
	 */
	private int workId;
	/**
	 * True when the view holds a work loaded from storage or already saved once. It decides
	 * between inserting and updating the row and changes how isEmptyWork judges emptiness.
	 */
	public boolean isOpen;
	/**
	 * Zoom indicator found in the activity layout; it starts hidden and is driven during pinches
	 * and the zoom-out animation.
	 */
	private PowerImageView powerImageView;
	public DrawStatusListener drawStatusListener;
	public SingleTapListener singTapListener;

	/**
	 * Opens the work with the given id. Markers, links and stroke data load only when the row
	 * exists and its raster file is on disk; otherwise a toast is shown and a blank screen-sized
	 * canvas is used.
	 */
	public DrawView(Activity c, String workid) {
		super(c);
		mActivity = c;
		aCache = ACache.get(c.getApplication());
		workId = Integer.parseInt(workid);

		setLongClickable(true);
		initData();
		if (workid != null) {
			try {
				WorkTable workTable = DbManager.getInstance().dbUtils.findFirst
						(Selector.from(WorkTable.class).where("id", "=", workId));
				if (workTable != null) {
					File file = new File(workTable.getRowPath());
					if (file.exists()) {
						openWork();
						// initCanvas reads drawPath to decode the saved raster as the starting
						// drawBitmap, so it has to be set before initCanvas runs below.
						drawPath = file.getAbsolutePath();
					} else {
						// The row exists but its file is gone: isOpen stays false, so the work is
						// set up as a new, empty one.
						Util.showTextToast(mActivity, R.string.no_works_tip);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// Must follow initData, which sets canvasHeight and the lists, and the load above, which
		// sets isOpen and drawPath.
		initCanvas();
	}


	/**
	 * Reopens the last work stored in the cache under "lastWorkId", unless addWork asks for a new
	 * one or no id was stored.
	 */
	public DrawView(Activity c, boolean addWork) {
		super(c);
		this.mActivity = c;
		setLongClickable(true);
		aCache = ACache.get(c.getApplication());
		initData();
		String id = aCache.getAsString("lastWorkId");
		// With addWork true, workId keeps its default of 0 and the view starts as a new work.
		if (id != null && !addWork) {
			workId = Integer.parseInt(id);
			try {
				WorkTable workTable = DbManager.getInstance().dbUtils.findFirst(Selector.from(WorkTable.class).where
						("id", "=", workId));
				if (workTable != null) {
					File file = new File(workTable.getRowPath());
					if (file.exists()) {
						openWork();
						drawPath = file.getAbsolutePath();
					} else if (!file.exists()) {
						Util.showTextToast(mActivity, R.string.no_works_tip);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		initCanvas();
	}

	/**
	 * Rebuilds markers and links from the database rows for workId, and reloads cached stroke and
	 * photo JSON. isOpen is set first, so the setup that follows treats the work as existing.
	 */
	private void openWork() {
		isOpen = true;
		WorkTable workTable = null;
		List<AudioTable> audioTables = null;
		List<LinkTextTable> linkTextTables = null;
		try {
			workTable = DbManager.getInstance().dbUtils.findFirst(Selector.from(WorkTable.class).where
					("id", "=", workId));
			audioTables = DbManager.getInstance().dbUtils.findAll(Selector.from(AudioTable.class).where
					("wid", "=", workId));
			linkTextTables = DbManager.getInstance().dbUtils.findAll(Selector.from(LinkTextTable.class).where
					("wid", "=", workId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (workTable != null) {
			if (audioTables != null) {
				for (AudioTable audioTable : audioTables) {
					// Rows store the marker's center; castBackSpeakCorrdinate subtracts half the
					// play icon's size to get the top-left translation that the marker matrix
					// uses.
					float[] v = new float[]{Float.parseFloat(audioTable.getX()), Float.parseFloat(audioTable.getY())};
					v = castBackSpeakCorrdinate(v, R.drawable.play4);
					// addSpeak also pushes a speak undo entry, so reopened markers can be undone
					// like new ones.
					addSpeak(audioTable.getPath(), v, Long.parseLong(audioTable.beginTime));
					// addSpeak times a new recording from its begin time; a stored one keeps its stored duration.
					((HashMap<String, String>) speakList.get(speakList.size() - 1).get("json")).put("Duration", audioTable.getDuration());
				}
			}
			if (linkTextTables != null) {
				for (LinkTextTable linkTextTable : linkTextTables) {
					float[] v = new float[]{Float.parseFloat(linkTextTable.getX()), Float.parseFloat(linkTextTable.getY())};
					// castBackLinkCorrdinate returns null when the row has no stored size, and the
					// stored point is then used as the top-left.
					float[] nV = castBackLinkCorrdinate(v, linkTextTable.getWidth(), linkTextTable.getHeight());
					// Passing the row id makes a later saveDataToDb update this row instead of
					// inserting a new one.
					addLinkText(linkTextTable.title, linkTextTable.content, nV == null ? v : nV,
							linkTextTable.getId() + "", linkTextTable.beginTime);
				}
			}
		}

		// Cache keys are the work id followed by a fixed suffix, the same keys that generaterJson
		// writes.
		String guijiJson = aCache.getAsString(workId + "guiji");
		String audioJson = aCache.getAsString(workId + "audio");
		String linkJson = aCache.getAsString(workId + "link_url");
		String photoJson = aCache.getAsString(workId + "photo");
		try {
			if (guijiJson != null && !guijiJson.equals("")) {
				// Replaces the empty map from initData with the saved stroke records, so keys for
				// new strokes continue after the loaded ones.
				paintStepCorrdinateList = JsonHelper.toDrawMaps(JsonHelper.stringToJson(guijiJson));
			}
			if (photoJson != null && !photoJson.equals("")) {
				photoMap = JsonHelper.toAudioMaps
						(JsonHelper.stringToJson(photoJson));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("asdasd", "drawSize:" + paintStepCorrdinateList.size());
	}

	/**
	 * Creates or decodes drawBitmap and builds whiteBitmap at the same size. For an opened work it
	 * must run after drawPath is set, because the decoded raster's height becomes canvasHeight.
	 */
	private void initCanvas() {
		// Crop limit cached for this work by an earlier save; without one it starts at 0.
		maxHeight = aCache.getAsString(MAXHEIGHT_KEY + workId) == null ? 0 :
				Float.parseFloat(aCache.getAsString(MAXHEIGHT_KEY + workId));
		isRelease = false;
		setPaintStyle();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		// The zoom indicator has to be in the activity's layout; it stays hidden until a pinch
		// shows it.
		powerImageView = (PowerImageView) mActivity.findViewById(R.id.gif_iv);
		powerImageView.setVisibility(GONE);
		// A new work gets a blank screen-wide ARGB_4444 layer of screen height, or an existing
		// layer is cleared to transparent.
		if (!isOpen) {

			if (drawBitmap != null) {
				drawBitmap.eraseColor(Color.TRANSPARENT);
			} else {

				try {
					drawBitmap = Bitmap.createBitmap(Util.getScreenWidth(mActivity), canvasHeight,
							Bitmap.Config.ARGB_4444);
					drawCanvase = new Canvas(drawBitmap);
					drawCanvase.drawColor(Color.TRANSPARENT);
				} catch (OutOfMemoryError o) {
				}
			}

		} else {
			if (drawBitmap == null) {
				if (drawPath == null) {
					drawBitmap = Bitmap.createBitmap(Util.getScreenWidth(mActivity),
							canvasHeight, Bitmap.Config.ARGB_4444);
				} else {
					// The stored raster is decoded as a mutable bitmap so that strokes can be
					// drawn into it.
					drawBitmap = BitmapUtil.changMutable(drawPath, true);
					// If the file cannot be decoded, the user gets a blank canvas and a toast, and
					// no base image is read again.
					if (drawBitmap == null) {
						drawPath = null;
						drawBitmap = Bitmap.createBitmap(Util.getScreenWidth(mActivity),
								canvasHeight, Bitmap.Config.ARGB_4444);
						Util.showTextToast(mActivity, R.string.works_none);
					}
					// A tall saved work keeps its full length, because later growth and limits are
					// measured from canvasHeight.
					canvasHeight = drawBitmap.getHeight();
				}
				drawCanvase = new Canvas(drawBitmap);
				drawCanvase.drawColor(Color.TRANSPARENT);
			}
		}

		// Built only once; the canvas_bg resource is tiled over drawBitmap's width and height.
		if (whiteBitmap == null) {
			whiteBitmap = BitmapUtil.createRepeater(drawBitmap.getWidth(),
					drawBitmap.getHeight(),
					BitmapFactory.decodeResource(getResources(), R.drawable.canvas_bg));
		}
		whiteCanvas = new Canvas(whiteBitmap);
		if (openDrawBitmap != null)

		{
		}
		System.gc();
	}

	/**
	 * Callbacks to the host screen: taps and long presses on markers and labels (with their list
	 * index), the start of any touch, taps on empty canvas, and entering the menu after a save or
	 * zoom-out, with the thumbnail path and height as strings.
	 */
	public interface SingleTapListener {

		//单击对话气泡
		public void singleTapToSpeak(HashMap<String, Object> speakMap, int
				delayMillions);

		//单击链接文字
		public void singleTapToLinkText(HashMap<String, Object> linkTextMap, int
				delayMillions);

		//长按对话气泡
		public void longPressTapToSpeak(HashMap<String, Object> speakMap, int
				delayMillions);

		//开始画图
		public void startDraw();

		//单击
		public void singleTapCanvas();

		//进入上传下载界面
		public void enterMenu(boolean isSpeakEnt, String speakPath, boolean
				isLinkEnt, String linkPath);

	}

	/**
	 * Reports touch progress to the host: down on each ACTION_DOWN, move during pans, none on each
	 * ACTION_UP, and undo or redo just before a swipe runs them.
	 */
	public interface DrawStatusListener {
		public void down(MotionEvent event);

		public void move();

		public void none();

		public void undo();

		public void redo();
	}

	// ===================================================================

	/**
	 * One recorded stroke: its path, the paint it was drawn with, and the PAINT_STYLE_ value.
	 * Holds a stroke's Path together with the Paint and style it is drawn with.
	 */
	class DrawPath {
		Path path;// 路径
		Paint paint;// 画笔
		int paintStyle;// 画笔样式
	}

	// ===================================================================


    /**
     * 初始化数据
     */
    private void initData()
    {

        // Creates every list, handler and detector before any setup uses them. Many later methods
        // index these lists directly and expect them to be non-null.
        gestureDetector = new GestureDetector(mActivity, new GestureListener());

        photoBitmapList = new ArrayList<>();
        deletePhotoBitmapList = new ArrayList<>();
        speakList = new ArrayList<>();
        deleteSpeakList = new ArrayList<>();
        linkTextList = new ArrayList<>();
        deleteLinkTextList = new ArrayList<>();
        saveCorrdinateList = new ArrayList<>();
        deleteCorrdinateList = new ArrayList<>();
        partCorrdinateList = new ArrayList<>();
        unDoOrReDoList = new ArrayList<>();
        deleteUnDoOrReDoList = new ArrayList<>();
        savePath = new ArrayList<>();
        deletePath = new ArrayList<>();
        zoomOutHandler = new Handler();
        ScorllHandler = new Handler();

        scaleGestureDetector = new ScaleGestureDetector(mActivity, new ScaleListener());
        // Both paths take this view as their DrawCorrdinateListener, which is why the class
        // implements moveToAction, quadTo and lineToAction.
        mPath = new MyPath(DrawView.this);
        recoderPath = new MyPath(DrawView.this);

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        paintStepCorrdinateList = new HashMap<>();
        deletePaintStepCorrdinateList = new HashMap<>();
        tempQuadCorrdinateList = new ArrayList<>();

        // The canvas starts one screen high; growth and opening a stored work change it.
        canvasHeight = Util.getScreenHeight(mActivity);


        // Play, start and pause icons are decoded once at a fifth of the screen width. Markers
        // share these bitmaps and switch between them, so a marker's hit box follows the icon it
        // currently shows.
        int radius = (int) (Util.getScreenWidth(mActivity)*0.2f);
        play4Bitmap = BitmapUtil.decodeSampledBitmapFromStream(R.drawable.play4,radius,radius);

        startBitmap = BitmapUtil.decodeSampledBitmapFromStream(R.drawable.start,radius,radius);

        pauseBitmap = BitmapUtil.decodeSampledBitmapFromStream(R.drawable.pause,radius,radius);

    }

    @Override
    public void moveToAction(float x, float y) {
        // Stores the point as the stroke's starting coordinates, the same field that touch_start
        // sets and saveGuiji reads for dots.
        tempMoveCorrdinate = new float[]{x, y};
    }

    @Override
    public void quadTo(final float x1,final float y1,final float stopX,final float stopY) {

    }

    @Override
    public void lineToAction(float cx, float cy) {

    }

    /**
     * 橡皮擦白色画笔
     *
     * @return
     */
    private Paint getWhiteEraser()
    {
        // Replaces mPaint with a plain 20dp round stroke using the default color and no transfer
        // mode.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(Util.dip2px(mActivity, 20));

        return mPaint;
    }

    /**
     * 设置当前的画笔样式
     */
    private void setPaintStyle()
    {
        // A new Paint is built every time, so strokes already in savePath keep the paint object
        // they were drawn with. A style outside the four constants leaves a default stroke paint.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);

        switch (currentStyle) {
            case PAINT_STYLE_PENCILE:// 一个点
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(Util.dip2px(mActivity, 10));
                mPaint.setColor(currentColor);
                break;
            case PAINT_STYLE_BOLD:// 直线
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(Util.dip2px(mActivity, 5));
                mPaint.setColor(currentColor);

                break;
            case PAINT_STYLE_MARK:// 形状
                mPaint.setStrokeJoin(Paint.Join.MITER);
                mPaint.setStrokeCap(Paint.Cap.BUTT);
                mPaint.setStrokeWidth(Util.dip2px(mActivity, 20));
                mPaint.setColor(currentColor);
                mPaint.setStyle(Paint.Style.STROKE);
                // 透明模式
                mPaint.setAlpha(100);

                break;
            // DST_OUT clears drawBitmap's pixels wherever the stroke passes, so whiteBitmap shows
            // through; the paint's alpha, not its color, sets how much is cleared.
            case PAINT_STYLE_ERASER:// 橡皮擦
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(Util.dip2px(mActivity, 20));
                mPaint.setColor(currentColor);
                // 橡皮擦模式
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                break;
        }
    }

    /**
     * 画笔的选择
     * @param paintStyle 画笔样式
     */
    public void selectPaintStyle(int paintStyle) {
        // Only strokes started after this use the new paint; the stroke in progress keeps the
        // paint that ACTION_DOWN captured.
        currentStyle = paintStyle;
        setPaintStyle();
    }

    /**
     * 画笔颜色选择
     * @param paintColor
     */
    public void selectPaintColor(int paintColor){
        currentColor = paintColor;
        setPaintStyle();
    }

    /**
     * 获取画笔的类型
     * @return
     */
    public int getPaintStyle(){
        return currentStyle;
    }

    /**
     * 获取画笔的颜色
     * @return
     */
    public int getPaintColor(){
        return currentColor;
    }

    /**
     * 画图的核心方法
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // After gcResource the bitmaps are gone, so nothing is painted.
        if (!isRelease)
        {
            if ((cancasMaxHeight == 0)) {
                // Read from the hardware canvas on the first frame; isAddOrReduceCanvas uses it as
                // one of the caps on canvas growth.
                cancasMaxHeight = canvas.getMaximumBitmapHeight();
            }

            //画笔在画布上Bitmap上处理
            if (mPath != null && mode == 0 && !isChoicePen && saveBitmapByte != null && !isUndoOrRedo && isPhotoFinish) {
                // Live stroke preview: restore the snapshot taken before the stroke and draw the
                // whole path on it, so each frame shows the stroke exactly once. It is skipped
                // after undo or redo, which rebuild drawBitmap themselves, and while a photo
                // floats.
                drawBitmap.eraseColor(Color.TRANSPARENT);
                drawBitmap.copyPixelsFromBuffer(((Buffer) saveBitmapByte).position(0));
                drawCanvase.setBitmap(drawBitmap);
                drawCanvase.save();
                drawCanvase.drawPath(mPath, mPaint);
                drawCanvase.restore();
            }
            canvas.save();

            float[] value=new float[9];
            drawMatrix.getValues(value);

            // Background first and strokes on top, both through drawMatrix, so panning and zooming
            // move them together.
            canvas.drawBitmap(whiteBitmap, drawMatrix, null);
            canvas.drawBitmap(drawBitmap, drawMatrix, null);

            canvas.restore();

           // 画音频标志
            if(speakList != null && speakList.size() > 0){
                for (int j = 0; j < speakList.size(); j++) {
                    HashMap<String, Object> speakImageMap = (HashMap<String, Object>) speakList.get(j);
                    canvas.save();
                    canvas.drawBitmap((Bitmap) speakImageMap.get("bitmap"), (Matrix) speakImageMap.get("matrix"), null);
                    canvas.restore();
                }
            }

            if(linkTextList != null && linkTextList.size() > 0){
                for (int j = 0; j < linkTextList.size(); j++) {
                    HashMap<String, Object> linkTextImageMap = (HashMap<String, Object>) linkTextList.get(j);
                    canvas.save();
                    canvas.drawBitmap((Bitmap) linkTextImageMap.get("bitmap"), (Matrix) linkTextImageMap.get("matrix"), null);
                    canvas.restore();
                }
            }

            // Only unprinted photos float here, because printed ones are already pixels in
            // drawBitmap. A cleared SoftReference is decoded again from the photo's file before
            // drawing.
            if(photoBitmapList != null && photoBitmapList.size() > 0 && !isPhotoFinish){
                for (int j = 0; j < photoBitmapList.size(); j++) {
                    HashMap<String, Object> photoBitmapImageMap = (HashMap<String, Object>) photoBitmapList.get(j);
                    canvas.save();
                    boolean isPrint = Boolean.parseBoolean(photoBitmapImageMap.get("isprint").toString());
                    if(!isPrint){
                        SoftReference<Bitmap> bitmapSoftReference = getTrueSoftBitMap((SoftReference<Bitmap>) photoBitmapImageMap.get("bitmap"),photoBitmapImageMap.get("path")+"");
                        photoBitmapImageMap.put("bitmap",bitmapSoftReference);
                        canvas.drawBitmap(bitmapSoftReference.get(), (Matrix) photoBitmapImageMap.get("matrix"), null);
                    }
                    canvas.restore();
                }
            }

        }
    }

    /**
     * 添加链接文字
     * @param footprintTitle
     * @param footprintContent
     */
    public void addLinkText(String footprintTitle,String footprintContent,float[] position,String id,String beginTime){
        // Nothing is added when both are null. A missing title takes the content, and missing
        // content becomes an empty string.
        if(footprintTitle == null && footprintContent == null) return;

        if(footprintTitle == null && footprintContent != null) footprintTitle = footprintContent;
        if(footprintTitle != null && footprintContent == null) footprintContent = "";
        // Index 1 of the pair is the bitmap that is shown, hit-tested and measured for the
        // database row.
        Bitmap[] linkBitmap = generatorLinkBitmap(footprintContent);
        HashMap<String, Object> semaphoreMap = new HashMap<>();
        semaphoreMap.put("title", footprintTitle);
        semaphoreMap.put("content", footprintContent);
        // Without a position the label is centered on the screen; for example, a 1080x1920 screen
        // and a 300x100 label give a top-left of (390, 910).
        float startMoveX = (Util.getScreenWidth(mActivity) / 2 - (linkBitmap[1].getWidth() / 2));
        float startMoveY = (Util.getScreenHeight(mActivity) / 2 - (linkBitmap[1].getHeight() / 2));

        float startMoveXA = (Util.getScreenWidth(mActivity) / 2 - (linkBitmap[0].getWidth() / 2));
        float startMoveYA = (Util.getScreenHeight(mActivity) / 2 - (linkBitmap[0].getHeight() / 2));
        Matrix semaphoreBitmapMap = new Matrix();
        Matrix saveSemaphoreBitmapMap = new Matrix();
        Matrix transSaveSemaphoreBitmapMap = new Matrix();
        // A given position is written as the top-left translation, and the id ties the label to
        // its database row.
        if(position != null){
            float[] values = new float[9];
            semaphoreBitmapMap.getValues(values);
            values[Matrix.MTRANS_X] = position[0];
            values[Matrix.MTRANS_Y] = position[1];

            semaphoreBitmapMap.setValues(values);
            saveSemaphoreBitmapMap.set(semaphoreBitmapMap);
            transSaveSemaphoreBitmapMap.set(semaphoreBitmapMap);
            semaphoreMap.put("id",id);
        } else {
            semaphoreBitmapMap.postTranslate(startMoveX, startMoveY);
            saveSemaphoreBitmapMap.postTranslate(startMoveX, startMoveY);
            transSaveSemaphoreBitmapMap.postTranslate(startMoveX,startMoveY);
            semaphoreMap.put("id",null);
        }
        // matrix is what is drawn. savematrix is the starting point of a single-finger drag and
        // transsavematrix the starting point of a pan or zoom step, so all three must agree
        // whenever the label settles.
        semaphoreMap.put("matrix", semaphoreBitmapMap);
        semaphoreMap.put("savematrix", saveSemaphoreBitmapMap);
        semaphoreMap.put("transsavematrix",transSaveSemaphoreBitmapMap);
        semaphoreMap.put("bitmap", linkBitmap[1]);
        // Pushes a link_url undo entry and stores that entry's index in unDoOrReDoList as the
        // label's position, which deleteLinkText later uses.
        semaphoreMap.put("position", saveLinkTextF(true));
        semaphoreMap.put("isShort",true);
        HashMap<String,String> linkMap = new HashMap<>();
        linkMap.put("BeginTime",beginTime);
        semaphoreMap.put("json", linkMap);
        linkTextList.add(semaphoreMap);
        // Moves the label so it lies inside drawBitmap when the requested spot would put it over
        // an edge.
        preventDragOut(semaphoreMap);

        // savematrix picks up any shift from preventDragOut too, so the next drag starts from the
        // corrected spot.
        saveSemaphoreBitmapMap.set((Matrix) semaphoreMap.get("matrix"));

        //防止拖出后matrix发生变化，重新同步按下事件中使用的matrix
        transSaveSemaphoreBitmapMap.set((Matrix) semaphoreMap.get("matrix"));
        invalidate();
    }

    /**
     * 设置标签文字
     */
    public void changeLinkText(int position,String title,String content){
            // The label keeps its matrix while its bitmap is rebuilt from the new content, so the
            // new size is not checked against the canvas edges.
            HashMap<String , Object> semaphoreMap = (HashMap<String, Object>) linkTextList.get(position);
            semaphoreMap.put("title",title);
            semaphoreMap.put("content",content);
            semaphoreMap.put("bitmap", generatorLinkBitmap(content)[1]);

        invalidate();
    }

    /**
     * 生成View
     * @param str
     * @return
     */
    private Bitmap[] generatorLinkBitmap(String str){
        // Both bitmaps come from a throwaway TextView, measured with no size limits and captured
        // from its drawing cache.
        Bitmap[] bitmap = new Bitmap[2];
        char[] tempTitleChar = str.toCharArray();

        // Preview text: from 6 characters up, the first 6 plus "..."; shorter text is used whole.
        if(tempTitleChar.length >= 13){
            TextView textView = initLinkTextView();
            String temp = str.substring(0, 6);
            temp += "...";
            textView.setText(temp);
            textView.setDrawingCacheEnabled(true);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算大小
            textView.layout(0,0,textView.getMeasuredWidth(),textView.getMeasuredHeight()); // 设置大小
            bitmap[0] = textView.getDrawingCache();
        } else if(tempTitleChar.length >= 6){
            TextView textView = initLinkTextView();
            String temp = str.substring(0, 6);
            temp += "...";
            textView.setText(temp);
            textView.setDrawingCacheEnabled(true);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算大小
            textView.layout(0,0,textView.getMeasuredWidth(),textView.getMeasuredHeight()); // 设置大小
            bitmap[0] = textView.getDrawingCache();
        } else if(tempTitleChar.length < 6){
            TextView textView = initLinkTextView();
            textView.setText(str);
            textView.setDrawingCacheEnabled(true);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算大小
            textView.layout(0,0,textView.getMeasuredWidth(),textView.getMeasuredHeight()); // 设置大小
            bitmap[0] = textView.getDrawingCache();
        }

        // Shown label: 13 or more characters wrap within a fixed 205dp width, 6 to 12 keep their
        // natural width, and fewer than 6 get the R.string.space resource appended.
        if(tempTitleChar.length >= 13){
            TextView textView = initLinkTextView();
            textView.setText(str);
            textView.setWidth(Util.dip2px(mActivity, 205));
            textView.setDrawingCacheEnabled(true);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算大小
            textView.layout(0,0,textView.getMeasuredWidth(),textView.getMeasuredHeight()); // 设置大小
            bitmap[1] = textView.getDrawingCache();
        } else if(tempTitleChar.length >= 6){
            TextView textView = initLinkTextView();
            textView.setText(str);
            textView.setDrawingCacheEnabled(true);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算大小
            textView.layout(0,0,textView.getMeasuredWidth(),textView.getMeasuredHeight()); // 设置大小
            bitmap[1] = textView.getDrawingCache();
        } else if(tempTitleChar.length < 6){
            TextView textView = initLinkTextView();
            textView.setText(str + getResources().getString(R.string.space));
            textView.setDrawingCacheEnabled(true);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算大小
            textView.layout(0,0,textView.getMeasuredWidth(),textView.getMeasuredHeight()); // 设置大小
            bitmap[1] = textView.getDrawingCache();
        }
        return bitmap;
    }

    /**
     * 初始化生成TextView
     * @return
     */
    private TextView initLinkTextView(){
        // Every label uses white text on the shape_link_text_bg drawable with 10dp padding on each
        // side and may wrap onto several lines.
        float textSize = Util.px2sp(mActivity, Util.dip2px(mActivity, 13));
        TextView textView = new TextView(mActivity);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(Util.dip2px(mActivity, 10), Util.dip2px(mActivity, 10), Util.dip2px(mActivity, 10), Util.dip2px(mActivity, 10)); // dp
        textView.setSingleLine(false);
        textView.setTextSize(textSize);
        textView.setBackgroundResource(R.drawable.shape_link_text_bg);
        return textView;
    }

    /**
     * 添加照片
     * @param path
     */
    public void addPhoto(String path,Bitmap bitmap,Matrix saveMoveMatrix){
        // Adds a photo as a floating layer and turns photo placement on (isPhotoFinish false)
        // until printPhotoToWhiteCanvas draws it into the canvas.
        HashMap<String,Object> photoBitmapImageMap = new HashMap<>();
        SoftReference<Bitmap> bitmapSoftReference = new SoftReference<>(bitmap);

        float startMoveX ;
        float startMoveY = 0;
        Matrix bitmapMatrix = new Matrix();
        Matrix tempSvaeBitmapMatrix = new Matrix();
        if(saveMoveMatrix == null){
            // Default spot is centered horizontally and a tenth of the view height from the top;
            // for example, a 1080-wide view and a 600-wide photo start at x 240.
            startMoveX = (getWidth() / 2 - bitmap.getWidth() / 2);
            startMoveY = (getHeight() * 0.1f);
            bitmapMatrix.postTranslate(startMoveX, startMoveY);
            tempSvaeBitmapMatrix.set(bitmapMatrix);
        } else {
            // The given matrix is stored as the photo's own matrix, so the caller's object is the
            // one that later drags change.
            bitmapMatrix = saveMoveMatrix;
            tempSvaeBitmapMatrix.set(bitmapMatrix);
            float[] values = new float[9];
            bitmapMatrix.getValues(values);
            startMoveX = values[Matrix.MTRANS_X];
            startMoveY = values[Matrix.MTRANS_Y];
        }

        photoBitmapImageMap.put("positionX", startMoveX);
        photoBitmapImageMap.put("positionY", startMoveY);
        photoBitmapImageMap.put("bitmap",bitmapSoftReference);
        photoBitmapImageMap.put("matrix", bitmapMatrix);
        photoBitmapImageMap.put("saveMatrix",tempSvaeBitmapMatrix);
        photoBitmapImageMap.put("path", path);
        photoBitmapImageMap.put("isprint",false);

        Canvas mCanvas = new Canvas(bitmap);
        photoBitmapImageMap.put("canvas",mCanvas);
        HashMap<String,String> jsonMap = new HashMap<>();
        // Width and Height start as the bitmap's pixel size; printing multiplies them by the
        // matrix scale.
        jsonMap.put("BeginTime",System.currentTimeMillis()+"");
        jsonMap.put("Width",""+bitmap.getWidth());
        jsonMap.put("Height",""+bitmap.getHeight());
        photoBitmapImageMap.put("json",jsonMap);

        photoBitmapList.add(photoBitmapImageMap);
        // No undo entry is made here; savePhotoF pushes it only when the photo is printed.
        isPhotoFinish = false;

        invalidate();
    }

    /**
     * 回复声音，链接文字，照片(恢复到之前草稿的matrix)
     */
    private void resotreSpeakAndLink(Matrix bitmapMatrix){
        // Shifts the given matrix by drawMatrix's translation and copies drawMatrix's scale into
        // it. For example, an item at (50, 80) with the canvas panned by (-20, 30) moves to (30,
        // 110).
        if(drawMatrix != null){
            float[] oldMatrix = new float[9];
            float[] saveMatrix = new float[9];
            drawMatrix.getValues(oldMatrix);
            bitmapMatrix.getValues(saveMatrix);
            saveMatrix[Matrix.MTRANS_X] += oldMatrix[Matrix.MTRANS_X];
            saveMatrix[Matrix.MTRANS_Y] += oldMatrix[Matrix.MTRANS_Y];
            saveMatrix[Matrix.MSCALE_X] = oldMatrix[Matrix.MSCALE_X];
            saveMatrix[Matrix.MSCALE_Y] = oldMatrix[Matrix.MSCALE_Y];
            bitmapMatrix.setValues(saveMatrix);
        }
    }

    /**
     * 旋转照片
     */
    public void rotationPhoto(int pageFlag){
        // setRotate replaces the whole matrix, so the newest photo ends up rotated about the view
        // origin, without its earlier translation or scale, in both its drawn and saved matrices.
        if(photoBitmapList != null && photoBitmapList.size() > 0){
            Map<String,Object> photoBitmapImageMap = photoBitmapList.get(photoBitmapList.size() -1);
            Matrix bitmapMatrix = (Matrix) photoBitmapImageMap.get("matrix");
            Matrix saveMatrix = (Matrix) photoBitmapImageMap.get("saveMatrix");

            if(pageFlag == ROTATION_LEFT){
                bitmapMatrix.setRotate(-90f);
                saveMatrix.setRotate(-90f);
            } else {
                bitmapMatrix.setRotate(90f);
                saveMatrix.setRotate(90f);
            }
        }
    }

    /**
     * 获取可用的图片软引用，已被回收时从文件重新解码
     * @param bmp
     * @param path
     * @return
     */
    private SoftReference<Bitmap> getTrueSoftBitMap(SoftReference<Bitmap> bmp,String path){
        // The first decode reads only the bounds; the second decodes the full image as mutable. If
        // the file cannot be decoded, the returned reference holds null.
        if(bmp == null || bmp.get() == null){
            BitmapFactory.Options optios = new BitmapFactory.Options();
            optios.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path,optios);
            optios.inMutable = true;
            optios.inJustDecodeBounds = false;
            Bitmap b = BitmapFactory.decodeFile(path,optios);
            bmp = new SoftReference<>(b);
        }
        return bmp;
    }

    /**
     * Removes the newest photo and returns its matrix, or null when there are none. isPrint
     * becomes isPhotoFinish, so passing false keeps photo placement on; undo history is not
     * touched.
     */
    public Matrix deletePhoto(boolean isPrint) {
        Matrix bitmapMatrix = null;
        if(photoBitmapList != null && photoBitmapList.size() > 0){
            Map<String,Object> photoBitmapImageMap = photoBitmapList.get(photoBitmapList.size() - 1);
            bitmapMatrix = (Matrix) photoBitmapImageMap.get("matrix");
            photoBitmapList.remove(photoBitmapList.size() - 1);
            isPhotoFinish = isPrint;

            invalidate();
        }
        return bitmapMatrix;
    }

    /**
     * 图片缩放对象
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // detector.getScaleFactor() is the change since the previous event, so multiplying
            // keeps a running total for the gesture; for example, 1.1 and then 0.95 give 1.045.
            mScaleFactor *= detector.getScaleFactor();

            // The accumulated zoom is kept between 0.1x and 10x.
            // Keeps the accumulated pinch scale between 0.1 and 10, so repeated pinches cannot
            // collapse or blow up the drawing.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    /**
     * Draws every unprinted photo into drawBitmap in canvas coordinates and pushes one photo undo
     * entry for each. It returns whether any photo was printed, and afterwards drawing and item
     * dragging resume.
     */
    public boolean printPhotoToWhiteCanvas() {
        boolean isprint = false;
        if (photoBitmapList.size() > 0) {
            // Set before the loop, so the floating layer stops being drawn even when every photo
            // was printed earlier.
            isPhotoFinish = true;
            step = STEP_DRAW;
            for (int i = 0; i < photoBitmapList.size(); i++) {

                HashMap<String, Object> map = (HashMap<String, Object>) photoBitmapList
                        .get(i);
                SoftReference<Bitmap> soft = (SoftReference<Bitmap>) map
                        .get("bitmap");
                String path = map.get("path") + "";
                soft = getTrueSoftBitMap(soft, path);
                map.put("bitmap", soft);
                Bitmap newBitmap = soft.get();
                boolean b = Boolean.parseBoolean(map.get("isprint").toString());
                if (!b) {
                    Matrix matrix = (Matrix) map.get("matrix");
                    float[] values = new float[9];
                    matrix.getValues(values);

                    // The matrix translation is converted from view to canvas coordinates and
                    // written back, so from now on the stored matrix addresses drawBitmap
                    // directly, which undo replay and canvas growth rely on.
                    float[] newcorrdinate = castcorrdinate(values[2],
                            values[5]);
                    values[2] = newcorrdinate[0];
                    values[5] = newcorrdinate[1];
                    matrix.setValues(values);
                    drawCanvase.drawBitmap(newBitmap, matrix, null);
                    // Refreshes the snapshot so the next live-stroke preview restores pixels that
                    // include this photo.
                    saveBimapBtye();

                    map.put("isprint", true);
                    HashMap<String, String> positionMap = (HashMap<String, String>) map
                            .get("json");

                    float width;
                    float height;
                    try {
                        // Size in canvas pixels scaled by the matrix; for example, 800 px wide at
                        // scale 0.5 becomes "400.0".
                        width = ((Integer.parseInt(positionMap.get("Width"))) * values[0]);
                        height = ((Integer.parseInt(positionMap.get("Height"))) * values[4]);

                        positionMap
                                .put("Position", values[2] + "," + values[5]);
                        positionMap.put("Width", width + "");
                        positionMap.put("Height", height + "");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    photoBitmapList.remove(i);
                    photoBitmapList.add(i, map);
                    // The undo entry's index is photoPosition, which counts printed photos; undo
                    // and replay read photoBitmapList at that index.
                    savePhotoF(true);
                    isprint = true;
                    // Grows the canvas by the overflow when the newest photo's bottom reaches past
                    // drawBitmap.
                    isAddOrReduceCanvas(values[5], true);

                }

            }
            invalidate();
        } else {
            isprint = false;
        }
        return isprint;
    }

    /**
     * Adds a speech marker with the play icon and a speak undo entry. Its scale is copied from
     * saveMScaleFactorMatirx, so it matches the zoom that items had at the last release.
     */
    public void addSpeak(String path, float[] position_f, long time_begin) {
        canSpeak = true;
        // Duration is the time from time_begin until now, in ms; for example, a begin of 1000 with
        // the clock at 4500 gives "3500".
        String time_dur = System.currentTimeMillis() - time_begin + "";

        Matrix matrix = new Matrix();
        Matrix savematrix = new Matrix();
        Matrix transsavematrix = new Matrix();
        HashMap<String, Object> speakMap = new HashMap<String, Object>();
        Bitmap t_bi = play4Bitmap;
        float[] mScaleFavtorFloats2 = new float[9];
        saveMScaleFactorMatirx.getValues(mScaleFavtorFloats2);
        float[] matrixFloat = new float[9];
        matrix.getValues(matrixFloat);
        matrixFloat[0] = mScaleFavtorFloats2[0];
        matrixFloat[4] = mScaleFavtorFloats2[4];

        matrix.setValues(matrixFloat);
        savematrix.setValues(matrixFloat);
        // Without a position the translation stays 0, so the marker starts at the view's top-left
        // before preventDragOut moves it into the canvas.
        if (position_f != null) {
            float[] floats = new float[9];
            matrix.getValues(floats);
            floats[2] = position_f[0];
            floats[5] = position_f[1];
            matrix.setValues(floats);
            savematrix.set(matrix);
            transsavematrix.set(matrix);
        }
        speakMap.put("type", "speak");
        speakMap.put("matrix", matrix);
        speakMap.put("savematrix", savematrix);
        speakMap.put("transsavematrix", transsavematrix);
        speakMap.put("bitmap", t_bi);
        speakMap.put("path", path);
        // Stores the index of the new undo entry, which deleteSpeak needs to remove the matching
        // entry.
        speakMap.put("position", saveSpeakF(true));

        HashMap<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("BeginTime", time_begin + "");
        jsonMap.put("Duration", time_dur);
        speakMap.put("json", jsonMap);

        speakList.add(speakMap);
        /**
         * 防止拖出屏幕
         */
        preventDragOut(speakMap);

        savematrix.set((Matrix) speakMap.get("matrix"));
        transsavematrix.set((Matrix) speakMap.get("matrix"));
        invalidate();

    }

    /**
     * Plays the recording-end animation from animV toward the marker spot and adds the marker when
     * it ends. With no animV, nothing is added.
     */
    public void addSpeakAnimation(final String path, float[] position_f,
                                  final long time_begin, View animV, ImageView imageView) {
        float[] startp_f = new float[2];
        // Without a position the marker goes to the center of the view, with the icon centered on
        // it.
        if (position_f == null) {
            startp_f[0] = getWidth() / 2 - play4Bitmap.getWidth() / 2;
            startp_f[1] = getHeight() / 2 - play4Bitmap.getHeight() / 2;
        } else {
            startp_f = position_f;
        }
        // Offset of the marker spot from the centered spot; for example, a marker at (100, 200) in
        // a 1000x1600 view with a 200 px icon gives (100 - 400, 200 - 700) = (-300, -500).
        float[] dest_f = {startp_f[0] - (getWidth() / 2 - play4Bitmap.getWidth() / 2),
                startp_f[1] - (getHeight() / 2 - play4Bitmap.getHeight() / 2)};
        if (animV != null) {
            final float[] finalStartp_f = startp_f;
            CustomAnimation.recordEndAnimation(animV, imageView, dest_f,
                    new CustomAnimation.AnmiationEndLisitener() {

                        @Override
                        public void animationEnd() {

                            addSpeak(path, finalStartp_f, time_begin);
                        }
                    });
        }

    }

    /**
     * Proposes a marker spot halfway between the last stroke's start point and the middle of its
     * curve points, then moves it off other markers.
     */
    private float[] speakPosition() {
        float[] speak_f = new float[2];
        if (paintStepCorrdinateList.size() != 0) {
            HashMap<String, Object> paintStepMap = paintStepCorrdinateList
                    .get(paintStepCorrdinateList.size() - 1);
            // With no record found, the zero point is returned and the overlap pass is skipped.
            if (paintStepMap == null) {
                return speak_f;
            }
            float[] startp_f = (float[]) paintStepMap.get("move");
            @SuppressWarnings("unchecked")
            ArrayList<float[]> quadp_al = ((ArrayList<float[]>) paintStepMap
                    .get("quad"));
            // Midpoint on each axis; for example, a start of (100, 40) and a middle point of (60,
            // 80) give (80, 60).
            float[] aprt_f = quadp_al.get(quadp_al.size() / 2);
            if (startp_f[0] > aprt_f[0]) {
                speak_f[0] = aprt_f[0] + ((startp_f[0] - aprt_f[0]) / 2);
            } else {
                speak_f[0] = startp_f[0] + ((aprt_f[0] - startp_f[0]) / 2);
            }
            if (startp_f[1] > aprt_f[1]) {
                speak_f[1] = aprt_f[1] + ((startp_f[1] - aprt_f[1]) / 2);
            } else {
                speak_f[1] = startp_f[1] + ((aprt_f[1] - startp_f[1]) / 2);
            }
        }
        speak_f = castSpeakPositionIfOverlapping(speak_f);
        return speak_f;
    }

    /**
     * Moves the candidate one icon width at a time while it overlaps a marker, and drops one icon
     * height and reverses direction when the next step would cross a canvas edge. The array passed
     * in is changed in place, and the recursion repeats while the last marker checked still
     * overlaps.
     */
    private float[] castSpeakPositionIfOverlapping(float[] position_f) {
        float[] speakPosition_f = position_f;

        @SuppressWarnings("unused")
        int x0 = 0, x1;
        x0 += play4Bitmap.getWidth();
        x1 = x0 + play4Bitmap.getWidth();
        @SuppressWarnings("unused")
        int y0, y1;
        y0 = 0 + play4Bitmap.getHeight();
        y1 = y0 + play4Bitmap.getHeight();

        if (speakList != null && speakList.size() != 0) {
            for (Map<String, Object> mapp : speakList) {
                float[] floats = new float[9];
                Matrix matrix = (Matrix) mapp.get("matrix");
                matrix.getValues(floats);
                // Region.quickReject is true when the rectangle cannot intersect the region, so
                // its negation marks an overlap of the two icon-sized boxes.
                Region region = new Region((int) speakPosition_f[0],
                        (int) speakPosition_f[1],
                        (int) (speakPosition_f[0] + play4Bitmap.getWidth()),
                        (int) (speakPosition_f[1] + play4Bitmap.getHeight()));
                boolean overlap = !region
                        .quickReject((int) floats[2], (int) floats[5],
                                (int) (floats[2] + play4Bitmap.getWidth()),
                                (int) (floats[5] + play4Bitmap.getHeight()));
                if (overlap) {
                    float[] corrdinate = castcorrdinate(speakPosition_f[0],
                            speakPosition_f[1]);
                    switch (scanDericet) {
                        case SCAN_LEFY:
                            if (corrdinate[0] - play4Bitmap.getWidth() < 0) {
                                scanDericet = SCAN_RIGHT;
                                speakPosition_f[1] += play4Bitmap.getHeight();
                            } else {
                                speakPosition_f[0] -= play4Bitmap.getWidth();
                            }
                            break;

                        case SCAN_RIGHT:
                            if (corrdinate[0] + play4Bitmap.getWidth() > drawBitmap
                                    .getWidth()) {
                                speakPosition_f[1] += play4Bitmap.getHeight();
                                scanDericet = SCAN_LEFY;
                            } else {
                                speakPosition_f[0] += play4Bitmap.getWidth();
                            }
                            break;

                        default:
                            break;
                    }
                    isSpeakOver = true;
                } else {
                    isSpeakOver = false;
                }
            }
            if (isSpeakOver) {
                castSpeakPositionIfOverlapping(speakPosition_f);
            }
        }
        // The direction goes back to left for the next placement; each recursive call also resets
        // it as it returns.
        scanDericet = SCAN_LEFY;
        return speakPosition_f;

    }

    /**
     * true pushes a photo entry carrying the next photo index. false pops the last undo entry,
     * whatever its type, so callers use it only when that entry is the photo being undone.
     */
    private void savePhotoF(boolean isRise_out) {
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "photo");
            map.put("photo", photoPosition);
            photoPosition++;
            unDoOrReDoList.add(map);
        } else {
            unDoOrReDoList.remove(unDoOrReDoList.size() - 1);
            photoPosition--;
        }
    }

    /**
     * Pushes or pops a photo entry on the redo stack; redo checks only the entry's type and then
     * takes the last photo in deletePhotoBitmapList.
     */
    private void saveDeletePhotoF(boolean isRise_out) {
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "photo");
            map.put("photo", photoListPosition);
            deletephotoPosition++;
            deleteUnDoOrReDoList.add(map);
        } else {
            deleteUnDoOrReDoList.remove(deleteUnDoOrReDoList.size() - 1);
            deletephotoPosition--;
        }
    }

    /**
     * Pushes or pops a draw entry on the redo stack, in step with deletePath.
     */
    private void saveDeletePathF(boolean isRise_out) {
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "draw");
            map.put("draw", deleteSavePathPosition);
            deleteSavePathPosition++;
            deleteUnDoOrReDoList.add(map);
        } else {
            deleteUnDoOrReDoList.remove(deleteUnDoOrReDoList.size() - 1);
            deleteSavePathPosition--;
        }
    }

    /**
     * The "draw" index must equal the stroke's place in savePath, because replay calls
     * savePath.get with it. The counter stays in step because strokes and draw entries are added
     * and removed together at the end of both lists.
     */
    private void savePathF(boolean isRise_out) {
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "draw");
            map.put("draw", savePathPosition);
            savePathPosition++;
            unDoOrReDoList.add(map);
        } else {
            unDoOrReDoList.remove(unDoOrReDoList.size() - 1);
            savePathPosition--;
        }
    }

    /**
     * Returns the new entry's index in unDoOrReDoList, which callers store as the label's
     * "position"; popping returns 0.
     */
    private int saveLinkTextF(boolean isRise_out) {
        int position = 0;
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "link_url");
            map.put("link_url", linkTextosition);
            linkTextosition++;
            unDoOrReDoList.add(map);
            position = unDoOrReDoList.size() - 1;
        } else {
            unDoOrReDoList.remove(unDoOrReDoList.size() - 1);
            linkTextosition--;
        }
        return position;
    }

    /**
     * Pushes or pops a link_url entry on the redo stack; redo reads only its type and then takes
     * the last removed label.
     */
    private void saveDeleteLinkTextF(boolean isRise_out) {
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "link_url");
            map.put("speak", deleteLinkTextPosition);
            deleteLinkTextPosition++;
            deleteUnDoOrReDoList.add(map);
        } else {
            deleteUnDoOrReDoList.remove(deleteUnDoOrReDoList.size() - 1);
            deleteLinkTextPosition--;
        }
    }

    /**
     * Returns the new entry's index in unDoOrReDoList, stored as the marker's "position"; popping
     * returns 0.
     */
    private int saveSpeakF(boolean isRise_out) {
        int position = 0;
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "speak");
            map.put("speak", speakPosition);
            speakPosition++;
            unDoOrReDoList.add(map);
            position = unDoOrReDoList.size() - 1;
        } else {
            unDoOrReDoList.remove(unDoOrReDoList.size() - 1);
            speakPosition--;
        }
        return position;
    }

    /**
     * Pushes or pops a speak entry on the redo stack; redo takes the last marker in
     * deleteSpeakList.
     */
    private void saveDeleteSpeakF(boolean isRise_out) {
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "speak");
            map.put("speak", deleteSpeakPosition);
            deleteSpeakPosition++;
            deleteUnDoOrReDoList.add(map);
        } else {
            deleteUnDoOrReDoList.remove(deleteUnDoOrReDoList.size() - 1);
            deleteSpeakPosition--;
        }
    }

    /**
     * 撤销
     */
    public void undo() {
        // Runs only when there is history and the redo stack holds at most 10 entries; otherwise
        // it shows a toast and only repaints.
        if (unDoOrReDoList.size() != 0 && deleteUnDoOrReDoList.size() <= 10) {

            // Resets drawBitmap to its base before the replay: the opened work's raster, or plain
            // transparency.
            if (drawPath != null) {
                Bitmap b_b = BitmapUtil.changMutable(drawPath, true);

                // A saved raster shorter than the current canvas is drawn at the top of the
                // cleared bitmap; otherwise it replaces drawBitmap and the canvas is pointed at
                // it.
                if (b_b.getHeight() < drawBitmap.getHeight()) {
                    drawBitmap.eraseColor(Color.TRANSPARENT);
                    drawCanvase.drawBitmap(b_b, 0, 0, null);
                    b_b.recycle();
                } else {
                    drawBitmap = b_b;
                    drawCanvase.setBitmap(drawBitmap);
                }
            } else {
                drawBitmap.eraseColor(Color.TRANSPARENT);
            }

            HashMap<String, Object> position2 = unDoOrReDoList.get(unDoOrReDoList
                    .size() - 1);
            // Only the newest entry is undone: its item moves to the matching delete list and a
            // redo entry is pushed.
            if (position2.get("type").toString().equals("draw")) {

                // Keeps onDraw from restoring the older snapshot over the rebuilt bitmap.
                isUndoOrRedo = true;

                DrawPath dp = savePath.get(savePath.size() - 1);
                deletePath.add(dp);
                saveDeletePathF(true);
                savePath.remove(savePath.size() - 1);
                savePathF(false);

                // The stroke record with the highest key moves to the deleted map under that map's
                // next key; for example, with records "0" to "4" and two deleted, "4" becomes
                // deleted "2".
                if (paintStepCorrdinateList.size() != 0) {
                    deletePaintStepCorrdinateList.put(
                            deletePaintStepCorrdinateList.size() + "",
                            paintStepCorrdinateList.get(paintStepCorrdinateList
                                    .size() - 1 + ""));
                    paintStepCorrdinateList.remove(paintStepCorrdinateList
                            .size() - 1 + "");
                }

            } else if (position2.get("type").toString().equals("photo")) {
                // The newest photo moves to deletePhotoBitmapList. It is already pixels in
                // drawBitmap, so it disappears only because the replay below leaves it out.
                HashMap<String, Object> photoMap;
                photoMap = (HashMap<String, Object>) photoBitmapList
                        .get(photoBitmapList.size() - 1);
                photoBitmapList.remove(photoBitmapList.size() - 1);
                savePhotoF(false);
                deletePhotoBitmapList.add(photoMap);
                saveDeletePhotoF(true);
            } else if (position2.get("type").toString().equals("speak")) {

                // Markers are drawn from speakList, so removing the marker here is enough to hide
                // it; no pixels need rebuilding.
                HashMap<String, Object> speakMap;
                speakMap = (HashMap<String, Object>) speakList.get(speakList
                        .size() - 1);
                speakList.remove(speakList.size() - 1);
                deleteSpeakList.add(speakMap);
                saveSpeakF(false);
                saveDeleteSpeakF(true);
            } else if (position2.get("type").toString().equals("link_url")) {
                HashMap<String, Object> linkturlMap = (HashMap<String, Object>) linkTextList
                        .get(linkTextList.size() - 1);
                linkTextList.remove(linkTextList.size() - 1);
                deleteLinkTextList.add(linkturlMap);
                saveLinkTextF(false);
                saveDeleteLinkTextF(true);
            }

            // redraw every remaining step onto the canvas
            for (int i = 0; i < unDoOrReDoList.size(); i++) {
                HashMap<String, Object> positionf2 = unDoOrReDoList.get(i);
                if (positionf2.get("type").toString().equals("draw")) {
                    DrawPath dpf = savePath.get(Integer.parseInt(positionf2
                            .get("draw").toString()));
                    drawCanvase.drawPath(dpf.path, dpf.paint);
                } else if (positionf2.get("type").toString().equals("photo")) {

                    // Photo entries index photoBitmapList; a cleared bitmap is decoded again from
                    // its file so that the replayed canvas matches.
                    HashMap<String, Object> map_photo = (HashMap<String, Object>) photoBitmapList.get(Integer
                            .parseInt(positionf2.get("photo").toString()));
                    SoftReference<Bitmap> soft = (SoftReference<Bitmap>) map_photo
                            .get("bitmap");
                    String path = map_photo.get("path") + "";
                    soft = getTrueSoftBitMap(soft, path);
                    Bitmap newBitmap = soft.get();
                    map_photo.put("bitmap", soft);
                    Matrix martix = (Matrix) map_photo.get("matrix");
                    drawCanvase.drawBitmap(newBitmap, martix, null);
                }

            }
            // New snapshot, so the next live-stroke preview restores the rebuilt pixels.
            saveBimapBtye();
        } else {
            Util.showTextToast(mActivity.getApplicationContext(),
                    R.string.none_of_undo);
        }

        invalidate();
    }

    /**
     * 重做
     */
    public void redo() {
        // Reapplies the newest redo entry by drawing the stroke or photo directly onto drawBitmap,
        // with no full replay, and moves the item back to its live list with a new undo entry.
        if (deleteUnDoOrReDoList.size() != 0) {
            HashMap<String, Object> map = deleteUnDoOrReDoList.get(deleteUnDoOrReDoList
                    .size() - 1);
            if (map.get("type").toString().equals("draw")) {

                // A draw entry is redone only while a removed stroke is available.
                if (deletePath.size() > 0) {
                    isUndoOrRedo = true;

                    DrawPath dp = deletePath.get(deletePath.size() - 1);
                    savePath.add(dp);
                    savePathF(true);
                    // Drawing on top of the current pixels gives the same result as a replay,
                    // because the redone stroke was the last one in the history.
                    drawCanvase.drawPath(dp.path, dp.paint);
                    saveBimapBtye();
                    deletePath.remove(deletePath.size() - 1);
                    saveDeletePathF(false);

                    invalidate();
                    // The newest deleted stroke record goes back under the next key of the live
                    // map.
                    if (deletePaintStepCorrdinateList.size() != 0) {
                        paintStepCorrdinateList
                                .put(paintStepCorrdinateList.size() + "",
                                        deletePaintStepCorrdinateList
                                                .get(deletePaintStepCorrdinateList
                                                        .size() - 1 + ""));
                        deletePaintStepCorrdinateList
                                .remove(deletePaintStepCorrdinateList.size() - 1 + "");
                    }
                }
            } else if (map.get("type").toString().equals("photo")) {
                HashMap<String, Object> photoMap;
                photoMap = (HashMap<String, Object>) deletePhotoBitmapList
                        .get(deletePhotoBitmapList.size() - 1);

                // The photo bitmap is decoded again if its SoftReference was cleared while it sat
                // in the deleted list.
                SoftReference<Bitmap> soft = (SoftReference<Bitmap>) photoMap
                        .get("bitmap");
                String path = photoMap.get("path") + "";
                soft = getTrueSoftBitMap(soft, path);
                Bitmap newBitmap = soft.get();
                photoMap.put("bitmap", soft);

                Matrix martix = (Matrix) photoMap.get("matrix");
                drawCanvase.drawBitmap(newBitmap, martix, null);
                saveBimapBtye();
                deletePhotoBitmapList.remove(deletePhotoBitmapList.size() - 1);
                saveDeletePhotoF(false);

                photoBitmapList.add(photoMap);
                savePhotoF(true);
                invalidate();
            } else if (map.get("type").toString().equals("speak")) {
                HashMap<String, Object> speakMap;
                speakMap = (HashMap<String, Object>) deleteSpeakList.get(deleteSpeakList
                        .size() - 1);
                deleteSpeakList.remove(deleteSpeakList.size() - 1);
                // The marker gets a new position pointing at its new undo entry, which is now the
                // last one.
                speakMap.put("position", saveSpeakF(true));
                speakList.add(speakMap);
                saveDeleteSpeakF(false);
                invalidate();
            } else if (map.get("type").toString().equals("link_url")) {
                HashMap<String, Object> linkMap = (HashMap<String, Object>) deleteLinkTextList
                        .get(deleteLinkTextList.size() - 1);
                deleteLinkTextList.remove(deleteLinkTextList.size() - 1);
                // Like markers, a restored label gets the index of its new undo entry.
                linkMap.put("position", saveLinkTextF(true));
                linkTextList.add(linkMap);
                saveDeleteLinkTextF(false);
                invalidate();
            }

        } else {
            Util.showTextToast(mActivity, R.string.none_of_redo);
        }

    }

    /**
     * Samples drawBitmap on an 8dp grid. If every sample is fully transparent, it sends message 2
     * and writes nothing; otherwise the export runs in the background.
     */
    public void saveWorkToBitmap(final Handler handler) {
        boolean isWhite = true;
        for (int i = 0; i < drawBitmap.getHeight(); i = i + Util.dip2px(mActivity, 8)) {
            for (int j = drawBitmap.getWidth() - Util.dip2px(mActivity, 8); j > 0; j = j - Util.dip2px(mActivity, 8)) {
                int pixel = drawBitmap.getPixel(j, i);
                if (pixel != 0) {
                    isWhite = false;
                    break;
                }
            }
            if (!isWhite) {
                break;
            }
        }
        if (isWhite) {
            handler.sendEmptyMessage(2);
        } else {
            new SaveWorkToSd(handler).execute();
        }
    }

    /**
     * An opened work with any history is not empty. A new work counts as empty when its history is
     * empty or holds only eraser strokes.
     */
    private boolean isEmptyWork() {
        boolean isEmptyWork = true;

        if ((unDoOrReDoList != null) && unDoOrReDoList.size() != 0 && isOpen) {
            //文件存在，绘制了
            isEmptyWork = false;
        } else if ((unDoOrReDoList != null) && unDoOrReDoList.size() != 0 && !isOpen) {
            //文件不存在并且有绘制
            for (HashMap<String, Object> map : unDoOrReDoList) {
                if (map.get("type").toString().equals("draw")) {
                    // Draw entries index savePath, so the stroke's own paint style decides whether
                    // it counts as content.
                    if (savePath.get(Integer.parseInt(map.get("draw").toString())).paintStyle == PAINT_STYLE_ERASER) {
                        //该画笔样式绘制的内容算空
                        isEmptyWork = true;
                    } else {
                        isEmptyWork = false;
                        break;
                    }
                } else {
                    isEmptyWork = false;
                    break;
                }

            }
        }
        return isEmptyWork;
    }

    /**
     * Returns true only when an empty work goes straight to the menu, which also releases the
     * view's resources; a non-empty work is saved in the background.
     */
    public boolean saveBitmap(Handler handler, boolean isShare) {
        boolean isEnterMenu = false;

        // Markers get the play icon back first, so animation frames do not end up in the saved
        // images that finishSpeak stamps.
        stopDeleteSpeakAnimation();

        //1.不是空作品，进入保存步骤
        //2.是空作品
        //2.1需要进入菜单时通知监听器，并释放资源
        //2.2否则通过handler通知，文件存在时附带作品缩略图和高度
        if (isEmptyWork()) {
            if (isEntryMenu) {
                if (!isSave) {
                    if (!isOpen) {
                        singTapListener.enterMenu(true, null, isOpen, null);
                    } else {
                        try {
                            WorkTable workTable = DbManager.getInstance().dbUtils.findFirst(Selector.from(WorkTable.class).where("id", "=", workId));
                            if (workTable != null) {
                                singTapListener.enterMenu(false, workTable.getThumbStr(), isOpen, whiteBitmap.getHeight()+"");
                                aCache.put("lastWorkId", workId + "");
                            } else {
                                singTapListener.enterMenu(true, null, isOpen, null);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // relaese(false) always schedules gcResource here, so the view is unusable after
                // entering the menu.
                relaese(false);
                isEnterMenu = true;
            } else {
                if (!isOpen) {//是空作品，并且作品原本不存在
                    handler.sendEmptyMessage(0);
                } else {
                    try {
                        WorkTable workTable = DbManager.getInstance().dbUtils.findFirst(Selector.from(WorkTable.class).where("id", "=", workId));
                        if (workTable != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("workBitmap", workTable.getThumbStr());
                            bundle.putString("workBitmapHeight", whiteBitmap.getHeight() + "");

                            aCache.put("lastWorkId", workId + "");

                            Message message = new Message();
                            // Handler codes on this path: 1 carries the thumbnail path and height,
                            // 0 means a new empty work, and 2 means an opened work whose row is
                            // missing.
                            message.what = 1;
                            message.setData(bundle);
                            handler.sendMessage(message);

                        } else {
                            handler.sendEmptyMessage(2);
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                isEnterMenu = false;
            }
        } else {
            ProgressUtils.getInstance().showProgressHUD(mActivity, getResources().getString(R.string.save_diolog_tip), DrawView.class.getName());
            execueSave(handler, isShare);
            isEnterMenu = false;
        }


        return isEnterMenu;
    }

    /**
     * Builds the five file names from timestamps, each with its own prefix, an image extension and
     * the .huasheng suffix. It then clears old files with the same names and hands the writing to
     * SaveBitmapSyc.
     */
    private void execueSave(final Handler handler, boolean isShare) {

        isSave = true;

        String str = TimeUtil.getCurrentTime("yyyyMMddhhmmss");
        String rowStr = TimeUtil.getCurrentTime("yyyyMMddhhmmss");
        String thumbStr = TimeUtil.getCurrentTime("yyyyMMddhhmmss");
        String whiteStr = TimeUtil.getCurrentTime("yyyyMMddhhmmss");
        String bgStr = TimeUtil.getCurrentTime("yyyyMMddhhmmss");
        str = "work_" + str + ".jpg.huasheng";
        rowStr = "row_work_" + rowStr + ".png.huasheng";
        thumbStr = "thumb_work_" + thumbStr + ".jpg.huasheng";
        whiteStr = "white_work_" + whiteStr + ".jpg.huasheng";
        bgStr = "bg_work_" + bgStr + ".jpg.huasheng";

        // All files go into Constant.TAKE_PIC_PATH, which is created when it does not exist.
        File file = new File(Constant.TAKE_PIC_PATH);
        File file1 = new File(Constant.TAKE_PIC_PATH, str);
        File file2 = new File(Constant.TAKE_PIC_PATH, rowStr);
        File file3 = new File(Constant.TAKE_PIC_PATH, thumbStr);
        File file4 = new File(Constant.TAKE_PIC_PATH, whiteStr);
        File file5 = new File(Constant.TAKE_PIC_PATH, bgStr);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            if (file1.exists()) {
                file1.delete();
            }
            if (file2.exists()) {
                file2.delete();
            }
            if (file3.exists()) {
                file3.delete();
            }
            if (file4.exists()) {
                file4.delete();
            }
        }
        Log.e("DrawView", "str::" + Constant.TAKE_PIC_PATH + str + " rowStr::" + Constant.TAKE_PIC_PATH + rowStr);
        // The progress display shown by saveBitmap is dismissed by the task on the UI thread once
        // writing ends.
        new SaveBitmapSyc(isShare, file1, file2, str, rowStr, file3, thumbStr, file4, whiteStr, file5, bgStr, handler).execute();
    }

    /**
     * Cuts blank rows from the bottom and returns the shorter bitmap. The scan runs once per save,
     * guarded by isCrop, and later calls apply the same whiteHeight to other bitmaps.
     */
    public Bitmap CropSaveBitmap(Bitmap whiteBitmap) {
        int width = whiteBitmap.getWidth();
        int height = whiteBitmap.getHeight();
        float minHeight = 0;
        boolean isWhite = true;
        // 高度宽度上遍历找到装饰元素后开始裁剪
        if (!isCrop) {


            // checkMaxY sets this.maxHeight to 3dp below the lowest marker or label, or to -1 when
            // there are none. The bottom scan stops there, so items are never cut off.
            checkMaxY();

            // Scans rows upward in 8dp steps, starting 8dp above the bottom. Each row whose
            // samples are all 0 adds 8dp to whiteHeight, and the first row with any content ends
            // the scan.
            for (int i = height - Util.dip2px(mActivity, 8); i > (this.maxHeight == -1 ? 0 : this.maxHeight); i = i - Util.dip2px(mActivity, 8)) {
                for (int j = width - Util.dip2px(mActivity, 8); j > 0; j = j - Util.dip2px(mActivity, 8)) {
                    int pixel = whiteBitmap.getPixel(j, i);
                    int pixelR = Color.red(pixel);
                    int pixelG = Color.green(pixel);//获取Rgb值，判断是否为空白区域
                    int pixelB = Color.blue(pixel);

                    // Any non-zero ARGB value counts as content, including opaque white; only
                    // fully transparent pixels are blank.
                    if (pixel != 0) {
                        isWhite = false;
                        break;
                    }
                }
                if (!isWhite) {
                    break;
                } else {
                    whiteHeight = whiteHeight + Util.dip2px(mActivity, 8);
                }
            }

            // maxHeight becomes the content's bottom plus 3dp, when it was unset (-1) or lay above
            // the content.
            if (maxHeight == -1) {
                maxHeight = (height - whiteHeight) + Util.dip2px(mActivity, 3);
            } else {
                if ((height - whiteHeight) > maxHeight) {
                    maxHeight = (height - whiteHeight) + Util.dip2px(mActivity, 3);
                }
            }


            // At least one screen of height is kept: if the remaining content is shorter than the
            // screen, the cut shrinks. For example, a height of 3000 with a 1920 screen and
            // whiteHeight 2000 leaves 1000, so the cut becomes 1080; a bitmap no taller than the
            // screen is not cut.
            if ((height - whiteHeight) < Util.getScreenHeight(mActivity)) {
                if (height > Util.getScreenHeight(mActivity)) {
                    whiteHeight = height - Util.getScreenHeight(mActivity);
                }else{
                    whiteHeight=0;
                }
            }


            // Labels can extend below markers, so the limit is raised again if a label reaches
            // lower.
            checkLongText();


            checkMinY();
            isWhite = true;
            // Measures blank rows from the top, down to the smaller of minHeight and the bitmap
            // height. this.minHeight only ever drops, to that blank span minus 5dp, and never
            // below 0.
            for (int i = 0; i < (this.minHeight > height ? height : this.minHeight); i = i + Util.dip2px(mActivity, 8)) {
                for (int j = width - Util.dip2px(mActivity, 8); j > 0; j = j - Util.dip2px(mActivity, 8)) {
                    int pixel = whiteBitmap.getPixel(j, i);
                    int pixelR = Color.red(pixel);
                    int pixelG = Color.green(pixel);//获取Rgb值，判断是否为空白区域
                    int pixelB = Color.blue(pixel);

                    if (pixel != 0) {
                        isWhite = false;
                        break;
                    }
                }
                if (!isWhite) {
                    break;
                } else {
                    minHeight = minHeight + Util.dip2px(mActivity, 8);
                }
            }
            if (this.minHeight > minHeight) {
                this.minHeight = minHeight - Util.dip2px(mActivity, 5) < 0 ? 0 : minHeight - Util.dip2px(mActivity, 5);
            }
            isCrop = true;
        }
        Log.e("khkjhjk", "cropheight:" + whiteHeight);
        if (whiteHeight > 0) {
            if (Build.VERSION.SDK_INT >= 19) {
                // On API 19 and up the bitmap is reconfigured in place to the shorter height,
                // which keeps the top rows; older versions copy the top region into a new bitmap
                // instead. The allocation keeps the full height, so the cut is measured from it and
                // a second call on the same bitmap does not cut again.
                whiteBitmap.reconfigure(width, (int) (whiteBitmap.getAllocationByteCount() / whiteBitmap.getRowBytes() - whiteHeight), Bitmap.Config.ARGB_8888);

            } else {
                whiteBitmap = Bitmap.createBitmap(whiteBitmap, 0, 0, width, height - ((int) whiteHeight), null, true);
            }

        }

        return whiteBitmap;
    }

    /**
     * Finds the lowest bottom edge of any label or marker in canvas coordinates. castcorrdinate
     * maps the view-space bottom into canvas space, and 3dp is added as a margin.
     */
    private void checkMaxY() {
        float maxHeight = 0;
        for (Map<String, Object> link : linkTextList) {
            Matrix matrix = (Matrix) link.get("matrix");
            float[] giveValues = new float[9];
            matrix.getValues(giveValues);

            int height = ((Bitmap) link.get("bitmap")).getHeight();
            // Bottom edge in canvas space; for example, a marker at view y 500 with a 216 px icon,
            // the canvas moved up by 300 and scale 1, gives 1016.
            float[] values = castcorrdinate(giveValues[Matrix.MTRANS_X], height + giveValues[Matrix.MTRANS_Y]);

            if (values[1] > maxHeight) {
                maxHeight = values[1];
            }
        }


        for (Map<String, Object> speak : speakList) {
            Matrix matrix = (Matrix) speak.get("matrix");
            float[] giveValues = new float[9];
            matrix.getValues(giveValues);

            int height = ((Bitmap) speak.get("bitmap")).getHeight();
            float[] values = castcorrdinate(giveValues[Matrix.MTRANS_X], height + giveValues[Matrix.MTRANS_Y]);

            if (values[1] > maxHeight) {
                maxHeight = values[1];
            }
        }
        // With no items, maxHeight becomes -1, so the crop scan can run down to row 0.
        if (maxHeight != 0) {
            this.maxHeight = Util.dip2px(mActivity, 3) + maxHeight;
        } else {
            this.maxHeight = -1;
        }

    }

    /**
     * Same as checkMaxY but for labels only, and it only ever raises this.maxHeight.
     */
    private void checkLongText() {
        float maxHeight = 0;
        for (Map<String, Object> link : linkTextList) {
            Matrix matrix = (Matrix) link.get("matrix");
            float[] giveValues = new float[9];
            matrix.getValues(giveValues);

            int height = ((Bitmap) link.get("bitmap")).getHeight();
            float[] values = castcorrdinate(giveValues[Matrix.MTRANS_X], height + giveValues[Matrix.MTRANS_Y]);

            if (values[1] > maxHeight) {
                maxHeight = values[1];
            }
        }
        if (maxHeight > this.maxHeight) {
            this.maxHeight = Util.dip2px(mActivity, 3) + maxHeight;
        }
    }

    /**
     * Topmost label or marker edge in canvas coordinates, minus 5dp and clamped at 0. The start
     * value of 10000 means that with no items the result is 10000 minus 5dp.
     */
    private void checkMinY() {
        float minHeight = 10000;


        for (Map<String, Object> link : linkTextList) {
            Matrix matrix = (Matrix) link.get("matrix");
            float[] giveValues = new float[9];
            matrix.getValues(giveValues);
            float[] values = castcorrdinate(giveValues[Matrix.MTRANS_X], giveValues[Matrix.MTRANS_Y]);

            if (values[1] < minHeight) {
                minHeight = values[1];
            }
        }

        for (Map<String, Object> speak : speakList) {
            Matrix matrix = (Matrix) speak.get("matrix");
            float[] giveValues = new float[9];
            matrix.getValues(giveValues);
            float[] values = castcorrdinate(giveValues[Matrix.MTRANS_X], giveValues[Matrix.MTRANS_Y]);
            if (values[1] < minHeight) {
                minHeight = values[1];
            }
        }
        this.minHeight = minHeight - Util.dip2px(mActivity, 5) < 0 ? 0 : minHeight - Util.dip2px(mActivity, 5);
    }

    /**
     * Stamps each marker and label onto whiteBitmap at its canvas position and natural size. Each
     * item's own matrix is rewritten to those canvas coordinates at scale 1, so on-screen
     * positions change after this runs.
     */
    public void finishSpeak() {

        if (speakList != null && speakList.size() > 0) {
            for (Map<String, Object> map : speakList) {
                Matrix matrix = (Matrix) map.get("matrix");
                float[] giveValues = new float[9];
                matrix.getValues(giveValues);

                float[] rateValues = castcorrdinate(giveValues[Matrix.MTRANS_X], giveValues[Matrix.MTRANS_Y]);

                // Scale 1 puts each item at its bitmap's pixel size, whatever the current zoom.
                giveValues[Matrix.MSCALE_X] = 1;
                giveValues[Matrix.MSCALE_Y] = 1;
                giveValues[Matrix.MTRANS_X] = rateValues[0];
                giveValues[Matrix.MTRANS_Y] = rateValues[1];
                matrix.setValues(giveValues);
                whiteCanvas.drawBitmap((Bitmap) map.get("bitmap"), matrix, null);
            }
        }
        if (linkTextList != null && linkTextList.size() > 0) {
            for (Map<String, Object> map : linkTextList) {
                Matrix matrix = (Matrix) map.get("matrix");
                float[] giveValues = new float[9];
                matrix.getValues(giveValues);

                float[] rateValues = castcorrdinate(giveValues[Matrix.MTRANS_X], giveValues[Matrix.MTRANS_Y]);

                giveValues[Matrix.MSCALE_X] = 1;
                giveValues[Matrix.MSCALE_Y] = 1;
                giveValues[Matrix.MTRANS_X] = rateValues[0];
                giveValues[Matrix.MTRANS_Y] = rateValues[1];
                matrix.setValues(giveValues);
                whiteCanvas.drawBitmap((Bitmap) map.get("bitmap"), matrix, null);
            }
        }
    }

    /**
     * Inserts the work row for a new work (taking its id and setting isOpen) or updates the
     * existing row, records it as lastWorkId, and then writes or deletes marker and label rows.
     */
    public void saveDataToDb(String path, String rowPath, String thumbPath, String whitePath,String bgPath) {
        // A date row for today is added before the work row.
        DbManager.getInstance().insertDateTable(TimeUtil.getCurrentTime("yyyy-MM-dd"));
        if (!isOpen) {
            workId = DbManager.getInstance().insertWorkTable(false, Constant.TAKE_PIC_PATH + path, TimeUtil.getCurrentTime("yyyy-MM-dd"), Constant.TAKE_PIC_PATH + rowPath, 0,
                    TimeUtil.getCurrentTime("kk-mm-ss"), Constant.TAKE_PIC_PATH + thumbPath, Constant.TAKE_PIC_PATH + whitePath,Constant.TAKE_PIC_PATH + bgPath);
            isOpen = true;
        } else {
            DbManager.getInstance().updateWorkTableWhereId(workId, false, Constant.TAKE_PIC_PATH + path, null, Constant.TAKE_PIC_PATH + rowPath, 0, null, null, Constant.TAKE_PIC_PATH + thumbPath, Constant.TAKE_PIC_PATH + whitePath,Constant.TAKE_PIC_PATH + bgPath);
        }
        aCache.put("lastWorkId", workId + "");

        if (speakList != null && speakList.size() > 0) {
            for (Map<String, Object> map : speakList) {
                String audioPath = (String) map.get("path");
                Matrix matrix = (Matrix) map.get("matrix");
                Bitmap bitmap = (Bitmap) map.get("bitmap");
                HashMap<String, String> audioMap = (HashMap<String, String>) map.get("json");
                // Rows keep the item's center; for example, a translation of (100, 200) and a 216
                // px icon give (208.0, 308.0). openWork reverses this.
                float[] values = castCenterSpeakCorrdinate(matrix, bitmap);

                DbManager.getInstance().updateOrInsertAudioTable(audioPath, workId, values[0] + "", values[1] + "", audioMap.get("BeginTime") + "", audioMap.get("Duration"));

                audioMap.put("Position", values[0] + "," + values[1]);
            }
        }

        // Markers removed during editing have their rows deleted, matched by audio path and work
        // id.
        if (deleteSpeakList != null && deleteSpeakList.size() > 0) {
            for (Map<String, Object> map : deleteSpeakList) {
                DbManager.getInstance().deleteAudioTable(map.get("path") + "", workId + "");
            }
        }
        if (linkTextList != null && linkTextList.size() > 0) {
            for (Map<String, Object> map : linkTextList) {
                Matrix matrix = (Matrix) map.get("matrix");
                Bitmap bitmap = (Bitmap) map.get("bitmap");
                float[] values = castCenterSpeakCorrdinate(matrix, bitmap);
                HashMap<String, String> linkMap = (HashMap<String, String>)map.get("json");
                // A label that was never saved has a null id, which is passed on as the text
                // "null".
                DbManager.getInstance().updateOrInsertLinkTextTable(map.get("title") + "", map.get("content") + "", workId + "", values[0] + "", values[1] + "", bitmap.getWidth() + "", bitmap.getHeight() + "",
                        map.get("id") + "", linkMap.get("BeginTime") + "");
                linkMap.put("Position",values[0] + "," + values[1]);
                linkMap.put("Title",(String) map.get("title"));
                linkMap.put("Content",(String) map.get("content"));
            }
        }

        if (deleteLinkTextList != null && deleteLinkTextList.size() > 0) {
            for (Map<String, Object> map : deleteLinkTextList) {
                String pageTextId = map.get("id") + "";
                if (pageTextId != null && !pageTextId.equals("")) {
                    DbManager.getInstance().deleteLinkTable(pageTextId, workId + "");
                }
            }
        }

    }

    /**
     * Fractions of the view size; for example, (270, 480) in a 1080x1920 view gives (0.25, 0.25).
     */
    private float[] castCorrinatToPercent(float targetWidth, float targetHeight) {
        float width = (float) getWidth();
        float height = (float) getHeight();

        float percentWidth = targetWidth / width;
        float percentHeight = targetHeight / height;

        return new float[]{percentWidth, percentHeight};
    }

    /**
     * Gathers item json maps into numbered maps and writes them, together with the stroke records,
     * to the cache under the work id. A kind with nothing to store is written as an empty string.
     */
    private void generaterJson() {
        audioMap = new HashMap<>();
        for (Map<String, Object> item : speakList) {
            HashMap<String, String> audio = (HashMap<String, String>) item.get("json");
            if (audio != null) {
                audioMap.put("" + audioMap.size(), audio);
            }
        }
        linkTextMap = new HashMap<>();
        for (Map<String, Object> item : linkTextList) {
            HashMap<String, String> linkText = (HashMap<String, String>) item.get("json");
            if (linkText != null) {
                linkTextMap.put("" + linkTextMap.size(), linkText);
            }
        }
        // New photo keys continue after any loaded entries; for example, three loaded entries make
        // the next key "3".
        if (photoMap == null) {
            photoMap = new HashMap<>();
        }
        for (Map<String, Object> item : photoBitmapList) {
            HashMap<String, String> photo = (HashMap<String, String>) item.get("json");
            if (photo != null) {
                photoMap.put("" + photoMap.size(), photo);
            }
        }

        try {
            String guijiJson = "";
            String audioJsoon = "";
            String linkTextJson = "";
            String photoJson = "";
            if (paintStepCorrdinateList != null && paintStepCorrdinateList.size() > 0) {
                guijiJson = JsonHelper.toJSON(paintStepCorrdinateList).toString();
                Log.e("asdasdasd", "guijiJson:" + guijiJson);
            }
            if (audioMap != null && audioMap.size() > 0) {
                audioJsoon = JsonHelper.toJSON(audioMap).toString();
                Log.e("asdasdasd", "audioJson:" + audioJsoon);
            }
            if (linkTextMap != null && linkTextMap.size() > 0) {
                linkTextJson = JsonHelper.toJSON(linkTextMap).toString();
                Log.e("asdasdasd", "linkJson:" + linkTextJson);
            }
            if (photoMap != null && photoMap.size() > 0) {
                photoJson = JsonHelper.toJSON(photoMap).toString();
                Log.e("asdasdasd", "photoJson:" + photoJson);
            }
            // These keys are the ones that openWork reads back for the same work id.
            aCache.put(workId+"guiji", guijiJson);
            aCache.put(workId+"audio", audioJsoon);
            aCache.put(workId+"link_url", linkTextJson);
            aCache.put(workId+"photo", photoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据喇叭图片的Matrix 即中心点为图片的左上角 返回中心点的坐标
     */
    public float[] castCenterSpeakCorrdinate(Matrix matrix, Bitmap bitmap) {
        float values[] = new float[9];
        matrix.getValues(values);

        float x = values[2];//中心点为图片的左上角
        float y = values[5];//中心点为图片的左上角
        // Uses the bitmap's pixel size, not the matrix scale, and halves it with integer division,
        // so a 215-wide bitmap adds 107.
        float centerX = x + bitmap.getWidth() / 2;
        float centerY = y + bitmap.getHeight() / 2;
        return new float[]{centerX, centerY};
    }

    /**
     * 根据图片中心点的坐标，反算图片左上角的坐标
     *
     * @param center 坐标数组
     * @return 返回左上角坐标数组
     */
    public float[] castBackSpeakCorrdinate(final float[] center, int resId) {
        // The resource is decoded only so its size can be read, and is recycled straight away.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        float bitmapWidth = bitmap.getHeight();
        float bitmapHeight = bitmap.getWidth();
        bitmap.recycle();
        return new float[]{center[0] - bitmapWidth / 2, center[1] - bitmapHeight / 2};
    }

    /**
     * 根据图片中心点的坐标，反算图片左上角的坐标
     *
     * @param center 坐标数组
     * @return 返回左上角坐标数组
     */
    public float[] castBackLinkCorrdinate(final float[] center, String width, String height) {
        // Width and height arrive as strings and may be the text "null"; returning null tells the
        // caller to use the point as given.
        if (width == null || width.equals("null") || height == null || height.equals("null"))
            return null;
        return new float[]{center[0] - Float.parseFloat(width) / 2, center[1] - Float.parseFloat(height) / 2};
    }

    /**
     * 判断坐标点是否在图片有效区域内（按矩形判断）
     *
     * @param x 屏幕触屏点的x坐标
     * @param y 屏幕触屏点的y坐标
     * @return true:在有效区域内  false:不在有效区域内
     */
    private boolean isTouchView(final Matrix matrix, int type, float x, float y) {
        // 1.取得图片的长和宽
        float bitmapWidth = 0;
        float bitmapHeight = 0;

        float[] values = new float[9];
        matrix.getValues(values);
        // TYPE_PHOTO, TYPE_LINK and TYPE_SPEAK read the item at photoListPosition,
        // linkTextListPosition or speakListPosition, so callers set that index before calling. Box
        // size is the bitmap size times the matrix's x scale, or 1 when that is zero.
        switch (type) {
            case TYPE_PHOTO://图片
                HashMap<String, Object> stringObjectHashMap = (HashMap<String, Object>) photoBitmapList.get(photoListPosition);
                SoftReference<Bitmap> bitmap = (SoftReference<Bitmap>) stringObjectHashMap.get("bitmap");
                SoftReference<Bitmap> bitmapSoft = getTrueSoftBitMap(bitmap, "" + stringObjectHashMap.get("path"));
                stringObjectHashMap.put("bitmap", bitmapSoft);
                Bitmap photoBitmap = bitmapSoft.get();
                bitmapWidth = photoBitmap.getWidth() * (values[0] == 0 ? 1 : values[0]);
                bitmapHeight = photoBitmap.getHeight() * (values[0] == 0 ? 1 : values[0]);
                break;
            case TYPE_LINK://文字
                Bitmap linkTextBitmap = (Bitmap) linkTextList.get(linkTextListPosition).get("bitmap");
                bitmapWidth = linkTextBitmap.getWidth() * (values[0] == 0 ? 1 : values[0]);
                bitmapHeight = linkTextBitmap.getHeight() * (values[0] == 0 ? 1 : values[0]);
                break;
            case TYPE_SPEAK://喇叭
                Bitmap speakBitmap = (Bitmap) speakList.get(speakListPosition).get("bitmap");
                bitmapWidth = speakBitmap.getWidth() * (values[0] == 0 ? 1 : values[0]);
                bitmapHeight = speakBitmap.getHeight() * (values[0] == 0 ? 1 : values[0]);
                break;
            case TYPE_WHITECANVAS://背景图
                bitmapWidth = whiteBitmap.getWidth() * (values[0] == 0 ? 1 : values[0]);
                bitmapHeight = whiteBitmap.getHeight() * (values[0] == 0 ? 1 : values[0]);
                break;
        }

        boolean xjudge = false;
        boolean yjudge = false;
        // A box fully inside the view needs the point within it. A box starting left of the view
        // accepts x from 0 to the visible width; otherwise from the box's left edge to the view's
        // right edge. For example, a 300-wide box at x -100 accepts 0 to 200.
        if (values[2] > 0 && values[2] + bitmapWidth < getWidth()) {
            xjudge = x > values[2] && x - values[2] < bitmapWidth;
        } else {
            if (values[2] < 0) {
                if (x > 0 && x < bitmapWidth - Math.abs(values[2]))
                    xjudge = true;
            } else {
                if (x > values[2] && x - values[2] < getWidth() - values[2]) {
                    xjudge = true;
                }
            }
        }
        // Same three cases vertically, using the view height.
        if (values[5] > 0 && values[5] + bitmapHeight < getHeight()) {
            yjudge = y > values[5] && y - values[5] < bitmapHeight;
        } else {
            if (values[5] < 0) {
                if (y > 0 && y < bitmapHeight - Math.abs(values[5]))
                    yjudge = true;
            } else {
                if (y > values[5] && y - values[5] < getHeight() - values[5]) {
                    yjudge = true;
                }
            }
        }
        return xjudge && yjudge;
    }

    /**
     * Maps a view point into drawBitmap coordinates by undoing drawMatrix's translation and scale;
     * rotation and skew are not taken into account. For example, scale 0.5 and translation (100,
     * 40) map view point (200, 90) to (200, 100).
     */
    private float[] castcorrdinate(float inputX, float inputY) {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        float scaleX = values[0] == 0 ? 0 : values[0];//x的scale
        float scaleY = values[4] == 0 ? 0 : values[4];//y的scale
        float x = (inputX - values[2]) / scaleX;
        float y = (inputY - values[5]) / scaleY;
        return new float[]{x, y};
    }

    /**
     * Translation multiplied by the scale, or by 1 when the scale is zero; for example, (-100, 50)
     * at scale 2 gives (-200, 100).
     */
    private float[] getCanvasSize() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        return new float[]{values[2] * (values[0] == 0 ? 1 : values[0]), values[5] * (values[4] == 0 ? 1 : values[4])};
    }

    /**
     * 移动图片到边界临界点，画布回归的处理
     */
    private void isDragOverBorder(float disX, float disY) {
        // Sorts a proposed pan: left or right when less than 100dp of the scaled canvas would stay
        // visible across, and top or bottom likewise with 130dp vertically.
        float Cwidth = 0;
        float Cheight = 0;
        float[] postionScale = new float[9];
        drawMatrix.getValues(postionScale);//Canvas左上角对应控件的点
        Cwidth = postionScale[0] * drawCanvase.getWidth();
        Cheight = postionScale[0] * drawCanvase.getHeight();

        if (postionScale[0] == 0) {
            Cwidth = drawCanvase.getWidth();
            Cheight = drawCanvase.getHeight();
        }

        // A horizontal border result returns at once; otherwise the vertical check below decides
        // the final status.
        if (postionScale[2] + disX < 0) {

            float disOverH = Cwidth - Math.abs(postionScale[2] + disX);
            if (disOverH < (Util.dip2px(mActivity, 100))) {
                overBorderStatus = BORDER_LEFT_X;
                return;
            } else {
                overBorderStatus = BORDER_NONE;
            }
        } else {
            float disOverH = postionScale[2] + disX;
            if (disOverH > (getWidth() - Util.dip2px(mActivity, 100))) {
                overBorderStatus = BORDER_RIGHT_X;
                return;
            } else {
                overBorderStatus = BORDER_NONE;
            }
        }
        if (postionScale[5] + disY < 0) {
            float disOverV = Cheight - Math.abs(postionScale[5] + disY);
            if (disOverV < Util.dip2px(mActivity, 130)) {
                overBorderStatus = BORDER_TOP_Y;
            } else {
                overBorderStatus = BORDER_NONE;
            }
        } else {
            float disOverV = postionScale[5] + disY;
            if (disOverV > (getHeight() - Util.dip2px(mActivity, 130))) {
                overBorderStatus = BORDER_BOTTOM_Y;
            } else {
                overBorderStatus = BORDER_NONE;
            }
        }

    }

    /**
     * True when the view point lies strictly inside drawBitmap's scaled rectangle; the x scale is
     * used for both axes.
     */
    private boolean isTouchDrawCanvas(float inputx, float inputy) {
        float[] canvasParams = new float[9];
        drawMatrix.getValues(canvasParams);//Canvas左上角对应控件的点
        float cWidth = canvasParams[0] * drawCanvase.getWidth();
        float cHeight = canvasParams[0] * drawCanvase.getHeight();
        return inputx > canvasParams[2] && inputx < cWidth + canvasParams[2]
                && inputy > canvasParams[5] && inputy < cHeight + canvasParams[5];
    }

    /**
     * Grows the canvas when a stroke ends within 50dp of the bottom, by 150dp with a scroll, or
     * when the newest photo reaches past the bottom, by the overflow. Growth is refused with a
     * toast beyond the smaller of three view heights and the device's bitmap limit.
     */
    private void isAddOrReduceCanvas(float viewH, boolean isPhoto) {
        float canvasH = drawBitmap.getHeight();
        if (!isPhoto) {
            if (Math.abs(viewH - canvasH) < Util.dip2px(mActivity, 50) && !isAddCanvas && currentStyle != PAINT_STYLE_ERASER) {
                Log.e("drawView", "canvasHeight:" + canvasHeight);
                // For example, at 3 px per dp with a 1920 view and a large device limit, the cap
                // is 5760; a canvas of 5700 plus 450 would exceed it, so a toast is shown instead.
                if (canvasHeight + Util.dip2px(mActivity, 150) > (getHeight() * 3 > cancasMaxHeight ? cancasMaxHeight : getHeight() * 3)) {
                    Util.showTextToast(mActivity, R.string.non_add_canvas);
                } else {
                    canvasHeight += Util.dip2px(mActivity, 150);
                    addCanvasHeight = Util.dip2px(mActivity, 150);
                    isAddCanvas = true;
                    addOrReduceCanvas();
                    addCanvasScrollAnimation(addCanvasHeight);
                }
            }
        } else {
            if (isPhoto && photoBitmapList != null && photoBitmapList.size() != 0) {
                HashMap<String, Object> status = (HashMap<String, Object>) photoBitmapList.get(photoBitmapList.size() - 1);
                SoftReference<Bitmap> bitmapSoftReference = (SoftReference<Bitmap>) status.get("bitmap");
                SoftReference<Bitmap> bitmapSoft = getTrueSoftBitMap(bitmapSoftReference, "" + status.get("path"));
                status.put("bitmap", bitmapSoft);
                Bitmap photoBitmap = bitmapSoft.get();
                Matrix matrix = (Matrix) status.get("matrix");
                float values[] = new float[9];
                matrix.getValues(values);
                float bitmapH = photoBitmap.getHeight() * (values[0] == 0 ? 1 : values[0]);
                // Photo bottom in canvas pixels; for example, a top of 1800 with 600 px at scale
                // 0.5 gives 2100, so a 1920 canvas grows by 180.
                int newCanvasH = (int) (values[5] + bitmapH);
                if (newCanvasH - canvasH > 0) {
                    Log.e("drawView", "canvasHeight:" + canvasHeight);
                    if (canvasHeight + newCanvasH - canvasH > (getHeight() * 3 > cancasMaxHeight ? cancasMaxHeight : getHeight() * 3)) {
                        Util.showTextToast(mActivity, R.string.non_add_canvas);
                    } else {
                        canvasHeight = (int) (canvasHeight + (newCanvasH - canvasH));
                        addCanvasHeight = (int) (newCanvasH - canvasH);
                        isAddCanvas = true;
                        addOrReduceCanvas();
                    }
                }
            }
        }
    }

    /**
     * Reallocates drawBitmap and whiteBitmap at canvasHeight, redraws the base raster, replays
     * every draw and photo entry, and refreshes the pixel snapshot.
     */
    private void addOrReduceCanvas() {
        try {
            drawBitmap = Bitmap.createBitmap(Util.getScreenWidth(mActivity), canvasHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.e("DrawView", "draBitmap:OOM");
        }

        try {
            whiteBitmap = BitmapUtil.createRepeater(drawBitmap.getWidth(), drawBitmap.getHeight(), BitmapFactory.decodeResource(getResources(), R.drawable.canvas_bg));
        } catch (OutOfMemoryError e) {
            Log.e("DrawView", "whiteBitmap:OOM");
        }


        drawCanvase = new Canvas(drawBitmap);
        // An opened work's saved raster is drawn first at the top as the base layer, as in undo.
        if (drawPath != null) {
            Bitmap bmp = BitmapUtil.changMutable(drawPath, true);
            drawCanvase.drawBitmap(bmp, 0, 0, null);
            bmp.recycle();

        }
        drawCanvase.drawColor(Color.TRANSPARENT);

        whiteCanvas = new Canvas(whiteBitmap);

        // Replay must follow the history order, so that erasers and later strokes cover earlier
        // ones as they did before.
        for (int i = 0; i < unDoOrReDoList.size(); i++) {
            HashMap<String, Object> status = unDoOrReDoList.get(i);
            if (status.get("type").toString().equals("draw")) {
                DrawPath bufferPath = savePath.get(Integer.parseInt(status.get("draw").toString()));
                drawCanvase.drawPath(bufferPath.path, bufferPath.paint);
            } else if (status.get("type").toString().equals("photo")) {
                HashMap<String, Object> bitmapMap = (HashMap<String, Object>) photoBitmapList.get(Integer.parseInt(status.get("photo").toString()));

                SoftReference<Bitmap> bpss = getTrueSoftBitMap((SoftReference<Bitmap>) bitmapMap.get("bitmap"), "" + bitmapMap.get("path"));
                bitmapMap.put("bitmap", bpss);
                Bitmap bitmap = bpss.get();
                Matrix matrix = (Matrix) bitmapMap.get("matrix");
                drawCanvase.drawBitmap(bitmap, matrix, null);
            }
        }
        // New snapshot at the new size, so the live-stroke preview copies a buffer that matches
        // drawBitmap.
        saveBimapBtye();
        isAddCanvas = false;

        SaveUserStep.getInstance().addAction("canvas_expend", "" + System.currentTimeMillis());
    }

    /**
     * Copies drawBitmap's pixels into a new buffer of its byte count. Returns false when
     * allocation runs out of memory, leaving the previous snapshot in place.
     */
    private boolean saveBimapBtye() {
        boolean isSave = false;
        try {
            saveBitmapByte = ByteBuffer.allocate(drawBitmap.getByteCount());//分配一个新的字节缓冲区。
            drawBitmap.copyPixelsToBuffer(((Buffer) saveBitmapByte).position(0));//将像素颜色复制到指定的缓冲区。
            isSave = true;
        } catch (OutOfMemoryError e) {
            Log.e("DrawView", "saveBitmapByte:OOM");
        }
        return isSave;
    }

    /**
     * Sets unDoStatus and ticks every 100 ms; on the sixth tick, about 600 ms in, it stops and
     * clears the flag. Starting it stops any timer already running.
     */
    private void startTimeTimer() {
        stopTimeTimer();
        unDoStatus = true;
        unDoHandler = new Handler();
        unDoRunnable = new Runnable() {
            @Override
            public void run() {
                undoTime += 1;
                if (undoTime <= 5) {
                    unDoHandler.postDelayed(unDoRunnable, 100);
                } else {
                    stopTimeTimer();
                }
            }
        };
        unDoHandler.postDelayed(unDoRunnable, 100);
    }

    /**
     * Clears the flag, cancels any pending tick and sets the shared tick count back to 0.
     */
    private void stopTimeTimer() {
        unDoStatus = false;
        if (unDoHandler != null) {
            if (unDoRunnable != null) {
                unDoHandler.removeCallbacks(unDoRunnable);
                unDoHandler = null;
            } else {
                unDoHandler = null;
            }
        }
        undoTime = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (singTapListener != null) {
            singTapListener.startDraw();
        }
        gestureDetector.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);
        // The first three-pointer event starts the clock, and any three-pointer event more than a
        // second later resets the view; ACTION_UP clears the flag.
        if (event.getPointerCount() == 3) {
            if (!isStartTimeForThreeFinger) {
                isStartTimeForThreeFinger = true;
                longPressOfThreeFingermill = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - longPressOfThreeFingermill > 1000) {
                SaveUserStep.getInstance().addAction("canvas_reset_3",""+ System.currentTimeMillis());
                canvasReset();
            }
        }
        float x = event.getX(0);
        float y = event.getY(0);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (drawStatusListener != null) {
                    drawStatusListener.down(event);
                }
                // Returning false on a down while isReDo is still set declines the whole gesture.
                if (isReDo) {

                    return false;
                }
                isUndoOrRedo = false;
                mode = 0;
                // Each gesture starts from the matrix saved at the end of the last one.
                currentMatrix.set(saveDrawMatrix);
                startPoint.set(event.getX(0), event.getY(0));
                // A new path and stroke object for each touch; the paint reference is captured
                // now, so style changes made later do not affect this stroke.
                mPath = new MyPath(this);
                dp = new DrawPath();
                dp.path = mPath;
                dp.paint = mPaint;
                dp.paintStyle = currentStyle;
                lastEvent = null;
                //倒序遍历照片列表，找到被触摸的照片
                if (photoBitmapList != null && photoBitmapList.size() > 0 && !isPhotoFinish) {
                    for (photoListPosition = photoBitmapList.size() - 1; photoListPosition >= 0; photoListPosition--) {
                        Map<String, Object> map = photoBitmapList.get(photoListPosition);
                        boolean b = Boolean.parseBoolean(map.get("isprint").toString());
                        if (!b) {
                            Matrix matrix = (Matrix) map.get("matrix");
                            // Returning true claims the gesture as a photo drag, and no stroke is
                            // started.
                            if (isTouchView(matrix, TYPE_PHOTO, x, y)) {
                                mode = MODE_DRAG_PHOTO;
                                isMoveFlat = true;
                                return true;
                            } else {
                                mode = 0;
                            }
                        }
                    }
                }
                // Markers and labels are hit-tested only when no photo floats, markers before
                // labels and newest first, since later items are drawn on top.
                if (speakList != null && speakList.size() > 0 && isPhotoFinish) {
                    for (speakListPosition = speakList.size() - 1; speakListPosition >= 0; speakListPosition--) {
                        Map<String, Object> map = speakList.get(speakListPosition);
                        Matrix matrix = (Matrix) map.get("matrix");
                        if (isTouchView(matrix, TYPE_SPEAK, x, y)) {
                            mode = MODE_DRAG_SPEAK;
                            isMoveFlat = true;
                            return true;
                        } else {
                            mode = 0;
                        }
                    }
                }
                if (linkTextList != null && linkTextList.size() > 0 && isPhotoFinish) {
                    for (linkTextListPosition = linkTextList.size() - 1; linkTextListPosition >= 0; linkTextListPosition--) {
                        Map<String, Object> map = linkTextList.get(linkTextListPosition);
                        Matrix matrix = (Matrix) map.get("matrix");
                        if (isTouchView(matrix, TYPE_LINK, x, y)) {
                            mode = MODE_DRAG_LINK;
                            isMoveFlat = true;
                            return true;
                        } else {
                            mode = 0;
                        }
                    }
                }
                // A stroke starts only when the finger lands inside the canvas bitmap.
                if (isTouchDrawCanvas(x, y)) {
                    isMoveToDrawCanvas = false;
                    touch_start(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (isReDo) {
                    return true;
                }
                // Starting point for the pan offset and the swipe test.
                midPoint = mid(event);
                // With a floating photo, a midpoint on a photo makes this a photo gesture and
                // anything else a canvas gesture. Without one, a midpoint on the background gives
                // STEP_DRAW and anything else gives 0, which makes pans and zooms do nothing.
                if (photoBitmapList.size() > 0 && !isPhotoFinish) {
                    for (photoListPosition = photoBitmapList.size() - 1; photoListPosition >= 0; photoListPosition--) {
                        Map<String, Object> map = photoBitmapList.get(photoListPosition);
                        boolean b = Boolean.parseBoolean(map.get("isprint").toString());
                        if (!b) {
                            Matrix matrix = (Matrix) map.get("matrix");
                            if (isTouchView(matrix, TYPE_PHOTO, midPoint.x, midPoint.y)) {
                                step = STEP_PHOTO;
                                break;
                            } else {
                                step = STEP_DRAW;
                            }
                        }
                    }
                } else if (isTouchView(drawMatrix, TYPE_WHITECANVAS, midPoint.x, midPoint.y) && isPhotoFinish) {
                    step = STEP_DRAW;
                } else {
                    step = 0;
                }

                downTime = event.getEventTime();
                startDis = distance(event);
                // Fingers more than 10px apart switch to zoom mode; distance() returns -1 when
                // fewer than two pointers are down.
                if (startDis > 10f) {
                    mode = MODE_ZOOM;
                }
                if (startDis == -1f) {
                    mode = 0;
                }
                // The pointer positions and angle are recorded only for photo gestures.
                if (step == STEP_PHOTO) {
                    lastEvent = new float[4];
                    lastEvent[0] = event.getX(0);
                    lastEvent[1] = event.getX(1);
                    lastEvent[2] = event.getY(0);
                    lastEvent[3] = event.getY(1);
                    d = rotation(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Every release clears the swipe counter before anything else.
                undoTimw = 0;
                if (drawStatusListener != null) {
                    drawStatusListener.none();
                }
                //如果正在撤销或重做则直接返回
                if (isReDo) {
                    isReDo = false;
                    return false;
                }
                // The three-finger gesture skips all the bookkeeping below and only clears its
                // flag.
                if (!isStartTimeForThreeFinger) {
                    //保存当前点读窗口的矩阵
                    if (speakList.size() > 0) {
                        for (int i = speakList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = speakList.get(i);
                            Matrix saveMatrix = (Matrix) map.get("savematrix");
                            saveMatrix.set((Matrix) map.get("matrix"));
                            // Each loop overwrites saveMScaleFactorMatirx, so after all four it
                            // holds the matrix of the last item visited; addSpeak copies its
                            // scale.
                            saveMScaleFactorMatirx.set(saveMatrix);
                            float[] v = new float[9];
                            saveMScaleFactorMatirx.getValues(v);
                        }
                    }


                    if (deleteSpeakList.size() > 0) {
                        for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = deleteSpeakList.get(i);
                            Matrix saveMatrix = (Matrix) map.get("savematrix");
                            saveMatrix.set((Matrix) map.get("matrix"));
                            saveMScaleFactorMatirx.set(saveMatrix);
                            float[] v = new float[9];
                            saveMScaleFactorMatirx.getValues(v);
                        }
                    }
                    //把链接保存
                    if (linkTextList.size() > 0) {
                        for (int i = linkTextList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = linkTextList.get(i);
                            Matrix saveMatrix = (Matrix) map.get("savematrix");
                            saveMatrix.set((Matrix) map.get("matrix"));
                            saveMScaleFactorMatirx.set(saveMatrix);
                            float[] v = new float[9];
                            saveMScaleFactorMatirx.getValues(v);
                        }
                    }

                    if (deleteLinkTextList.size() > 0) {
                        for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = deleteLinkTextList.get(i);
                            Matrix saveMatrix = (Matrix) map.get("savematrix");
                            saveMatrix.set((Matrix) map.get("matrix"));
                            saveMScaleFactorMatirx.set(saveMatrix);
                            float[] v = new float[9];
                            saveMScaleFactorMatirx.getValues(v);
                        }
                    }

                    //防止越过白板四个范围
                    if (mode == MODE_DRAG_SPEAK) {
                        if (speakListPosition >= 0 && speakListPosition < speakList.size()) {
                            HashMap<String, Object> map = (HashMap<String, Object>) speakList.get(speakListPosition);
                            Matrix saveMatrix = (Matrix) map.get("savematrix");
                            preventDragOut(map);
                            saveMatrix.set((Matrix) map.get("matrix"));
                        }
                    }
                    if (mode == MODE_DRAG_LINK) {
                        if (linkTextListPosition >= 0 && linkTextListPosition < linkTextList.size()) {
                            HashMap<String, Object> map = (HashMap<String, Object>) linkTextList.get(linkTextListPosition);
                            Matrix saveMatrix = (Matrix) map.get("savematrix");
                            preventDragOut(map);
                            saveMatrix.set((Matrix) map.get("matrix"));
                        }
                    }

                    // A dragged photo keeps its new spot: positionX/Y take the drag result and
                    // saveMatrix takes the current matrix.
                    if (mode == MODE_DRAG_PHOTO) {
                        Map<String, Object> map = photoBitmapList.get(photoListPosition);
                        map.put("positionX", enddx);
                        map.put("positionY", enddy);
                        Matrix saveMtrix = (Matrix) map.get("saveMatrix");
                        saveMtrix.set((Matrix) map.get("matrix"));
                        enddx = 0f;
                        enddy = 0f;
                    }
                    mode = 0;
                    isMoveToDrawCanvas = true;
                    downTime = 0;
                    //抬起的时候该照片也相应抬起
                    lastEvent = null;
                    // After a two-finger photo move, both offsets are non-zero, and the same
                    // update runs while the photo still floats.
                    if (enddx != 0 && enddy != 0 && step == STEP_PHOTO) {
                        if (!isPhotoFinish) {
                            Map<String, Object> map = photoBitmapList.get(photoListPosition);
                            map.put("positionX", enddx);
                            map.put("positionY", enddy);
                            Matrix saveMtrix = (Matrix) map.get("saveMatrix");
                            saveMtrix.set((Matrix) map.get("matrix"));
                            enddx = 0f;
                            enddy = 0f;
                        }
                    }
                    // A zoom below 1 springs back through zoomOutAnimation; otherwise the current
                    // matrix becomes the base for the next gesture.
                    if (isZoomOut) {
                        zoomOutAnimation();
                    } else {
                        saveDrawMatrix.set(drawMatrix);
                        float[] floats = new float[9];
                        drawMatrix.getValues(floats);
                        // Shows the reset help when the canvas has moved more than 30% of its
                        // width or height and the "fristMove" cache entry exists; the entry is
                        // then written.
                        if ((Math.abs(floats[Matrix.MTRANS_X] / drawBitmap.getWidth()) > 0.3f
                                || Math.abs(floats[Matrix.MTRANS_Y] / drawBitmap.getHeight()) > 0.3f)
                                && BaseApplication.aCache.getAsString("fristMove") != null) {
                            mActivity.findViewById(R.id.help_lyt).setVisibility(View.VISIBLE);
                            ((ImageView) mActivity.findViewById(R.id.hlep_iv)).setImageResource(R.drawable.canvas_reset_help);
                            BaseApplication.aCache.put("fristMove", "1");
                        }
                    }
                } else {
                    isStartTimeForThreeFinger = false;
                }
                // A one-pointer release that did not pan finishes the stroke through touch_up.
                if (event.getPointerCount() == 1 && !isReDo) {
                    if (!isMove) {
                        touch_up();
                    }
                }
                invalidate();
                // should set isRedo to false when action_up
                isReDo = false;
                isMove = false;
                // The pinch total restarts for the next gesture.
                mScaleFactor = 1;
                break;

            case MotionEvent.ACTION_MOVE:
                int undoMS;//两手指撤销时间间隔
                // The swipe window after the second finger is 200 ms, or 1000 ms while the undo
                // timer runs, so repeated swipes chain together.
                if (unDoStatus) {
                    undoMS = 1000;
                } else {
                    undoMS = 200;
                }
                long nTime = event.getEventTime();
                PointF newMidPoint = mid(event);
                // A swipe must move the midpoint at least 15% of the screen width inside the
                // window, for example 162 px on a 1080-wide screen; the sign of velocitX then
                // picks undo or redo.
                if (event.getPointerCount() == 2 && !isReDo &&
                        nTime - downTime < undoMS && !isMove && isPhotoFinish) {
                    float screenWidth = Util.getScreenWidth(mActivity);
                    if (Math.abs(newMidPoint.x - midPoint.x) / screenWidth >= 0.15f) {
                        undoTimw = 0;
                        startTimeTimer();
                        isReDo = true;
                        // 判断是否撤销或者恢复，并且调用相应方法
                        if (velocitX > 0) {
                            if (drawStatusListener != null) {
                                drawStatusListener.undo();
                            }
                            undo();
                        } else {
                            if (drawStatusListener != null) {
                                drawStatusListener.redo();
                            }
                            redo();
                        }
                        // Leaves the switch for this event; isReDo then blocks the rest of the
                        // gesture.
                        break;
                    }
                }
                //如果isredo是true时return true直接结束这次事件
                //禁止手势太快的时候多次触发
                if (isReDo) {
                    return true;
                }
                // Rebuilds the photo matrix from saveMatrix plus the total offset since the down,
                // so rounding does not add up; autoPhotoBorder may then snap it to a screen edge.
                if (event.getPointerCount() == 1 && mode == MODE_DRAG_PHOTO) {
                    castcorrdinate(event.getX(), event.getY());
                    getCanvasSize();
                    float dx = (event.getX() - startPoint.x);
                    float dy = (event.getY() - startPoint.y);
                    HashMap<String, Object> map = (HashMap<String, Object>) photoBitmapList.get(photoListPosition);
                    Matrix matrix = (Matrix) map.get("matrix");
                    Matrix saveMatrix = (Matrix) map.get("saveMatrix");
                    matrix.set(saveMatrix);
                    float positionX = Float.parseFloat(map.get("positionX").toString());
                    float positionY = Float.parseFloat(map.get("positionY").toString());
                    matrix.postTranslate(dx, dy);
                    float[] finalDitance = autoPhotoBorder(map, positionX, positionY, dx, dy);
                    enddx = finalDitance[0];
                    enddy = finalDitance[1];
                } else if (event.getPointerCount() == 1 && mode == MODE_DRAG_LINK && isPhotoFinish) {
                    float dx = (event.getX() - startPoint.x);
                    float dy = (event.getY() - startPoint.y);
                    Map<String, Object> map = linkTextList.get(linkTextListPosition);
                    Matrix matrix = (Matrix) map.get("matrix");
                    matrix.set((Matrix) map.get("savematrix"));
                    matrix.postTranslate(dx, dy);
                } else if (event.getPointerCount() == 1 && mode == MODE_DRAG_SPEAK && isPhotoFinish) {
                    float dx = (event.getX() - startPoint.x);
                    float dy = (event.getY() - startPoint.y);
                    // If speakListPosition was left at -1, the first marker is moved.
                    Map<String, Object> map = speakList.get(speakListPosition == -1 ? 0 : speakListPosition);
                    Matrix matrix = (Matrix) map.get("matrix");
                    matrix.set((Matrix) map.get("savematrix"));
                    matrix.postTranslate(dx, dy);
                } else if (!(nTime - downTime <= undoMS && !isMove) && !isReDo && event.getPointerCount() == 2) {

                    isMove = true;
                    // Every move starts again from currentMatrix, the matrix at the start of the
                    // gesture, so the offset and scale applied below are totals, not steps.
                    drawMatrix.set(currentMatrix);
                    // For a photo gesture the photo's matrix goes back to saveMatrix first, for
                    // the same reason.
                    if (step == STEP_PHOTO) {
                        Map<String, Object> map = photoBitmapList.get(photoListPosition);
                        Matrix matrix = (Matrix) map.get("matrix");
                        Matrix saveMatrix = (Matrix) map.get("saveMatrix");
                        matrix.set(saveMatrix);
                        map.put("matrix", matrix);
                        photoBitmapList.remove(photoListPosition);
                        photoBitmapList.add(photoListPosition, map);
                    }
                    endDis = distance(event);// 两个手指之间的距离
                    float dx = (newMidPoint.x - midPoint.x);
                    float dy = (newMidPoint.y - midPoint.y);
                    if (step == STEP_PHOTO) {
                        Map<String, Object> map = photoBitmapList.get(photoListPosition);
                        Matrix matrix = (Matrix) map.get("matrix");
                        float positionX = Float.parseFloat(map.get("positionX").toString());
                        float positionY = Float.parseFloat(map.get("positionY").toString());
                        matrix.postTranslate(dx, dy);
                        map.put("matrix", matrix); // 保存位图移动之后的地址
                        // Tracks the photo's new top-left for ACTION_UP to store.
                        enddx = positionX + dx;
                        enddy = positionY + dy;
                    } else if (step == STEP_DRAW) {
                        drawMatrix.set(currentMatrix);
                        isCantMove = false;
                        overBorderStatus = BORDER_NONE;
                        switch (overBorderStatus) {
                            case BORDER_LEFT_X:
                                if (newMidPoint.x - midPoint.x > Util.dip2px(mActivity, 10)) {
                                    drawMatrix.postTranslate(dx, dy);
                                    if (drawStatusListener != null) {
                                        drawStatusListener.move();
                                    }
                                    // 点读按钮也要移动
                                    if (speakList.size() > 0 && !isEntryMenu) {
                                        for (int i = speakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = speakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }

                                    if (linkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = linkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteSpeakList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteSpeakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteLinkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteLinkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                }

                                break;
                            case BORDER_RIGHT_X:
                                if (midPoint.x - newMidPoint.x > Util.dip2px(mActivity, 10)) {
                                    if (drawStatusListener != null) {
                                        drawStatusListener.move();
                                    }
                                    drawMatrix.postTranslate(dx, dy);
                                    // 点读按钮也要移动
                                    if (speakList.size() > 0 && !isEntryMenu) {
                                        for (int i = speakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = speakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (linkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = linkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteSpeakList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteSpeakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteLinkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteLinkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                }
                                break;
                            case BORDER_TOP_Y:
                                if (midPoint.y - y < Util.dip2px(mActivity, 10)) {
                                    drawMatrix.postTranslate(dx, dy);
                                    if (drawStatusListener != null) {
                                        drawStatusListener.move();
                                    }
                                    // 点读按钮也要移动
                                    if (speakList.size() > 0 && !isEntryMenu) {
                                        for (int i = speakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = speakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (linkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = linkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteSpeakList.size() > 0 && !isEntryMenu) {
                                        for (int i = speakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteSpeakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteLinkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteLinkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }

                                }

                                break;
                            case BORDER_BOTTOM_Y:
                                if (midPoint.y - newMidPoint.y > Util.dip2px(mActivity, 10)) {
                                    if (drawStatusListener != null) {
                                        drawStatusListener.move();
                                    }
                                    drawMatrix.postTranslate(dx, dy);
                                    // 点读按钮也要移动
                                    if (speakList.size() > 0 && !isEntryMenu) {
                                        for (int i = speakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = speakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (linkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = linkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteSpeakList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteSpeakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteLinkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteLinkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                }
                                break;
                            // Pans the canvas and moves every marker and label, deleted ones
                            // included, by the same offset from their savematrix, so a later redo
                            // puts an item back in the right place.
                            case BORDER_NONE:
                                // While a photo floats, the horizontal offset is replaced by the
                                // photo's tracked x.
                                if (!isPhotoFinish) {
                                    dx = enddx;
                                }
                                drawMatrix.postTranslate(dx, dy);
                                if (drawStatusListener != null) {
                                    drawStatusListener.move();
                                }
                                // 点读按钮也要移动
                                if (speakList.size() > 0 && !isEntryMenu) {
                                    for (int i = speakList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = speakList.get(i);
                                        Matrix speakMatrix = (Matrix) map.get("matrix");
                                        speakMatrix.set((Matrix) map.get("savematrix"));
                                        speakMatrix.postTranslate(dx, dy);
                                    }
                                }
                                if (deleteSpeakList.size() > 0 && !isEntryMenu) {
                                    for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = deleteSpeakList.get(i);
                                        Matrix speakMatrix = (Matrix) map.get("matrix");
                                        speakMatrix.set((Matrix) map.get("savematrix"));
                                        speakMatrix.postTranslate(dx, dy);
                                    }
                                }
                                if (linkTextList.size() > 0 && !isEntryMenu) {
                                    for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = linkTextList.get(i);
                                        Matrix speakMatrix = (Matrix) map.get("matrix");
                                        speakMatrix.set((Matrix) map.get("savematrix"));
                                        speakMatrix.postTranslate(dx, dy);
                                    }
                                }
                                if (deleteLinkTextList.size() > 0 && !isEntryMenu) {
                                    for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = deleteLinkTextList.get(i);
                                        Matrix speakMatrix = (Matrix) map.get("matrix");
                                        speakMatrix.set((Matrix) map.get("savematrix"));
                                        speakMatrix.postTranslate(dx, dy);
                                    }
                                }
                                break;

                            default:
                                break;
                        }

                    }
                    //保存当前点读窗口的矩阵
                    if (speakList.size() > 0 && !isEntryMenu) {
                        for (int i = speakList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = speakList.get(i);
                            Matrix tsaveMatrix = (Matrix) map.get("transsavematrix");// 坐标系的变化
                            tsaveMatrix.set((Matrix) map.get("matrix"));
                        }
                    }
                    if (deleteSpeakList.size() > 0 && !isEntryMenu) {
                        for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = deleteSpeakList.get(i);
                            Matrix tsaveMatrix = (Matrix) map.get("transsavematrix");
                            tsaveMatrix.set((Matrix) map.get("matrix"));
                        }
                    }
                    //存储热点按钮的矩阵
                    if (linkTextList.size() > 0 && !isEntryMenu) {
                        for (int i = linkTextList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = linkTextList.get(i);
                            Matrix tsaveMatrix = (Matrix) map.get("transsavematrix");
                            tsaveMatrix.set((Matrix) map.get("matrix"));
                        }
                    }
                    if (deleteLinkTextList.size() > 0 && !isEntryMenu) {
                        for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = deleteLinkTextList.get(i);
                            Matrix tsaveMatrix = (Matrix) map.get("transsavematrix");
                            tsaveMatrix.set((Matrix) map.get("matrix"));
                        }
                    }
                    // A photo gesture scales the photo about the current midpoint; the canvas
                    // zooms only when no photo floats.
                    if (step == STEP_PHOTO) {
                        Map<String, Object> map = photoBitmapList.get(photoListPosition);
                        Matrix matrix = (Matrix) map.get("matrix");
                        matrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                    } else if (step == STEP_DRAW && isPhotoFinish) {
                        // 画笔时候的缩放
                        if (isEntryMenu) {
                            if (mScaleFactor >= 0.8f) {
                                isEntryMenu = false;
                                drawMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                //缩放时保存当前的放大缩小坐标
                                saveMidPoint = newMidPoint;
                                // 点读按钮也要缩放
                                if (speakList.size() > 0) {
                                    for (int i = speakList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = speakList.get(i);
                                        Matrix speakMatrix = (Matrix) map.get("matrix");
                                        // Items scale from transsavematrix, their state before
                                        // this move, about the same point as the canvas, so they
                                        // stay on the same canvas spot.
                                        speakMatrix.set((Matrix) map.get("transsavematrix"));
                                        speakMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                    }
                                }
                                if (linkTextList.size() > 0) {
                                    for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = linkTextList.get(i);
                                        Matrix linkMatrix = (Matrix) map.get("matrix");
                                        linkMatrix.set((Matrix) map.get("transsavematrix"));
                                        linkMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                    }
                                }
                                if (deleteSpeakList.size() > 0) {
                                    for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = deleteSpeakList.get(i);
                                        Matrix speakMatrix = (Matrix) map.get("matrix");
                                        speakMatrix.set((Matrix) map.get("transsavematrix"));
                                        speakMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                    }
                                }
                                if (deleteLinkTextList.size() > 0) {
                                    for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = deleteLinkTextList.get(i);
                                        Matrix linkMatrix = (Matrix) map.get("matrix");
                                        linkMatrix.set((Matrix) map.get("transsavematrix"));
                                        linkMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                    }
                                }
                            } else {
                                drawMatrix.set(saveLimitScalMatrix);
                            }
                        } else {
                            // Normal zoom: drawMatrix and every item get the same postScale about
                            // the midpoint.
                            drawMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                            //缩放时保存当前的放大缩小坐标
                            saveMidPoint = newMidPoint;
                            // 点读按钮也要缩放
                            if (speakList.size() > 0) {
                                for (int i = speakList.size() - 1; i >= 0; i--) {
                                    Map<String, Object> map = speakList.get(i);
                                    Matrix speakMatrix = (Matrix) map.get("matrix");
                                    speakMatrix.set((Matrix) map.get("transsavematrix"));
                                    speakMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                }
                            }
                            if (linkTextList.size() > 0) {
                                for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                    Map<String, Object> map = linkTextList.get(i);
                                    Matrix linkMatrix = (Matrix) map.get("matrix");
                                    linkMatrix.set((Matrix) map.get("transsavematrix"));
                                    linkMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                }
                            }
                            if (deleteSpeakList.size() > 0) {
                                for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                                    Map<String, Object> map = deleteSpeakList.get(i);
                                    Matrix speakMatrix = (Matrix) map.get("matrix");
                                    speakMatrix.set((Matrix) map.get("transsavematrix"));
                                    speakMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                }
                            }
                            if (deleteLinkTextList.size() > 0) {
                                for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                    Map<String, Object> map = deleteLinkTextList.get(i);
                                    Matrix speakMatrix = (Matrix) map.get("matrix");
                                    speakMatrix.set((Matrix) map.get("transsavematrix"));
                                    speakMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                }
                            }
                        }
                        float[] drawValues = new float[9];
                        drawMatrix.getValues(drawValues);
                        // Passes the current scale to the zoom indicator together with the bounds
                        // 1 and 0.6.
                        AnimationUtils.playGifForScal(powerImageView, drawValues[0], 1, 0.6f);
                        // Zoom state on release: at 1 or above nothing happens; between 0.6 and 1
                        // the view springs back; at 0.6 or below the matrix is frozen as the
                        // limit, and the spring-back ends by saving and opening the menu.
                        if (drawValues[0] >= 1) {
                            isZoomOut = false;
                        }
                        if (drawValues[0] > 0.6f && drawValues[0] < 1) {
                            isZoomOut = true;
                        }
                        if (drawValues[0] <= 0.6f) {
                            saveLimitScalMatrix.set(drawMatrix);
                            isEntryMenu = true;
                            isZoomOut = true;
                        }
                    }
                }
                // 单指在画布上移动时画线
                if (isTouchDrawCanvas(x, y) && event.getPointerCount() == 1 && !isReDo) {
                    // Right after a swipe, the first five single-finger moves are dropped, so a
                    // finger that lifts late does not draw.
                    if (unDoStatus && event.getPointerCount() == 1 && undoTimw < 5) {
                        undoTimw++;
                        return true;
                    }
                    undoTimw = 0;
                    stopTimeTimer();
                    // The finger has come back onto the canvas, so the stroke restarts at this
                    // point.
                    if (isMoveToDrawCanvas) {
                        touch_start(x, y);
                        isMoveToDrawCanvas = false;
                    }
                    touch_move(x, y);
                } else {
                    isMoveToDrawCanvas = true;
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shifts an item's matrix so its bitmap lies inside drawBitmap. Overshoot is measured in
     * canvas coordinates and subtracted from the view translation directly.
     */
    private void preventDragOut(HashMap<String, Object> map) {
        if(drawBitmap!=null) {
            Matrix mMatrix = (Matrix) map.get("matrix");
            Bitmap bitmap = null;
            if (map.get("isShort") != null) {
                bitmap = (Bitmap) map.get("bitmap");
            } else {
                bitmap = (Bitmap) map.get("bitmap");
            }

            float[] values = new float[9];
            mMatrix.getValues(values);
            float[] corr = castcorrdinate(values[2], values[5]);
            // A left overshoot is corrected with an extra 5 px; for example, a label at canvas x
            // -12 moves right by 17.
            if (corr[0] < 0) {
                values[2] += Math.abs(corr[0]) + 5;
            }
            // For example, canvas x 950 with a 200-wide bitmap on a 1080 canvas moves left by 70.
            if (corr[0] + bitmap.getWidth() > drawBitmap.getWidth()) {
                values[2] -= corr[0] + bitmap.getWidth() - drawBitmap.getWidth();
            }
            if (corr[1] < 0) {
                values[5] -= corr[1];
            }
            if (corr[1] + bitmap.getHeight() > drawBitmap.getHeight()) {
                values[5] -= corr[1] + bitmap.getHeight() - drawBitmap.getHeight();
            }
            mMatrix.setValues(values);
        }
    }

    /**
     * Snaps a dragged photo to a screen edge when its edge comes within 8dp of it in the direction
     * of motion. Returns the photo's new top-left for positionX/Y; a zero dx or dy leaves that
     * part of the result 0.
     */
    private float[] autoPhotoBorder(HashMap<String, Object> map, float nowX, float nowY, float dx, float dy) {
        int slitingError = Util.dip2px(mActivity, 8);
        SoftReference<Bitmap> bitmap = getTrueSoftBitMap(
                (SoftReference<Bitmap>) map.get("bitmap"), ""
                        + map.get("path"));
        Bitmap realBitmap = bitmap.get();
        Matrix mMatrix = (Matrix) map.get("matrix");
        float[] value = new float[9];
        mMatrix.getValues(value);
        float[] result = new float[2];
        if (dx > 0) {
            // For example, moving right with the right edge at 1075 on a 1080 screen sets x so the
            // edge lands exactly at 1080.
            if (value[2] + realBitmap.getWidth() * value[0] < (float) Util.getScreenWidth(mActivity) + slitingError && value[2] + realBitmap.getWidth() * value[0] > (float) Util.getScreenWidth(mActivity) - slitingError) {
                value[2] = (float) Util.getScreenWidth(mActivity) - realBitmap.getWidth() * value[0];
                mMatrix.setValues(value);
                result[0] = value[2];
            }else {
                result[0] = nowX + dx;
            }
        }

        if (dx < 0) {
            // Moving left or up snaps the edge to 0 when it lies within 8dp of it.
            if (value[2] > -slitingError && value[2] < slitingError) {
                value[2] = 0;
                mMatrix.setValues(value);
                result[0] = value[2];
            }else {
                result[0] = nowX + dx;
            }
        }
        if (dy > 0) {

            if (value[5] + realBitmap.getHeight() * value[4] <(float) Util.getScreenHeight(mActivity)  + slitingError && value[5] + realBitmap.getHeight() * value[4] >(float) Util.getScreenHeight(mActivity) - slitingError) {
                value[5] = (float) Util.getScreenHeight(mActivity) - realBitmap.getHeight() * value[4];
                mMatrix.setValues(value);
                result[1] = value[5];
            }else {
                result[1] = nowY + dy;
            }
        }
        if (dy < 0) {
            if (value[5] > -slitingError && value[5] < slitingError) {
                value[5] = 0;
                mMatrix.setValues(value);
                result[1] = value[5];
            }else {
                result[1] = nowY + dy;
            }
        }

        return result;
    }

    /**
     * Starts a stroke, in drawing mode only, at the point mapped into canvas coordinates, and
     * takes a pixel snapshot for the live preview.
     */
    private void touch_start(float x, float y) {
        float[] newcorr = castcorrdinate(x, y);
        if (mode == 0) {
            isChoicePen = false;
                // The path is reset only for a new touch; a stroke coming back onto the canvas
                // keeps its earlier segments and jumps to the new point.
                if(!isMoveToDrawCanvas){
                    mPath.reset();
                }
            mPath.moveTo(newcorr[0], newcorr[1]);
            startDrawTime = System.currentTimeMillis();
            tempMoveCorrdinate = new float[2];
            tempMoveCorrdinate[0] = x;
            tempMoveCorrdinate[1] = y;
            // The snapshot holds the pixels before this stroke, which onDraw restores on every
            // frame.
            saveBimapBtye();
            mX = newcorr[0];
            mY = newcorr[1];

            invalidate();
        }

    }

    /**
     * Extends the stroke with a quadratic curve that bends at the last point and ends halfway to
     * the new one, so the line runs smoothly through the touch points.
     */
    private void touch_move(float x, float y) {
        if (isReDo) {
            return;
        }
        if(!isPhotoFinish){
            return;
        }
        float[] corr = castcorrdinate(x, y);
        float dx = Math.abs(corr[0] - mX);
        float dy = Math.abs(corr[1] - mY);
        if (mode == 0) {
            // For example, a last point of (100, 100) and a new point of (120, 104): dx is 20, so
            // quadTo(100, 100, 110, 102) is added.
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

                String pointString = ((int) corr[0]) + "," + ((int) corr[1]);
                tempQuadCorrdinateList.add(pointString);
                mPath.quadTo(mX, mY, (corr[0] + mX) / 2, (corr[1] + mY) / 2);
                // Any new segment clears the redo stack, so redo cannot bring back steps after
                // fresh drawing.
                if (deleteUnDoOrReDoList != null && deleteUnDoOrReDoList.size() > 0) {
                    deleteUnDoOrReDoList.clear();
                }
                mX = corr[0];
                mY = corr[1];
                isDraw = true;
            }

        }

    }

    /**
     * Commits the stroke. A press held longer than 500 ms with fewer than two points becomes a
     * small arc; a moved stroke is closed with lineTo. Both are stored in savePath with a draw
     * undo entry and a stroke record, then drawn onto the restored snapshot.
     */
    private void touch_up() {
        if (mode != 0) {
            isChoicePen = true;

        } else {
                    endDrawTime = System.currentTimeMillis();
                    long drawTmie = endDrawTime - startDrawTime;

                    // a long press without movement draws a dot
                    if(startDrawTime!=0&&drawTmie>500&&currentStyle!=PAINT_STYLE_MARK&&!isMoveFlat&&!isStartTimeForThreeFinger&&tempQuadCorrdinateList.size()<2){
                        isDraw = false;
                        isCricl = true;
                        isMoveFlat = false;
                        // The arc box is the stroke width divided by 6 and passed through dip2px;
                        // it sweeps 50 degrees starting at 50 degrees.
                        mPath.addArc(new RectF(mX, mY, mX+Util.dip2px(mActivity,mPaint.getStrokeWidth()/6),mY+Util.dip2px(mActivity,mPaint.getStrokeWidth()/6)),50,50);
                        savePath.add(dp);
                        isChoicePen = true;
                        savePathF(true);
                        saveGuiji((int) mX, (int) mY);
                        isStartTimeForThreeFinger = false;
                        // The snapshot is cleared after committing, so onDraw stops previewing
                        // until the next touch_start takes a new one.
                        if (saveBitmapByte != null) {
                            drawBitmap.eraseColor(0);

                            drawBitmap.copyPixelsFromBuffer(saveBitmapByte.position(0));
                            saveBitmapByte.clear();
                            saveBitmapByte = null;

                            drawCanvase.setBitmap(drawBitmap);
                            drawCanvase.drawPath(mPath,mPaint);
                        }
                    }else {
                        // A stroke with no curve segment (isDraw false) is dropped without an undo
                        // entry.
                        if (!dp.path.isEmpty() && isDraw) {
                            isDraw = false;
                            isMoveFlat = false;
                            mPath.lineTo(mX, mY);
                            savePath.add(dp);
                            isChoicePen = true;
                            savePathF(true);
                            saveGuiji((int) mX, (int) mY);
                            saveDrawStep();
                            if (saveBitmapByte != null) {
                                drawBitmap.eraseColor(0);
                                drawBitmap.copyPixelsFromBuffer(saveBitmapByte.position(0));
                                saveBitmapByte.clear();
                                saveBitmapByte = null;
                                drawCanvase.setBitmap(drawBitmap);
                                drawCanvase.drawPath(mPath, mPaint);
                            }
                            // Grows the canvas if the stroke ended near its bottom.
                            isAddOrReduceCanvas(mY,false);
                            // Shows the undo help once after the first non-eraser stroke, then
                            // marks it as shown in the cache.
                            if (BaseApplication.aCache.getAsString("fristDraw") == null&&currentStyle!=PAINT_STYLE_ERASER) {
                                mActivity.findViewById(R.id.help_lyt)
                                        .setVisibility(View.VISIBLE);
                                ((ImageView) mActivity.findViewById(R.id.hlep_iv))
                                        .setImageResource(R.drawable.undo_help);
                                BaseApplication.aCache.put("fristDraw", "1");

                            }
                        }
                        isStartTimeForThreeFinger = false;
                    }

        }
    }

    /**
     * Logs a user-step action for the pen, highlighter and eraser; other styles log nothing.
     */
    private void saveDrawStep() {
        switch (currentStyle) {
            case PAINT_STYLE_BOLD:
                SaveUserStep.getInstance().addAction("canvas_pen",
                        "" + System.currentTimeMillis());
                break;
            case PAINT_STYLE_MARK:
                SaveUserStep.getInstance().addAction("canvas_mark",
                        "" + System.currentTimeMillis());
                break;
            case PAINT_STYLE_ERASER:
                SaveUserStep.getInstance().addAction("canvas_erase",
                        "" + System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    /**
     * Packs the finished stroke into a record with Points, Tool, Color, BeginTime and Duration,
     * files it under the next numeric key, and clears the per-stroke state.
     */
    private void saveGuiji(int x, int y) {
        if ((tempMoveCorrdinate != null
                && tempQuadCorrdinateList != null && tempQuadCorrdinateList
                .size() != 0) || isCricl) {
            tempLineCorrdinate = new float[2];
            tempLineCorrdinate[0] = x;
            tempLineCorrdinate[1] = y;
            HashMap<String, Object> map = new HashMap<String, Object>();
            // A dot has no curve points, so its start, mapped to canvas coordinates, is added
            // twice.
            if (isCricl) {
                float[] corr = castcorrdinate(tempMoveCorrdinate[0], tempMoveCorrdinate[1]);
                tempQuadCorrdinateList.add(corr[0] + "," + corr[1]);
                tempQuadCorrdinateList.add(corr[0] + "," + corr[1]);
                isCricl = false;
            }
            // A one-point stroke is padded with a copy, so every record holds at least two points.
            if(tempQuadCorrdinateList.size()==1){
                tempQuadCorrdinateList.add(tempQuadCorrdinateList.get(0));
            }

            map.put("Points", tempQuadCorrdinateList);

            String color = null;
            String tool = null;
            // Styles without a case here, such as PAINT_STYLE_PENCILE, get a null Tool.
            switch (currentStyle) {
                case PAINT_STYLE_BOLD:
                    tool = "pen";
                    break;
                case PAINT_STYLE_MARK:
                    tool = "mark";
                    break;
                case PAINT_STYLE_ERASER:
                    tool = "eraser";
                    break;
                default:
                    break;
            }
            switch (currentColor) {
                case PAINT_COLOR_BLACK:
                    color = "black";
                    break;
                case PAINT_COLOR_RED:
                    color = "red";
                    break;
                case PAINT_COLOR_BLUE:
                    color = "blue";
                    break;
                case PAINT_COLOR_YELLOW:
                    color = "yellow";
                    break;
                default:
                    break;
            }
            map.put("Tool", tool);
            map.put("Color", color);
            map.put("BeginTime", startDrawTime);
            // Duration in ms between touch_start and touch_up; for example, 1200 and 1950 give
            // 750.
            map.put("Duration", (endDrawTime - startDrawTime));
            paintStepCorrdinateList.put("" + (paintStepCorrdinateList.size()),
                    map);
            endDrawTime = 0;
            startDrawTime = 0;
            tempMoveCorrdinate = null;
            tempLineCorrdinate = null;
            tempQuadCorrdinateList = new ArrayList<String>();

        }
    }

    /**
     * Every 5 ms, scales drawMatrix, markers and labels up by 5% about the background's center
     * until the scale reaches 1. It then commits the matrices and, in the menu state, saves the
     * work.
     */
    private void zoomOutAnimation() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        float count = (1 - values[0]) / 0.5f;
        float x = Math.abs(values[2]) / count;
        float y = Math.abs(values[5]) / count;
        zoomOutHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isRelease) {
                    zoomOutHandler.removeCallbacks(this);
                } else {
                    float[] values = new float[9];
                    drawMatrix.getValues(values);
                    if(!isEntryMenu) {
                        AnimationUtils.playGifForScal(powerImageView, values[0], 1, 0.6f);
                    }

                    // For example, from 0.7 it takes eight steps (0.7 × 1.05^8 ≈ 1.034), so the
                    // final scale ends slightly above 1.
                    if (values[0] < 1) {
                        drawMatrix.postScale(1.05f, 1.05f, whiteBitmap.getWidth()/2, whiteBitmap.getHeight()/2);
                        if(speakList.size()>0){
                            for(int i=speakList.size()-1;i>=0;i--) {
                                Matrix speakMatrix = (Matrix) speakList.get(i).get("matrix");
                                speakMatrix.postScale(1.05f,1.05f, whiteBitmap.getWidth()/2, whiteBitmap.getHeight()/2);
                            }
                        }
                        if(linkTextList.size()>0){
                            for(int i=linkTextList.size()-1;i>=0;i--) {
                                Matrix speakMatrix = (Matrix) linkTextList.get(i).get("matrix");
                                speakMatrix.postScale(1.05f,1.05f, whiteBitmap.getWidth()/2, whiteBitmap.getHeight()/2);
                            }
                        }
                        // In the menu state repaints are skipped, so the screen stays shrunk while
                        // the matrices grow back.
                        if(!isEntryMenu) {
                            invalidate();
                        }
                        zoomOutHandler.postDelayed(this, 5);
                    } else {
                        // The spring-back that started at or below 0.6 ends with playback stopped
                        // and a save; with a null handler, the menu is reached through
                        // singTapListener.
                        if(isEntryMenu) {
                            DrawActivity.stopPlaySpeak();
                            saveBitmap(null,false);
                            SaveUserStep.getInstance().addAction("canvas_save_work_with_gesture",
                                    "" + System.currentTimeMillis());
                        }
                        zoomOutHandler.removeCallbacks(this);
                        // The matrices grown back become the base for the next gesture and drags.
                        saveDrawMatrix.set(drawMatrix);
                        if(speakList.size()>0){
                            for(int i=speakList.size()-1;i>=0;i--) {
                                HashMap<String,Object> savemap = (HashMap<String, Object>) speakList.get(i);
                                Matrix savematrix = (Matrix) savemap.get("savematrix");
                                savematrix.set((Matrix) savemap.get("matrix"));
                            }
                        }
                        if(linkTextList.size()>0){
                            for(int i=linkTextList.size()-1;i>=0;i--) {
                                HashMap<String, Object> savemap = (HashMap<String, Object>) linkTextList.get(i);
                                Matrix savematrix = (Matrix) savemap.get("savematrix");
                                savematrix.set((Matrix) savemap.get("matrix"));
                            }
                        }
                        mScaleFactor = 1.0f;
                        saveMScaleFactorMatirx.reset();
                    }
                }
            }
        }, 1);

    }

    /**
     * Returns the canvas to scale 1 with x at 0. A canvas no taller than the screen, or one moved
     * down, goes to the top; one moved up keeps its scroll divided by the scale, pulled back so
     * its bottom is not above the screen's bottom. Items are shifted and rescaled to match.
     */
    public void canvasReset() {
        float[] drawValues = new float[9];
        drawMatrix.getValues(drawValues);
        float dx = drawValues[2];
        float dy = drawValues[5];
        if (drawBitmap.getHeight() <= Util.getScreenHeight(mActivity)) {

            drawValues[Matrix.MTRANS_X] = 0;
            drawValues[Matrix.MTRANS_Y] = 0;
        } else if (drawBitmap.getHeight() > Util.getScreenHeight(mActivity) && drawValues[Matrix.MTRANS_Y] >= 0) {
            drawValues[Matrix.MTRANS_X] = 0;
            drawValues[Matrix.MTRANS_Y] = 0;
        } else if (drawBitmap.getHeight() > Util.getScreenHeight(mActivity) && drawValues[Matrix.MTRANS_Y] < 0) {
            // For example, height 3000, screen 1920 and scale 1: a y of -500 leaves 2500 visible
            // and stays; a y of -1500 leaves 1500, so 420 is added to give -1080.
            if (drawBitmap.getHeight() - (-drawValues[Matrix.MTRANS_Y]) > Util.getScreenHeight(mActivity)) {
                drawValues[Matrix.MTRANS_X] = 0;
                drawValues[Matrix.MTRANS_Y] = drawValues[Matrix.MTRANS_Y] / drawValues[Matrix.MSCALE_X];
                dy = 0;
            } else {
                float newdy = Util.getScreenHeight(mActivity) - (drawBitmap.getHeight() - (-drawValues[Matrix.MTRANS_Y]));
                drawValues[Matrix.MTRANS_X] = 0;
                drawValues[Matrix.MTRANS_Y] += newdy;
                dy = -newdy;
                drawValues[Matrix.MTRANS_Y] = drawValues[Matrix.MTRANS_Y] / drawValues[Matrix.MSCALE_X];


            }
        }


        drawValues[0] = 1;
        drawValues[4] = 1;
        if (speakList.size() > 0) {
            for (int i = speakList.size() - 1; i >= 0; i--) {
                HashMap<String, Object> map = (HashMap<String, Object>) speakList.get(i);
                Matrix resettMatrix = (Matrix) map.get("matrix");
                float[] values = new float[9];
                resettMatrix.getValues(values);
                // Each item loses the canvas translation, is divided by its own scale and set to
                // scale 1; savematrix follows, so the next drag starts there.
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] - dx;
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X];
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] - dy;
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_X];
                values[0] = 1;
                values[4] = 1;
                resettMatrix.setValues(values);
                Matrix saveresettMatrix = (Matrix) map.get("savematrix");
                saveresettMatrix.set(resettMatrix);
            }
        }
        if (deleteSpeakList.size() > 0) {
            for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                HashMap<String, Object> map = (HashMap<String, Object>) deleteSpeakList.get(i);
                Matrix resettMatrix = (Matrix) map.get("matrix");
                float[] values = new float[9];
                resettMatrix.getValues(values);
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] - dx;
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X];
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] - dy;
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_X];
                values[0] = 1;
                values[4] = 1;
                resettMatrix.setValues(values);
                Matrix saveresettMatrix = (Matrix) map.get("savematrix");
                saveresettMatrix.set(resettMatrix);
            }
        }
        if (linkTextList.size() > 0) {
            for (int i = linkTextList.size() - 1; i >= 0; i--) {
                HashMap<String, Object> map = (HashMap<String, Object>) linkTextList.get(i);
                Matrix resettMatrix = (Matrix) map.get("matrix");
                float[] values = new float[9];
                resettMatrix.getValues(values);
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] - dx;
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X];
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] - dy;
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_X];
                values[0] = 1;
                values[4] = 1;
                resettMatrix.setValues(values);
                Matrix saveresettMatrix = (Matrix) map.get("savematrix");
                saveresettMatrix.set(resettMatrix);
            }
        }
        if (deleteLinkTextList.size() > 0) {
            for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                HashMap<String, Object> map = (HashMap<String, Object>) deleteLinkTextList.get(i);
                Matrix resettMatrix = (Matrix) map.get("matrix");
                float[] values = new float[9];
                resettMatrix.getValues(values);
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] - dx;
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X];
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] - dy;
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_X];
                values[0] = 1;
                values[4] = 1;
                resettMatrix.setValues(values);
                Matrix saveresettMatrix = (Matrix) map.get("savematrix");
                saveresettMatrix.set(resettMatrix);
            }
        }

        // The reset matrix is also the base of the next gesture.
        drawMatrix.setValues(drawValues);
        saveDrawMatrix.set(drawMatrix);
        mScaleFactor = 1.0f;
        saveMScaleFactorMatirx.reset();
    }

    private void resetSpeakAndLinkText(float rx, float ry){
    }

	public void setSingTapListener(SingleTapListener singTapListener) {
		this.singTapListener = singTapListener;
	}

	public void setDrawStatusListener(DrawStatusListener drawStatusListener) {
		this.drawStatusListener = drawStatusListener;
	}

	/**
	 * Handles taps and long presses on markers and labels, and records the scroll direction used
	 * by the swipe test.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int speakTouchNum=0,linkTextTouchNum=0;
			// counts the speak items checked without a hit
			int i=0;
			if(speakList != null && speakList.size()>0){
				speakListPosition=speakList.size()-1;
				for (; i < speakList.size(); i++,speakListPosition--) {
					HashMap<String, Object> speak=(HashMap<String, Object>) speakList.get(speakListPosition);
					Matrix saveMatrix =(Matrix) speak.get("matrix");
					if(isTouchView(saveMatrix, TYPE_SPEAK, e.getX(),e.getY())){
						if(singTapListener!=null){
							// The second argument is the marker's index in speakList.
							singTapListener.singleTapToSpeak(speak,speakListPosition);
							speakTouchNum++;
						}
						break;
					}		
				}
			}
			// i reaches the marker count only when the loop ran through with no hit, or there were
			// no markers.
			if(linkTextList != null && linkTextList.size()>0 && i >= (speakList == null ? 0 : speakList.size())){
				
				linkTextListPosition=linkTextList.size()-1;
				for (int j = 0; j < linkTextList.size(); j++,linkTextListPosition--) {
					HashMap<String, Object> linkText=(HashMap<String, Object>) linkTextList.get(linkTextListPosition);
					Matrix saveMatrix =(Matrix) linkText.get("matrix");
					if(isTouchView(saveMatrix, TYPE_LINK, e.getX(),e.getY())){
						if(singTapListener!=null){
							singTapListener.singleTapToLinkText(linkText,linkTextListPosition);
							linkTextTouchNum++;
						}
						break;
					}		
				}
			}
			if(speakTouchNum!=0 || linkTextTouchNum !=0 ){
				return true;
			}
			if(singTapListener!=null){
				singTapListener.singleTapCanvas();
			}
			return true;
		}
		/**
		 * Only markers respond to a long press, newest first; the first hit ends the search.
		 */
		public void onLongPress(MotionEvent e) {
			int i=0;
			if(speakList != null && speakList.size()>0){
				for (i = 0,speakListPosition=speakList.size()-1; i < speakList.size(); i++,speakListPosition--) {
					HashMap<String, Object> speak=(HashMap<String, Object>) speakList.get(speakListPosition);
					Matrix saveMatrix =(Matrix) speak.get("matrix");
					if(isTouchView(saveMatrix, TYPE_SPEAK, e.getX(),e.getY())){
						if(singTapListener!=null){
							singTapListener.longPressTapToSpeak(speak,speakListPosition);
						}
						break;
					}		
				}
			}
			
		}

		/**
		 * Only records the latest horizontal step for the swipe test; no scroll is performed.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			velocitX=distanceX;
			return false;
		}
	}

	/**
	 * Scrolls the canvas and items up 10 px every 10 ms, starting 200 ms later, then commits their
	 * matrices. Each tick compares |ty + dy| with the starting |ty|: from -500 with dy 450 it
	 * steps to -950, about 450 in all; if the test fails on the first tick there is no scroll.
	 */
	private void addCanvasScrollAnimation(final int dy){
		if(dy==0){
			return;
		}
		addCanvasHeight=0;
		final float valuess[]=new float[9];
		drawMatrix.getValues(valuess);
		 ScorllHandler.postDelayed(new Runnable() {
			 public void run() {
				final float values[]=new float[9];
				drawMatrix.getValues(values);
				if(Math.abs(values[Matrix.MTRANS_Y]+dy)<Math.abs(valuess[Matrix.MTRANS_Y])){
					drawMatrix.postTranslate(0, -10f);
					if(speakList.size()>0){
						Matrix speakMatrix =null;
						for (int i = speakList.size()-1; i >=0; i--) {
							speakMatrix =(Matrix) speakList.get(i).get("matrix");
							speakMatrix.postTranslate(0, -10f);
						}
					}
					if(linkTextList.size()>0){
						Matrix speakMatrix =null;
						for (int i = linkTextList.size()-1; i >=0 ; i--) {
							speakMatrix =(Matrix) linkTextList.get(i).get("matrix");
							speakMatrix.postTranslate(0, -10f);
						}
					}
					invalidate();
					ScorllHandler.postDelayed(this, 10);
				}else{
					// At the end the moved positions become the base for drags and the next
					// gesture.
					ScorllHandler.removeCallbacks(this);
					if(speakList.size()>0){
						Matrix speakMatrix =null;
						HashMap<String, Object> speak;
						for (int i = speakList.size()-1; i >=0; i--) {
							speak=(HashMap<String, Object>) speakList.get(i);
							speakMatrix =(Matrix) speak.get("savematrix");
							speakMatrix.set((Matrix) speak.get("matrix"));
						}
					}
					if(linkTextList.size()>0){
						Matrix speakMatrix =null;
						HashMap<String, Object> speak;
						for (int i = linkTextList.size()-1; i >=0 ; i--) {
							speak=(HashMap<String, Object>) linkTextList.get(i);
							speakMatrix =(Matrix) speak.get("savematrix");
							speakMatrix.set((Matrix) speak.get("matrix"));
						}
					}
					saveDrawMatrix.set(drawMatrix);
				}
				
			 }
		
		 }, 200);
	}

	/**
	 * Returns -1 when fewer than two pointers are down, which ACTION_POINTER_DOWN treats as not
	 * zooming.
	 */
	private float distance(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return -1;
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Returns null when only one pointer is down.
	 */
	private PointF mid(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return null;
		float x = (event.getX(1) + event.getX(0)) / 2;
		float y = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(x, y);
	}

	/**
	 * Angle of the line from pointer 1 to pointer 0, between -180 and 180 degrees; for example,
	 * (0, 100) and (0, 0) give 90. A single pointer gives 0.
	 */
	private float rotation(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return 0;
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		float angle=(float) Math.toDegrees(radians);
		return angle;
	}  

	/**
	 * Shows the pause icon on the marker at that list index.
	 */
	public void playSpeakAnimation(int speakPosition){
		HashMap<String, Object> speak=(HashMap<String, Object>) speakList.get(speakPosition);
		speak.put("bitmap", pauseBitmap);
		invalidate();
	}

	/**
	 * Starts the frame loop: every 75 ms the next index from 0 to 3 goes to speakAnimationHandler,
	 * which swaps the frame on every marker. The loop ends when stopDeleteSpeakAnimation sets
	 * speakHandler to null.
	 */
	public void deleteSpeakModeAnimation(){
		speakHandler=new Handler();
		runnable=new Runnable() {
			@Override
			public void run() {
				 
				Message msg=new Message();
				msg.what=speakAnimationPosition;
				speakAnimationHandler.sendMessage(msg);
				
				speakAnimationPosition++;
				// Wraps after four frames, matching the four-entry frame list.
				if(speakAnimationPosition==4){
					speakAnimationPosition=0;
				}
				if(speakHandler!=null){
					speakHandler.postDelayed(this, 75);
				}
			}
		};
		speakHandler.post(runnable);
	}

	/**
	 * Ends the loop and puts the play icon back on every marker; a message already queued only
	 * repaints, since runnable is null.
	 */
	public void stopDeleteSpeakAnimation(){
		if(runnable!=null){
			runnable=null;
		}
		if(speakHandler!=null){
			speakHandler=null;
		}
		if(speakList != null && speakList.size()>0){
			for (Map<String, Object> map:speakList) {
				map.put("bitmap", play4Bitmap);
			}
		}
		speakAnimationPosition=0;
	}	

	/**
	 * Out-of-range indices are ignored; isPause shows the start icon, otherwise the play icon.
	 */
	public void stopSpeakAnimation(int speakPosition,boolean isPause){
		if(speakPosition>=0 && speakList.size()>speakPosition){
			HashMap<String, Object> speak=(HashMap<String, Object>) speakList.get(speakPosition);
			if(isPause){
				speak.put("bitmap", startBitmap);
			}else{
				speak.put("bitmap", play4Bitmap);
			}
			speakAnimationPosition=0;
			invalidate();
		}
	}	

	/**
	 * Removes a marker by list index and its entry by undo index, keeps the marker in
	 * deleteSpeakList for redo, and returns true when no markers remain.
	 */
	public boolean deleteSpeak(int position,int dooRedoListPosition) {
		boolean result=true;
		HashMap<String , Object> speak=(HashMap<String, Object>) speakList.get(position);
		speakList.remove(position);
		deleteSpeakList.add(speak);

		unDoOrReDoList.remove(dooRedoListPosition);
		
		// Speak and link items recorded after the removed undo entry shift down one so their
		// "position" still points at their own undo entry.
		for (Map<String, Object> map:speakList) {
			int savePosition=Integer.parseInt(map.get("position")+"");
			if(savePosition>=dooRedoListPosition){
				map.put("position", savePosition-1); 
			}
		}
		for (Map<String, Object> map:linkTextList) {
			int savePosition=Integer.parseInt(map.get("position")+"");
			if(savePosition>=dooRedoListPosition){
				map.put("position", savePosition-1); 
			}
		}
		for (HashMap<String , Object> map:unDoOrReDoList) {
			int savePosition=Integer.parseInt(map.get(map.get("type"))+"");
			if(savePosition>=position){
				map.put("speak", savePosition-1 +""); 
			}
		}
		// speakPosition, the next index for new entries, drops by one but never below 0.
		if(speakPosition!=0){
			speakPosition = speakPosition -1;
		}
		saveDeleteSpeakF(true);
		invalidate();
		// True tells the caller the last marker is gone.
		if(speakList.size()!=0){
			result=false;
		}
		return result;
	}

	/**
	 * Same bookkeeping for a label, with no return value.
	 */
	public void deleteLinkText(int position,int dooRedoListPosition) {
		HashMap<String , Object> linkText=(HashMap<String, Object>) linkTextList.get(position);
		linkTextList.remove(position);
		deleteLinkTextList.add(linkText);
		
		// As in deleteSpeak, the undo/redo entry is removed by its own index, and later positions
		// are shifted down by one.
		unDoOrReDoList.remove(dooRedoListPosition);
		for (Map<String, Object> map:linkTextList) {
			int savePosition=Integer.parseInt(map.get("position")+"");
			if(savePosition>=dooRedoListPosition){
				map.put("position", savePosition-1); 
			}
		}
		for (Map<String, Object> map:speakList) {
			int savePosition=Integer.parseInt(map.get("position")+"");
			if(savePosition>=dooRedoListPosition){
				map.put("position", savePosition-1); 
			}
		}
		
		for (HashMap<String, Object> map:unDoOrReDoList) {
			int savePosition=Integer.parseInt(map.get(map.get("type"))+"");
			if(savePosition>=position){
				map.put("link_url", savePosition-1 +""); 
			}
		}
		// linkTextosition likewise drops by one, never below 0.
		if(linkTextosition!=0){
			linkTextosition = linkTextosition -1;
		}
		saveDeleteLinkTextF(true);
		invalidate();
	}

	/**
	 * Posts gcResource 300 ms later on the main looper, unless isShare is set.
	 */
	public void relaese(final boolean isShare){
		 Handler handler=new Handler(mActivity.getMainLooper());
		 handler.postDelayed(new Runnable(){
			 public void run() {
				 if(!isShare){
						gcResource();
				 }
			 }
		 }, 300);
	}

	/**
	 * Marks the view released, zeroes the counters and crop state, resets the matrices, and drops
	 * the lists, canvases and bitmaps, so onDraw paints nothing from then on.
	 */
	private void gcResource(){
		isRelease=true;
		 whiteHeight=-1;
		 isCrop=false;
		 maxHeight=0;
		 minHeight=0;
		 photoPosition=0;
		 deletephotoPosition=0;
		 speakPosition=0;
		 deleteSpeakPosition=0;
		 linkTextosition=0;
		 deleteLinkTextPosition=0;
		 savePathPosition=0;
		 deleteSavePathPosition=0;
		 
		drawMatrix.reset();
		saveDrawMatrix.reset();
		currentMatrix.reset();
		saveMScaleFactorMatirx.reset();
		saveLimitScalMatrix.reset();

			 if(photoBitmapList!=null && photoBitmapList.size()>0){
				 photoBitmapList.clear();
			}
			 photoBitmapList=null;
			 if(deletePhotoBitmapList!=null && deletePhotoBitmapList.size()>0){
				 deletePhotoBitmapList.clear();
			}
			 deletePhotoBitmapList=null;
			 if(speakList!=null && speakList.size()>0){
				 speakList.clear();
			}
			 speakList=null;
			 if(deleteSpeakList!=null && deleteSpeakList.size()>0){
				 deleteSpeakList.clear();
			} 
			 deleteSpeakList=null;
			 if(savePath!=null && savePath.size()>0){
				 savePath.clear();
			}
			 savePath=null;
			 if(deletePath!=null && deletePath.size()>0){
				 deletePath.clear();
			}
			 deletePath=null;
			 if(saveCorrdinateList!=null && saveCorrdinateList.size()>0){
				 saveCorrdinateList.clear();
			}
			 saveCorrdinateList=null;
			 if(deleteCorrdinateList!=null && deleteCorrdinateList.size()>0){
				 deleteCorrdinateList.clear();
			 }
			 deleteCorrdinateList=null;
			 if(partCorrdinateList!=null && partCorrdinateList.size()>0){
				 partCorrdinateList.clear();
			}
			 partCorrdinateList=null;
			 if(unDoOrReDoList!=null && unDoOrReDoList.size()>0){
				 unDoOrReDoList.clear();
			}
			 unDoOrReDoList=null;
			 if(deleteUnDoOrReDoList!=null && deleteUnDoOrReDoList.size()>0){
				 deleteUnDoOrReDoList.clear();
			}
			 deleteUnDoOrReDoList=null;
			 mCanvas=null;
			 drawCanvase=null;
			 whiteCanvas=null;
			 if(audioMap!=null){
				 audioMap.clear();
			}
			 if(linkTextMap!=null){
				 linkTextMap.clear();
			}
			 audioMap=null;
			 linkTextMap=null;
			 if(drawBitmap !=null && !drawBitmap.isRecycled()){
				 drawBitmap.recycle();
			}
			 drawBitmap =null;
			 whiteBitmap =null;
			 saveBitmapByte =null;
	        System.gc();
	}

	/**
	 * Exports the strokes over white, with the link labels but not the markers, as a JPEG in the
	 * work photo folder, and sends message 1 with the file path.
	 */
	private class SaveWorkToSd extends AsyncTask {
		private Handler handler;

		public SaveWorkToSd(Handler handler) {
			this.handler = handler;
		};

		@Override
		protected void onPreExecute() {
			// The progress display stays up until onPostExecute dismisses it.
			ProgressUtils.getInstance().showProgressHUD(mActivity, mActivity.getString(R.string.output_photo), mActivity.getLocalClassName());
		}

		@Override
		protected Object doInBackground(Object[] params) {
			String fileName = TimeUtil
					.getCurrentTime("yyyyMMddhhmmss");
			fileName = Constant.WORK_PHOTO_PATH + "huasheng_work" + fileName
					+ ".jpg";
			FileUtil.createPhotoDir();
			File file = new File(fileName);
			Bitmap resultBitmap = Bitmap.createBitmap(drawBitmap.getWidth(),
					drawBitmap.getHeight(), Config.ARGB_8888);
			Canvas resultCanvas = new Canvas(resultBitmap);
			// Opaque white under the transparent strokes, so erased areas come out white in the
			// JPEG.
			resultCanvas.drawColor(mActivity.getResources().getColor(
					android.R.color.white));
			resultCanvas.drawBitmap(drawBitmap, 0, 0, null);
			if (linkTextList != null && linkTextList.size() > 0) {
				for (Map<String, Object> map : linkTextList) {
					Matrix matrix = new Matrix((Matrix) map.get("matrix"));
					float[] values = new float[9];
					matrix.getValues(values);
					float[] cV = castcorrdinate(values[Matrix.MTRANS_X],
							values[Matrix.MTRANS_Y]);
					// Scale entries are forced to 1 and the translation is replaced by
					// castcorrdinate's result, so each text bitmap is placed at converted
					// coordinates at its natural size. This writes into a copy, so the label
					// stays where it is on screen.
					values[0] = (float) 1;
					values[4] = (float) 1;
					values[Matrix.MTRANS_X] = cV[0];
					values[Matrix.MTRANS_Y] = cV[1];
					matrix.setValues(values);
					resultCanvas
							.drawBitmap((Bitmap) map.get("bitmap"), matrix,
									null);
				}
			}
			try {
				Message message = new Message();
				message.what=1;
				message.obj=file.getAbsolutePath();
				// Above 800 KB of pixel data the JPEG is written at quality 60, otherwise at 100;
				// a 1080x1920 ARGB_8888 bitmap is about 8 MB, so it uses 60.
				if (resultBitmap.getByteCount()>800*1024) {
					BitmapUtil.compressBitmap(file,
							CropSaveBitmap(resultBitmap), CompressFormat.JPEG,
							60);
					handler.sendMessage(message);
				}else {
					BitmapUtil.compressBitmap(file,
							CropSaveBitmap(resultBitmap), CompressFormat.JPEG,
							100);
					handler.sendMessage(message);
				}
				
				// Recycle and the crop reset run only when the save succeeds. On IOException
				// neither runs and the handler gets no message.
				resultBitmap.recycle();
				isCrop=false;
				whiteHeight=-1;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			ProgressUtils.getInstance().dismissHud();
			super.onPostExecute(result);
		}

	}

	/**
	 * Writes the save's images in order, then the thumbnail, database rows and cached JSON, and
	 * finally releases the view. An IOException stops the sequence and sends 0 to the handler.
	 */
	private class SaveBitmapSyc extends AsyncTask {
		private File file;
		private String str;
		private File rowFile;
		private String rowStr;
		private File thumbFile;
		private Handler handler;
		private boolean isShare;
		private String thumbStr;
		private File whiteFile;
		private String whiteStr;
		private File bgFile;
		private String bgStr;

		public SaveBitmapSyc(boolean isShare,File file, File rowFile, String str,
				String rowStr,File thumbFile,String thumbStr,File whiteFile,String whiteStr,File bgFile,String bgStr,
				Handler handler) {
			this.file = file;
			this.rowFile = rowFile;
			this.str = str;
			this.rowStr = rowStr;
			this.handler = handler;
			this.thumbFile=thumbFile;
			this.thumbStr=thumbStr;
			this.whiteFile=whiteFile;
			this.whiteStr=whiteStr;
			this.bgFile=bgFile;
			this.bgStr = bgStr;
			this.isShare=isShare;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The raw strokes go out first as a PNG; this first call runs the crop scan, and later
			// calls reuse its cut.
			try {
				// 保存彩色图片
				BitmapUtil.compressBitmap(rowFile, CropSaveBitmap(drawBitmap),
						CompressFormat.PNG, 100);
				// 获取白画布bitmap
				whiteBitmap.eraseColor(Color.WHITE);// eraseColor()这个方法是为bitmap设置背景颜色的作用的。
				// White background plus strokes, written as the white image before any markers are
				// stamped on.
				whiteCanvas.drawBitmap(drawBitmap, 0, 0, null);
				// 保存白色bitmap
				long st1=System.currentTimeMillis();
				if (whiteBitmap.getByteCount()>800*1024) {
					BitmapUtil.compressBitmap(whiteFile, CropSaveBitmap(whiteBitmap),
							CompressFormat.JPEG, 60);
				}else {
					BitmapUtil.compressBitmap(whiteFile, CropSaveBitmap(whiteBitmap),
							CompressFormat.JPEG, 100);
				}
				long sp1=System.currentTimeMillis();
				// finishSpeak stamps markers and labels onto whiteBitmap, so the main image
				// written next includes them.
				finishSpeak();
				long st2=System.currentTimeMillis();
				if (whiteBitmap.getByteCount()>800*1024) {
					BitmapUtil.compressBitmap(file, CropSaveBitmap(whiteBitmap),
							CompressFormat.JPEG, 60);
				}else {
					BitmapUtil.compressBitmap(file, CropSaveBitmap(whiteBitmap),
							CompressFormat.JPEG, 100);
				}
				long sp2=System.currentTimeMillis();
				// 输出缩略图
				long st3=System.currentTimeMillis();
				// The thumbnail comes from whiteBitmap encoded to bytes and decoded again within
				// the sampling bounds given.
				InputStream is=new ByteArrayInputStream(BitmapUtil.bitmap2Bytes(whiteBitmap));
				Bitmap bitmap=BitmapUtil.decodeSampledBitmapFromStream(is, 
						Util.dip2px(mActivity, Util.dip2px(mActivity,300)), 
						Util.dip2px(mActivity, 350));
				BitmapUtil.compressBitmap(thumbFile, bitmap,
						CompressFormat.JPEG, 100);
				if(bitmap!=null){
					bitmap.recycle();
				}
				long sp3=System.currentTimeMillis();
				long st4=System.currentTimeMillis();
				// Database rows follow the images and store their file names, so a failure while
				// writing images means no rows are written.
				saveDataToDb(str, rowStr, thumbStr, whiteStr, bgStr);
				long sp4=System.currentTimeMillis();
				long st5=System.currentTimeMillis();
				generaterJson();
				long sp5=System.currentTimeMillis();
				// 保存笔画的最大最小高度
				aCache.put("work_max_y" + workId, maxHeight + "");
				aCache.put("work_min_y" + workId, minHeight + "");
				Log.e("drawview", "maxY:"+maxHeight+"minY:"+minHeight);
				Log.e("drawView", "startSecond:"+(sp2-st2));
				Log.e("drawView", "dbStart:"+(sp4-st4));
				Log.e("drawView", "jsonStart:"+(sp5-st5));
				Log.e("drawView", "thumbStart"+(sp3-st3));
				Log.e("drawView", "whiteStart"+(sp1-st1));
				// isEntryMenu is read and reset on the background thread; the HUD and enterMenu are
				// UI work, so they run on the UI thread with the values read here.
				final boolean entryMenu = isEntryMenu;
				final String workHeight = whiteBitmap.getHeight() + "";
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProgressUtils.getInstance().dismissHud();
						if (entryMenu) {
							singTapListener.enterMenu(false, thumbFile.getAbsolutePath(), isOpen, workHeight);
						}
					}
				});
				if (handler != null) {
					Bundle bundle=new Bundle();
					bundle.putString("workBitmap", thumbFile.getAbsolutePath());
					bundle.putString("workBitmapHeight", whiteBitmap.getHeight()+"");
					Message message=new Message();
					message.what=1;
					message.setData(bundle);
					handler.sendMessage(message);
				}
				// Release comes last; when isShare is true it is skipped and the view keeps its
				// state.
				DrawView.this.relaese(isShare);
				isEntryMenu = false;
				isSave=false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
			return null;
		}

	}
}
