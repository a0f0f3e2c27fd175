/*
 * Runs a drawing canvas screen. init builds a DrawView from the launching intent: a shared image,
 * a saved work id, or a new work. It then stacks a crop bar, a tool menu and a voice-recording
 * overlay on the canvas and looks up their widgets. The activity is the view's tap and status
 * listener, so canvas gestures come back here to play, pause or delete voice notes, open link-text
 * popups and flash move, undo and redo hints. Photos come from the camera, the gallery or a crop
 * screen through onActivityResult, are decoded off the UI thread and placed on the canvas. The
 * canvas view, the player, the photo bitmap and the delete-mode flag are static, so static helpers
 * such as stopPlaySpeak and getPhoto act on whichever instance last ran init.
 */
package com.wellatro.huasheng.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.daimajia.easing.BaseEasingMethod.EasingListener;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.gauss.recorder.SpeexPlayer;
import com.gauss.recorder.SpeexPlayer.AudioPlayFinishListener;
import com.gauss.recorder.SpeexRecorder;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.Utils.ProgressUtils;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.dialog.SelectPicDialog;
import com.wellatro.huasheng.dialog.SelectPicDialog.ButtonClickLisitener;
import com.wellatro.huasheng.dialog.UploadDialog;
import com.wellatro.huasheng.view.DrawView;
import com.wellatro.huasheng.view.DrawView.DrawStatusListener;
import com.wellatro.huasheng.view.DrawView.SingleTapListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DrawView reports single taps, long presses and status changes through the two listener
 * interfaces. move, undo, redo and none drive the status hint image, and down tracks whether the
 * open popups should close.
 */
public class DrawActivity extends BaseActivity implements View.OnClickListener, SingleTapListener, DrawStatusListener {

	private static final String TAG = DrawActivity.class.getName();
	/**
	 * PHOTO_PICKED_WITH_DATA, CAMERA_WITH_DATA and PHOTORESOULT are request codes for
	 * startActivityForResult. NOCROP, CANCELCROP and CROPPRINT are compared against resultCode
	 * instead: CROPPRINT carries a cropped image, and NOCROP or CANCELCROP suppress the failure
	 * toast.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 2;
	public static final int ROTATION_LEFT = 0;
	public static final int ROTATION_RIGHT = 1;
	private static final int NOCROP = 5;
	private static final int CAMERA_WITH_DATA = 3;
	public static final int PHOTORESOULT = 4;
	public static final int CANCELCROP = 6;
	public static final int CROPPRINT = 7;

	/**
	 * Selects which popup layout opens and which branch whichPaintChoice and changeAlreadyChoice
	 * take.
	 */
	private static final String CHANGE_COLOR = "change_color";
	private static final String CHANGE_PAINT = "change_paint";
	/**
	 * Choice ids returned by whichPaintChoice, where 0 means nothing was hit. The numeric order
	 * matters: changeMenuPaint compares lastChoiceWhich with the new choice to pick the slide
	 * direction, so pen 6 < mark 7 < eraser 8.
	 */
	private static final int PAINT_PEN = 6;
	private static final int PAINT_MARK = 7;
	private static final int PAINT_ERASER = 8;
	private static final int PAINT_COLOR_BLACK = 9;
	private static final int PAINT_COLOR_RED = 10;
	private static final int PAINT_COLOR_GREEN = 11;
	private static final int PAINT_COLOR_YRLLOW = 12;

	/**
	 * Bitmap of the photo currently placed on the canvas. It is written by compressHeadImage, by
	 * the CROPPRINT result and by ratationPhoto, and read by getPhoto. It is static, so it
	 * outlives this instance.
	 */
	private static Bitmap mHeadBmp;
	private RelativeLayout paintLayout;
	private View paintStyleLyt;
	/**
	 * Static so the static stopPlaySpeak and stopDeleteSpeak can reach the canvas; each init
	 * replaces it.
	 */
	private static DrawView drawView;
	private View cropLyt;
	private View menuLyt;
	private ImageView menuPenStyleBtn;
	private ImageView menuMarkBtn;
	private ImageView menuEraserBtn;
	private Button cropCancelBtn;
	private Button cropSureBtn;
	private ImageView menuPicBtn;
	private ImageView menuTextBtn;
	private ImageView menuColorStyleBtn;
	private TextView recorderTv;
	private ImageView recorderImg;
	private ImageView cancelRecorderImag;
	private ImageView speakRotateImageView;
	private ImageView gifView;
	private ImageView statusImag;
	/**
	 * Set to Constant.CORP_PATH once a photo decodes, then handed to the crop screen by
	 * startPhotoZoom.
	 */
	private String cropImgPath;
	/**
	 * Filesystem path of the source photo. compressHeadImage reads its EXIF rotation, and
	 * ratationPhoto passes it back to addPhoto.
	 */
	private String mHeadUri;
	private ImageView currentChoiceBtn;
	private PenonTouchLisitener penonTouchLisitener;
	private int currentPaintStyle;
	private Button rotationLeft;
	private Button rotationRight;
	/**
	 * onWindowFocusChanged fires on every focus gain, so this keeps a shared photo from being
	 * added more than once.
	 */
	private boolean isAlreadyAddPhoto;
	private DisplayImageOptions options;
	/**
	 * Bounds of the tapped link text as [left, right, top, bottom] in canvas pixels. down()
	 * compares touches against them.
	 */
	private float[] insideFloats;
	/**
	 * Bounds of the tool row, as [0, right of color layout, top of pen layout, bottom of pen
	 * layout], used by down() to reset isMenuPopShow.
	 */
	private float[] insideFloatsForMenu;
	private AudioManager audioManager;
	private PopupWindow popupWindow;
	private String title;
	private String content;
	private PopupWindow triangleWindow;
	private Button cropBtn;
	private Button helpBtn;
	private View helpLyt;
	private ImageView helpIv;
	/**
	 * Cleared while the share flow saves the work, so an enterMenu callback from DrawView during
	 * that save does not leave the screen; the save handler sets it back.
	 */
	private static boolean isEnter = true;
	private String photoUri;
	/**
	 * Thirteen microphone level frames filled in setData; micHandler indexes them 0 to 12.
	 */
	private Drawable[] micDrawble;
	private PopupWindow menuMoreWindow;
	private PopupWindow menuChoiceWindow;
	private ImageView moreMenuBtn;
	private Bitmap cropBitmap;
	private float saveMenuX;
	/**
	 * FIFO of pending tool-swap animations. getAnimationQueen starts and removes the head, and
	 * each animation starts the next when it ends.
	 */
	private List<AnimatorSet> animatorSetList;
	private ImageButton hiddenBtn;
	private View hiddenLyt;
	/**
	 * Turned false when a press lands while the recording overlay is still visible. MOVE is then
	 * ignored and the next UP only turns it back to true, so that press never records.
	 */
	boolean flag = true;
	/**
	 * Last touch point seen by PenonTouchLisitener, relative to the touched view. changeMenuPaint
	 * treats pointY < 0 as a drag up from a tool button ("hold") and anything else as a "click".
	 */
	float pointX = 0;
	float pointY = 0;
	private View recordLyt;

	/**
	 * Receives volume levels from the recorder thread on the UI thread and swaps the mic frame:
	 * level 0 shows frame 0, 1 shows 5, 2 shows 7, 3 shows 9, 4 shows 11, and 5 or more shows 12.
	 * Levels are ignored while isCancelRecord holds, so the cancel visuals stay put.
	 */
	Handler micHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (!isCancelRecord) {
				switch (msg.what) {
				case 0:
					recorderImg.setImageDrawable(micDrawble[0]);
					break;
				case 1:
					recorderImg.setImageDrawable(micDrawble[5]);
					break;
				case 2:
					recorderImg.setImageDrawable(micDrawble[7]);
					break;
				case 3:
					recorderImg.setImageDrawable(micDrawble[9]);
					break;
				case 4:
					recorderImg.setImageDrawable(micDrawble[11]);
					break;
				case 5:
					recorderImg.setImageDrawable(micDrawble[12]);
					break;
				case 6:
					recorderImg.setImageDrawable(micDrawble[12]);
					break;
				case 7:
					recorderImg.setImageDrawable(micDrawble[12]);
					break;
				case 8:
					recorderImg.setImageDrawable(micDrawble[12]);
					break;
				case 9:
					recorderImg.setImageDrawable(micDrawble[12]);
					break;
				case 10:
					recorderImg.setImageDrawable(micDrawble[12]);
					break;
				case 11:
					recorderImg.setImageDrawable(micDrawble[12]);
					break;
				default:
					recorderImg.setImageDrawable(micDrawble[12]);
					break;
				}
			}
		};
	};
	private ImageView menuVoiceBtn;
	/**
	 * Set when the recorder confirms it started, and passed to addSpeakAnimation with the finished
	 * note.
	 */
	long startRecoderTime;
	private SpeexRecorder recorderInstance;
	/**
	 * Position of the note whose file is loaded in splayer; -1 means none. A tap on any other
	 * position reloads the file.
	 */
	int lastSpeakPosition = -1;
	/**
	 * Last tapped note position, static for stopPlaySpeak, which acts only when it is 0 or more.
	 */
	private static int speakPosition = -1;
	static SpeexPlayer splayer = null;
	/**
	 * Entered by a long press on a note; while set, the next single tap deletes a note instead of
	 * playing it.
	 */
	static boolean isDeleteSpeakMode = false;
	/**
	 * Resting y of the mic image, captured on focus, so it can be put back after
	 * cancelRecordAnimation moves it.
	 */
	private int saveMicY;
	/**
	 * Set when the voice button is released. If the recorder confirms its start only after
	 * release, its handler stops it at once.
	 */
	boolean isUp;
	/**
	 * Both flags toggle with each open request. A second request while set only clears the flag,
	 * and down() clears it when a touch falls outside the stored bounds, so the next request shows
	 * the popup again.
	 */
	private boolean isTextPopShow = false;
	private boolean isMenuPopShow = false;
	/**
	 * choiceWhich is the current popup choice id, 0 until one is made; lastChoiceWhich holds the
	 * one before it and sets the animation direction.
	 */
	private int lastChoiceWhich;
	private int choiceWhich;
	/**
	 * True while the finger is dragged far above the voice button, or after a too-short press. It
	 * decides whether the recording is kept.
	 */
	private boolean isCancelRecord;
	/**
	 * Starts true for each recording and turns false only when the recorder reports a successful
	 * start.
	 */
	boolean recorderFailed;

	@Override
	protected void setLayout(Bundle savedInstanceState) {
		super.setLayout(savedInstanceState);
		setContentView(R.layout.activity_draw);
	}

	/**
	 * Order matters: the intent is read before DrawView is built, the overlays are added before
	 * the findViewById lookups that reach into them, and listeners are attached later in
	 * setListener.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// A "workid" extra reopens a saved work; "addWork" is passed through to the new-work
		// constructor.
		String workid = getIntent().getStringExtra("workid");
		boolean addWork = getIntent().getBooleanExtra("addWork", false);
		Intent i = getIntent();
		if (i != null) {
			// An ACTION_VIEW intent carries an image to paste. Its path is kept in photoUri and
			// loaded on the first focus gain, once the canvas has a measured width.
			if (i.getAction() != null) {
				String action = i.getAction();
				if (action.equals(Intent.ACTION_VIEW)) {
					Uri uri = i.getData();
					photoUri = FileUtil.getPath(mActivity, uri);
					//添加日志
					SaveUserStep.getInstance().addAction("canvas_paste", System.currentTimeMillis() + "");
					addWork = true;
				}
			}
		}
		// A pasted photo, or no work id, uses the new-work constructor with addWork; only a work
		// id without a photo reopens a saved work.
		if (photoUri != null && !photoUri.equals("")) {
			drawView = new DrawView(mActivity, addWork);
		} else if (workid != null) {
			drawView = new DrawView(mActivity, workid);
		} else {
			drawView = new DrawView(mActivity, addWork);
		}

		splayer = new SpeexPlayer();
		drawView.setSingTapListener(this);
		animatorSetList = new ArrayList<AnimatorSet>();
		audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		paintLayout = (RelativeLayout) findViewById(R.id.drwa_lyt);
		// Children are added in this order after any children from activity_draw: canvas, crop
		// bar, tool menu, mic overlay. openPaintMenuPop reads paintLayout.getChildAt(1), so
		// reordering here changes what it measures.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		drawView.setLayoutParams(lp);
		paintLayout.addView(drawView, lp);
		LayoutParams cropLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cropLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cropLp.setMargins(0, 0, 0, Util.dip2px(mContext, 10));
		// paintStyleLyt is reused for all three inflations, so after init it refers to the mic
		// overlay; showLinkPopupWindow uses that overlay's height.
		paintStyleLyt = LayoutInflater.from(this).inflate(R.layout.item_crop_lyt, null);
		paintStyleLyt.setLayoutParams(cropLp);
		paintStyleLyt.setTag("cropLyt");
		paintLayout.addView(paintStyleLyt);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp1.setMargins(0, 0, 0, Util.dip2px(mContext, 10));
		paintStyleLyt = LayoutInflater.from(this).inflate(R.layout.item_draw_new, null);
		paintStyleLyt.setLayoutParams(lp1);
		paintStyleLyt.setTag("menuLyt");
		paintLayout.addView(paintStyleLyt);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		paintStyleLyt = LayoutInflater.from(this).inflate(R.layout.audio_recorde_mic, null);
		paintStyleLyt.setLayoutParams(lp2);
		paintLayout.addView(paintStyleLyt);

		// These lookups work only because the inflated layouts above are already attached to the
		// window's view tree.
		menuLyt = findViewById(R.id.draw_menu_lyt);
		helpBtn = (Button) findViewById(R.id.hlep_btn);
		helpLyt = findViewById(R.id.help_lyt);
		helpIv = (ImageView) findViewById(R.id.hlep_iv);
		helpLyt.setOnClickListener(this);
		cropLyt = findViewById(R.id.crop_lyt);
		cropSureBtn = (Button) findViewById(R.id.sure_btn);
		cropCancelBtn = (Button) findViewById(R.id.cancel_btn);
		cropBtn = (Button) findViewById(R.id.crop_btn);
		rotationLeft = (Button) findViewById(R.id.left_90_iv);
		rotationRight = (Button) findViewById(R.id.right_90_iv);
		menuPenStyleBtn = (ImageView) findViewById(R.id.paint_iv);
		menuColorStyleBtn = (ImageView) findViewById(R.id.color_iv);
		menuVoiceBtn = (ImageView) findViewById(R.id.voice_iv);
		menuPicBtn = (ImageView) findViewById(R.id.pic_iv);
		menuTextBtn = (ImageView) findViewById(R.id.text_iv);
		menuMarkBtn = (ImageView) findViewById(R.id.paint_mark_iv);
		menuEraserBtn = (ImageView) findViewById(R.id.paint_eraser_iv);
		// The pen is the starting tool and the button that swap animations slide out first.
		currentPaintStyle = PAINT_PEN;
		currentChoiceBtn = menuPenStyleBtn;
		menuVoiceBtn.setLongClickable(true);
		recordLyt = findViewById(R.id.audio_recorde_mic_lyt);
		recorderImg = (ImageView) findViewById(R.id.audio_recorde_mic_img);
		recorderTv = (TextView) findViewById(R.id.audio_recorde_text);
		cancelRecorderImag = (ImageView) findViewById(R.id.audio_cancel_recorde_mic_img);
		speakRotateImageView = (ImageView) findViewById(R.id.play_iv);
		gifView = (ImageView) findViewById(R.id.gif_iv);
		statusImag = (ImageView) findViewById(R.id.img_tips);
		moreMenuBtn = (ImageView) findViewById(R.id.menu_iv);

		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		// 添加日志
		SaveUserStep.getInstance().addAction("canvas_page", System.currentTimeMillis() + "");
	}

	@Override
	protected void setData(Bundle savedInstanceState) {
		super.setData(savedInstanceState);
		// The order of these frames must match the indices used by micHandler.
		micDrawble = new Drawable[] { getResources().getDrawable(R.drawable.canvas_menu_mike_0),
				getResources().getDrawable(R.drawable.canvas_menu_mike_1),
				getResources().getDrawable(R.drawable.canvas_menu_mike_2),
				getResources().getDrawable(R.drawable.canvas_menu_mike_3),
				getResources().getDrawable(R.drawable.canvas_menu_mike_4),
				getResources().getDrawable(R.drawable.canvas_menu_mike_5),
				getResources().getDrawable(R.drawable.canvas_menu_mike_6),
				getResources().getDrawable(R.drawable.canvas_menu_mike_7),
				getResources().getDrawable(R.drawable.canvas_menu_mike_8),
				getResources().getDrawable(R.drawable.canvas_menu_mike_9),
				getResources().getDrawable(R.drawable.canvas_menu_mike_10),
				getResources().getDrawable(R.drawable.canvas_menu_mike_11),
				getResources().getDrawable(R.drawable.canvas_menu_mike_12), };
	}

	/**
	 * The four tool buttons share one PenonTouchLisitener, which opens the choice popup on
	 * touch-down. The voice button's touch listener is attached later, in onWindowFocusChanged.
	 */
	@Override
	protected void setListener(Bundle savedInstanceState) {
		super.setListener(savedInstanceState);
		menuPenStyleBtn.setOnClickListener(this);
		menuMarkBtn.setOnClickListener(this);
		menuEraserBtn.setOnClickListener(this);
		menuColorStyleBtn.setOnClickListener(this);
		menuTextBtn.setOnClickListener(this);
		menuPicBtn.setOnClickListener(this);
		cropBtn.setOnClickListener(this);
		cropCancelBtn.setOnClickListener(this);
		cropSureBtn.setOnClickListener(this);
		rotationLeft.setOnClickListener(this);
		rotationRight.setOnClickListener(this);
		penonTouchLisitener = new PenonTouchLisitener();
		menuPenStyleBtn.setOnTouchListener(penonTouchLisitener);
		menuMarkBtn.setOnTouchListener(penonTouchLisitener);
		menuEraserBtn.setOnTouchListener(penonTouchLisitener);
		menuColorStyleBtn.setOnTouchListener(penonTouchLisitener);
		drawView.setDrawStatusListener(this);
		moreMenuBtn.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
	}

	/**
	 * Layout-dependent work waits for window focus: compressHeadImage needs the canvas's measured
	 * width, and the saved positions need a finished layout.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// A new listener is attached on every focus gain, which discards the previous one's
			// saved path and start time.
			menuVoiceBtn.setOnTouchListener(new MyOnTouchListener());

			if (photoUri != null) {
				if (!isAlreadyAddPhoto) {
					isAlreadyAddPhoto = true;
					mHeadUri = photoUri;
					compressHeadImage(photoUri);
				}
			}
			saveMenuX = menuPenStyleBtn.getLeft();
			saveMicY = (int) recorderImg.getY();
		}

	}

	/**
	 * cancel_btn removes the placed photo, sure_btn prints it into the canvas, and both slide the
	 * crop bar away. crop_btn opens the crop screen. The rotate buttons turn the photo 90 degrees.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn: {
			// Passing true here discards the photo. The other callers pass false and reuse the
			// matrix it returns to place a replacement at the same position and scale.
			drawView.deletePhoto(true);
			showCropLyt(false);
			break;
		}

		case R.id.crop_btn: {
			stopPlaySpeak();
			startPhotoZoom();
			break;
		}

		case R.id.sure_btn: {
			drawView.printPhotoToWhiteCanvas();
			showCropLyt(false);
			break;
		}

		// The same button toggles the more-menu: a tap dismisses it if it is showing, otherwise it
		// opens a new one.
		case R.id.menu_iv: {
			stopPlaySpeak();
			if (menuMoreWindow != null && menuMoreWindow.isShowing()) {
				menuMoreWindow.dismiss();
			} else {
				openMenuMorePop();
			}
			break;
		}
		case R.id.hlep_btn: {
			helpLyt.setVisibility(View.GONE);
			break;
		}
		case R.id.left_90_iv: {
			ratationPhoto(ROTATION_LEFT);
			break;
		}
		case R.id.right_90_iv: {
			ratationPhoto(ROTATION_RIGHT);
			break;
		}
		case R.id.pic_iv: {
			showSelectPicDialog();
			stopPlaySpeak();
			SaveUserStep.getInstance().addAction("canvas_will_add_photo", System.currentTimeMillis() + "");
			break;
		}

		case R.id.text_iv: {
			startActivityForResult(new Intent(this, LinkTextActivity.class), Constant.TEXT_LINK_REQUEST);
			overridePendingTransition(R.anim.share_dialog_in, R.anim.share_dialog_out);
			stopPlaySpeak();
			SaveUserStep.getInstance().addAction("canvas_will_add_text", System.currentTimeMillis() + "");
			break;
		}

		default:
			break;
		}
	}

	/**
	 * The hint is shown only when neither the hint nor the GIF view is visible. If the GIF view is
	 * showing, the hint is hidden instead so the two never overlap.
	 */
	@Override
	public void move() {
		if (statusImag.getVisibility() == View.GONE && gifView.getVisibility() == View.GONE) {
			statusImag.setVisibility(View.VISIBLE);
			statusImag.setImageResource(R.drawable.move);
			// 添加日志
			SaveUserStep.getInstance().addAction("canvas_moved", System.currentTimeMillis() + "");

		} else if (gifView.getVisibility() != View.GONE) {
			statusImag.setVisibility(View.GONE);
		}
	}

	@Override
	public void undo() {
		if (statusImag.getVisibility() == View.GONE && gifView.getVisibility() == View.GONE) {
			statusImag.setVisibility(View.VISIBLE);
			statusImag.setImageResource(R.drawable.undo);
			// 添加日志
			SaveUserStep.getInstance().addAction("canvas_undo", System.currentTimeMillis() + "");
		}

	}

	@Override
	public void redo() {
		if (statusImag.getVisibility() == View.GONE && gifView.getVisibility() == View.GONE) {
			statusImag.setVisibility(View.VISIBLE);
			statusImag.setImageResource(R.drawable.redo);
			// 添加日志
			SaveUserStep.getInstance().addAction("canvas_redo", System.currentTimeMillis() + "");
		}

	}

	/**
	 * Fades the hint out over 300 ms. Visibility becomes GONE at once, so a following move, undo
	 * or redo sees it hidden immediately.
	 */
	@Override
	public void none() {
		if (statusImag.getVisibility() == View.VISIBLE) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
			alphaAnimation.setDuration(300);
			statusImag.startAnimation(alphaAnimation);
			statusImag.setVisibility(View.GONE);

		}
	}

	/**
	 * For example, with insideFloats [100, 300, 50, 120], a touch at (400, 80) has x > 300, so
	 * isTextPopShow clears and the next link-text tap opens a popup instead of only resetting the
	 * flag.
	 */
	@Override
	public void down(MotionEvent event) {
		float moveX = event.getX();
		float moveY = event.getY();
		if (insideFloats != null
				&& (moveX < insideFloats[0] || moveX > insideFloats[1] || moveY < insideFloats[2] || moveY > insideFloats[3])) {
			isTextPopShow = false;
		}
		if (insideFloatsForMenu != null
				&& (moveX < insideFloatsForMenu[0] || moveX > insideFloatsForMenu[1] || moveY < insideFloatsForMenu[2] || moveY > insideFloatsForMenu[3])) {
			isMenuPopShow = false;
		}

	}

	/**
	 * Drives one press-and-hold recording. DOWN starts the recorder and MOVE switches between
	 * cancel and record states. UP classifies the press as too short, cancelled or kept; a kept
	 * note is stopped 700 ms later and placed on the canvas.
	 */
	private class MyOnTouchListener implements OnTouchListener {
		Handler handler;
		Runnable runnable;
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public boolean onTouch(View v, MotionEvent event) {
			stopPlaySpeak();
			// Masking drops the pointer index bits, so multi-touch variants still match the plain
			// action constants.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The overlay stays visible after a kept note as its anchor, so a press while it
				// is shown starts nothing.
				if (recordLyt.getVisibility() == View.VISIBLE) {
					flag = false;
				} else {
					isUp = false;
					//添加日志
					SaveUserStep.getInstance().addAction("canvas_sound", System.currentTimeMillis() + "");
					menuVoiceBtn.setFocusable(true);
					// The timestamp makes each note's file name unique under Constant.SPEAK_PATH.
					speakPath = Constant.SPEAK_PATH + "speak_" + System.currentTimeMillis() + ".spx";
					startTime = System.currentTimeMillis();
					startRecorder(speakPath);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (flag) {
					float y = event.getY();
					// y is relative to the voice button, so dragging more than 200 px above its
					// top enters the cancel state and moving back below restores recording.
					// Returning true when the state is unchanged avoids restarting the animation
					// on every move.
					if (y < -200) {
						if (!isCancelRecord) {
							isCancelRecord = true;
							recorderTv.setText(getResources().getString(R.string.audio_recorde_cancel_tip));
							recordLyt.setBackground(getResources().getDrawable(R.drawable.shape_audio_bg_cancel));
							recorderImg.setVisibility(View.VISIBLE);
							cancelRecorderImag.setVisibility(View.VISIBLE);
							cancelRecordAnimation();
						} else {
							return true;
						}
					} else {
						if (isCancelRecord) {
							isCancelRecord = false;
							recorderTv.setText(getResources().getString(R.string.audio_recorde_tip));
							recordLyt.setBackground(getResources().getDrawable(R.drawable.shape_audio_bg));
							recorderImg.setImageResource(R.drawable.canvas_menu_mike_0);
							recorderImg.setVisibility(View.VISIBLE);
							cancelRecorderImag.setVisibility(View.VISIBLE);
							recordAnimation();
						} else {
							return true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!flag) {
					flag = true;
					break;
				}
				isUp = true;
				// Presses under 500 ms are dropped. For example, DOWN at 1000 ms and UP at 1400 ms
				// gives 400 ms: the failure image shows for one second, then the overlay hides and
				// the file is deleted.
				if (System.currentTimeMillis() - startTime < 500) {
					isCancelRecord = true;
					menuVoiceBtn.setFocusable(false);
					recorderImg.setImageResource(R.drawable.record_failed);
					recorderTv.setText(getString(R.string.recorder_audio_too_short));
					recordLyt.setBackground(getResources().getDrawable(R.drawable.shape_audio_bg_cancel));
					new Handler().postDelayed(new Runnable() {
						public void run() {
							recordLyt.setVisibility(View.INVISIBLE);
							recordLyt.setBackground(getResources().getDrawable(R.drawable.shape_audio_bg));
							recorderImg.setImageResource(R.drawable.canvas_menu_mike_0);
						}
					}, 1000);

					stopRecorder(isCancelRecord, speakPath);
					FileUtil.deleteFile(speakPath);
					if(null!=handler){
						handler.removeCallbacks(runnable);
						handler=null;
						runnable=null;
					}
					//添加日志
					SaveUserStep.getInstance().addAction("canvas_cancel_less_than_one_second",	System.currentTimeMillis() + "");
					return true;
				}
				// For a cancelled press, stopRecorder deletes the file on a background thread and
				// the overlay resets at once. The cancel image is pushed 1000 px down out of view,
				// and the mic image returns to its saved y.
				if (isCancelRecord) {
					stopRecorder(isCancelRecord, speakPath);
					recordLyt.setVisibility(View.INVISIBLE);
					FileUtil.deleteFile(speakPath);
					recordLyt.setBackground(getResources().getDrawable(R.drawable.shape_audio_bg));
					recorderImg.setImageResource(R.drawable.canvas_menu_mike_0);
					cancelRecorderImag.setVisibility(View.INVISIBLE);
					cancelRecorderImag.setTranslationY(1000);
					recorderImg.setY(saveMicY);
					recorderTv.setText(getResources().getString(R.string.audio_recorde_tip));
					//添加日志
					SaveUserStep.getInstance().addAction("canvas_cancel_record", System.currentTimeMillis() + "");
					return true;
				} 
				// Both the delay and the UI update run on the UI thread, because this Handler is
				// created there. If the recorder never started, or the press was cancelled
				// meanwhile, the file is deleted. Otherwise the overlay stays visible, its text
				// and mic hide, and DrawView builds an animated note from it.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						stopRecorder(isCancelRecord, speakPath);
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								if (isCancelRecord||recorderFailed) {
									recordLyt.setVisibility(View.INVISIBLE);
									FileUtil.deleteFile(speakPath);
								} else {
									recordLyt.setVisibility(View.VISIBLE);
									recorderImg.setVisibility(View.INVISIBLE);
									recorderTv.setVisibility(View.INVISIBLE);
									drawView.addSpeakAnimation(speakPath, null, startRecoderTime, recordLyt,
											speakRotateImageView);
									//添加日志
									SaveUserStep.getInstance().addAction("canvas_stop_record", System.currentTimeMillis() + "");
									// The "fristSpeak" cache key makes the delete-note help appear
									// only after the first kept note.
									if (BaseApplication.aCache.getAsString("fristSpeak") == null) {
										helpLyt.setVisibility(View.VISIBLE);
										helpIv.setImageResource(R.drawable.delete_speak_help);
										BaseApplication.aCache.put("fristSpeak", "1");
									}
								}
								recordLyt.setBackground(getResources().getDrawable(R.drawable.shape_audio_bg));
								recorderImg.setImageResource(R.drawable.canvas_menu_mike_0);
							};
						});

					};
				}, 700);
			}

			// Returning false lets the view's own touch handling run as well; the button is
			// long-clickable, so it keeps receiving the rest of the gesture.
			return false;
		}
		String speakPath;
		long startTime;
	}

	/**
	 * Runs two 300 ms eased slides together. The cancel image rises from the overlay's bottom
	 * coordinate to its resting place, while the mic image moves up by its height plus saveMicY,
	 * off the top.
	 */
	private void cancelRecordAnimation() {
		int animatorTime = 300;
		AnimatorSet animatorSet = new AnimatorSet();
		Skill skilnIn;
		Skill skillOut;
		skilnIn = Skill.QuadEaseIn;
		skillOut = Skill.QuadEaseOut;
		float startTranslationInY = recordLyt.getBottom();
		float endTranslationInY = 0;
		float startTranslationOutY = 0;
		// For example, a 120 px mic image with saveMicY 200 ends at translationY -320.
		float endTranslationOutY = -recorderImg.getHeight() - saveMicY;
		animatorSet.playTogether(Glider.glide(skilnIn, animatorTime, ObjectAnimator.ofFloat(cancelRecorderImag, "translationY",
				startTranslationInY, endTranslationInY)), Glider.glide(skillOut, animatorTime,
				ObjectAnimator.ofFloat(recorderImg, "translationY", startTranslationOutY, endTranslationOutY)));
		animatorSet.setDuration(animatorTime);
		animatorSet.addListener(new AnimatorListener() {
			public void onAnimationStart(Animator animation) {

			}

			public void onAnimationRepeat(Animator animation) {

			}

			public void onAnimationEnd(Animator animation) {

			}

			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorSet.start();
	}

	/**
	 * Undoes cancelRecordAnimation: the mic image returns to translation 0 while the cancel image
	 * slides down to the overlay's bottom coordinate.
	 */
	private void recordAnimation() {
		int animatorTime = 300;
		AnimatorSet animatorSet = new AnimatorSet();
		Skill skilnIn;
		Skill skillOut;
		skilnIn = Skill.QuadEaseIn;
		skillOut = Skill.QuadEaseOut;
		float endTranslationInY = 0;
		float endTranslationOutY = recordLyt.getBottom();

		animatorSet.playTogether(Glider.glide(skilnIn, animatorTime, ObjectAnimator.ofFloat(recorderImg, "translationY",
				endTranslationInY)), Glider.glide(skillOut, animatorTime, ObjectAnimator.ofFloat(
				cancelRecorderImag, "translationY", endTranslationOutY)));
		animatorSet.setDuration(animatorTime);
		animatorSet.start();
	}

	/**
	 * The recorder runs on its own thread and reports through a Handler created here on the UI
	 * thread. A what of 0 means initialisation failed; any other value means recording began and
	 * shows the overlay. If the finger was already lifted by then, the recorder is stopped without
	 * deleting anything.
	 */
	private void startRecorder(final String savePath) {
		recorderFailed = true;
		stopPlaySpeak();
		// 创建目录
		FileUtil.CreateDir(Constant.SPEAK_PATH);
		recorderInstance = new SpeexRecorder(savePath, new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					Util.showTextToast(mActivity, R.string.audio_recorde_init_error);
					recorderFailed=true;
				} else {
					//添加统计
					SaveUserStep.getInstance().addAction("canvas_start_record", System.currentTimeMillis() + "");
					recorderFailed=false;
					if (!isUp) {
						recordLyt.setVisibility(View.VISIBLE);
						recorderImg.setVisibility(View.VISIBLE);
						recorderTv.setVisibility(View.VISIBLE);
						Log.e("685", "start_record");
						startRecoderTime = System.currentTimeMillis();
					} else {
						stopRecorder(true, null);
					}
				}
			};
		});
		// The recording flag is set before the thread starts; stopRecorder clears it to end the
		// recording.
		recorderInstance.setRecording(true);
		recorderInstance.setOnMicVolumChangeListener(new SpeexRecorder.OnMicVolumChangeListener() {
			public void currentMicVolum(int currentTime) {
				Message msg = new Message();
				msg.what = currentTime;
				micHandler.sendMessage(msg);
			}
		});
		Thread th = new Thread(recorderInstance);
		th.start();
	}

	/**
	 * Clears the recording flag and drops the recorder, so a second call does nothing to the old
	 * recorder. When cancelling, the file is deleted on a background thread; a null path skips
	 * deletion.
	 */
	private void stopRecorder(final boolean isCancelRecord, final String savePath) {
		Log.e("943", "stop");
		if (recorderInstance != null) {
			recorderInstance.setRecording(false);
		}
		recorderInstance = null;
		if (isCancelRecord) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					if (savePath != null) {
						File deleteRecorderFile = new File(savePath);
						if (deleteRecorderFile != null && deleteRecorderFile.exists()) {
							deleteRecorderFile.delete();
						}
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Both layouts stay VISIBLE; only translation moves them. true slides the crop bar in and the
	 * menu out and hides the more-menu button, while false reverses that and shows the button
	 * again.
	 */
	private void showCropLyt(boolean isShow) {
		if (isShow) {
			cropLyt.setVisibility(View.VISIBLE);
			menuLyt.setVisibility(View.VISIBLE);
			moreMenuBtn.setVisibility(View.INVISIBLE);
			menuAndCropAnimation(0);
		} else {
			menuAndCropAnimation(1);
			cropLyt.setVisibility(View.VISIBLE);
			menuLyt.setVisibility(View.VISIBLE);
			moreMenuBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Mode 0 moves the crop bar up from its own height to 0 and the menu down by its height; any
	 * other value returns the menu to 0 and pushes the crop bar down. Both start after a 200 ms
	 * delay.
	 */
	private void menuAndCropAnimation(int i) {
		AnimatorSet animatorSet = new AnimatorSet();
		if (i == 0) {
			animatorSet.playTogether(
					Glider.glide(Skill.QuadEaseIn, 300, ObjectAnimator.ofFloat(cropLyt, "translationY", cropLyt.getHeight(), 0)),
					Glider.glide(Skill.QuadEaseInOut, 300, ObjectAnimator.ofFloat(menuLyt, "translationY", 0, menuLyt.getHeight())));
		} else {
			animatorSet.playTogether(
					Glider.glide(Skill.QuadEaseIn, 300, ObjectAnimator.ofFloat(menuLyt, "translationY", 0)),
					Glider.glide(Skill.QuadEaseInOut, 300, ObjectAnimator.ofFloat(cropLyt, "translationY", cropLyt.getHeight())));
		}
		animatorSet.setStartDelay(200);
		animatorSet.setDuration(300);
		animatorSet.start();
	}

	/**
	 * Button 1 opens the camera, 2 opens the gallery, 3 only dismisses; each choice is logged. The
	 * dialog is pinned to the bottom with a slide animation.
	 */
	private void showSelectPicDialog() {
		final SelectPicDialog dialog = new SelectPicDialog(mActivity);
		dialog.setButtonClickListener(new ButtonClickLisitener() {

			@Override
			public void onClick(int whichBtn) {
				switch (whichBtn) {
				case 1: {
					startTakePic();
					//添加日志
					SaveUserStep.getInstance().addAction("canvas_camera", System.currentTimeMillis() + "");
					dialog.dismiss();
					break;
				}
				case 2: {
					startSelectPic();
					//添加日志
					SaveUserStep.getInstance().addAction("canvas_camera_roll", System.currentTimeMillis() + "");
					dialog.dismiss();
					break;
				}
				case 3:
					//添加日志
					SaveUserStep.getInstance().addAction("canvas_add_photo_cancel", System.currentTimeMillis() + "");
					dialog.dismiss();
					break;

				default:
					break;
				}
			}
		});
		Window window = dialog.getWindow();
		// 设置窗口显示再底部
		window.setGravity(Gravity.BOTTOM);
		// 设置窗口显示动画
		window.setWindowAnimations(R.style.share_animation);
		dialog.show();
	}

	/**
	 * A RESULT_OK is routed by request code. The CROPPRINT result code is handled whatever the
	 * request was. Any other non-OK code, except NOCROP and CANCELCROP, shows the failure toast
	 * and logs a cancel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final Uri localUri;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: {
				// The gallery URI is turned into a file path. canvasReset runs while the decode is
				// still in progress in the background.
				localUri = data.getData();
				if (localUri == null) {
					Util.showTextToast(mActivity.getApplicationContext(), R.string.get_pic_failed);
					break;
				}
				mHeadUri = localUri.getPath();
				mHeadUri = FileUtil.getPath(mActivity, localUri);
				compressHeadImage(mHeadUri);
				drawView.canvasReset();
				break;
			}

			case CAMERA_WITH_DATA: {
				// The camera was told to write to Constant.TAKE_PIC_FILE through EXTRA_OUTPUT, so
				// the path is rebuilt from that file rather than read from the returned intent.
				localUri = Uri.fromFile(new File(Constant.TAKE_PIC_FILE));
				String filePathString = FileUtil.getPath(mActivity, localUri);
				mHeadUri = filePathString;
				compressHeadImage(mHeadUri);
				drawView.canvasReset();
				break;
			}

			case PHOTORESOULT: {
				String cropPath = data.getStringExtra(CropPreActivity.CROPPATHKEY);
				if (cropPath != null) {
					// The old photo's matrix is kept so the cropped image lands at the same place
					// and scale. This branch leaves mHeadBmp unchanged.
					Matrix moveMatrix = drawView.deletePhoto(false);
					Bitmap phoBitmap = BitmapUtil.path2Bitmap(cropPath, Util.getScreenWidth(mContext), Util.getScreenHeight(mContext));
					drawView.addPhoto(cropPath, phoBitmap, moveMatrix);
				} else {
					Util.showTextToast(mActivity.getApplicationContext(), R.string.get_pic_failed);
				}

				showCropLyt(false);
				break;
			}

			case Constant.TEXT_LINK_REQUEST: {
				title = data.getStringExtra("linkTextTitle");
				content = data.getStringExtra("linkTextContent");
				String position = data.getStringExtra("linkTextPosition");
				// A position is sent only by the popup's edit button, so its presence means
				// editing an existing text. Otherwise a new text is added with the current time as
				// its id.
				if (position != null) {
					int linkTextPosition = Integer.parseInt(position);
					drawView.changeLinkText(linkTextPosition, title, content);
				} else {
					drawView.addLinkText(title, content, null, null, System.currentTimeMillis() + "");
					//添加日志
					SaveUserStep.getInstance().addAction("canvas_text", System.currentTimeMillis() + "");
				}
				break;
			}
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == CROPPRINT) {
			// Unlike the PHOTORESOULT branch, this one updates mHeadBmp, so later rotations start
			// from the cropped image.
			String cropPath = data.getStringExtra("cropPath");
			if (cropPath != null) {
				Matrix moveMatrix = drawView.deletePhoto(false);
				Bitmap phoBitmap = BitmapUtil.path2Bitmap(cropPath, Util.getScreenWidth(mContext), Util.getScreenHeight(mContext));
				mHeadBmp = phoBitmap;
				drawView.addPhoto(cropPath, phoBitmap, moveMatrix);
			} else {
				Util.showTextToast(mActivity.getApplicationContext(), R.string.get_pic_failed);
			}
		} else if (resultCode != NOCROP && resultCode != CANCELCROP) {
			Util.showTextToast(mActivity.getApplicationContext(), R.string.get_pic_failed);
			SaveUserStep.getInstance().addAction("canvas_add_photo_cancel", System.currentTimeMillis() + "");
		}
	}

	/**
	 * Shows a progress HUD, then decodes in the background with a target width of the canvas width
	 * and a height limit of twice that, passing Constant.CORP_PATH along. It applies EXIF rotation
	 * and, on the UI thread, adds the photo with no matrix and slides in the crop bar. A null
	 * decode adds nothing.
	 */
	private void compressHeadImage(final String path) {
		new AsyncTask<String, Integer, Bitmap>() {
			protected void onPreExecute() {

				super.onPreExecute();
				ProgressUtils.getInstance().showProgressHUD(mActivity,
						mActivity.getResources().getString(R.string.handle_head_pic), TAG);
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				String cropPath = Constant.CORP_PATH;
				mHeadBmp = BitmapUtil.decodeFile(BitmapUtil.path2Input(path), cropPath, drawView.getMeasuredWidth(), drawView.getMeasuredWidth() * 2);
				if (mHeadBmp == null) {
					Util.showTextToast(mActivity, R.string.get_pic_failed);
					return null;
				}
				// Rotation is read from mHeadUri, not path. Every caller sets mHeadUri to the same
				// path before calling, so the two match.
				int rotation = BitmapUtil.getExifOrientation(mHeadUri);
				if (rotation != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(rotation);
					// A 90 degree turn swaps the sides; for example, an 800×600 decode becomes
					// 600×800.
					mHeadBmp = Bitmap.createBitmap(mHeadBmp, 0, 0, mHeadBmp.getWidth(), mHeadBmp.getHeight(), matrix, true);
				}
				if (mHeadBmp != null) {
					cropImgPath = cropPath;
				}
				return mHeadBmp;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				ProgressUtils.getInstance().dismissHud();
				if (result != null) {
					Log.e(TAG, "sdcarddd::" + cropImgPath);
					System.gc();
					drawView.addPhoto(cropImgPath, result, null);
					//添加日志
					SaveUserStep.getInstance().addAction("canvas_photo", System.currentTimeMillis() + "");
					showCropLyt(true);
				}
			};
		}.execute();
	}

	/**
	 * Turns the current photo by -90 for ROTATION_LEFT and +90 otherwise, then swaps it in at the
	 * old matrix. With no photo loaded it only logs.
	 */
	private void ratationPhoto(int requestCode) {

		//添加日志
		SaveUserStep.getInstance().addAction("crop_image_rotation", System.currentTimeMillis() + "");
		Matrix copyMatrix = new Matrix();
		if ((mHeadBmp != null)) {
			if (requestCode == ROTATION_LEFT) {
				copyMatrix.postRotate(-90);
			} else {
				copyMatrix.postRotate(90);
			}

			mHeadBmp = Bitmap.createBitmap(mHeadBmp, 0, 0, mHeadBmp.getWidth(), mHeadBmp.getHeight(), copyMatrix, true);
			Matrix moveMatrix = drawView.deletePhoto(false);
			drawView.addPhoto(mHeadUri, mHeadBmp, moveMatrix);
		}
	}

	/**
	 * The crop screen answers either through PHOTORESOULT with RESULT_OK or with the CROPPRINT
	 * result code.
	 */
	private void startPhotoZoom() {
		Intent intent = new Intent(mActivity, CropPreActivity.class);
		intent.putExtra(CropPreActivity.CROPPATHKEY, cropImgPath);
		mActivity.startActivityForResult(intent, PHOTORESOULT);
	}

	public static Bitmap getPhoto() {
		return mHeadBmp;
	}

	/**
	 * Creates Constant.TAKE_PIC_PATH if it is missing, then resolves the URI to a file path.
	 */
	public String getActualUri(Uri mUri) {
		File file1 = new File(Constant.TAKE_PIC_PATH);
		if (!file1.exists()) {
			file1.mkdirs();
		}
		return FileUtil.getPath(this, mUri);
	}

	/**
	 * Only ActivityNotFoundException produces a toast; any other exception is dropped silently.
	 */
	private void startSelectPic() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			if (e instanceof ActivityNotFoundException) {
				Util.showTextToast(mActivity, R.string.get_pic_failed);
			}
		}

	}

	/**
	 * The capture root folder is created first so the camera can write Constant.TAKE_PIC_FILE,
	 * which CAMERA_WITH_DATA later reads.
	 */
	private void startTakePic() {
		try {
			// 创建目录
			File file1 = new File(Constant.TAKE_PIC_ROOT);
			if (!file1.exists()) {
				file1.mkdirs();
			}
			// 保存图片地址
			String tempFile = Constant.TAKE_PIC_FILE;

			File file = new File(tempFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			if (e instanceof ActivityNotFoundException) {
				Util.showTextToast(mActivity, R.string.get_pic_failed);
			}
		}

	}

	/**
	 * In delete mode, a tap stops playback and deletes the note; the mode ends only if the delete
	 * succeeded. In normal mode, the animation of the previous note is settled first, the file is
	 * loaded only when a different note is tapped, and then playback toggles between play and
	 * pause.
	 */
	public void singleTapToSpeak(HashMap<String, Object> map, int speakPosition) {
		if (isDeleteSpeakMode) {
			if (splayer.isPlay()) {
				splayer.stopPlay();
				drawView.stopSpeakAnimation(speakPosition, false);
			}
			// The map's "position" entry is passed along with the tapped index to identify the
			// note.
			boolean isDelete = drawView.deleteSpeak(speakPosition, (Integer) map.get("position"));
			if (isDelete) {
				isDeleteSpeakMode = false;
				drawView.stopDeleteSpeakAnimation();
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_deleted", System.currentTimeMillis() + "");
			}
			// Resetting to -1 forces the next tap to load its file again.
			lastSpeakPosition = -1;
		} else {
			if (splayer.isPause()) {
				if (speakPosition != lastSpeakPosition) {
					drawView.stopSpeakAnimation(speakPosition, false);
					drawView.stopSpeakAnimation(lastSpeakPosition, false);
				} else {
					// Here this.speakPosition still holds the previous tap, because it is updated
					// just below.
					drawView.stopSpeakAnimation(this.speakPosition, true);
				}
			} else {
				if (speakPosition != lastSpeakPosition) {
					drawView.stopSpeakAnimation(lastSpeakPosition, false);
				} else {
					drawView.stopSpeakAnimation(speakPosition, false);
				}

			}
			this.speakPosition = speakPosition;

			if (lastSpeakPosition != speakPosition) {
				// The finish callback touches views, so its work is posted to the UI thread; it
				// stops that note's animation and closes any link popup.
				splayer.setFile((String) map.get("path"), new AudioPlayFinishListener() {

					@Override
					public void finish(final int position) {
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								Log.e("1594", "finifsh");
								drawView.stopSpeakAnimation(position, false);
								closePopupWindow();
							};
						});
					}
				}, speakPosition);
			}
			lastSpeakPosition = speakPosition;
			// If the player is idle, this starts it and the note animation. Otherwise it toggles:
			// a paused note keeps a paused animation (true), while a resumed note gets false and
			// the popups close.
			if (!splayer.isPlay()) {
				splayer.pauseOrPlay();
				drawView.playSpeakAnimation(speakPosition);
			} else {
				splayer.pauseOrPlay();
				if (splayer.isPause()) {
					drawView.stopSpeakAnimation(speakPosition, true);
				} else {
					drawView.stopSpeakAnimation(speakPosition, false);

					closePopupWindow();
				}
			}
		}
	}

	/**
	 * Stops playback and both candidate animations, then enters delete mode with its animation;
	 * the log entry is written only on the first entry into the mode.
	 */
	public void longPressTapToSpeak(HashMap<String, Object> map, int longTapPosition) {
		if (splayer.isPlay()) {
			splayer.stopPlay();
		}
		if (!isDeleteSpeakMode) {
			//添加日志
			SaveUserStep.getInstance().addAction("canvas_sound_delete_mode", System.currentTimeMillis() + "");
		}
		drawView.stopSpeakAnimation(lastSpeakPosition, false);
		drawView.stopSpeakAnimation(longTapPosition, false);
		isDeleteSpeakMode = true;
		drawView.deleteSpeakModeAnimation();

	}

	/**
	 * Matrix values[2] and values[5] are the translate x and y, giving the text's top-left on the
	 * canvas. Setting "isShort" to false before invalidate redraws the text in full; the popup's
	 * dismiss listener sets it back.
	 */
	public void singleTapToLinkText(HashMap<String, Object> map, int linkTextPosition) {
		float[] values = new float[9];
		Bitmap bitmap = (Bitmap) map.get("bitmap");
		Matrix matrix = (Matrix) map.get("matrix");
		matrix.getValues(values);
		int[] loction = new int[] { (int) values[2], (int) values[5] };
		map.put("isShort", false);
		drawView.invalidate();
		int LinkPosition = (Integer) map.get("position");
		String content = map.get("content") + "";
		String title = map.get("title") + "";
		showLinkPopupWindow(loction, bitmap.getHeight(), bitmap.getWidth(), linkTextPosition, LinkPosition, content, title, map, bitmap);
		stopPlaySpeak();
	}

	@Override
	public void singleTapCanvas() {
		stopPlaySpeak();
	}

	/**
	 * Always stops the delete animation and leaves delete mode, whatever the current flag.
	 */
	private static void stopDeleteSpeak() {
		if (isDeleteSpeakMode) {

		}
		drawView.stopDeleteSpeakAnimation();
		isDeleteSpeakMode = false;
	}

	@Override
	public void startDraw() {
		
	}

	/**
	 * While isEnter is false during a share save, the request is dropped.
	 */
	@Override
	public void enterMenu(boolean isEmpyt, String whiteBitmapStr, boolean isopenWork, final String whiteHeight) {
		if(isEnter){
			goMenu(isEmpyt, whiteBitmapStr, isopenWork, whiteHeight);	
		}
		
	}

	/**
	 * On any dismiss of the link popup, including outside touches, the text collapses back to its
	 * short form.
	 */
	private class LinkTextPopCloseListener implements OnDismissListener {
		private HashMap<String, Object> map;

		public LinkTextPopCloseListener(HashMap<String, Object> map) {
			this.map = map;
		}

		@Override
		public void onDismiss() {
			map.put("isShort", true);
			drawView.invalidate();
		}
	}

	public void closePopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (triangleWindow != null && triangleWindow.isShowing()) {
			triangleWindow.dismiss();
		}
	}

	/**
	 * Toggled by isTextPopShow, so a second request only clears the flag. The popup is sized to
	 * its measured content and closes on outside touches, and the bounds stored in insideFloats
	 * let down() reset the flag.
	 */
	private void showLinkPopupWindow(int[] location, int bitmapHeight, int bitmapWdith, final int LinkPosition,
			final int undoLinkPosition, final String content, final String title, HashMap<String, Object> map, Bitmap bitmap) {
		if (isTextPopShow) {
			isTextPopShow = false;
		} else {
			isTextPopShow = true;
			View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_link_text, null);
			View topView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_link_text_up, null);
			ImageView editBtn = (ImageView) view.findViewById(R.id.link_text_edit_btn);
			ImageView deleteBtn = (ImageView) view.findViewById(R.id.link_text_delete_btn);
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			editBtn.measure(w, h);
			view.measure(w, h);

			final ImageView triangleView = new ImageView(mActivity);
			insideFloats = new float[4];
			popupWindow = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			insideFloats[0] = location[0];
			insideFloats[1] = location[0] + bitmapWdith;
			insideFloats[2] = location[1];
			insideFloats[3] = location[1] + bitmapHeight;
			// show below the text when there is room, otherwise above it
			if (drawView.getHeight() - location[1] - view.getMeasuredHeight() - paintStyleLyt.getHeight() / 2f > bitmapHeight +30) {
				popupWindow.setContentView(view);
				editBtn = (ImageView) view.findViewById(R.id.link_text_edit_btn);
				deleteBtn = (ImageView) view.findViewById(R.id.link_text_delete_btn);
				popupWindow.showAtLocation(drawView, 0, location[0] + bitmapWdith - popupWindow.getWidth(), location[1]
						+ bitmapHeight + triangleView.getMeasuredHeight());
			} else {
				popupWindow.setContentView(topView);
				editBtn = (ImageView) topView.findViewById(R.id.link_text_edit_btn);
				deleteBtn = (ImageView) topView.findViewById(R.id.link_text_delete_btn);
				popupWindow.showAtLocation(drawView, 0, location[0] + bitmapWdith - popupWindow.getWidth(), location[1]
						- triangleView.getMeasuredHeight() - popupWindow.getHeight());
			}
			// Edit reopens the text editor with the position, so the result branch updates the
			// text instead of adding one.
			editBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DrawActivity.this, LinkTextActivity.class);
					intent.putExtra("linkTextTitle", title);
					intent.putExtra("linkTextContent", content);
					intent.putExtra("linkTextPosition", LinkPosition + "");
					startActivityForResult(intent, Constant.TEXT_LINK_REQUEST);
					popupWindow.dismiss();
					popupWindow = null;
					triangleWindow = null;
					System.gc();
				}
			});

			deleteBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					drawView.deleteLinkText(LinkPosition, undoLinkPosition);
					//添加日志
					SaveUserStep.getInstance().addAction("canvas_deleted_text", System.currentTimeMillis() + "");
					popupWindow.dismiss();
					popupWindow = null;
					triangleWindow = null;
					System.gc();
				}
			});
			popupWindow.setOnDismissListener(new LinkTextPopCloseListener(map));
		}
	}

	/**
	 * Builds a new 150×250 dp more-menu each time. It is placed so its right edge meets the
	 * button's right edge and its top overlaps the button by its height. Share, help, save-photo,
	 * feedback and back each log, act and dismiss the menu.
	 */
	private void openMenuMorePop() {
		if (menuMoreWindow != null) {
			if (menuMoreWindow.isShowing()) {
				menuChoiceWindow.dismiss();
			}
			menuChoiceWindow = null;
		}
		stopPlaySpeak();
		View view = LayoutInflater.from(mActivity).inflate(R.layout.menu_more_pop, null);
		menuMoreWindow = new PopupWindow(view, Util.dip2px(mActivity, 150), Util.dip2px(mActivity, 250));
		menuMoreWindow.setFocusable(false);
		menuMoreWindow.setOutsideTouchable(true);
		menuMoreWindow.setBackgroundDrawable(new BitmapDrawable());
		menuMoreWindow.setAnimationStyle(R.style.more_menu_pop_animation);
		menuMoreWindow.showAsDropDown(moreMenuBtn, -Util.dip2px(mActivity, 150) + moreMenuBtn.getWidth(),
				-moreMenuBtn.getHeight());
		Button shareBtn = (Button) view.findViewById(R.id.menu_more_share_btn);
		Button helpBtn = (Button) view.findViewById(R.id.menu_more_score_btn);
		Button contactBtn = (Button) view.findViewById(R.id.menu_more_contact_btn);
		Button backBtn = (Button) view.findViewById(R.id.menu_more_back_btn);
		Button photoBtn = (Button) view.findViewById(R.id.menu_more_photo_btn);
		shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_menu_share", System.currentTimeMillis() + "");
				isEnter=false;
				// The save handler gets 1 when there is work to upload, which opens the upload
				// dialog for the cached "lastWorkId"; any other value means the work is empty.
				// isEnter is restored either way.
				drawView.saveBitmap(new Handler() {
					public void handleMessage(android.os.Message msg) {
						if (msg.what == 1) {
							UploadDialog uploadDialog = new UploadDialog(mActivity, BaseApplication.aCache.getAsString("lastWorkId"));
							Window dialogWindow = uploadDialog.getWindow();
							dialogWindow.setWindowAnimations(R.style.upload_dialog_animation);
							uploadDialog.show();
						} else {
							Util.showTextToast(mContext, getString(R.string.empty_work_to_upload));
						}
						isEnter=true;
					};
				}, true);
				menuMoreWindow.dismiss();
			}
		});
		helpBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// FROM_WHICH marks where the user went, so onResume can log the return.
				Constant.FROM_WHICH = "canvas_menu_guide";
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_menu_guide", System.currentTimeMillis() + "");
				Intent intent = new Intent(mActivity, LeadActivity.class);
				startActivity(intent);
				menuMoreWindow.dismiss();
			}
		});

		photoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_menu_save_photo", System.currentTimeMillis() + "");
				drawView.saveWorkToBitmap(new Handler() {
					public void handleMessage(android.os.Message msg) {
						ProgressUtils.getInstance().dismissHud();
						if (msg.what == 1) {
							Util.showTextToast(mActivity, String.format(getString(R.string.menu_more_photo_tips), msg.obj));
						} else {
							Util.showTextToast(mActivity, R.string.empty_work_photo);
						}
					};
				});
				menuMoreWindow.dismiss();
			}
		});
		contactBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Constant.FROM_WHICH = "canvas_menu_feedback";
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_menu_feedback", System.currentTimeMillis() + "");
				Intent intent = new Intent(mActivity, ContactActivity.class);
				startActivity(intent);
				menuMoreWindow.dismiss();
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Constant.FROM_WHICH = "canvas_menu_documents";
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_menu_documents", System.currentTimeMillis() + "");
				drawView.stopDeleteSpeakAnimation();
				isDeleteSpeakMode = false;
				// The save result picks the exit route: 1 passes the saved bitmap and height, 0
				// goes as empty, and 2 goes as empty with isOpen set.
				drawView.saveBitmap(new Handler() {
					public void handleMessage(android.os.Message msg) {
						if (msg.what == 1) {
							goMenu(false, msg.getData().getString("workBitmap"), false, msg.getData().getString("workBitmapHeight"));
						} else if (msg.what == 0) {
							goMenu(true, null, false, null);
						} else if (msg.what == 2) {
							goMenu(true, null, true, null);
						}
					};
				}, false);
				menuMoreWindow.dismiss();

				//添加日志
				SaveUserStep.getInstance().addAction("canvas_save_work_and_exit", System.currentTimeMillis() + "");
			}
		});
	}

	/**
	 * Stops the player and the last tapped note's animation only if a note was ever tapped. Delete
	 * mode is left in every case.
	 */
	public static void stopPlaySpeak() {
		if (speakPosition >= 0) {
			if (splayer != null) {
				splayer.stopPlay();
			}

			drawView.stopSpeakAnimation(speakPosition, false);
		}
		stopDeleteSpeak();

	}

	/**
	 * Shared by the four tool buttons and by each choice popup's content view, so a press on a
	 * button can drag up into the popup and pick an item. view and changeWhich are set by
	 * openPaintMenuPop and name the current popup and its kind.
	 */
	public class PenonTouchLisitener implements OnTouchListener {
		boolean isMove;
		String changeWhich;
		float saveX;
		View view;
		View currentView;

		public void setData(View view, String changeWhich) {
			this.view = view;
			this.changeWhich = changeWhich;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			stopPlaySpeak();
			// Stays 0 when no popup is showing, which makes every band in whichPaintChoice empty.
			int windowWidth = 0;
			if (menuChoiceWindow != null) {
				if (menuChoiceWindow.isShowing()) {
					windowWidth = menuChoiceWindow.getWidth();
				}
			}
			pointX = event.getX();
			pointY = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				currentView = v;
				if (v instanceof ImageView) {
					saveX = v.getX();
				}
				switch (v.getId()) {
				case R.id.paint_iv: {
					openPaintMenuPop(R.layout.menu_choice_paint_popupwindow, CHANGE_PAINT);
					break;
				}

				case R.id.paint_mark_iv: {
					openPaintMenuPop(R.layout.menu_choice_paint_popupwindow, CHANGE_PAINT);
					break;
				}

				case R.id.paint_eraser_iv: {
					openPaintMenuPop(R.layout.menu_choice_paint_popupwindow, CHANGE_PAINT);
					break;
				}

				case R.id.color_iv: {
					openPaintMenuPop(R.layout.menu_choice_color_popupwindow, CHANGE_COLOR);
					break;
				}

				default:
					break;
				}

				return true;
			}

			case MotionEvent.ACTION_MOVE: {
				currentView = v;
				if (menuChoiceWindow != null) {
					if (menuChoiceWindow.isShowing()) {
						// A LinearLayout is treated as the popup content, where coordinates are
						// already popup-relative; dragging above its top closes it.
						if (v instanceof LinearLayout) {
							if (pointY < 0) {
								menuChoiceWindow.dismiss();
								isMenuPopShow=false;
								return false;
							}
							isMove = true;

							animationForChoiceMenu(whichPaintChoice(pointX, pointY, windowWidth, changeWhich, view,
									false));
							lastChoiceWhich = choiceWhich;
							return true;
						} else {
							// On a tool button, the popup is dismissed once the finger rises more
							// than one button height above it; a smaller negative y counts as a
							// drag inside the popup.
							if (pointY < 0 && pointY < -menuPenStyleBtn.getHeight()) {
								menuChoiceWindow.dismiss();
								isMenuPopShow=false;
								return false;
							}
							// The button's translationX is added because swap animations may have
							// slid it away from its layout position.
							float x = pointX + v.getTranslationX();

							float y = pointY;
							if (pointY < 0) {
								isMove = true;

								animationForChoiceMenu(whichPaintChoice(x, y, windowWidth, changeWhich, view, false));
								lastChoiceWhich = choiceWhich;
								return true;
							}
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
				break;
			}

			// After a drag the popup closes. Ending on the popup content also applies the choice
			// under the finger. isMove and saveX reset in both cases.
			case MotionEvent.ACTION_UP: {
				if (null != menuChoiceWindow) {
					if (menuChoiceWindow.isShowing()) {
						if (isMove) {
							if (v instanceof LinearLayout) {
								menuChoiceWindow.dismiss();
								isMenuPopShow=false;
								isMove = false;

								animationForChoiceMenu(whichPaintChoice(pointX, pointY, windowWidth, changeWhich, view,
										false));
								lastChoiceWhich = choiceWhich;

							} else {
								menuChoiceWindow.dismiss();
								isMenuPopShow=false;
							}
						}

						isMove = false;
						saveX = 0f;
						return true;
					} else {
						return false;
					}

				} else {
					return false;
				}

			}

			default:
				break;
			}
			return false;
		}

	}

	/**
	 * Marks the item that matches DrawView's current color or style with the pressed background
	 * and clears the others. PAINT_COLOR_BLUE lights the green item.
	 */
	private void changeAlreadyChoice(View view, String changeWhich) {

		if (changeWhich.equals(CHANGE_COLOR)) {
			ImageView black = (ImageView) view.findViewById(R.id.menu_color_window_black);
			ImageView red = (ImageView) view.findViewById(R.id.menu_color_window_red);
			ImageView green = (ImageView) view.findViewById(R.id.menu_color_window_green);
			ImageView yellow = (ImageView) view.findViewById(R.id.menu_color_window_yellow);
			int alreadyColor = drawView.getPaintColor();
			if (alreadyColor == DrawView.PAINT_COLOR_BLACK) {
				black.setBackgroundResource(R.drawable.menu_pop_press);
				red.setBackgroundResource(android.R.color.transparent);
				green.setBackgroundResource(android.R.color.transparent);
				yellow.setBackgroundResource(android.R.color.transparent);

			} else if (alreadyColor == DrawView.PAINT_COLOR_RED) {
				black.setBackgroundResource(android.R.color.transparent);
				red.setBackgroundResource(R.drawable.menu_pop_press);
				green.setBackgroundResource(android.R.color.transparent);
				yellow.setBackgroundResource(android.R.color.transparent);
			} else if (alreadyColor == DrawView.PAINT_COLOR_BLUE) {
				black.setBackgroundResource(android.R.color.transparent);
				red.setBackgroundResource(android.R.color.transparent);
				green.setBackgroundResource(R.drawable.menu_pop_press);
				yellow.setBackgroundResource(android.R.color.transparent);
			} else if (alreadyColor == DrawView.PAINT_COLOR_YELLOW) {
				black.setBackgroundResource(android.R.color.transparent);
				red.setBackgroundResource(android.R.color.transparent);
				green.setBackgroundResource(android.R.color.transparent);
				yellow.setBackgroundResource(R.drawable.menu_pop_press);
			}

		} else if (changeWhich.equals(CHANGE_PAINT)) {
			ImageView pen = (ImageView) view.findViewById(R.id.menu_pen_style_window_pen);
			ImageView mark = (ImageView) view.findViewById(R.id.menu_pen_style_window_mark);
			ImageView eraser = (ImageView) view.findViewById(R.id.menu_pen_style_window_eraser);
			int alreadySyle = drawView.getPaintStyle();
			if (alreadySyle == DrawView.PAINT_STYLE_BOLD) {
				pen.setBackgroundResource(R.drawable.menu_pop_press);
				mark.setBackgroundResource(android.R.color.transparent);
				eraser.setBackgroundResource(android.R.color.transparent);
			} else if (alreadySyle == DrawView.PAINT_STYLE_MARK) {
				pen.setBackgroundResource(android.R.color.transparent);
				mark.setBackgroundResource(R.drawable.menu_pop_press);
				eraser.setBackgroundResource(android.R.color.transparent);
			} else if (alreadySyle == DrawView.PAINT_STYLE_ERASER) {
				pen.setBackgroundResource(android.R.color.transparent);
				mark.setBackgroundResource(android.R.color.transparent);
				eraser.setBackgroundResource(R.drawable.menu_pop_press);
			}

		}

	}

	/**
	 * Toggled by isMenuPopShow. The popup sits directly above child 1 of paintLayout, at an x 25
	 * dp left of the center of the pen or color layout. For example, right 300 and width 200 at
	 * density 2 give 300 - 100 - 50 = 150.
	 */
	private void openPaintMenuPop(int resource, String changeWhich) {
		if (isMenuPopShow) {
			isMenuPopShow = false;
		} else {
			isMenuPopShow = true;
			View menLyt = paintLayout.getChildAt(1);
			View view = LayoutInflater.from(mActivity).inflate(resource, null);
			view.setLongClickable(true);
			View menuPenLyt = mActivity.findViewById(R.id.menu_paint_layout);
			View menuColorLyt = mActivity.findViewById(R.id.menu_color_layout);

			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			menLyt.measure(w, h);
			menuChoiceWindow = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());

			menuChoiceWindow.setFocusable(false);
			menuChoiceWindow.setOutsideTouchable(true);
			menuChoiceWindow.setBackgroundDrawable(new BitmapDrawable());
			menuChoiceWindow.setAnimationStyle(R.style.paint_menu_pop_animation);

			int x;
			if (changeWhich.equals(CHANGE_PAINT)) {
				x = (int) (menuPenLyt.getRight() - menuPenLyt.getWidth() / 2f - Util.dip2px(mActivity, 25));
			} else {
				x = (int) (menuColorLyt.getRight() - menuColorLyt.getWidth() / 2f - Util.dip2px(mActivity, 25));
			}
			int y = menLyt.getTop() - view.getMeasuredHeight();
			insideFloatsForMenu = new float[4];

			insideFloatsForMenu[0] = 0;
			insideFloatsForMenu[1] = menuColorLyt.getRight();
			insideFloatsForMenu[2] = menuPenLyt.getTop();
			insideFloatsForMenu[3] = menuPenLyt.getBottom();

			changeAlreadyChoice(view, changeWhich);

			menuChoiceWindow.showAtLocation(drawView, 0, x, y);

			penonTouchLisitener.setData(view, changeWhich);
			// Giving the content the same listener lets a drag that began on a tool button keep
			// selecting inside the popup.
			view.setOnTouchListener(penonTouchLisitener);

		}

	}

	/**
	 * Splits the popup width into equal bands: four for colors (red, green, yellow, black) and
	 * three for tools (pen, mark, eraser). The hit band is highlighted and its id returned. For
	 * example, width 400 gives 100 px color bands, so x = 150 returns PAINT_COLOR_GREEN. An x
	 * exactly on a band edge matches nothing and returns 0, and isSingleTap shifts the bands by 10
	 * dp.
	 */
	private int whichPaintChoice(float x, float y, int width, String changeWhich, View view, boolean isSingleTap) {
		float oneDate = 0;
		int firstXDate = 0;
		if (changeWhich.equals(CHANGE_COLOR)) {

			if (isSingleTap) {
				oneDate = (width + 0f) / 4 + Util.dip2px(mActivity, 10);
				firstXDate = Util.dip2px(mActivity, 10);
			} else {
				oneDate = (width + 0f) / 4;
				firstXDate = 0;
			}
			ImageView black = (ImageView) view.findViewById(R.id.menu_color_window_black);
			ImageView red = (ImageView) view.findViewById(R.id.menu_color_window_red);
			ImageView green = (ImageView) view.findViewById(R.id.menu_color_window_green);
			ImageView yellow = (ImageView) view.findViewById(R.id.menu_color_window_yellow);
			if (x < oneDate && x > firstXDate) {
				black.setBackgroundResource(android.R.color.transparent);
				red.setBackgroundResource(R.drawable.menu_pop_press);
				green.setBackgroundResource(android.R.color.transparent);
				yellow.setBackgroundResource(android.R.color.transparent);
				return PAINT_COLOR_RED;
			} else if (x > oneDate && x < 2 * oneDate) {

				black.setBackgroundResource(android.R.color.transparent);
				red.setBackgroundResource(android.R.color.transparent);
				green.setBackgroundResource(R.drawable.menu_pop_press);
				yellow.setBackgroundResource(android.R.color.transparent);
				return PAINT_COLOR_GREEN;
			} else if (x > 2 * oneDate && x < 3 * oneDate) {

				black.setBackgroundResource(android.R.color.transparent);
				red.setBackgroundResource(android.R.color.transparent);
				green.setBackgroundResource(android.R.color.transparent);
				yellow.setBackgroundResource(R.drawable.menu_pop_press);
				return PAINT_COLOR_YRLLOW;
			} else if (x > 3 * oneDate && x < 4 * oneDate) {
				black.setBackgroundResource(R.drawable.menu_pop_press);
				red.setBackgroundResource(android.R.color.transparent);
				green.setBackgroundResource(android.R.color.transparent);
				yellow.setBackgroundResource(android.R.color.transparent);
				return PAINT_COLOR_BLACK;
			}

		} else if (changeWhich.equals(CHANGE_PAINT)) {
			if (isSingleTap) {
				oneDate = (width + 0f) / 3 + Util.dip2px(mActivity, 10);
				firstXDate = Util.dip2px(mActivity, 10);
			} else {
				oneDate = (width + 0f) / 3;
				firstXDate = 0;
			}
			ImageView pen = (ImageView) view.findViewById(R.id.menu_pen_style_window_pen);
			ImageView mark = (ImageView) view.findViewById(R.id.menu_pen_style_window_mark);
			ImageView eraser = (ImageView) view.findViewById(R.id.menu_pen_style_window_eraser);
			if (x < oneDate && x > firstXDate) {
				pen.setBackgroundResource(R.drawable.menu_pop_press);
				mark.setBackgroundResource(android.R.color.transparent);
				eraser.setBackgroundResource(android.R.color.transparent);
				return PAINT_PEN;
			} else if (x > oneDate && x < 2 * oneDate) {
				pen.setBackgroundResource(android.R.color.transparent);
				mark.setBackgroundResource(R.drawable.menu_pop_press);
				eraser.setBackgroundResource(android.R.color.transparent);
				return PAINT_MARK;

			} else if (x > 2 * oneDate && x < 3 * oneDate) {
				pen.setBackgroundResource(android.R.color.transparent);
				mark.setBackgroundResource(android.R.color.transparent);
				eraser.setBackgroundResource(R.drawable.menu_pop_press);
				return PAINT_ERASER;

			}
		}
		return 0;
	}

	/**
	 * Applies a choice only when it differs from the current one, and ignores 0 once any choice
	 * exists. Dragging back and forth over one item therefore triggers changeMenuPaint once.
	 */
	private void animationForChoiceMenu(int which) {
		if(which==0&&(choiceWhich!=0)){
			
		}else{
			if (choiceWhich == 0) {
				
				choiceWhich = which;
				changeMenuPaint(choiceWhich);
			} else {
				if(choiceWhich==which){
					
				}else{
					
					choiceWhich = which;
					changeMenuPaint(choiceWhich);
				}
			}	
		}
	}

	/**
	 * The incoming button slides in from the left, one button width plus 10 dp, to 0. The current
	 * button moves right by the pen layout's x plus its width. When the set ends, the next queued
	 * swap starts.
	 */
	private AnimatorSet drawMenuPenChangeAnimationRight(final ImageView inView) {
		final int animatorTime = 300;
		AnimatorSet animatorSet = new AnimatorSet();
		Skill skilnIn = Skill.QuadEaseIn;
		Skill skillOut = Skill.QuadEaseOut;
		View menuPenLyt = mActivity.findViewById(R.id.menu_paint_layout);
		float startTranslationInX = -currentChoiceBtn.getWidth()- Util.dip2px(mActivity, 10);
		float endTranslationInX = 0;
		float startTranslationOutX = 0;
		float endTranslationOutX = (int) (menuPenLyt.getX() + menuPenLyt.getWidth());
		animatorSet.playTogether(
				Glider.glide(skilnIn, animatorTime, ObjectAnimator.ofFloat(inView, "translationX", startTranslationInX, endTranslationInX),
						new EasingListener() {

							@Override
							public void on(float time, float value, float start, float end, float duration) {

							}
						}), Glider.glide(skillOut, animatorTime,
						ObjectAnimator.ofFloat(currentChoiceBtn, "translationX", startTranslationOutX, endTranslationOutX),
						new EasingListener() {

							@Override
							public void on(float time, float value, float start, float end, float duration) {
							}
						}));
		animatorSet.setDuration(animatorTime);
		animatorSet.addListener(new AnimatorListener() {
			public void onAnimationStart(Animator animation) {

			}

			public void onAnimationRepeat(Animator animation) {

			}

			public void onAnimationEnd(Animator animation) {
				getAnimationQueen();
			}

			public void onAnimationCancel(Animator animation) {

			}
		});
		return animatorSet;

	}

	/**
	 * The mirror of the right-hand slide: the incoming button enters from the pen layout's right
	 * edge, and the current button leaves left by twice its width plus 10 dp. The next queued swap
	 * starts from the easing callback once time reaches the duration.
	 */
	private AnimatorSet drawMenuPenChangeAnimation(final ImageView inView) {
		final int animatorTime = 300;
		AnimatorSet animatorSet = new AnimatorSet();
		Skill skilnIn = Skill.QuadEaseIn;
		Skill skillOut = Skill.QuadEaseOut;
		View menuPenLyt = mActivity.findViewById(R.id.menu_paint_layout);
		float startTranslationInX = (int) (menuPenLyt.getX() + menuPenLyt.getWidth());
		float endTranslationInX = 0;
		float endTranslationOutX = -currentChoiceBtn.getWidth() * 2 - Util.dip2px(mActivity, 10);
		animatorSet.playTogether(
				Glider.glide(skilnIn, animatorTime, ObjectAnimator.ofFloat(inView, "translationX", startTranslationInX, endTranslationInX),
						new EasingListener() {

							@Override
							public void on(float time, float value, float start, float end, float duration) {
								if (time >= duration) {
									getAnimationQueen();
								}

							}
						}), Glider.glide(skillOut, animatorTime,
						ObjectAnimator.ofFloat(currentChoiceBtn, "translationX", endTranslationOutX),
						new EasingListener() {

							@Override
							public void on(float time, float value, float start, float end, float duration) {
							}
						}));
		animatorSet.setDuration(animatorTime);
		return animatorSet;

	}

	/**
	 * Starts the head of the queue and removes it, so each animation plays once.
	 */
	private void getAnimationQueen() {
		if (animatorSetList != null) {
			if (animatorSetList.size() > 0) {
				AnimatorSet animatorSet = animatorSetList.get(0);
				animatorSet.start();
				animatorSetList.remove(animatorSet);
			}
		}
	}

	/**
	 * For tools, a different button slides in. Its direction comes from the previous choice: for
	 * example, eraser (8) followed by pen (6) gives 8 > 6 and the right-hand slide. The eraser
	 * disables the color button at alpha 127 of 255. Color choices set the paint color and recolor
	 * the pen and marker icons without any slide.
	 */
	private void changeMenuPaint(int choice) {
		AnimatorSet afterAnimatorSet;
		switch (choice) {
		case PAINT_PEN: {
			if(currentChoiceBtn!=menuPenStyleBtn){
				if (lastChoiceWhich > choice) {
					afterAnimatorSet = drawMenuPenChangeAnimationRight(menuPenStyleBtn);
					animatorSetList.add(afterAnimatorSet);
				} else {
					afterAnimatorSet = drawMenuPenChangeAnimation(menuPenStyleBtn);
					animatorSetList.add(afterAnimatorSet);
				}
				
				// The queue is started only when the newly added set is its only entry.
				if (animatorSetList.size() == 1) {
					getAnimationQueen();
				} 
			}
			
			drawView.selectPaintStyle(DrawView.PAINT_STYLE_BOLD);
			menuPenStyleBtn.setVisibility(View.VISIBLE);
			currentPaintStyle = PAINT_PEN;
			currentChoiceBtn = menuPenStyleBtn;
			menuColorStyleBtn.setEnabled(true);
			menuColorStyleBtn.setAlpha(255);
			if (pointY < 0) {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_pencil_hold", System.currentTimeMillis() + "");
			} else {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_pencil_click", System.currentTimeMillis() + "");
			}
			break;
		}
		case PAINT_MARK: {
			if(currentChoiceBtn!=menuMarkBtn){
				if (lastChoiceWhich > choice) {
					afterAnimatorSet = drawMenuPenChangeAnimationRight(menuMarkBtn);
					animatorSetList.add(afterAnimatorSet);
					

				} else {
					afterAnimatorSet = drawMenuPenChangeAnimation(menuMarkBtn);
					animatorSetList.add(afterAnimatorSet);
					

				}
				
				if (animatorSetList.size() == 1) {
					getAnimationQueen();
				} 
			}
			
			drawView.selectPaintStyle(DrawView.PAINT_STYLE_MARK);
			menuMarkBtn.setVisibility(View.VISIBLE);
			currentPaintStyle = PAINT_MARK;
			currentChoiceBtn = menuMarkBtn;
			menuColorStyleBtn.setEnabled(true);
			menuColorStyleBtn.setAlpha(255);
			if (pointY < 0) {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_mark_hold", System.currentTimeMillis() + "");
			} else {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_mark_click", System.currentTimeMillis() + "");
			}
			break;
		}
		case PAINT_ERASER: {
			if(currentChoiceBtn!=menuEraserBtn){


				if (lastChoiceWhich > choice) {
					afterAnimatorSet = drawMenuPenChangeAnimationRight(menuEraserBtn);
					animatorSetList.add(afterAnimatorSet);
					

				} else {
					afterAnimatorSet = drawMenuPenChangeAnimation(menuEraserBtn);
					animatorSetList.add(afterAnimatorSet);

					

				}
				
				if (animatorSetList.size() == 1) {
					getAnimationQueen();
				} 

			}
			drawView.selectPaintStyle(DrawView.PAINT_STYLE_ERASER);
			menuEraserBtn.setVisibility(View.VISIBLE);
			currentPaintStyle = PAINT_ERASER;
			currentChoiceBtn = menuEraserBtn;
			menuColorStyleBtn.setEnabled(false);
			menuColorStyleBtn.setAlpha(127);
			if (pointY < 0) {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_erase_hold", System.currentTimeMillis() + "");
			} else {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_erase_click", System.currentTimeMillis() + "");
			}
			break;
		}
		case PAINT_COLOR_BLACK: {
			drawView.selectPaintColor(DrawView.PAINT_COLOR_BLACK);
			menuPenStyleBtn.setImageResource(R.drawable.canvas_menu_pen);
			menuMarkBtn.setImageResource(R.drawable.canvas_menu_markpen);
			if (pointY < 0) {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_black_hold", System.currentTimeMillis() + "");
			} else {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_black_click", System.currentTimeMillis() + "");
			}
			break;
		}
		case PAINT_COLOR_RED: {
			drawView.selectPaintColor(DrawView.PAINT_COLOR_RED);
			menuPenStyleBtn.setImageResource(R.drawable.canvas_menu_pen_red);
			menuMarkBtn.setImageResource(R.drawable.canvas_menu_markpen_red);
			if (pointY < 0) {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_red_hold", System.currentTimeMillis() + "");
			} else {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_red_click", System.currentTimeMillis() + "");
			}
			break;
		}
		case PAINT_COLOR_GREEN: {
			drawView.selectPaintColor(DrawView.PAINT_COLOR_BLUE);
			menuPenStyleBtn.setImageResource(R.drawable.canvas_menu_pen_green);
			menuMarkBtn.setImageResource(R.drawable.canvas_menu_markpen_green);
			if (pointY < 0) {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_green_hold", System.currentTimeMillis() + "");
			} else {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_green_click", System.currentTimeMillis() + "");
			}
			break;
		}
		case PAINT_COLOR_YRLLOW: {
			drawView.selectPaintColor(DrawView.PAINT_COLOR_YELLOW);
			menuPenStyleBtn.setImageResource(R.drawable.canvas_menu_pen_yellow);
			menuMarkBtn.setImageResource(R.drawable.canvas_menu_markpen_yellow);
			if (pointY < 0) {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_yellow_hold", System.currentTimeMillis() + "");
			} else {
				//添加日志
				SaveUserStep.getInstance().addAction("canvas_select_yellow_click", System.currentTimeMillis() + "");
			}
			break;
		}

		}

	}

	/**
	 * An empty work sends only the "isEmpyt" and "isOpen" flags; otherwise the saved bitmap string
	 * and its height go in the bundle. This activity finishes, so back does not return to it.
	 */
	private void goMenu(boolean isEmpty, String whitBitmapStr, boolean isOpen, String whiteBitmapHeight) {
		Intent intent = new Intent(mActivity, MenuFragmentActivity.class);
		Bundle bundle = new Bundle();
		if (isEmpty) {
			bundle.putBoolean("isEmpyt", true);
			bundle.putBoolean("isOpen", isOpen);
		} else {
			bundle.putString("workBitmap", whitBitmapStr);
			bundle.putString("workBitmapHeight", whiteBitmapHeight);
		}
		intent.putExtra("bundle", bundle);
		startActivity(intent);
		mActivity.finish();
	}

	@Override
	protected void onResume() {
		// Logs the return from feedback or help, then clears FROM_WHICH so it is logged once.
		if (Constant.FROM_WHICH.equals("canvas_menu_feedback")) {
			//添加日志
			SaveUserStep.getInstance().addAction("feedback_back_to_menu", System.currentTimeMillis() + "");
		} else if (Constant.FROM_WHICH.equals("canvas_menu_guide")) {
			//添加日志
			SaveUserStep.getInstance().addAction("help_back_to_menu", System.currentTimeMillis() + "");
		}
		Constant.FROM_WHICH = "";
		super.onResume();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back first leaves delete mode. Otherwise it saves and leaves through the same three
			// routes as the more-menu's back button, consuming the key in both cases.
			if (isDeleteSpeakMode) {
				drawView.stopDeleteSpeakAnimation();
				isDeleteSpeakMode = false;
				return true;
			} else {
				stopPlaySpeak();
				drawView.saveBitmap(new Handler() {
					public void handleMessage(android.os.Message msg) {
						if (msg.what == 1) {
							goMenu(false, msg.getData().getString("workBitmap"), false, msg.getData().getString("workBitmapHeight"));
						} else if (msg.what == 0) {
							goMenu(true, null, false, null);
						} else if (msg.what == 2) {
							goMenu(true, null, true, null);
						}
					};
				}, false);
				return true;
			}
		}

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
