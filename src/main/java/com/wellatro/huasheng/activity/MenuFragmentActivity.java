/*
 * Runs the main works screen: a left side menu, a title bar with add, tag and delete buttons, and
 * a frame holding the works grid fragment. init reads the launching bundle, finds the views,
 * builds the menu items and shows the grid on a fresh start. setLisitener must run after init
 * because it attaches listeners to the items init creates. getInstanceByIndex builds the grid and
 * passes it the tag filter, plus the launch image and height the first time only. The tag screen
 * returns a new filter through onActivityResult, which rebuilds the grid. onClick sets the shared
 * Constant.FROM_WHICH marker when leaving, and onResume logs the return from it and clears it.
 */
package com.wellatro.huasheng.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.umeng.update.UmengUpdateAgent;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.callback.ShareBtnClickCallBack;
import com.wellatro.huasheng.dialog.UploadDialog;
import com.wellatro.huasheng.fragment.MenuGridViewFragment;

import java.io.Serializable;
import java.util.List;

public class MenuFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,View.OnTouchListener{
	/**
	 * Time of the first back press in the exit sequence, or 0 when no sequence is pending;
	 * onKeyDown compares the next press against it.
	 */
	private long startEndTime = 0;
	private ImageView addWorkBtn;//添加

	/**
	 * reside menu items
	 */
	private ResideMenu resideMenu;
	private ResideMenuItem itemMenu;
	private ResideMenuItem itemHelp;
	private ResideMenuItem itemCommit;
	private ResideMenuItem itemWebsite;
	private ResideMenuItem itemPrize ;
	private ResideMenuItem itemContactUs;
	
	private View leftBtn;
	private ImageView shadowIv;
	private ImageView tagBtn;
	private RelativeLayout titleView;
	private FrameLayout menuContentView;
	private TextView titleTv;
	private ImageView deleteIv;
	private ImageView animationIv;
	
	/**
	 * Cleared in the animation's end listener, so the flying-page animation runs at most once per
	 * launch.
	 */
	private boolean isEmpyt;//是否空作品
	private boolean isOpen ;//是否为打开作品
	/**
	 * Image string and height from the launch bundle; getInstanceByIndex forwards them once and
	 * then clears them, so later grid rebuilds do not receive them again.
	 */
	private String whiteBitmapStr;
	private int whiteHeight;
	float scaleX;
	float scaleY;
	
	/**
	 * Fragment indices passed to changeFragment; getInstanceByIndex builds a fragment only for
	 * WORK and returns null for any other index.
	 */
	private final static int WORK =10; // 作品
	private final static int HELP = 12; // 使用帮助
	private final static int COMMIT = 14; // 给我打分
	private final static int PRICE= 16 ; //查看奖品
	private final static int CONTACT = 18 ; // 联系我们
	private final static int WEBSITE = 20 ; //登陆网站

	private static final int TAGREQUEST_CODE = 1;
	/**
	 * Null until a filter is chosen; getInstanceByIndex then falls back to Constant.fillterTag.
	 */
	private List<String> fillterTags;//标签过滤列表
	@Override
	protected void setLayout(Bundle savedInstanceState) {
		setContentView(R.layout.menu_fragment_activity);
		// The update check runs each time the layout is set, that is, on every creation of this
		// activity.
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The launch extras are optional; without the "bundle" extra both flags stay false, so no
		// animation runs.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle != null){
			isEmpyt = bundle.getBoolean("isEmpyt",false);
			isOpen = bundle.getBoolean("isOpen", false);
			whiteBitmapStr = bundle.getString("workBitmap");
			// The height arrives as a string and is parsed here; an empty or missing value leaves
			// whiteHeight at 0, and a non-numeric value makes parseInt throw.
			if(bundle.getString("workBitmapHeight")!=null && !bundle.getString("workBitmapHeight").equals(""))
				whiteHeight = Integer.parseInt(bundle.getString("workBitmapHeight"));
		}
		
		leftBtn = findViewById(R.id.menu_left_iv);
		addWorkBtn = (ImageView) findViewById(R.id.menu_add_iv);
		tagBtn = (ImageView) findViewById(R.id.menu_tag_iv);
		shadowIv = (ImageView) findViewById(R.id.menu_shadow);
		titleView =(RelativeLayout) mActivity.findViewById(R.id.menu_title_lyt);
		menuContentView = (FrameLayout) mActivity.findViewById(R.id.menu_frame);
		titleTv = (TextView) mActivity.findViewById(R.id.menu_title_tv);
		deleteIv = (ImageView) mActivity.findViewById(R.id.menu_delete_iv);
		animationIv = (ImageView) findViewById(R.id.animation_iv);
		// The side menu shrinks the content to 0.8 of its size when open; disabling the right
		// direction leaves only the left menu reachable by swipe.
		resideMenu = new ResideMenu(mActivity);
		resideMenu.setBackground(R.color.item_bg);
		resideMenu.attachToActivity(mActivity);
		resideMenu.setScaleValue(0.8f);
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
		// create menu items;
		itemMenu = new ResideMenuItem(mActivity, R.drawable.menu_table_menu,getResources().getString(R.string.menu_table_menu));
		itemHelp = new ResideMenuItem(mActivity, R.drawable.menu_table_help,getResources().getString(R.string.activity_help_lable));
		itemCommit = new ResideMenuItem(mActivity, R.drawable.menu_table_commit,getResources().getString(R.string.help_comment_tip));
		itemPrize = new ResideMenuItem(mActivity, R.drawable.menu_table_price,getResources().getString(R.string.menu_table_price));
		itemContactUs = new ResideMenuItem(mActivity, R.drawable.menu_table_contact_us,getResources().getString(R.string.help_contact_tip));
		itemWebsite = new ResideMenuItem(mActivity, R.drawable.menu_table_website,getResources().getString(R.string.help_website_tip));

 
		resideMenu.addMenuItem(itemMenu, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemHelp, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemCommit, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemPrize, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemContactUs, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemWebsite, ResideMenu.DIRECTION_LEFT);
		
		currentView = WORK;
		// On a recreated activity no grid fragment is requested here; one is built only on a fresh
		// start.
		if (savedInstanceState == null){
			changeFragment(R.id.menu_frame, currentView);
		}
		
		// The help overlay layout and its button both report to onClick; only the button hides the
		// overlay.
		Button helpBtn = (Button) findViewById(R.id.hlep_btn);
		View helpLyt = findViewById(R.id.help_lyt);
		helpLyt.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
	}

	@Override
	protected void setLisitener(Bundle savedInstanceState) {
		
		itemMenu.setOnClickListener(this);
		itemHelp.setOnClickListener(this);
		itemCommit.setOnClickListener(this);
		itemPrize.setOnClickListener(this);
		itemContactUs.setOnClickListener(this);
		itemWebsite.setOnClickListener(this);
		
		leftBtn.setOnClickListener(this);
		addWorkBtn.setOnClickListener(this);
		tagBtn.setOnClickListener(this);
		deleteIv.setOnClickListener(this);
		
		// The touch listeners only dim the buttons while pressed; the clicks themselves still go
		// to onClick.
		addWorkBtn.setOnTouchListener(this);
		tagBtn.setOnTouchListener(this);
		deleteIv.setOnTouchListener(this);
		
		//设置menu监听
		resideMenu.setMenuListener(new ResideMenu.OnMenuListener() {

			@Override
			public void openMenu() {
				shadowIv.setVisibility(View.VISIBLE);
				leftBtn.setVisibility(View.INVISIBLE);
				// While the menu is open, the shadow shows, the menu button hides and the content
				// is narrowed slightly to 0.99 of its width; closeMenu undoes each step.
				menuContentView.setScaleX(0.99f);
				titleView.setScaleX(0.99f);
			}

			@Override
			public void closeMenu() {
				shadowIv.setVisibility(View.GONE);
				leftBtn.setVisibility(View.VISIBLE);
				menuContentView.setScaleX(1f);
				titleView.setScaleX(1f);
			}
		});
	}
	
	/**
	 * 在焦点获取时, 进行空作品动画, 
	 * 如果是编辑页打开或者不做该动画, 请设置对象的isEmpyt和isOpen变量
	 * 动画代码在empytWrokAnimation方法
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus returns every time the window comes back to the front, and isEmpyt being cleared
		// at animation end is what stops a repeat.
		if(hasFocus && isEmpyt && !isOpen ){ //获取焦点且是空作品且非打开编辑页进来
			empytWrokAnimation();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	/***
	 * 重置动画显示图片宽高
	 */
	private void resetAnimationIv(){
		if(whiteHeight != 0){
			ViewGroup.LayoutParams layoutParams = animationIv.getLayoutParams();
			layoutParams.height = whiteHeight;
			animationIv.setLayoutParams(layoutParams);
		}
	}
	
	private ViewGroup.LayoutParams savelayout;
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the side menu first, and its return value decides whether the event
		// counts as handled.
		return resideMenu.dispatchTouchEvent(ev);
	}

	@Override
	protected Fragment getInstanceByIndex(int index) {
		Fragment fragment =null;
		switch (index) {
		case WORK:
			titleTv.setVisibility(View.GONE);
			addWorkBtn.setVisibility(View.VISIBLE);
			tagBtn.setVisibility(View.VISIBLE);
			deleteIv.setVisibility(View.VISIBLE);
			// Tapping share on a grid item opens the upload dialog for that item's path; the
			// bitmap argument is not used.
			fragment = new MenuGridViewFragment(new ShareBtnClickCallBack() {
				@Override
				public void onClick(String path, Bitmap bitmap) {
					 UploadDialog uploadDialog = new UploadDialog(mActivity,path);
					 uploadDialog.getWindow().setWindowAnimations(R.style.upload_dialog_animation);
					 uploadDialog.show();
				}
			});
			Bundle bundle = new Bundle();
			// Falls back to the shared Constant.fillterTag only when no filter came back from
			// TagActivity. An empty list is not put in the arguments, so the fragment sees no
			// filter.
			if(fillterTags == null)
				fillterTags = Constant.fillterTag;
			
			if (fillterTags != null && fillterTags.size() > 0) {
				bundle.putSerializable("fillter", (Serializable)fillterTags);
			}
			// Handed over only when the screen was not opened from the editor, and cleared so a
			// later rebuild shows no image.
			if(whiteBitmapStr != null && !isOpen){
				bundle.putString("workBitmap", whiteBitmapStr);
				whiteBitmapStr = null;
			}
			if(whiteHeight != 0){
				// Sent as a string, in the same form init received it.
				bundle.putString("workBitmapHeight", whiteHeight + "");
				whiteHeight = 0;
			}
			
			fragment.setArguments(bundle);
			
			titleTv.setVisibility(View.GONE);
			addWorkBtn.setVisibility(View.VISIBLE);
			tagBtn.setVisibility(View.VISIBLE);
			deleteIv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public void onClick(View v) {
		// Every branch except the menu-button open path falls through to closeMenu at the end, so
		// picking an item also hides the menu.
		if (v == itemMenu) {// 作品
			SaveUserStep.getInstance().addAction("menu_work",System.currentTimeMillis() + "");
			currentView = WORK;
			changeFragment(R.id.menu_frame, currentView);
		} else if (v == itemHelp) {// 使用帮助
			SaveUserStep.getInstance().addAction("menu_help",System.currentTimeMillis() + "");
			Intent intent = new Intent(mActivity,LeadActivity.class);
			startActivity(intent);
			// Set after starting the next screen; onResume reads it when this screen comes back
			// and logs the matching return event.
			Constant.FROM_WHICH = "menu_help";
		} else if (v == itemCommit) {// 给我打分
			SaveUserStep.getInstance().addAction("menu_score",System.currentTimeMillis() + "");
			Uri uri = Uri.parse("http://www.paintapp.example/index.php?s=/Index/android.html".trim());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
	        startActivity(intent);
	        Constant.FROM_WHICH = "menu_score";
		} else if (v == itemContactUs) {// 联系我们
			SaveUserStep.getInstance().addAction("menu_feedback",System.currentTimeMillis() + "");
			Intent intent = new Intent(mActivity, ContactActivity.class);
			startActivity(intent);
			Constant.FROM_WHICH = "menu_feedback";
		} else if (v == itemPrize) {// 查看奖品
			SaveUserStep.getInstance().addAction("menu_prize",System.currentTimeMillis() + "");
			Intent intent = new Intent(mActivity, WebView.class);
			startActivity(intent);
	        Constant.FROM_WHICH = "menu_prize";
		} else if (v == itemWebsite) {// 登陆网站
			SaveUserStep.getInstance().addAction("menu_website",System.currentTimeMillis() + "");
			Uri uri = Uri.parse("http://www.paintapp.example/mobile/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
	        startActivity(intent);
	        Constant.FROM_WHICH = "menu_website";
		} else if(v == leftBtn){
			// Returns early so the closeMenu call below does not undo the open; when the menu is
			// already open, the tap falls through and closes it.
			if(!resideMenu.isOpened()){
				resideMenu.openMenu(0);
				SaveUserStep.getInstance().addAction("menu_left_side_bar",System.currentTimeMillis() + "");
				return;
			}
		} else if (v == addWorkBtn) {// 添加作品
			SaveUserStep.getInstance().addAction("menu_add_work",System.currentTimeMillis() + "");
			Intent intent = new Intent(this,DrawActivity.class);
			intent.putExtra("addWork", true);
			Constant.IS_ADDWORK = true;
			startActivity(intent);
			// Finishing here means the editor replaces this screen rather than sitting above it;
			// Constant.IS_ADDWORK is set before the start so the editor can read it.
			finish();
		} else if (v == tagBtn) {// 添加标签
			enterTagActivity();
		} else if(v.getId() == R.id.hlep_btn){
			findViewById(R.id.help_lyt).setVisibility(View.GONE);
		}
		resideMenu.closeMenu();
	}
	
	private void empytWrokAnimation() {
		// A white 300×350 dp page is drawn in memory to stand for the new empty work; it is
		// recycled when the animation ends.
		final Bitmap bitmap = Bitmap.createBitmap(Util.dip2px(mActivity, 300),Util.dip2px(mActivity, 350),Bitmap.Config.ARGB_4444);
		bitmap.eraseColor(Color.WHITE);
		animationIv.setImageBitmap(bitmap);
		animationIv.setVisibility(View.VISIBLE);
		animationIv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Vertical distance from the image's top to the title bar's middle; e.g. a bar with bottom
		// 150 and height 100 has its middle at 100, so an image at y 400 moves by -300.
		float y = titleView.getBottom()-titleView.getHeight()/2 - animationIv.getY();
		// Horizontal distance that brings the image's right edge onto the add button's centre.
		float x = (addWorkBtn.getX() + addWorkBtn.getWidth() / 2) - (animationIv.getX() + animationIv.getWidth()) ;
		// Pivot at the top-right corner, the point moved onto the button, so the page shrinks into
		// the button as it travels.
		animationIv.setPivotX(animationIv.getWidth());
		animationIv.setPivotY(0);
		
		ValueAnimator anim1 = Glider.glide(Skill.QuadEaseIn, 1000, ObjectAnimator.ofFloat(animationIv, "translationY", y));
		anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			}
		});
		ValueAnimator anim2 = Glider.glide(Skill.QuadEaseIn, 1000, ObjectAnimator.ofFloat(animationIv, "translationX", x));
		anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			}
		});
		ValueAnimator anim3 = Glider.glide(Skill.QuadEaseIn, 1000, ObjectAnimator.ofFloat(animationIv, "scaleX", 1f,0.01f));
		anim3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			}
		});
		ValueAnimator anim4 = Glider.glide(Skill.QuadEaseIn, 1000, ObjectAnimator.ofFloat(animationIv, "scaleY", 1f,0.01f));
		anim4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			}
		});
		// Alpha stays at 1 throughout, so this animator changes nothing visible.
		ValueAnimator anim5 = Glider.glide(Skill.QuadEaseIn, 1000, ObjectAnimator.ofFloat(animationIv, "alpha", 1f,1f));
		
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(anim1,anim2,anim3,anim4,anim5);         //动画同时执行

		// The set's 1000 ms duration applies to all five animators, and they start together after
		// a 200 ms delay.
		animatorSet.setDuration(1000);
		animatorSet.setStartDelay(200);
		animatorSet.addListener(new Animator.AnimatorListener () {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Hides the view, frees the bitmap and clears isEmpyt so a later focus gain does
				// not replay the animation.
				animationIv.setVisibility(View.GONE);
				bitmap.recycle();
				isEmpyt = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}});
		animatorSet.start();
		
	}

	
	/**
	 * 进入标签过滤页面
	 */
	private void enterTagActivity(){
		Intent intent = new Intent(this,TagActivity.class);

		// Passes the current filter so the tag screen can start from it; an empty or null filter
		// is not sent.
		if (fillterTags != null && fillterTags.size() > 0) {
			intent.putExtra("fillter", (Serializable)fillterTags);
		}
		startActivityForResult(intent, TAGREQUEST_CODE);
		overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_bottom);
	}
	
	/**
	 * Tag返回视图
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled tag screen keeps the current filter and grid unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case TAGREQUEST_CODE:
				// Trusts the "fillter" extra as a List<String>; the cast is unchecked, so any
				// other Serializable type fails later where the list is read, not here. A null
				// extra leaves fillterTags null, which makes getInstanceByIndex fall back to
				// Constant.fillterTag again.
				fillterTags = (List<String>)data.getSerializableExtra("fillter");
				// Rebuilds the grid so getInstanceByIndex puts the new filter into the fragment
				// arguments.
				changeFragment(R.id.menu_frame, WORK);
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled, so the default back behaviour never closes this
		// screen.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			flag =true;
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Double press to exit: a press at 0 ms records the time and shows a toast, and a
			// second press at 500 ms exits the app. If the second press comes at 1500 ms instead,
			// it only resets the timer without a toast, so the next press starts over.
			if (startEndTime == 0) {
				startEndTime = System.currentTimeMillis();
				Util.showTextToast(mActivity, R.string.exit);
			} else if(System.currentTimeMillis() - startEndTime < 1000){
				((BaseApplication)getApplication()).exit();
			} else {
				startEndTime = 0;
			}
		}
		return flag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press feedback: buttons dim to 0.7 alpha on touch-down and return to full on touch-up.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			v.setAlpha(0.7f);
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			v.setAlpha(1.0f);
		}
		// Returning false leaves the event unconsumed so the click listener still fires.
		return false;
	}
	
	@Override
	protected void onResume() {
		// 进入menu页面
		SaveUserStep.getInstance().addAction("documents_page",System.currentTimeMillis() + "");
		
		// Each marker set in onClick maps to a return event; markers not listed here, such as the
		// score one, are cleared without logging.
		if(Constant.FROM_WHICH.equals("menu_help")){
			// 记录返回用户信息
			SaveUserStep.getInstance().addAction("help_back_to_menu",System.currentTimeMillis() + "");
		}else if(Constant.FROM_WHICH.equals("menu_feedback")){
			SaveUserStep.getInstance().addAction("feedback_back_to_menu",System.currentTimeMillis() + "");
		}else if(Constant.FROM_WHICH.equals("menu_prize")){
			SaveUserStep.getInstance().addAction("prize_back_to_menu",System.currentTimeMillis() + "");
		}else if(Constant.FROM_WHICH.equals("menu_go_share")){
			SaveUserStep.getInstance().addAction("upload_back_to_menu",System.currentTimeMillis() + "");
		}else if(Constant.FROM_WHICH.equals("menu_website")){
			SaveUserStep.getInstance().addAction("website_back_to_menu",System.currentTimeMillis() + "");
		}
		// Cleared so a later resume from anywhere else is not logged as a return from the same
		// screen.
		Constant.FROM_WHICH = "";
		super.onResume();
	}
}
