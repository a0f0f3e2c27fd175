/*
 * Hosts a two-page pager, a share page and a tag page, kept in step with a pair of radio buttons
 * and a half-width sliding indicator under them. The launch extras isPureWork, workId and onlyCode
 * are read once in init and passed to the pages as fragment arguments. Swiping a page checks the
 * matching button, and checking a button selects the matching page, so either control drives both.
 * On leaving, by the back key or the back view, the tag ids in relateTagList are written against
 * workId, the list is cleared and nulled, and the menu activity is started before this one
 * finishes.
 */
package com.wellatro.huasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.TagTable;
import com.wellatro.huasheng.fragment.ShareFragment;
import com.wellatro.huasheng.fragment.TagFragment;

import java.util.ArrayList;
import java.util.List;

public class ShareFragmentActivity extends BaseFragmentActivity {

	private boolean isPureWork;
	private int workId;
	private String onlyCode;
	private String url;

	private ViewPager viewPager;
	private RadioGroup TagRadioGroup;
	private View backIv;
	private ImageView fadeIv;

	/**
	 * Public and static, so these outlive any one instance; exitToMenu empties relateTagList and
	 * sets it to null each time the screen is left.
	 */
	public static List<TagTable> tagTables;
	public static ArrayList<String> relateTagList;

	@Override
	protected void setLayout(Bundle savedInstanceState) {
		setContentView(R.layout.share_fragment_activity);

	}

	@Override
	protected Fragment getInstanceByIndex(int index) {
		return null;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		isPureWork = getIntent().getBooleanExtra("isPureWork", false);
		workId = getIntent().getIntExtra("workId", -1);
		onlyCode = getIntent().getStringExtra("onlyCode");

		viewPager = (ViewPager) findViewById(R.id.share_frame);
		fadeIv = (ImageView) findViewById(R.id.share_tag_bottom_iv);
		ViewGroup.LayoutParams vp = fadeIv.getLayoutParams();
		// The indicator is half the screen wide, one slot per page, so onPageScrolled halves the
		// pixel offset to match.
		vp.width = Util.getScreenWidth(mActivity) / 2;
		fadeIv.setLayoutParams(vp);

		TagRadioGroup = (RadioGroup) findViewById(R.id.share_tag_group);
		backIv = (View) findViewById(R.id.menu_left_iv);

		viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager()));

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				viewPager.setCurrentItem(index, true);
				switch (index) {
				case 0:
					// changeTagColor checks the matching button, which fires the group listener
					// below; that only selects the same page again, and checking an already
					// checked button raises no further change, so the calls do not loop.
					changeTagColor(true);
					SaveUserStep.getInstance().addAction("upload_share_switch", System.currentTimeMillis() + "");
					break;
				case 1:
					changeTagColor(false);
					SaveUserStep.getInstance().addAction("upload_taglist_switch", System.currentTimeMillis() + "");
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Example: on a 1080 px screen the indicator is 540 px wide, and halfway from page
				// 0 the offset is 540 px, giving a translation of 270 px. A zero offset is
				// skipped, so the last translation stays.
				if (positionOffsetPixels != 0) {
					fadeIv.setTranslationX(positionOffsetPixels / 2);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		TagRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.share_btn_left:
					viewPager.setCurrentItem(0, true);
					changeTagColor(true);
					break;
				case R.id.share_btn_right:
					viewPager.setCurrentItem(1, true);
					changeTagColor(false);
					break;

				default:
					break;
				}
			}
		});

		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitToMenu();
			}
		});

	}

	private class ViewPageAdapter extends FragmentPagerAdapter {

		public ViewPageAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only for a page the fragment manager does not already
		 * hold, so the arguments are fixed at first creation; any index other than 0 or 1 yields
		 * null, though getCount limits the pager to two.
		 */
		@Override
		public Fragment getItem(int index) {
			BaseFragment fragment = null;
			Bundle bundle = null;
			switch (index) {
			case 0:
				ShareFragment shareFragment = new ShareFragment();
				fragment = shareFragment;
				bundle = new Bundle();
				bundle.putBoolean("isPureWork", isPureWork);
				bundle.putInt("workId", workId);
				bundle.putString("onlyCode", onlyCode);
				shareFragment.setArguments(bundle);
				break;
			case 1:
				TagFragment tagFragment = new TagFragment();
				bundle = new Bundle();
				bundle.putInt("workId", workId);
				tagFragment.setArguments(bundle);
				fragment = tagFragment;
				break;

			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	private void changeTagColor(boolean isFrist) {
		if (isFrist) {
			((RadioButton) findViewById(R.id.share_btn_left)).setTextColor(mActivity.getResources().getColor(R.color.red));
			((RadioButton) findViewById(R.id.share_btn_right)).setTextColor(mActivity.getResources().getColor(R.color.black));
			((RadioButton) findViewById(R.id.share_btn_left)).setChecked(true);
		} else {
			((RadioButton) findViewById(R.id.share_btn_left)).setTextColor(mActivity.getResources().getColor(R.color.black));
			((RadioButton) findViewById(R.id.share_btn_right)).setTextColor(mActivity.getResources().getColor(R.color.red));
			((RadioButton) findViewById(R.id.share_btn_right)).setChecked(true);
		}
	}

	/**
	 * Resets the application's tag status flag to false whenever this screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		((BaseApplication) getApplication()).saveTagStatus(false);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through exitToMenu, so the tag relations are saved and the
		// menu is reopened instead of the default back behavior.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitToMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitToMenu() {
		// Each id is parsed as an int, so a non-numeric entry throws NumberFormatException; every
		// listed tag is related to workId and has its hit count raised, then clearTagUnRelateWork
		// receives the same list.
		if (relateTagList != null && relateTagList.size() > 0) {
			for (String tid : relateTagList) {

				DbManager.getInstance().tagRelateWork(Integer.parseInt(tid), workId);
				DbManager.getInstance().addTagHits(Integer.parseInt(tid));
			}
			DbManager.getInstance().clearTagUnRelateWork(relateTagList, workId);
			relateTagList.clear();
		} else {
			DbManager.getInstance().clearTagUnRelateWork(relateTagList, workId);
		}
		// Nulled in both branches, so the next visit has no related tags until the list is
		// assigned again.
		relateTagList = null;
		Intent intent = new Intent(mActivity, MenuFragmentActivity.class);
		mActivity.startActivity(intent);
		finish();
	}
}
