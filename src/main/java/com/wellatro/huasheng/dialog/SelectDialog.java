/*
 * Bottom-anchored dialog fragment with two pages, a latest list and an all list, switched either
 * by swiping or by a pair of radio tabs. onCreateDialog sizes and places the window, onCreateView
 * inflates the layout, and init wires a ViewPager and a RadioGroup so each keeps the other in step
 * while a half-width indicator image slides under the active tab. chengeTagColor recolours and
 * checks the tabs and is shared by both paths.
 */
package com.wellatro.huasheng.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.activity.BaseFragment;
import com.wellatro.huasheng.fragment.AllPicSelectFragment;
import com.wellatro.huasheng.fragment.LatestPicSelectFragment;

/**
 * 
 * @describe 选择棋谱的Dialog，分为最新棋谱和所有棋谱
 */
public class SelectDialog extends DialogFragment {
	private ViewPager viewPager;
	private RadioGroup TagRadioGroup;
	private Activity myActivity;
	private View myView;
	private Dialog dialog;
	private ImageView fadeIv; 
	
	
	
	/**
	 * The activity is kept for screen size and colour lookups; it is set by this constructor and again on attach.
	 */
	public SelectDialog(Activity activity) {
		this.myActivity = activity;
	}

	/**
	 * Lets the framework re-create the fragment; the activity is then supplied by onAttach.
	 */
	public SelectDialog() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.myActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept in myView and returned as the content view.
		myView = inflater.inflate(R.layout.select_dialog_fragment,
				null);
		init();
		return myView;
	}

	private void init() {
		viewPager = (ViewPager) myView.findViewById(R.id.share_frame);
		fadeIv = (ImageView)myView.findViewById(R.id.share_tag_bottom_iv);
		ViewGroup.LayoutParams layoutParams = fadeIv.getLayoutParams();
		// The indicator covers one of the two tabs, so its width is half the screen, e.g. 540 px
		// on a 1080 px wide screen.
		layoutParams.width= Util.getScreenWidth(myActivity)/2;
		fadeIv.setLayoutParams(layoutParams);
		TagRadioGroup = (RadioGroup) myView.findViewById(R.id.share_tag_group);
		// The child fragment manager keeps the page fragments nested inside this dialog fragment.
		viewPager.setAdapter(new ViewPageAdapter(getChildFragmentManager()));


		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int index) {
			}

			@Override
			public void onPageScrolled(int index, float arg1, int quantity) {
				// quantity is the scroll offset in pixels; halving it moves the indicator one tab
				// width over a full swipe when the pager spans the screen, e.g. a 540 px drag
				// shifts it 270 px. A zero offset leaves the last translation in place.
				if(quantity!=0){
					fadeIv.setTranslationX(quantity/2);
				}
			}

			@Override
			public void onPageSelected(int index) {
				viewPager.setCurrentItem(index, true);
				switch (index) {
				case 0:
					// Checking the tab fires onCheckedChanged, which selects the same page again;
					// re-checking an already checked button fires nothing, so the round trip stops
					// there.
					chengeTagColor(true);
					break;

				case 1:
					chengeTagColor(false);
					break;

				default:
					break;
				}
			}

		});

		TagRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// arg1 is the id of the newly checked button; any other id is ignored.
				switch (arg1) {
				case R.id.share_btn_left:
					viewPager.setCurrentItem(0, true);
					chengeTagColor(true);
					break;

				case R.id.share_btn_right:
					viewPager.setCurrentItem(1, true);
					chengeTagColor(false);
					break;

				default:
					break;
				}
			}
		});

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		// Touching outside closes the dialog; the window sits at the bottom, full width by half
		// the screen height, e.g. 1080x960 on a 1080x1920 screen.
		dialog.setCanceledOnTouchOutside(true);
		// The title feature is dropped here, before the dialog receives its content view, as
		// Android requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.share_animation);
		window.setLayout(Util.getScreenWidth(myActivity), Util.getScreenHeight(myActivity)/2);
		return dialog;
	}
	
	/**
	 * true turns the left tab red and checked with the right in black; false does the reverse.
	 */
	private void chengeTagColor(boolean isFrist){
		if(isFrist){
			((RadioButton)myView.findViewById(R.id.share_btn_left)).setTextColor(myActivity.getResources().getColor(R.color.red));
			((RadioButton)myView.findViewById(R.id.share_btn_right)).setTextColor(myActivity.getResources().getColor(R.color.black));
			((RadioButton)myView.findViewById(R.id.share_btn_left)).setChecked(true);
		}else{
			((RadioButton)myView.findViewById(R.id.share_btn_left)).setTextColor(myActivity.getResources().getColor(R.color.black));
			((RadioButton)myView.findViewById(R.id.share_btn_right)).setTextColor(myActivity.getResources().getColor(R.color.red));
			((RadioButton)myView.findViewById(R.id.share_btn_right)).setChecked(true);
		}
	}
	
	public void showDialog() {
		// myActivity must be a FragmentActivity, so this needs the activity constructor or a prior
		// attach.
		show(((FragmentActivity) myActivity).getSupportFragmentManager(), "SelectDialog");
	}	
	
	@Override
	public Dialog getDialog(){
		return dialog;
	}
	
	private class ViewPageAdapter extends FragmentPagerAdapter {
		public ViewPageAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {

			// Positions 0 and 1 match the two tabs, and getCount keeps requests inside that range.
			BaseFragment fragment = null;
			switch (position) {

			case 0:
				fragment = new LatestPicSelectFragment();
				break;

			case 1:
				fragment = new AllPicSelectFragment();
				break;


			default:
				break;
			}
			return fragment;
		}

	}

	
	
}
