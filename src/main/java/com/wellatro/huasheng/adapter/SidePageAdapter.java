/*
 * Drives a side strip of a work's pages, with one extra cell after the last page for adding a
 * page. In normal mode a tap makes a page current, highlights it and tells the click callback when
 * a different page is picked. In delete or save mode each page shows a check box, and its state is
 * kept in a map keyed by position that callers read through getCheckStatusMap. Pages of talk-mode
 * works also show their audio duration, which is read from the database while binding.
 */
package com.wellatro.huasheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.callback.WorkPageAddCallback;
import com.wellatro.huasheng.callback.WorkPageClickCallback;
import com.wellatro.huasheng.callback.WorkPageDeleteCallback;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.ImageLoaderUtils;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.List;

import org.xutils.ex.DbException;

public class SidePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int DELETE_MODE = 1;
    public static final int NORMAL_MODE = 2;
    public static final int SAVE_MODE = 3;
    private List<DocumentTable> data;
    private int mode = NORMAL_MODE;
    /**
     * Maps position to checked state for positions the user has touched; a missing key counts as
     * unchecked, and setData replaces the map, so new data starts with nothing selected.
     */
    private HashMap<Integer, Boolean> checkStatusMap;
    /**
     * The last page tapped in normal mode; starting at -1 means the first tap always reaches the
     * click callback.
     */
    private int savePosition = -1;
    private int currentPosition;//播放是跟当前页相关系
    private WorkPageClickCallback clickCallback;
    private WorkPageDeleteCallback deleteCallback;
    private WorkPageAddCallback workPageAddCallback;
    private int type;//记录作品的类型，单图片或者图片加语音

    public void setData(List<DocumentTable> data, int type) {
        this.data = data;
        checkStatusMap = new HashMap<>();
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * Only stores the value; the highlight moves on the next rebind.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_slide_page, null);
        AutoUtils.auto(view);
        SidePageHolder holder = new SidePageHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SidePageHolder sidePageHolder = (SidePageHolder) holder;
        if (mode == DELETE_MODE || mode == SAVE_MODE) {
            sidePageHolder.checkBox.setVisibility(View.VISIBLE);
            sidePageHolder.checkBox.setChecked(checkStatusMap.get(position) == null ? false : checkStatusMap.get(position));
        } else {//正常模式下
            sidePageHolder.checkBox.setVisibility(View.GONE);
        }
        // Position data.size() is the extra add cell counted by getItemCount, e.g. three pages
        // give items 0 to 2 as pages and item 3 as the add cell.
        if (position == data.size()) {
            sidePageHolder.addImgLyt.setVisibility(View.VISIBLE);
            sidePageHolder.imgLyt.setVisibility(View.GONE);
            sidePageHolder.addImgLyt.setOnClickListener(
                    new SelectPicOnclick(position, sidePageHolder.checkBox));
        } else {
            sidePageHolder.addImgLyt.setVisibility(View.GONE);
            sidePageHolder.imgLyt.setVisibility(View.VISIBLE);
            // The prefix turns the stored local path into a file URI that the image loader
            // accepts.
            ImageLoader.getInstance().displayImage("file://" + data.get(position).finishPath,
                    sidePageHolder.imageView,
                    ImageLoaderUtils.getNoCacheImageLoaderOption());
            sidePageHolder.imageView.setOnClickListener(
                    new SelectPicOnclick(position, sidePageHolder.checkBox));
            sidePageHolder.checkBox.setOnClickListener(
                    new SelectPicOnclick(position, sidePageHolder.checkBox));
            // Cleared first because holders are reused, then turned back on only for the current
            // page.
            sidePageHolder.currentView.setVisibility(View.GONE);
            if (currentPosition == position) {
                sidePageHolder.currentView.setVisibility(View.VISIBLE);
            }
            // works of type 22 carry audio, so each page shows its duration
            if (type == Constant.TALK_MODE) {
                try {
                    sidePageHolder.secondTv.setText(
                            DbManager.getInstance().getSpeakAudioDuration(data.get(position)));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                sidePageHolder.secondTv.setVisibility(View.VISIBLE);
            } else {
                sidePageHolder.secondTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the page count to make room for the add cell, or zero before setData.
        return data != null ? data.size() + 1 : 0;
    }

    /**
     * Refreshes everything because each cell shows or hides its box by mode; the map is kept, so
     * earlier selections come back when a selection mode is entered again.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns the adapter's own map, so later taps keep changing what the caller holds.
     */
    public HashMap<Integer, Boolean> getCheckStatusMap() {
        return checkStatusMap;
    }

    public void setClickCallback(WorkPageClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setDeleteCallback(WorkPageDeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    public void setAddCallback(WorkPageAddCallback workPageAddCallback) {
        this.workPageAddCallback = workPageAddCallback;
    }

    private class SidePageHolder extends RecyclerView.ViewHolder {
        private AutoRelativeLayout imgLyt;
        private AutoRelativeLayout addImgLyt;
        private ImageView imageView;
        private ImageView deleteIv;
        private CheckBox checkBox;
        private View currentView;
        private TextView secondTv;

        SidePageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            addImgLyt = (AutoRelativeLayout) itemView.findViewById(R.id.add_img_lyt);
            imgLyt = (AutoRelativeLayout) itemView.findViewById(R.id.img_lyt);
            checkBox = (CheckBox) itemView.findViewById(R.id.slide_delete_ck);
            currentView = itemView.findViewById(R.id.slide_current_view);
            secondTv = (TextView) itemView.findViewById(R.id.speak_second_tv);
        }
    }

    private class SelectPicOnclick implements View.OnClickListener {
        private CheckBox checkBox;
        private int position;

        SelectPicOnclick(int position, CheckBox checkBox) {
            this.checkBox = checkBox;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.img:
                    // In a selection mode a tap on the image flips the box and stores the new
                    // state.
                    if (mode == DELETE_MODE || mode == SAVE_MODE) {
                        checkBox.setChecked(!checkBox.isChecked());
                        checkStatusMap.put(position, checkBox.isChecked());
                    } else {
                        if (clickCallback != null) {
                            // The callback fires only when the tapped page differs from the last
                            // tapped one; e.g. taps on pages 2, 2 and 4 call it for 2 and then 4.
                            if (savePosition != position) {
                                clickCallback.onDissmiss(position);
                            }
                        }
                        savePosition = position;
                        currentPosition = position;
                        // A full refresh removes the old page's highlight and shows the new one's.
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.slide_delete_ck:
                    // The box has already toggled itself when this runs, so its state is stored as
                    // it is.
                    checkStatusMap.put(position, checkBox.isChecked());
                    break;
                case R.id.add_img_lyt:
                    if (workPageAddCallback != null) {
                        // On the add cell, position equals the page count.
                        workPageAddCallback.add(position);
                    }
                    break;
                case R.id.page_delete_btn:
                    if (deleteCallback != null) {
                        deleteCallback.onDissmiss(position);
                    }
                    break;
            }
        }

    }
}
