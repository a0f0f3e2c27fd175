/*
 * Shows the tag grid in two modes: selection, where tapped tags build a filter list returned to
 * the caller, and delete mode, where tapped tags are marked for removal from the database. The
 * bottom finish button is parked off screen and slid in or out by two short animations. Its label
 * and enabled state follow either the database count of files related to the selection or the
 * number of tags marked for deletion. deleteTagList is handed to the adapter through setDelete, so
 * both share one list. The back view returns the selection held on entry, and the finish button
 * returns the current one.
 */
package com.wellatro.huasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.adapter.TagAdapter;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dialog.DeleteConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TagActivity extends BaseActivity {

	private Button tagFinish; // 按钮
	private GridView tagLyt; // gridview
	private List<String> filterTagList; // 标签列表
	private HashMap<String, TextView> textViews; // 标签列表tv
	private HashMap<String, TextView> allTextViews;
	private HashMap<String, CheckBox> allCheckBoxs;
	private HashMap<String, Boolean> selectStautsMap;
	private TagAdapter adapter;

	private List<String> deleteTagList; // 删除的标签id之类

	private boolean isShowMenu; // 菜单是否显示
	private boolean isDeleteMode; // 删除模式

	private int oncePosition = 0;
	private int allPosition = 0;

	private List<String> saveFilterTagList; // 选中的标签id组;
	private View backIv;

	// 删除标签的图标
	private ImageView deleteIv;

	@Override
	protected void setLayout(Bundle savedInstanceState) {
		super.setLayout(savedInstanceState);
		setContentView(R.layout.activity_tag);

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		SaveUserStep.getInstance().addAction("tags_page", System.currentTimeMillis() + "");

		// 获取控件布局属性
		tagLyt = (GridView) findViewById(R.id.tag_lyt);
		tagFinish = (Button) findViewById(R.id.tag_button);
		tagFinish.setEnabled(false);
		// 设置按钮在屏幕下方,在glide执行过程中 会移动位置
		tagFinish.setTranslationY((Util.getScreenHeight(mActivity) - tagFinish.getY()));
		deleteIv = (ImageView) findViewById(R.id.menu_delete_iv);
		textViews = new HashMap<String, TextView>();
		allTextViews = new HashMap<String, TextView>();
		allCheckBoxs = new HashMap<String, CheckBox>();
		selectStautsMap = new HashMap<String, Boolean>();
		deleteTagList = new ArrayList<String>();
		saveFilterTagList = new ArrayList<String>();

		backIv = findViewById(R.id.menu_left_iv);
		adapter = new TagAdapter(mActivity);
		tagLyt.setAdapter(adapter);

	}

	@Override
	protected void setData(Bundle savedInstanceState) {
		super.setData(savedInstanceState);
		// Needs saveFilterTagList from init. A non-null filterTagList is copied into
		// saveFilterTagList as the entry snapshot that the back view later returns, and the
		// adapter receives that snapshot as its filter.
		if (filterTagList == null) {
			filterTagList = new ArrayList<String>();
		} else {
			saveFilterTagList.addAll(filterTagList);
		}
		adapter.setFillter(saveFilterTagList);
	}

	@Override
	protected void setListener(Bundle savedInstanceState) {
		super.setListener(savedInstanceState);

		tagLyt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckedTextView textview = (CheckedTextView) view.findViewById(R.id.tag_ctv);
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.tag_cb);
				// 如果是未删除模式
				if (!isDeleteMode) // 未处于删除模式,进行点击选择
				{
					if (textview.isChecked()) // 已经选择了,删除选择,进行相关否字体颜色变换
					{
						textview.setChecked(false);
						
						// 重置字体颜色
						textview.setTextColor(getResources().getColor(R.color.black));
						// Ids are stored as the decimal string of adapter.getItemId, so removal
						// matches only equal text.
						filterTagList.remove(""+adapter.getItemId(position));
						SaveUserStep.getInstance().addAction("tags_unselect_tag", System.currentTimeMillis() + "");
					} else {
						// 标签被选中
						textview.setChecked(true);
						textview.setTextColor(getResources().getColor(R.color.paint_color_red));
						filterTagList.add(""+adapter.getItemId(position));
						SaveUserStep.getInstance().addAction("tags_select_tag", System.currentTimeMillis() + "");
					}
					// 如果filterTagList存在

					if (filterTagList != null && !filterTagList.isEmpty()) {
						// 更新tag关联文件
						int num = DbManager.getInstance().getRelatedTagNum(filterTagList);
						// The button is enabled only when the selected tags relate to at least one
						// file; for example, two selected tags relating to three files give a
						// label with 3 and an enabled button, while zero files or an empty
						// selection disable it.
						if (num == 0) {
							tagFinish.setText("\u5173\u8054\u52300\u4e2a\u6587\u4ef6");
							tagFinish.setEnabled(false);
						} else {
							tagFinish.setText("\u5173\u8054\u5230" + DbManager.getInstance().getRelatedTagNum(filterTagList) + "\u4e2a\u6587\u4ef6");
							tagFinish.setEnabled(true);
						}
					} else {
						tagFinish.setText("\u5173\u8054\u52300\u4e2a\u6587\u4ef6");
						tagFinish.setEnabled(false);
					}
				} else {
					// 如果是删除模式
					checkBox.setChecked(!checkBox.isChecked());
					// deleteTagList is not changed in this method; its current size sets both the
					// count in the label and whether the button is enabled.
					if (deleteTagList.size() == 0) {
						tagFinish.setEnabled(false);
					} else {
						tagFinish.setEnabled(true);
					}

					tagFinish.setText(String.format(getString(R.string.choice_tag_num), deleteTagList.size()));
				}
				// The button slides in on the first tap in selection mode; isShowMenu then blocks
				// repeat animations until hideFinishBtnAnimation clears it.
				if (!isShowMenu) {
					if (!isDeleteMode) {
						isShowMenu = true;
						showFinishBtnAnimation();
					}
				}
			}
		});
		tagFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isDeleteMode) {
					// 进行删除操作
					if (deleteTagList != null && deleteTagList.size() > 0) {
						showDeleteDialog();
						SaveUserStep.getInstance().addAction("tags_deleted", System.currentTimeMillis() + "");
					}
				} else {
					// 返回过滤标签数组...
					Intent intent = new Intent();
					// The extra is left out for an empty selection, but RESULT_OK is set either
					// way, so the caller sees an empty filter as a missing extra.
					if (filterTagList != null && filterTagList.size() > 0) {
						intent.putExtra("fillter", (Serializable) filterTagList);
					}
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the entry snapshot from setData, dropping any selection changes made on
				// this screen.
				if (saveFilterTagList != null && saveFilterTagList.size() > 0) {

					intent.putExtra("fillter", (Serializable) saveFilterTagList);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		deleteIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving delete mode hides the button, and entering it shows the button disabled
				// with a count of 0. The flag flips after the branch, and setDelete then passes
				// the new mode and the shared list to the adapter.
				if (isDeleteMode) {
					hideFinishBtnAnimation();
					deleteIv.setImageResource(R.drawable.menu_ic_delete);
					SaveUserStep.getInstance().addAction("tags_delete_mode_off", System.currentTimeMillis() + "");
				} else {
					SaveUserStep.getInstance().addAction("tags_delete_mode_on", System.currentTimeMillis() + "");
					deleteIv.setImageResource(R.drawable.menu_ic_delete_press);
					showFinishBtnAnimation();
					tagFinish.setEnabled(false);
					tagFinish.setText(String.format(getString(R.string.choice_tag_num), "0"));
				}
				isDeleteMode = !isDeleteMode;
				adapter.setDelete(isDeleteMode, deleteTagList);
			}
		});
	}

	/** 刷新界面 */
	private void refreshView() {
		Set<String> textKeySet = allTextViews.keySet();
		Set<String> checkBoxKeySet = allCheckBoxs.keySet();
		Set<String> statusKeySet = selectStautsMap.keySet();

		if (isDeleteMode) {
			// 处于删除模式，清空选中的数组并将选择状态置为false
			// 执行相关变换, 刷新界面tag状态为差出状态，checkbox为显示状态
			filterTagList.clear();
			saveFilterTagList.clear();
			for (String key : statusKeySet) {
				selectStautsMap.put(key, false);
			}

			for (String key : textKeySet) {
				TextView tv = allTextViews.get(key);
				tv.setBackgroundResource(R.drawable.tag_tv_delete_bg);
				tv.setTextColor(getResources().getColor(R.color.tag_delete_text));
			}

			for (String key : checkBoxKeySet) {
				CheckBox cb = allCheckBoxs.get(key);
				cb.setVisibility(View.VISIBLE);
			}
		} else {
			// 刷新界面 恢复原状
			for (String key : textKeySet) {
				TextView tv = allTextViews.get(key);
				tv.setBackgroundResource(R.drawable.tag_tv_bg);
				tv.setTextColor(getResources().getColor(R.color.black));
			}
			for (String key : checkBoxKeySet) {
				CheckBox checkBox = allCheckBoxs.get(key);
				checkBox.setVisibility(View.GONE);
				checkBox.setChecked(false);
			}
		}
	}

	/**
	 * Reached only after confirmation in the delete dialog: each marked tag is deleted by id, then
	 * the list, mode, button, both selections and icon are reset, and the adapter reloads its data
	 * so the deleted tags disappear.
	 */
	private void deleteTag() {
		for (String tid : deleteTagList) {
			DbManager.getInstance().deleteTag(tid);
		}
		deleteTagList.clear();
		isDeleteMode = false;
		adapter.setDelete(isDeleteMode, deleteTagList);
		hideFinishBtnAnimation();
		filterTagList.clear();
		saveFilterTagList.clear();
		deleteIv.setImageResource(R.drawable.menu_ic_delete);
		adapter.setData();
	}

	/** 显示菜单效果 */
	private void showFinishBtnAnimation() {
		// Both animations run 200 ms; show eases in and out to translationY 0, the button's
		// laid-out position.
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(200);
		animatorSet.playTogether(Glider.glide(Skill.QuadEaseInOut, 200, ObjectAnimator.ofFloat(tagFinish, "translationY", 0)));
		animatorSet.start();
	}

	/** 隐藏菜单效果 */
	private void hideFinishBtnAnimation() {
		// Cleared here so the next tap in selection mode slides the button in again.
		isShowMenu = false;
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(200);
		animatorSet.playTogether(Glider.glide(Skill.QuadEaseOut, 200, ObjectAnimator.ofFloat(tagFinish, "translationY", Util.getScreenHeight(mActivity))));
		animatorSet.start();
	}

	private void showDeleteDialog() {
		final DeleteConfirmDialog dialog = new DeleteConfirmDialog(mActivity);
		dialog.setButtonClickListener(new DeleteConfirmDialog.ButtonClickLisitener() {

			@Override
			public void onClick(int buttonType) {
				// Type 1 deletes and closes, type 3 only closes, and any other value leaves the
				// dialog open.
				switch (buttonType) {
				case 1:
					deleteTag();
					dialog.dismiss();
					break;
				case 3:
					dialog.dismiss();
					break;
				}
			}
		});
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.share_animation);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Logs the exit, resets the application's tag status flag, and empties and nulls the
		// selection collections before asking for garbage collection.
		SaveUserStep.getInstance().addAction("tags_exit", System.currentTimeMillis() + "");
		((BaseApplication) getApplication()).saveTagStatus(false);
		textViews.clear();
		allTextViews.clear();
		filterTagList.clear();
		saveFilterTagList.clear();
		selectStautsMap.clear();
		textViews = null;
		allTextViews = null;
		filterTagList = null;
		saveFilterTagList = null;
		selectStautsMap = null;
		System.gc();
		super.onDestroy();
	}

}
