/*
 * Shows saved works in a sticky-header grid, one header per date, and lets the user open, share or
 * upload a work, or select works and delete them. setData reads each date's works from the
 * database into one flat list, keeps a per-date count, drops dates with no works and maps each
 * date group to the flat positions it owns. Grid callbacks read those structures: getHeaderView
 * uses the dates, while getView and the click listeners use flat positions into workTables.
 * Selections are flat positions kept as strings in deletePositionList; they stay valid only until
 * the next setData, which clears them.
 */
package com.wellatro.huasheng.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.ACache;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.utils.ShareUtils;
import com.wellatro.huasheng.utils.VeDate;
import com.wellatro.huasheng.activity.ShareFragmentActivity;
import com.wellatro.huasheng.adapter.holder.MenuChildGridViewHolder;
import com.wellatro.huasheng.callback.ShareBtnClickCallBack;
import com.wellatro.huasheng.dbwork.DateTable;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.TagTable;
import com.wellatro.huasheng.dbwork.WorkTable;
import com.wellatro.huasheng.dialog.DeleteConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MenuGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

    public final static int DELETE_MODE = 0;

    public final static int NORMAL_MODE = 1;

    private List<WorkTable> workTables;

    private Activity mActivity;

    // 每个组中数字量
    private List<String> groupNum;

    private DisplayImageOptions options;

    /**
     * Starts at NORMAL_MODE; getView, getHeaderView and the click listeners all read it to decide
     * which controls to show and what a tap does.
     */
    private int mode = 1; // 0为删除模式，1为正常模式

    private Button choiceDeteBtn;

    private Bitmap whiteBitmapStr;

    private boolean isDelete = false;

    /**
     * Gets the selected count after each selection change and deleteFinish when delete mode ends.
     */
    public DeleteChoiceNumLisitener dataLoadFinishListener;

    // 每个组中的workTable
    private HashMap<String, List<WorkTable>> groupTableMap;

    private List<DateTable> dateTableList;

    private List<String> fillterTagList;

    private View firstConvertView;

    private ShareBtnClickCallBack shareBtnClickCallBack;

    private StickyGridHeadersGridView gridView;

    private ImageView deleteBtn;

    private HashMap<String, List<String>> groupPositionMap; // 分组和workTable在list的position对应

    private List<String> deletePositionList; // 要删除的work的位置

    private ACache aCache;

    private ClickWorkLisitener lisitener;

    /**
     * The activity's layout must hold menu_delete_iv, showall_btn and no_work_lyt, because they
     * are looked up here and in setData by id.
     */
    public MenuGridAdapter(Activity mActivity, Bitmap whiteBitmapStr, ShareBtnClickCallBack shareBtnClickCallBack,
            StickyGridHeadersGridView gridView) {
        super();

        this.whiteBitmapStr = whiteBitmapStr;
        this.mActivity = mActivity;
        this.shareBtnClickCallBack = shareBtnClickCallBack;
        this.gridView = gridView;

        // Thumbnails are cached in memory only, never on disk, and decoded as ARGB_4444.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();

        aCache = ACache.get(mActivity);
        
        workTables = new ArrayList<>();
        groupNum = new ArrayList<String>();
        groupPositionMap = new HashMap<>();
        deletePositionList = new ArrayList<>();

        // Both views are held for the adapter's lifetime so setDeleteMode can swap the icon and
        // reset the counter text.
        deleteBtn = (ImageView) mActivity.findViewById(R.id.menu_delete_iv);
        choiceDeteBtn = (Button) mActivity.findViewById(R.id.showall_btn);

        // Must come last: setData clears the lists created above, so calling it earlier would
        // throw on null.
        setData();
    }

    /**
     * Rebuilds every derived structure from the database. Selections are cleared first because
     * they are flat positions that a reload renumbers.
     */
    public void setData() {

        groupNum.clear();
        workTables.clear();
        groupPositionMap.clear();
        deletePositionList.clear();

        // Loaded before generatorWorkTable, which reads this list and removes dates that have no
        // works.
        dateTableList = DbManager.getInstance().selectDateTable();

        // 初始化workTable集合
        generatorWorkTable();

        caluGroupTable();

        // 没有图片创建
        if (workTables == null || workTables.size() == 0) {
            mActivity.findViewById(R.id.no_work_lyt).setVisibility(View.VISIBLE);
        } else {
            mActivity.findViewById(R.id.no_work_lyt).setVisibility(View.GONE);
        }

        // The no-works layout is shown when the flat list is empty, whether there are no dates or
        // every date was filtered out.
        notifyDataSetChanged();
    }

    public void setDeleteChoiceListener(DeleteChoiceNumLisitener loadFinishListener) {
        this.dataLoadFinishListener = loadFinishListener;
    }

    /**
     * Replacing the filter reloads at once; a null or empty list means no tag filtering.
     */
    public void setFillter(List<String> fillter) {
        this.fillterTagList = fillter;

        setData();
    }

    /**
     * Entering delete mode resets the counter text to zero. Leaving it with isCanel true, or with
     * nothing selected, just returns to normal. Otherwise the mode stays unchanged until the user
     * confirms in the dialog.
     */
    public void setDeleteMode(int mode, boolean isCanel) {
        if (mode == MenuGridAdapter.DELETE_MODE) {
            this.deleteBtn.setImageResource(R.drawable.menu_ic_delete_press);
            choiceDeteBtn.setText(String.format(mActivity.getString(R.string.choice_work_num), "0"));
            this.mode = mode;
            notifyDataSetChanged();
        } else {
            if (isCanel || deletePositionList.size() == 0) {
                // 正常模式
                this.mode = mode;
                this.deleteBtn.setImageResource(R.drawable.menu_ic_delete);

                if (dataLoadFinishListener != null) {
                    dataLoadFinishListener.deleteFinish();
                }

                deletePositionList.clear();

                notifyDataSetChanged();

            } else {
                // The dialog's confirm branch is what finally applies the requested mode.
                showDeleteDialog(mode);
                SaveUserStep.getInstance().addAction("menu_delete_confirm", System.currentTimeMillis() + "");
            }
        }

    }

    /**
     * Button 1 deletes the selected works and reloads; button 3 only closes the dialog, so delete
     * mode and the selections survive.
     */
    private void showDeleteDialog(int modes) {
        final DeleteConfirmDialog dialog = new DeleteConfirmDialog(mActivity);
        dialog.setButtonClickListener(new DeleteConfirmDialog.ButtonClickLisitener() {

            @Override
            public void onClick(int whichBtn) {
                MenuGridAdapter.this.notifyDataSetChanged();
                switch (whichBtn) {
                    case 1: // 确认删除

                        // Each selection indexes the flat list as it stood when selected; those
                        // indices hold only because nothing reloads before this loop finishes.
                        String position;
                        for (Iterator<String> iterator = deletePositionList.iterator(); iterator.hasNext();) {
                            position = iterator.next();

                            WorkTable workTable = workTables.get(Integer.parseInt(position));

                            DbManager.getInstance().deleteWork(workTable.getId());

                            // The cached lastWorkId is cleared when it points at a deleted work,
                            // so nothing later reads a work that no longer exists.
                            String lastWorkId = aCache.getAsString("lastWorkId");
                            if (lastWorkId != null) {
                                if (lastWorkId.equals("" + workTable.getId())) {
                                    aCache.remove("lastWorkId");
                                }
                            }
                        }
                        // 正常模式
                        mode = modes;
                        deleteBtn.setImageResource(R.drawable.menu_ic_delete);

                        if (dataLoadFinishListener != null) {
                            dataLoadFinishListener.deleteFinish();
                        }
                        MenuGridAdapter.this.notifyDataSetChanged();
                        
                        // The reload must follow the deletions: it empties deletePositionList and
                        // renumbers positions, and it hides deleted works.
                        setData();
                        
                        
                        dialog.dismiss();
                        break;
                    case 3: // 取消

                        dialog.dismiss();
                        MenuGridAdapter.this.notifyDataSetChanged();

                        break;
                    default:
                        break;
                }
            }
        });

        // The dialog slides up from the bottom of the screen with the share animation.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);

        dialog.show();
    }

    public int getDeleteMode() {
        return mode;
    }

    /**
     * Fills workTables date by date so each date's works sit together, and adds one count to
     * groupNum per date that has works. Example: dates with 3, 0 and 2 works give counts "3", "2",
     * five flat entries, and the middle date removed.
     */
    private void generatorWorkTable() {

        List<DateTable> emptyData = new ArrayList<DateTable>();

        // 加载出所有workTable
        if (dateTableList != null && dateTableList.size() != 0) {

            for (int i = 0; i < dateTableList.size(); i++) {

                DateTable dateTable = dateTableList.get(i);
                try {

                    List<WorkTable> workTableList;
                    // With no filter, it selects every work whose ddate equals the date, ordered
                    // on the time column; otherwise DbManager.fillterWork picks the works.
                    if (fillterTagList == null || fillterTagList.size() <= 0) {
                        workTableList = DbManager.getInstance().dbUtils.findAll(Selector.from(WorkTable.class)
                                .where("ddate", "=", "" + dateTable.getDate())
                                .orderBy("time", true));
                    } else {
                        workTableList = DbManager.getInstance().fillterWork(fillterTagList, dateTable.getDate());
                    }

                    // Empty dates are only collected here, because removing them inside the
                    // indexed loop would shift later dates and skip one.
                    if (workTableList.size() == 0) {
                        emptyData.add(dateTable);
                    } else {
                        groupNum.add(workTableList.size() + "");
                        for (WorkTable workTable : workTableList) {
                            workTables.add(workTable);
                        }
                    }

                } catch (DbException e) {
                    // A failed query is printed, and the loop goes on to the next date.
                    e.printStackTrace();
                }
            }

            if (emptyData.size() > 0) {
                for (DateTable dateTable : emptyData) {
                    dateTableList.remove(dateTable);
                }
            }
        }
    }

    /**
     * Turns the per-date counts into groups of flat positions. Example: counts 3 and 2 give group
     * "0" holding "0","1","2" and group "1" holding "3","4".
     */
    private void caluGroupTable() {

        // 分组计算workTable属于某一组
        if (dateTableList == null || dateTableList.size() == 0) {
            return;
        }

        if (groupTableMap == null) {
            groupTableMap = new HashMap<>();
        } else {
            groupTableMap.clear();
        }

        // Keeps running across groups, so each group starts right after the previous one ends.
        int index = 0;

        for (int i = 0; i < dateTableList.size(); i++) {

            int num = getCountForHeader(i);

            List<WorkTable> groupWorkTable = new ArrayList<WorkTable>();
            List<String> positionList = new ArrayList<>();

            for (int j = 0; j < num; j++, index++) {
                groupWorkTable.add(workTables.get(index));
                positionList.add(index + "");
            }

            groupTableMap.put(i + "", groupWorkTable);
            groupPositionMap.put(i + "", positionList);
        }

    }

    /**
     * Finds the group whose position list holds the flat position, or returns 0 if none does. Each
     * position lies in exactly one group, so the map's iteration order does not matter.
     */
    public int getGroupIndex(int position) {
        int result = 0;

        Set<String> keys = groupPositionMap.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String groupStr = iterator.next();

            List<String> positionList = groupPositionMap.get(groupStr);
            if (positionList.contains(position + "")) {
                result = Integer.parseInt(groupStr);
                break;
            }
        }
        return result;
    }

    @Override
    public int getCountForHeader(int header) {
        // Counts are stored as strings; a header past the end of groupNum gets 0.
        return (groupNum != null && groupNum.size() > 0 && header < groupNum.size()) ? Integer.parseInt(groupNum
                .get(header)) : 0;
    }

    @Override
    public int getNumHeaders() {
        return (dateTableList != null && dateTableList.size() > 0) ? dateTableList.size() : 0;
    }

    /**
     * Headers are recycled, so a reused header re-targets its stored listener to the new group
     * instead of getting a new one. The select-group button shows only in delete mode.
     */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_group_menu, null);

            holder = new GroupHolder();

            holder.choiceBtn = (Button) convertView.findViewById(R.id.menu_group_btn);
            holder.timeTv = (TextView) convertView.findViewById(R.id.menu_group_tv);

            holder.choiceBtn.setOnClickListener(new GroupChoiceBtnClickLisitener(position));

            // Replaces the listener set just above and keeps it on the holder so recycling can
            // update its position.
            holder.groupBtnClickLisitener = new GroupChoiceBtnClickLisitener(position);
            holder.choiceBtn.setOnClickListener(holder.groupBtnClickLisitener);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();

            holder.groupBtnClickLisitener.setPosition(position);

        }

        if (mode == DELETE_MODE) {
            holder.choiceBtn.setVisibility(View.VISIBLE);
        } else {
            holder.choiceBtn.setVisibility(View.INVISIBLE);
        }

        holder.timeTv.setTypeface(Typeface.DEFAULT);

        // The header shows the date followed by the result of VeDate.getWeekXq for that date.
        String time = dateTableList.get(position).date;
        holder.timeTv.setText((time + " " + VeDate.getWeekXq(time)));

        return convertView;
    }

    /**
     * Receives the work id plus two adjusted indices computed when a thumbnail is tapped in normal
     * mode.
     */
    public interface ClickWorkLisitener {
        void onClick(int workId, int index, int offset);
    }

    @Override
    public int getCount() {
        return (dateTableList != null) ? dateTableList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return workTables.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setFristViewVisiable() {
        if (firstConvertView != null) {
            firstConvertView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the work at a flat position. Delete state comes from deletePositionList on every bind,
     * because recycled views keep whatever state they last showed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuChildGridViewHolder holder;
        final WorkTable workTable = workTables.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(BaseApplication.getApplication())
                    .inflate(R.layout.item_menu_gridview, null);

            holder = new MenuChildGridViewHolder();

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.menu_gridview_ck);
            holder.img = (ImageView) convertView.findViewById(R.id.menu_gridview_img);
            holder.shareIv = (ImageView) convertView.findViewById(R.id.menu_gridview_share);

            holder.timeTv = (TextView) convertView.findViewById(R.id.menu_gridview_time_tv);
            holder.tidName = (TextView) convertView.findViewById(R.id.menu_gridview_tid_name_tv);

            convertView.setTag(holder);
        } else {
            holder = (MenuChildGridViewHolder) convertView.getTag();
        }

        // New listeners on each bind tie the views to this position, because a recycled view may
        // last have shown a different work.
        holder.checkBox.setOnClickListener(new CheckBoxClickLisitener(position, holder));
        holder.shareIv.setOnClickListener(new CheckBoxClickLisitener(position, holder));
        holder.img.setOnClickListener(new CheckBoxClickLisitener(position, holder));

        String tid = workTable.getTid();
        if (tid == null || tid.equals("")) {
            holder.tidName.setText("");
        } else {

            // The tid field holds comma-separated ids, which are shown as tag names.
            String[] tids = workTable.getTid().split(",");
            holder.tidName.setText(loadTidName(tids));
        }

        File file = new File(workTable.getAllPath());
        if (file != null) {
            ImageLoader.getInstance().displayImage("file://" + workTable.getThumbStr(), holder.img, options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

        }

        // Time must contain at least one '-'. The first two parts are shown as hours:minutes, e.g.
        // "14-05-30" shows "14:05".
        String[] temp = workTable.getTime().split("-");
        holder.timeTv.setText(temp[0] + ":" + temp[1]);

        if (mode == DELETE_MODE) {
            holder.checkBox.setVisibility(View.VISIBLE);

            holder.shareIv.setVisibility(View.GONE);

            if (deletePositionList.contains(position + "")) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {

            holder.shareIv.setVisibility(View.VISIBLE);

            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
        }

        // Only the first bind of the position last opened is hidden, because clearing
        // whiteBitmapStr stops any repeat. The hidden view is kept so setFristViewVisiable can
        // reveal it later.
        if (position == Constant.LAST_ADAPTER_SCORLL && whiteBitmapStr != null) {
            whiteBitmapStr = null;
            convertView.setVisibility(View.INVISIBLE);
            firstConvertView = convertView;

        }

        return convertView;
    }

    /**
     * One listener class serves the checkbox, the thumbnail and the share icon, and tells them
     * apart by the clicked view.
     */
    private class CheckBoxClickLisitener implements View.OnClickListener {

        private int position;

        private MenuChildGridViewHolder holder;

        public CheckBoxClickLisitener(int position, MenuChildGridViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            // The checkbox toggles whether this position is selected and logs the select or
            // unselect step.
            if (v instanceof CheckBox) {

                CheckBox checkBox = (CheckBox) v;

                if (deletePositionList.contains(position + "")) {
                    checkBox.setChecked(false);
                    SaveUserStep.getInstance().addAction("documents_delete_mode_unselect",
                            System.currentTimeMillis() + "");

                    deletePositionList.remove(position + "");
                } else {
                    checkBox.setChecked(true);
                    SaveUserStep.getInstance().addAction("documents_delete_mode_select",
                            System.currentTimeMillis() + "");
                    deletePositionList.add(position + "");
                }
            } else if (v == holder.img) {
                // In normal mode a thumbnail tap opens the work and returns early, so no count is
                // reported.
                if (getDeleteMode() == NORMAL_MODE) {

                    if (lisitener != null) {
                        WorkTable workTable = workTables.get(position);

                        int groupNum = getGroupIndex(position);

                        // Both indices add (group+1)*2 to the position, and the first also adds
                        // the number of earlier odd-sized groups. Example: groups of 3 and then
                        // more, position 5 in group 1: offset 5+4=9, index 9+1=10.
                        lisitener.onClick(workTable.getId(), position + ((groupNum + 1) * 2 + caluEmptyPosition(position)), position
                                + ((groupNum + 1) * 2));

                        // Records the tapped position so the next bind of that cell can be hidden
                        // by getView.
                        Constant.LAST_ADAPTER_SCORLL = position;
                    }

                    return;
                }

                // In delete mode a thumbnail tap toggles selection like the checkbox, updating the
                // holder's checkbox because the image was clicked.
                if (deletePositionList.contains(position + "")) {
                    holder.checkBox.setChecked(false);
                    SaveUserStep.getInstance().addAction("documents_delete_mode_unselect",
                            System.currentTimeMillis() + "");

                    deletePositionList.remove(position + "");

                } else {
                    holder.checkBox.setChecked(true);
                    SaveUserStep.getInstance().addAction("documents_delete_mode_select",
                            System.currentTimeMillis() + "");
                    deletePositionList.add(position + "");

                }

            } else if (shareBtnClickCallBack != null) {

                // Turns on drawing cache for the grid before handing off to share or upload.
                gridView.setDrawingCacheEnabled(true);

                // Works not yet uploaded go to the callback with a null second argument. Uploaded
                // works open the share screen with the id, its isPureWork flag and the cached
                // workOnlyCode for that id.
                if (!workTables.get(position).isUpload) {

                    SaveUserStep.getInstance().addAction("menu_go_upload", System.currentTimeMillis() + "");
                    shareBtnClickCallBack.onClick(workTables.get(position).getId() + "", null);
                } else {

                    SaveUserStep.getInstance().addAction("menu_go_share", System.currentTimeMillis() + "");

                    Intent intent = new Intent(mActivity, ShareFragmentActivity.class);
                    intent.putExtra("isPureWork",
                            ShareUtils.isPureWork(workTables.get(position).getId() + ""));
                    intent.putExtra("workId",
                            Integer.parseInt(workTables.get(position).getId() + ""));
                    intent.putExtra("onlyCode",
                            aCache.getAsString("workOnlyCode" + workTables.get(position).getId()));
                    mActivity.startActivity(intent);
                }
            }

            // Reported only in delete mode, after a checkbox tap or a delete-mode thumbnail tap.
            if (dataLoadFinishListener != null && mode == DELETE_MODE) {
                dataLoadFinishListener.choiceNum(deletePositionList.size());
            }
        }
    }

    /**
     * Selects or clears all works under one date header; its position is the header index, which
     * changes when the header view is recycled.
     */
    private class GroupChoiceBtnClickLisitener implements View.OnClickListener {

        private int position;

        public GroupChoiceBtnClickLisitener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Tapping a group button always enters delete mode first, which also refreshes the
            // grid.
            setDeleteMode(MenuGridAdapter.DELETE_MODE, false);

            List<String> list = groupPositionMap.get(position + "");

            // Set true only if every position in the group is already selected. An empty group
            // leaves it false, so the add branch runs and adds nothing.
            boolean isAllCheck = false;
            String s;
            for (Iterator<String> iterator = list.iterator(); iterator.hasNext();) {
                s = iterator.next();
                if (!deletePositionList.contains(s)) {
                    isAllCheck = false;
                    break;
                }
                isAllCheck = true;
            }

            // A fully selected group is cleared; otherwise only its missing positions are added,
            // so nothing is ever added twice.
            if (isAllCheck) {
                for (Iterator<String> iterator = list.iterator(); iterator.hasNext();) {
                    s = iterator.next();
                    deletePositionList.remove(s);
                }

                SaveUserStep.getInstance().addAction("document_delete_mode_select_multiple",
                        System.currentTimeMillis() + "");

            } else {
                for (Iterator<String> iterator = list.iterator(); iterator.hasNext();) {
                    s = iterator.next();
                    if (!deletePositionList.contains(s)) {
                        deletePositionList.add(s);
                    }
                }

                SaveUserStep.getInstance().addAction("document_delete_mode_select_multiple",
                        System.currentTimeMillis() + "");

            }

            notifyDataSetChanged();

            if (dataLoadFinishListener != null) {
                dataLoadFinishListener.choiceNum(deletePositionList.size());
            }
        }
    }

    /**
     * Lets the host show the number of selected works and react when delete mode ends.
     */
    public interface DeleteChoiceNumLisitener {
        public void choiceNum(int num);

        public void deleteFinish();
    }

    private class GroupHolder {

        public TextView timeTv;
        public Button choiceBtn;

        public GroupChoiceBtnClickLisitener groupBtnClickLisitener;

    }

    /**
     * Joins the tag names for the given ids with a full-width comma. The last character is dropped
     * to remove the trailing separator, e.g. A and B give "A，B". With no tags the result is empty.
     */
    private String loadTidName(String[] tids) {

        List<TagTable> list = DbManager.getInstance().selectTagByTid(tids);

        String result = "";

        if (list != null && list.size() != 0) {

            for (TagTable tagTable : list) {
                result += tagTable.getName() + "，";
            }
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    /**
     * Counts how many groups before the position's group have an odd number of works; positions in
     * group 0 get 0.
     */
    private int caluEmptyPosition(int position) {
        int groupPostion = getGroupIndex(position);

        int emptyPostion = 0;
        if (groupPostion == 0) {
            emptyPostion = 0;
        } else {
            groupPostion--;
            // After the decrement the loop covers groups 0 up to the one just before the
            // position's group.
            for (int i = 0; i <= groupPostion; i++) {
                List<String> workTableList = groupPositionMap.get(i + "");
                if (workTableList.size() % 2 != 0) {
                    emptyPostion++;
                }
            }
        }
        return emptyPostion;

    }

    /**
     * Only called on a thumbnail tap in normal mode; with no listener set, such taps do nothing.
     */
    public void setOnClickWorkLisitener(ClickWorkLisitener lisitener) {
        this.lisitener = lisitener;
    }
}
