/*
 * Shows the stored tags in a grid for one work and lets the user toggle them and add new
 * space-separated tags. Selected tag ids are kept as strings in
 * ShareFragmentActivity.relateTagList; init resets that list and addTag seeds it from the work's
 * comma-separated tid. The same activity's tagTables holds the tag rows and is reloaded after each
 * insert, and addTag then rebinds the grid and passes the selection to the adapter.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.activity.BaseFragment;
import com.wellatro.huasheng.activity.ShareFragmentActivity;
import com.wellatro.huasheng.adapter.TagAdapter;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.WorkTable;

import java.util.ArrayList;

public class TagFragment extends BaseFragment {
	private GridView tagLyt;
	private EditText tagEdit;
	private Button saveTagBtn;
	private TagAdapter tagAdapter;
	private int workId;

	@Override
	protected View setLayout(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tag, null);
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		// getInt without a default returns 0 when the argument is absent, and the save button
		// treats 0 as having no work.
		workId=getArguments().getInt("workId");
		// Both static lists on the activity are reset here, so any earlier selection is dropped
		// whenever the fragment initializes.
		ShareFragmentActivity.tagTables = DbManager.getInstance().selectTag(false);
		ShareFragmentActivity.relateTagList = new ArrayList<String>();
		tagLyt = (GridView) view.findViewById(R.id.upload_tag_lyt);
		tagEdit = (EditText) view.findViewById(R.id.upload_top_edit);
		saveTagBtn = (Button) view.findViewById(R.id.upload_top_btn);
		tagAdapter = new TagAdapter(mActivity);
		addTag();
	}

	@Override
	protected void setLisitener(View view, Bundle savedInstanceState) {
		saveTagBtn.setOnClickListener(new BtnOnclickLisitener());
		tagLyt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The check state lives on the row's view, and the selection stores the adapter
				// item id as a string; for example, item id 7 adds or removes "7".
				CheckedTextView checkedTextView = (CheckedTextView) view
						.findViewById(R.id.tag_ctv);
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.tag_cb);
				if (checkedTextView.isChecked()) {
					checkedTextView.setChecked(false);
					SaveUserStep.getInstance().addAction("upload_unselect_tag",
							System.currentTimeMillis() + "");
					checkedTextView.setTextColor(getResources().getColor(
							R.color.black));
					if (ShareFragmentActivity.relateTagList.contains(""
							+ tagAdapter.getItemId(position))) {
						ShareFragmentActivity.relateTagList.remove(""
								+ tagAdapter.getItemId(position));
					}
				} else {
					SaveUserStep.getInstance().addAction("upload_select_tag",
							System.currentTimeMillis() + "");
					checkedTextView.setChecked(true);
					checkedTextView.setTextColor(getResources().getColor(
							R.color.paint_color_red));
					ShareFragmentActivity.relateTagList.add(""
							+ tagAdapter.getItemId(position));

				}

			}
		});
		tagLyt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the grid still handle the touch after the keyboard is
				// hidden.
				Util.hideKeyBoard(tagEdit);
				return false;
			}
		});

		
	}

	private class BtnOnclickLisitener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == saveTagBtn.getId()) {
				SaveUserStep.getInstance().addAction("upload_add_tag",
						System.currentTimeMillis() + "");
				String string = tagEdit.getText().toString();
				if (string.equals("")) {
					Util.showTextToast(mActivity,
							getString(R.string.empty_edit_tip));
				} else if (workId==0) {
					Util.showTextToast(mActivity,
							getString(R.string.empty_work));
				} else {
					// Input such as "red blue" is split on single spaces into two names, and every
					// name is inserted for this work.
					String[] strings = string.split(" ");
					DbManager.getInstance().insertTagTable(strings, true,
							workId);
					ShareFragmentActivity.tagTables = DbManager.getInstance()
							.selectTag(false);
					// Clears the input and then rebuilds the grid so that the new tags appear.
					tagEdit.setTextKeepState("");
					addTag();
				}
			}

		}

	}

	/**
	 * Does nothing when no tags exist. Otherwise it reads the work's tid, adds each non-empty id
	 * to the shared selection and rebinds the adapter; for example, a tid of "3,,5" adds "3" and
	 * "5".
	 */
	private void addTag() {
		if (ShareFragmentActivity.tagTables != null
				&& ShareFragmentActivity.tagTables.size() > 0) {
			ArrayList<String> relateTagList = new ArrayList<String>();
			try {
				WorkTable workTable = DbManager
						.getInstance().dbUtils
						.findFirst(Selector.from(WorkTable.class).where("id",
								"=", workId));
				// Skips loading saved ids when no work row matches workId.
				if (workTable != null && workTable.getTid() != null
						&& !workTable.getTid().toString().equals("")) {
					String[] split = workTable.getTid().toString().split(",");
					for (String string : split) {
						if (!string.equals("")) {
							relateTagList.add(string);
							// Called again after each save, so ids already in the shared list are
							// not added twice.
							if (!ShareFragmentActivity.relateTagList.contains(string)) {
								ShareFragmentActivity.relateTagList.add(string);
							}
						}
					}
				}
				// This line is reached only if the lookup did not throw; a DbException skips both
				// the rebind and the filter update.
				tagLyt.setAdapter(tagAdapter);
				tagAdapter.setFillter(ShareFragmentActivity.relateTagList);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
}
