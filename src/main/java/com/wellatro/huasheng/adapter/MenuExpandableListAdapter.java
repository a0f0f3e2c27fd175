/*
 * Shows one expandable group per date read from the database, each with a single child row holding
 * a GridView of that date's works, driven by its own MenuChildGridViewAdapter. Selection state
 * lives here: selectMap holds a flag list per group and alreadySelect holds the ids of selected
 * works. Both are passed by reference to the child adapters, which update them in place.
 * setStartDelete switches edit mode, and turning it off clears all selections and rebuilds
 * all-false flags. Clicks from the grids, checkboxes and group buttons go to one listener kept in
 * a static field.
 */
package com.wellatro.huasheng.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.VeDate;
import com.wellatro.huasheng.adapter.holder.MenuChildGridViewHolder;
import com.wellatro.huasheng.dbwork.DateTable;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.WorkTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuExpandableListAdapter  extends BaseExpandableListAdapter {
	//点击GridView的时候的回调
	private static OnClickGridViewLisitener onClickGridViewLisitener;
	/**
	 * onClick carries the group position and work id of a tapped grid item, onClickCheckBox fires
	 * after a checkbox click in any child grid, and Select fires after a group button toggles its
	 * works.
	 */
	public interface OnClickGridViewLisitener{
		public void onClick(AdapterView<?> parent, View view, int position, long id,int groupPosition,String workId);
		public void onClickCheckBox();
		public void Select();
	}
	/**
	 * The listener lives in a static field, so it is shared by every instance of this adapter and
	 * the last one set wins; this is what lets the static checkBoxChange reach it.
	 */
	public void setOnclickGridViewLisitener(OnClickGridViewLisitener lisitener){
		onClickGridViewLisitener = lisitener;
	}
	private Activity mActivivty;
	//所有日期数据
	private List<DateTable> dateTableList;
	/**
	 * Keys are list group positions. Dates without works have no entry.
	 */
	private HashMap<Integer, ArrayList<Boolean>> selectMap; // 标识每个组里的子项的选择情况
	private ArrayList<String> alreadySelect;//里面包含了所有被选中的checkBox的作品Id值
	private boolean isStart =false;//GridViewItem是否被编辑(checkBox是否显示)
	/**
	 * Tag filter passed down to each child grid; null or empty means no filter.
	 */
	private List<String> fillterTagList;
	/**
	 * 构造函数
	 * @param activivty
	 */
	public MenuExpandableListAdapter(Activity activivty) {
		mActivivty = activivty;
		//初始化数据
		initData();
		//加载数据
		LoadData();
	}
	/**
	 * 标签筛选，过滤
	 * @param
	 */
	public void setTagFillter(List<String> list) {
		fillterTagList = list;
		// Only redraws: each child grid gets the filter when getChildView rebinds it, and
		// getGroupView uses it to hide dates whose works all fail the filter.
		notifyDataSetChanged();
	}
	/**
	 * (重要)加载日期和作品数据(selectMap)
	 */
	public void LoadData() {
		//加载日期数据
		if (dateTableList==null) {
			// The date list is fetched only if not yet loaded; setStartDelete reassigns it first
			// to get fresh dates.
			dateTableList = DbManager.getInstance().selectDateTable();
		}
		if (dateTableList!=null) {
			//加载作品数据
			if (alreadySelect ==null) {
				alreadySelect = new ArrayList<String>();
			}
			// Flags are built only when selectMap is null, so existing selections survive repeated
			// calls; setStartDelete(false) nulls it to force a rebuild.
			if (selectMap==null) {
				//对每一个分组进行分组的数据初始化
				selectMap = new HashMap<Integer, ArrayList<Boolean>>();
				ArrayList<Boolean> selects;
				int group = 0;
				List<WorkTable> worktableList;
				for (int i = 0; i < dateTableList.size(); i++) {
					try {
						selects = new ArrayList<Boolean>();
						// Counts every work of the date regardless of the tag filter, one false
						// flag per work: 3 works on the date at index 2 give key 2 ->
						// [false,false,false].
						worktableList = DbManager.getInstance().dbUtils.findAll(Selector.from(WorkTable.class).where("ddate","=",dateTableList.get(i).getDate()));
						if (worktableList != null && worktableList.size() != 0) {
							for (int j = 0; j < worktableList.size(); j++) {
								selects.add(false);
							}
						} else {
							//没有作品的日期不占用分组序号
							if (group != 0) {
								group--;
							}
						}
						if (selects.size()!=0) {
							selectMap.put(i, selects);
						}
						group++;
					} catch (DbException e) {
						// A failing query skips only that date; later dates are still processed.
						e.printStackTrace();
					}
				}
			}

		}
	}
	/**
	 * 设置是否选中
	 * @param isStart
	 */
	public void setStartDelete(boolean isStart) {
		//数据库数据可能发生变化了，所以这里再重新加载
		dateTableList = DbManager.getInstance().selectDateTable();
		//如果不是编辑状态，清空选中装填
		if (!isStart) {
			// Turning edit mode off drops all flags and empties alreadySelect in place; clearing
			// instead of replacing the list keeps the child adapters, which hold the same list
			// object, in step.
			selectMap.clear();
			selectMap = null;
			alreadySelect.clear();
		}
		this.isStart = isStart;
		// With selectMap null, LoadData rebuilds every group's flags as false; turning edit mode
		// on keeps the existing flags.
		LoadData();
		notifyDataSetChanged();
	}
    /**
     * 获取是否被编辑
     * @return
     */
    public boolean getStartDelete() {
        return isStart;
    }
	/**
	 * 初始化数据
	 */
	public void initData() {
		dateTableList = null;
		selectMap = null;
	}
	/**
	 * 获取已经选中的项的值,返回的是id值
	 * @return
	 */
	public ArrayList<String> getAlreadySelect(){
		// Returns the shared list itself, so a caller's changes are seen by every grid.
		return alreadySelect;
	}
	/**
	 * 获取已经选中的项数据
	 * @return
	 */
	public HashMap<Integer, ArrayList<Boolean>> getSelect(){
		return selectMap;
	}
	@Override
	public int getGroupCount() {
		// Re-reads the date list from the database on every call, so the group count follows the
		// table.
		dateTableList = DbManager.getInstance().selectDateTable();
		if (dateTableList != null && dateTableList.size() >0) {
			return dateTableList.size();
		} else {
			return 0;
		}
	}
	/**
	 * 判断是否需要分组，只有作品数大于0时才进行显示
	 * @param groupPosition
	 * @return 为空表示不需要分组，否则才分组
	 */
	private List<WorkTable> isHaveGroup(int groupPosition) {
		// Returns that date's works under the current tag filter, or null if the query fails; the
		// result only decides whether the group header is shown.
		List<WorkTable> worktableList = null;
		try {
			if (fillterTagList != null && fillterTagList.size() > 0) {
				worktableList = DbManager.getInstance().fillterWork(fillterTagList,dateTableList.get(groupPosition).getDate());
			} else {
				worktableList = DbManager.getInstance().dbUtils
						.findAll(Selector.from(WorkTable.class).where("ddate", "=", dateTableList.get(groupPosition).getDate()));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return worktableList;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		 // Each date has exactly one child: the row holding the whole grid of its works.
		 return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		List<WorkTable> isHaveGroups = isHaveGroup(groupPosition);
		GroupHolder groupHolder;
		if (convertView==null) {
			convertView = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_group_menu, null);
			groupHolder = new GroupHolder();
			groupHolder.choiceBtn = (Button) convertView.findViewById(R.id.menu_group_btn);
			groupHolder.timeTv = (TextView) convertView.findViewById(R.id.menu_group_tv);
			// The listener is created with the view and retargeted on reuse, so a recycled header
			// acts on the group it now shows.
			groupHolder.groupBtnClickLisitener = new GroupBtnClickLisitener(groupPosition);
			groupHolder.choiceBtn.setOnClickListener(groupHolder.groupBtnClickLisitener);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
			groupHolder.groupBtnClickLisitener.setGroupPosition(groupPosition);
		}
		if (isHaveGroups != null && isHaveGroups.size() != 0) {
			convertView.setVisibility(View.VISIBLE);
		} else {
			// A date with no works under the current filter keeps its group position, but its
			// header is hidden.
			convertView.setVisibility(View.GONE);
		}
		DateTable dateTable = dateTableList.get(groupPosition);
		groupHolder.timeTv.setTypeface(Typeface.DEFAULT);
		// Header text is the date followed by its weekday from VeDate.
		groupHolder.timeTv.setText(dateTable.getDate()+" "+VeDate.getWeekXq(dateTable.getDate()));
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		DateTable dateTable = dateTableList.get(groupPosition);
		ChildHolder childHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_child_menu, null);
			childHolder = new ChildHolder();
			childHolder.groupPosition = groupPosition;
			childHolder.gridView = (GridView) convertView.findViewById(R.id.menu_child_grid);
			childHolder.listenr = new OnGridViewClickListenr(groupPosition);

			// Each child row owns its grid adapter, which gets this group's flag list (null for a
			// date without works) and the shared alreadySelect list.
			childHolder.gridViewAdapter = new MenuChildGridViewAdapter();
			childHolder.gridViewAdapter.setDate(dateTable.getDate(),groupPosition,selectMap.get(groupPosition),alreadySelect, childHolder.gridView);
			if (fillterTagList !=null) {
				childHolder.gridViewAdapter.setFillterTag(fillterTagList);
			}
			childHolder.gridView.setAdapter(childHolder.gridViewAdapter);
			childHolder.gridView.setOnItemClickListener(childHolder.listenr);
			childHolder.gridView.setOnScrollListener(new PauseOnScrollListener(childHolder.gridViewAdapter.bitmapUtils, false, true));
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
			childHolder.listenr.setGropPosition(groupPosition);
			// On reuse the same grid adapter is rebound to the new group's date, flags and filter.
			childHolder.gridViewAdapter.notifyChange(selectMap.get(groupPosition));
			childHolder.gridViewAdapter.setDate(dateTable.getDate(), groupPosition,selectMap.get(groupPosition) ,alreadySelect, childHolder.gridView);
			if (fillterTagList !=null) {
				childHolder.gridViewAdapter.setFillterTag(fillterTagList);
			}
		}
		// Edit mode is pushed on every bind; the grid reads it in getView.
		childHolder.gridViewAdapter.ActionModeStart(isStart);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable as list items; taps are handled by the grid's own item
		// listener.
		return false;
	}
	/**
	 * Static so child grid adapters can report checkbox clicks without holding a reference to this
	 * adapter; does nothing until a listener is set.
	 */
	public static void checkBoxChange() {
		if (onClickGridViewLisitener != null) {
			onClickGridViewLisitener.onClickCheckBox();
		}
	}
	private class ChildHolder{
		public GridView gridView;
		public MenuChildGridViewAdapter gridViewAdapter;
		public int groupPosition;
		public OnGridViewClickListenr listenr;
	}
	private class GroupHolder{
		public Button choiceBtn;
		public TextView timeTv;
		public GroupBtnClickLisitener groupBtnClickLisitener;
	}
	private class GroupBtnClickLisitener implements View.OnClickListener{
		private int groupPosition;
		public GroupBtnClickLisitener(int poistion){
			groupPosition = poistion;
		}
		public void  setGroupPosition(int poistion){
			groupPosition = poistion;
		}
		@Override
		public void onClick(View v) {
			// Toggles the whole group: if every box is already true, all are cleared; otherwise
			// all are set. A group with no selectMap entry has nothing to toggle.
			ArrayList<Boolean> select = selectMap.get(groupPosition);
			if (select == null) {
				select = new ArrayList<Boolean>();
			}
			boolean isSelect = true;
			// Worked cases: [true,false,true] stops at index 1 with isSelect false, so every flag
			// becomes true; [true,true] leaves isSelect true, so every flag becomes false; an
			// empty list stays empty.
			for (int i = 0; i < select.size(); i++) {
				if (select.get(i) == false) {
					isSelect = false;
					break;
				} else
					isSelect = true;
			}

			for (int i = 0; i < select.size(); i++) {
				if (isSelect) {
					select.remove(i);
					select.add(i, false);
				} else {
					select.remove(i);
					select.add(i, true);
				}
			}
			// setStartDelete(true) keeps selectMap, so the toggled flags persist; it also switches
			// on edit mode and redraws so the checkboxes show the new state.
			MenuExpandableListAdapter.this.setStartDelete(true);
			// Called only when a listener is set, like the other uses of the listener.
			if (onClickGridViewLisitener != null) {
				onClickGridViewLisitener.Select();
			}
		}
	}
	private class OnGridViewClickListenr implements AdapterView.OnItemClickListener{
		private int groupPosition;
		public OnGridViewClickListenr(int groupPosition) {
			this.groupPosition = groupPosition;
		}
		public void setGropPosition(int groupPosition) {
			this.groupPosition = groupPosition;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped item's view holder supplies its work id and checkbox.
			MenuChildGridViewHolder holder = (MenuChildGridViewHolder) view.getTag();
			if (isStart) {
				// In edit mode a tap flips the flag at this position and the checkbox, then adds
				// or removes the work id to match the box.
				ArrayList<Boolean> selectArrayList = selectMap.get(groupPosition);
				if (selectArrayList != null) {
					if (selectArrayList.get(position)) {
						selectArrayList.remove(position);
						selectArrayList.add(position,false);
					} else {
						selectArrayList.remove(position);
						selectArrayList.add(position,true);
					}
				}
				CheckBox checkBox = holder.checkBox;
				checkBox.setChecked(!checkBox.isChecked());
				if (checkBox.isChecked()) {
					if (!alreadySelect.contains(holder.workId)) {
						alreadySelect.add(holder.workId);
					}
				} else {
					if (alreadySelect.contains(holder.workId)) {
						alreadySelect.remove(holder.workId);
					}
				}

			}
			// The listener hears about every tap, in or out of edit mode, with the group position
			// and work id.
			if (onClickGridViewLisitener!=null) {
				onClickGridViewLisitener.onClick(parent, view, position, id,groupPosition,holder.workId);
			}
		}
	}
}
