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
import com.wellatro.huasheng.Utils.ACache;
import com.wellatro.huasheng.Utils.BitmapScalUtil;
import com.wellatro.huasheng.Utils.JsonHelper;
import com.wellatro.huasheng.Utils.MyPath;
import com.wellatro.huasheng.Utils.Util;
import com.wellatro.huasheng.dbwork.AudioTable;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.LinkTextTable;
import com.wellatro.huasheng.dbwork.WorkTable;

import java.io.File;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawView extends View implements
		MyPath.DrawCorrdinateListener {
	/**
	 * 画笔颜色
	 */
	public static final int PAINT_COLOR_BLACK = 0xFF000000;
	public static final int PAINT_COLOR_WHITE = 0xFFFFFFFF;
	public static final int PAINT_COLOR_YELLOW = 0xFFffea00;
	public static final int PAINT_COLOR_RED = 0xFFff3334;
	/**
	 * Despite the name, this value is a green shade.
	 */
	public static final int PAINT_COLOR_BLUE = 0xFF34cc67;
	/**
	 * Minimum finger movement, in pixels, before a touch counts as a stroke segment.
	 */
	private static final float TOUCH_TOLERANCE = 10;

	private static final String MAXHEIGHT_KEY = "workMaxHeight";

	/**
	 * 左右旋转
	 */
	public static final int ROTATION_LEFT = 0;
	public static final int ROTATION_RIGHT = 1;
	/**
	 * 画笔Style
	 */
	public static final int PAINT_STYLE_PENCILE = 0x1E;
	public static final int PAINT_STYLE_MARK = 0x22;
	public static final int PAINT_STYLE_BOLD = 0x20;
	public static final int PAINT_STYLE_ERASER = 0x24;
	/**
	 * 当前的Canvas的类型
	 */
	private static final int TYPE_PHOTO = 0x16;
	private static final int TYPE_WHITECANVAS = 0x14;
	private static final int TYPE_LINK = 0x1A;
	private static final int TYPE_SPEAK = 0x18;
	/**
	 * Motion 的模式
	 */
	private static final int MODE_DRAG = 1;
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
	private static final int BORDER_RIGHT_X = 11;

	private static final int BORDER_TOP_Y = 12;
	private static final int BORDER_BOTTOM_Y = 13;
	private static final int BORDER_DOUBLE = 14;
	private static final int BORDER_NONE = 16;

	private Handler ScorllHandler;

	/**
	 * Canvas的高度
	 */
	private int canvasHeight;

	/**
	 * 当前绘画的parth
	 */

	private Canvas mCanvas;
	private MyPath mPath;
	private MyPath recoderPath;
	private float mX, mY;

	private boolean isChoicePen;
	private String drawPath;
	/**
	 * 当前的画笔状态
	 */
	private int currentStyle = PAINT_STYLE_BOLD;// 画笔的大小
	// 画笔的颜色
	private int currentColor = PAINT_COLOR_RED;
	// 画笔
	private Paint mPaint;
	// Bitmap
	private Paint mBitmapPaint;

	private float[] lastEvent = null;
	private float d = 0f;
	private float newRot = 0f;
	private int mode = 0;

	private int step = STEP_DRAW;

	private PointF startPoint = new PointF();
	private Matrix drawMatrix = new Matrix();
	private Matrix saveDrawMatrix = new Matrix();
	private Matrix blackMatrix = new Matrix();
	private Matrix currentMatrix = new Matrix();
	private Matrix speakMatrix = new Matrix();
	private int addCanvasHeight = 0;

	private Bitmap drawBitmap;
	private Bitmap startBitmap;
	private Bitmap saveDrawBitmap;
	private Bitmap speakBitmap;
	private Bitmap pauseBitmap;
	private Bitmap play4Bitmap;
	private Bitmap whiteBitmap;
	private Canvas whiteCanvas;
	private Canvas drawCanvase;
	private Canvas speakCanvas;
	private Activity mActivity;

	private Bitmap openDrawBitmap;
	private SoftReference<Bitmap> openDrawSoft;
	// 数据存储
	private ArrayList<DrawPath> savePath;
	private ArrayList<DrawPath> deletePath;
	private int savePathPosition, deleteSavePathPosition;
	private HashMap<String, HashMap<String, Object>> paintStepCorrdinateList;
	private HashMap<String, HashMap<String, Object>> deletePaintStepCorrdinateList;
	private List<String> tempQuadCorrdinateList;
	private static int undoTime;
	static int undoTimw = 0;

	private int cancasMaxHeight;

	/**
	 * 音频的播放部分 *
	 */
	private List<Map<String, Object>> speakList;
	private int speakListPosition;
	private int deleteSpeakPosition;

	private List<Map<String, Object>> deleteSpeakList;
	private List<ArrayList<float[]>> saveCorrdinateList;
	private List<ArrayList<float[]>> deleteCorrdinateList;
	private ArrayList<float[]> partCorrdinateList;
	private float maxHeight, minHeight;
	private PointF saveMidPoint;

	private int speakPosition;

	private List<Map<String, Object>> photoBitmapList;
	private List<Map<String, Object>> deletePhotoBitmapList;
	private int deletephotoPosition;
	private int photoListPosition;
	private int photoPosition;
	private boolean isPhotoFinish = true;
	private List<Map<String, Object>> linkTextList;
	private int linkTextListPosition;
	private int deleteLinkTextPosition;
	private List<Map<String, Object>> deleteLinkTextList;
	private List<HashMap<String, Object>> unDoOrReDoList;
	private List<HashMap<String, Object>> deleteUnDoOrReDoList;
	private boolean unDoStatus;
	private boolean isUndoOrRedo;
	private boolean isReDo;
	private int linkTextosition;
	private boolean isCricl = false;
	private int overBorderStatus;
	private PointF midPoint;
	private float[] tempMoveCorrdinate;
	private float[] tempLineCorrdinate;
	private float[] cantMoveFloats;
	private boolean isCantMove;
	private float velocitX;
	private long downTime;
	private long endDrawTime;
	private long startDrawTime;
	private ByteBuffer saveBitmapByte;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	private float mScaleFactor = 1.f;
	private Matrix saveMScaleFactorMatirx = new Matrix();
	private Matrix saveLimitScalMatrix = new Matrix();
	private Runnable runnable;
	/**
	 * 语音播放部分
	 */
	private HashMap<String, HashMap<String, String>> audioMap;
	private HashMap<String, HashMap<String, String>> photoMap;
	private HashMap<String, HashMap<String, String>> linkTextMap;
	private float startDis, endDis;
	private float enddx;
	private float enddy;
	private DrawPath dp;
	private boolean isAddCanvas;
	private boolean isZoomOut;
	private Handler zoomOutHandler;
	private boolean isMoveToDrawCanvas;
	private boolean isDraw;
	private boolean isMove;
	private boolean isMoveFlat;
	private boolean isSave;
	private Handler speakHandler;
	boolean isSpeakOver;
	private boolean isRelease;
	private Runnable unDoRunnable;
	private Handler unDoHandler;
	// 按下标依次切换语音图标的动画帧
	Handler speakAnimationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With no runnable scheduled the animation has stopped, so the view is only redrawn.
			if (runnable == null) {
				invalidate();
			} else {
				ArrayList<Bitmap> drawableList;
				// Frames are held through a SoftReference and decoded again at 20% of the screen
				// width if the system has reclaimed them.
				if (speakPlayDrawable != null && speakPlayDrawable.get() != null) {
					drawableList = speakPlayDrawable.get();
				} else {
					drawableList = new ArrayList<Bitmap>();
					int speakWidth = (int) (Util.getScreenWidth(mActivity) * 0.2f);
					Bitmap play1 = BitmapScalUtil.decodeSampledBitmapFromStream(R.drawable.del_left,
							speakWidth, speakWidth);
					Bitmap play2 = BitmapScalUtil.decodeSampledBitmapFromStream(R.drawable.del,
							speakWidth, speakWidth);
					Bitmap play3 = BitmapScalUtil.decodeSampledBitmapFromStream(R.drawable.del_right,
							speakWidth, speakWidth);
					drawableList.add(play1);
					drawableList.add(play2);
					drawableList.add(play3);
					drawableList.add(play2);
					speakPlayDrawable = new SoftReference<ArrayList<Bitmap>>(drawableList);
				}
				// Every speak marker shows the same frame at the same time.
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
	long longPressOfThreeFingermill = 0L;
	boolean isStartTimeForThreeFinger = false;

	private ACache aCache;
	private int workId;
	public boolean isOpen;
	private PowerImageView powerImageView;
	public DrawStatusListener drawStatusListener;
	public SingleTapListener singTapListener;

	public DrawView(Activity c, String workid) {
		super(c);
		mActivity = c;
		aCache = ACache.get(c.getApplication());
		// Throws NumberFormatException when workid is null or not numeric, so the null check
		// further down never sees a null id.
		workId = Integer.parseInt(workid);

		setLongClickable(true);
		// initData must run before openWork, because openWork writes into the collections and maps
		// it sets up.
		initData();
		if (workid != null) {
			try {
				WorkTable workTable = DbManager.getInstance().dbUtils.findFirst
						(Selector.from(WorkTable.class).where("id", "=", workId));
				if (workTable != null) {
					File file = new File(workTable.getRowPath());
					if (file.exists()) {
						openWork();
						// drawPath is set only after openWork has run, so openWork cannot depend
						// on the saved image path.
						drawPath = file.getAbsolutePath();
					} else {
						Util.showTextToast(mActivity, R.string.no_works_tip);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// initCanvas runs whether or not the work was found; it reads isOpen and drawPath to
		// choose between a blank bitmap and the saved image.
		initCanvas();
	}


	public DrawView(Activity c, boolean addWork) {
		super(c);
		this.mActivity = c;
		setLongClickable(true);
		aCache = ACache.get(c.getApplication());
		initData();
		String id = aCache.getAsString("lastWorkId");
		// A stored last work is reopened only when the caller is not starting a new work;
		// otherwise workId stays 0.
		if (id != null && !addWork) {
			// Throws NumberFormatException if the cached value is not an integer.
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
	 * Rebuilds a saved work. Audio and link markers come from the database, and stroke and photo
	 * data come from the ACache entries keyed by workId plus a suffix. isOpen is set first so that
	 * initCanvas loads the saved bitmap.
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
		// If the database lookup failed, workTable stays null and no speak or link markers are
		// restored. The cached stroke and photo data are still read.
		if (workTable != null) {
			if (audioTables != null) {
				for (AudioTable audioTable : audioTables) {
					// Coordinates are stored as strings, so a malformed value throws
					// NumberFormatException, which is not caught here.
					float[] v = new float[]{Float.parseFloat(audioTable.getX()), Float.parseFloat(audioTable.getY())};
					// The stored point is mapped back using the size of the play4 drawable, so the
					// icon lands where it was saved.
					v = castBackSpeakCorrdinate(v, R.drawable.play4);
					addSpeak(audioTable.getPath(), v, Long.parseLong(audioTable.beginTime));
				}
			}
			if (linkTextTables != null) {
				for (LinkTextTable linkTextTable : linkTextTables) {
					float[] v = new float[]{Float.parseFloat(linkTextTable.getX()), Float.parseFloat(linkTextTable.getY())};
					float[] nV = castBackLinkCorrdinate(v, linkTextTable.getWidth(), linkTextTable.getHeight());
					// castBackLinkCorrdinate may return null, in which case the raw stored point
					// is used.
					addLinkText(linkTextTable.title, linkTextTable.content, nV == null ? v : nV,
							linkTextTable.getId() + "", linkTextTable.beginTime);
				}
			}
		}

		String guijiJson = aCache.getAsString(workId + "guiji");
		String audioJson = aCache.getAsString(workId + "audio");
		String linkJson = aCache.getAsString(workId + "link_url");
		String photoJson = aCache.getAsString(workId + "photo");
		try {
			// An empty or missing cache entry leaves the map as initData set it.
			if (guijiJson != null && !guijiJson.equals("")) {
				paintStepCorrdinateList = JsonHelper.toDrawMaps((JSONObject) JsonHelper.StringToJson(guijiJson));
			}
			if (photoJson != null && !photoJson.equals("")) {
				photoMap = (HashMap<String, HashMap<String, String>>) JsonHelper.toAudioMaps
						((JSONObject) JsonHelper.StringToJson(photoJson));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// paintStepCorrdinateList must be non-null here even when there is no cached stroke data,
		// or this line throws NullPointerException.
		Log.e("asdasd", "drawSize:" + paintStepCorrdinateList.size());
	}

	private void initCanvas() {
		// The height is cached per work under "workMaxHeight" plus the id, for example
		// "workMaxHeight12". It falls back to 0 when the entry is absent.
		maxHeight = aCache.getAsString(MAXHEIGHT_KEY + workId) == null ? 0 :
				Float.parseFloat(aCache.getAsString(MAXHEIGHT_KEY + workId));
		isRelease = false;
		setPaintStyle();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		// Requires the hosting Activity layout to contain R.id.gif_iv; otherwise the next line
		// throws NullPointerException.
		powerImageView = (PowerImageView) mActivity.findViewById(R.id.gif_iv);
		powerImageView.setVisibility(GONE);
		if (!isOpen) {

			// A new work reuses an existing bitmap by clearing it to transparent, instead of
			// allocating another.
			if (drawBitmap != null) {
				drawBitmap.eraseColor(Color.TRANSPARENT);
			} else {

				try {
					// ARGB_4444 halves memory compared with ARGB_8888. Allocation failure is
					// swallowed, so drawBitmap and drawCanvase can remain null.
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
					// The saved image is loaded as a mutable bitmap so drawCanvase can draw on it.
					drawBitmap = BitmapScalUtil.changMutable(drawPath, true);
					// If the file cannot be decoded, the user gets a blank canvas and a toast.
					if (drawBitmap == null) {
						drawBitmap = Bitmap.createBitmap(Util.getScreenWidth(mActivity),
								canvasHeight, Bitmap.Config.ARGB_4444);
						Util.showTextToast(mActivity, R.string.works_none);
					}
					// The canvas height follows the loaded image, including the fallback bitmap.
					canvasHeight = drawBitmap.getHeight();
				}
				drawCanvase = new Canvas(drawBitmap);
				drawCanvase.drawColor(Color.TRANSPARENT);
			}
		}

		if (whiteBitmap == null) {
			// The background is tiled to exactly the drawing bitmap's size. This throws
			// NullPointerException if drawBitmap could not be created above.
			whiteBitmap = BitmapScalUtil.createRepeater(drawBitmap.getWidth(),
					drawBitmap.getHeight(),
					BitmapFactory.decodeResource(getResources(), R.drawable.canvas_bg));
		}
		whiteCanvas = new Canvas(whiteBitmap);
		if (openDrawBitmap != null)

		{
		}
		System.gc();
	}

	public interface SingleTapListener {

		public void singleTapToSpeak(HashMap<String, Object> speakMap, int
				delayMillions);

		public void singleTapToLinkText(HashMap<String, Object> linkTextMap, int
				delayMillions);

		public void longPressTapToSpeak(HashMap<String, Object> speakMap, int
				delayMillions);

		public void startDraw();

		public void singleTapCanvas();

		public void enterMenu(boolean isSpeakEnt, String speakPath, boolean
				isLinkEnt, String linkPath);

	}

	public interface DrawStatusListener {
		public void down(MotionEvent event);

		public void move();

		public void none();

		public void undo();

		public void redo();
	}

	/**
	 * One recorded stroke: its path, the paint it was drawn with, and the PAINT_STYLE_ value.
	 */
	class DrawPath {
		Path path;
		Paint paint;
		int paintStyle;
	}

}
