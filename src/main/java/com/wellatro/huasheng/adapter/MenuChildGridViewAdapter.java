/*
 * Backs the GridView of works for one date inside an expandable menu list. setDate loads that
 * date's rows from the database, narrowed by the tag list given to setFillterTag, and redraws;
 * getView binds each row's thumbnail, time and edit-mode checkbox. Selection state is not owned
 * here: the per-position flag list and the list of selected work ids come from the parent adapter
 * and are changed in place, so the parent and every child grid see the same state. A checkbox
 * click updates both and notifies the parent through its static checkBoxChange.
 */
package com.wellatro.huasheng.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.adapter.holder.MenuChildGridViewHolder;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.WorkTable;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuChildGridViewAdapter extends BaseAdapter {

    private DisplayImageOptions options;
    public BitmapUtils bitmapUtils;
    /**
     * The ddate value whose works this grid shows; set by setDate and used as the query key in
     * loadData.
     */
    private String date;
    private List<String> tagFillterList;
    private List<WorkTable> workTableList;
    private boolean isStartActionMode;//是否启动编辑模式
    private int groupPoisition;
    /**
     * Flags by grid position, the same list object the parent keeps in its selectMap for this
     * group, so writes here are seen there.
     */
    private ArrayList<Boolean> selectArray; // 选择数组
    /**
     * Shared by reference with the parent and the other child grids; contains checks before each
     * add keep the ids unique.
     */
    private ArrayList<String> alreadySelect;//里面包含了所有被选中的checkBox的作品Id值
    private GridView mGridView;
    private HashMap<Integer, MenuChildGridViewHolder> holderMap;
    private GridView gridView;

    public MenuChildGridViewAdapter () {
        // Thumbnails are decoded from local files on every bind: no memory or disk cache, ALPHA_8
        // bitmap config, EXIF ignored.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ALPHA_8).build();
        holderMap = new HashMap<Integer, MenuChildGridViewHolder>();

    }
    /**
     * Returns the sample size BitmapUtil computes for the image at path against the target width
     * and height, or 1 (no downscaling) when no stream can be opened for the path.
     */
    private int getScale(String path,int width,int height){
        InputStream input = BitmapUtil.path2Input(path);
        if (input == null) {
            return 1;
        }else {
            return BitmapUtil.calculateInSampleSize(input, width, height);
        }
    }
    /**
     * 设置是否开启编辑模式
     * @param isStar
     */
    public void ActionModeStart(boolean isStar){
        this.isStartActionMode = isStar;
    }

    /**
     * Only swaps the flag list; the grid is not redrawn until notifyDataSetChanged is called, as
     * setDate does.
     */
    public void notifyChange(ArrayList<Boolean> selects){
        this.selectArray = selects;
    }
     /**
     * 加载数据库的数据
     */
    public void loadData(){
        try {
            // A null or empty tag list means no filter, so every work of the date is read, sorted
            // on the time column.
            if (tagFillterList != null && tagFillterList.size()>0) {
                workTableList = DbManager.getInstance().fillterWork(tagFillterList, date);
            } else {
                workTableList = DbManager.getInstance().dbUtils
                        .findAll(Selector.from(WorkTable.class).where("ddate", "=", date).orderBy("time",true));
            }
        } catch (DbException e) {
            // On a database error workTableList keeps whatever it held before.
            e.printStackTrace();
        }
    }
    /**
     * 设置时间(即UI界面)
     * @param date
     * @param groupPosition 所在的组Id
     * @param selectChildArray
     */
    public void setDate(String date,int groupPosition,ArrayList<Boolean> selectChildArray,ArrayList<String> alreadySelect,GridView gridView) {
        this.date = date;
        groupPoisition = groupPosition;
        this.alreadySelect = alreadySelect;
        selectArray = selectChildArray;
        this.gridView = gridView;
        // Loads with whatever tag filter this adapter already holds; a freshly built adapter has
        // none until setFillterTag.
        loadData();
        notifyDataSetChanged();
    }
    /**
     * 根据标签参数，查找tagFillterList数据
     * @param list
     */
    public void setFillterTag(List<String> list) {
        tagFillterList = list;
        // Reloads but does not call notifyDataSetChanged.
        loadData();
    }

    @Override
    public int getCount() {
        // Besides counting, this shows the grid passed to setDate when there are works and hides
        // it when the list is null or empty, so a date with no matching works takes no space.
        int count = 0;
        if (workTableList !=null && workTableList.size()>0) {
            if (gridView!=null) {
                gridView.setVisibility(View.VISIBLE);
            }
            count = workTableList.size();
        }else {
            if (gridView!=null) {
                gridView.setVisibility(View.GONE);
            }
            if (gridView!=null) {
                gridView.setVisibility(View.GONE);
            }

        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return holderMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Position must be inside workTableList, which holds while getCount and getView read the
        // same list.
        final WorkTable workTable  = workTableList.get(position);
        MenuChildGridViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_menu_gridview, null);
            viewHolder = new MenuChildGridViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.menu_gridview_ck);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.menu_gridview_img);
            viewHolder.workId = workTable.getId()+"";
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.menu_gridview_time_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuChildGridViewHolder) convertView.getTag();
            // Views are recycled between positions, so the work id is rebound on every call, not
            // only on inflation.
            viewHolder.workId = workTable.getId()+"";
        }
        // A new listener per bind captures this row's id and position; keeping the old one would
        // act on the row the view showed before.
        viewHolder.checkBox.setOnClickListener(new CheckBoxClickLisitener(workTable.getId()+"",position));
        //设置缩略图
        File file = new File(workTable.getAllPath());
        if (file !=null) {
            ImageLoader.getInstance().displayImage("file://"+workTable.getThumbStr(), viewHolder.img, options);
        }
        viewHolder.timeTv.setText(workTable.getTime());
        // 判断是否开启了编辑模式
        if (isStartActionMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.checkBox.setChecked(false);
        }
            // 判断checkbox 是否被选中
            if( selectArray != null &&  selectArray.size() != 0 &&  selectArray.size() > position) {
                if ( selectArray.get(position)) {
                    viewHolder.checkBox.setChecked(true);
                    if (!alreadySelect.contains(viewHolder.workId)) {
                        alreadySelect.add(viewHolder.workId);
                    }
                } else {
                    viewHolder.checkBox.setChecked(false);
                    if (alreadySelect.contains(viewHolder.workId)) {
                        alreadySelect.remove(viewHolder.workId);
                    }
                }
            } else {
                viewHolder.checkBox.setChecked(false);
                if (alreadySelect.contains(viewHolder.workId)) {
                    alreadySelect.remove(viewHolder.workId);
                }
            }
        return convertView;
    }
    /**
     * Listener for one row's checkbox, bound to that row's work id and grid position.
     */
    public class CheckBoxClickLisitener implements View.OnClickListener{
        public String workId;
        public int position;
        public CheckBoxClickLisitener(String workId,int position){
            this.workId = workId;
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            // A CheckBox toggles itself before onClick runs, so isChecked already gives the new
            // state and the setChecked calls repeat it.
            if (checkBox.isChecked() == false) {
                checkBox.setChecked(false);
                if (alreadySelect.contains(workId)) {
                    alreadySelect.remove(workId);
                }
                if (selectArray!=null && selectArray.size() > 0) {
                    // Remove then add at the same index replaces the flag without changing the
                    // size: [false,false,false] with position 1 checked becomes
                    // [false,true,false]. A null or empty list is left untouched.
                    selectArray.remove(position);
                    selectArray.add(position,false);
                }
                // Reaches the listener registered on MenuExpandableListAdapter through its static
                // field.
                MenuExpandableListAdapter.checkBoxChange();
            } else {
                checkBox.setChecked(true);
                if (!alreadySelect.contains(workId)) {
                    alreadySelect.add(workId);
                }
                if (selectArray!=null && selectArray.size() > 0) {
                    selectArray.remove(position);
                    selectArray.add(position,true);
                }
                MenuExpandableListAdapter.checkBoxChange();
            }
        }
    }
}
