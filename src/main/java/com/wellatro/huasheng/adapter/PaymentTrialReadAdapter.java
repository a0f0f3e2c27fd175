/*
 * Lets the user mark which pages of a document are free to read, showing each page's image in a
 * grid with a check box. A parallel list of booleans holds the marks, and binding, click handling
 * and counting all read it by position. The click rules keep the checked pages a leading run: only
 * the first page, a checked page or the page right after a checked one can be toggled. A checked
 * page can't be cleared while the next page is checked, and a tap on the last page only shows a
 * message.
 */
package com.wellatro.huasheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.callback.GroupPicClickCallback;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentTrialReadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DocumentTable> latestList;
    /**
     * One flag per page of latestList at the same index, where true marks the page as free; it
     * stays null until setData gets a non-null list.
     */
    private List<Boolean> checkList;

    public void setData(List<DocumentTable> latestList) {
        this.latestList = latestList;
        initCheckList();
        notifyDataSetChanged();
    }

    /**
     * Resets every mark to false, so a new list starts with no free pages; a null list leaves the
     * old marks as they were.
     */
    private void initCheckList() {
        if (latestList != null) {
            checkList = new ArrayList<>();
            for (int i = 0; i < latestList.size(); i++) {
                checkList.add(false);
            }
        }
    }

    public void setOnclickCallBack(GroupPicClickCallback callBack) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_ptor_free_read, null);
        AutoUtils.auto(view);
        GridHolder gridHolder = new GridHolder(view);
        return gridHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridHolder gridHolder = (GridHolder) holder;
        // The image and the box get the same click rules, so tapping either one acts the same.
        gridHolder.imageView.setOnClickListener(new SelectPicGroupOnclick(position, gridHolder));
        gridHolder.checkBox.setOnClickListener(new SelectPicGroupOnclick(position, gridHolder));
        gridHolder.checkBox.setChecked(checkList.get(position));
        Glide.with(BaseApplication.getApplication())
                .load(latestList.get(position).finishPath)
                .placeholder(R.mipmap.ptor_free_read_iv_bg)
                .centerCrop()
                .into(gridHolder.imageView);
        // A box shows on the first page, on a checked page, or on the page right after a checked
        // one; e.g. marks [true, false, false] show boxes on pages 0 and 1 and hide page 2.
        if (position == 0) {
            gridHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            if (checkList.get(position) || checkList.get(position - 1)) {
                gridHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                gridHolder.checkBox.setVisibility(View.GONE);
            }
        }
        // The background follows the mark just applied to the box.
        if (gridHolder.checkBox.isChecked()) {
            gridHolder.view.setBackgroundResource(R.drawable.shape_ptore_free_bg_checked);
        } else {
            gridHolder.view.setBackgroundResource(R.drawable.shape_ptore_free_bg);
        }
    }

    @Override
    public int getItemCount() {
        return latestList != null ? latestList.size() : 0;
    }

    /**
     * Counts the leading run of true marks and stops at the first false, so marks [true, true,
     * false, true] give 2; returns 0 before any data is set.
     */
    public int getFreeNum() {
        int freeNum = 0;
        if (checkList != null) {
            for (boolean b : checkList) {
                if (b) {
                    freeNum++;
                } else {
                    break;
                }
            }
            return freeNum;
        }
        return freeNum;
    }

    /**
     * Marks the first num pages free by replacing each entry in place, so the list size stays the
     * same; setData must already have run with at least num pages, or the list is null or the
     * index is out of range.
     */
    public void setTrialReadNum(int num) {
        for (int i = 0; i < num; i++) {
            checkList.remove(i);
            checkList.add(i, true);
        }
        notifyDataSetChanged();
    }

    private class GridHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private CheckBox checkBox;
        private View view;

        public GridHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            checkBox = (CheckBox) itemView.findViewById(R.id.slide_delete_ck);
            view = itemView.findViewById(R.id.img_lyt);
        }
    }

    public class SelectPicGroupOnclick implements View.OnClickListener {
        private int position;
        private GridHolder gridHolder;

        public SelectPicGroupOnclick(int position, GridHolder gridHolder) {
            this.gridHolder = gridHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap on the box has already toggled it: the rules below read the page's real state.
            gridHolder.checkBox.setChecked(checkList.get(position));
            // A hidden box means the page is neither checked nor right after a checked page, so it
            // can't join the free run.
            if (gridHolder.checkBox.getVisibility() == View.GONE) {
                Util.showTextToast(BaseApplication.getApplication(), R.string.ptor_free_read_check_invailed);
            } else {
                // Clearing a checked page while the next one is checked would split the run, e.g.
                // clearing page 1 of [true, true, true]; the size check keeps position + 1 in
                // range.
                if (gridHolder.checkBox.isChecked() && position != checkList.size() - 1 && checkList.get(position + 1)) {
                    Util.showTextToast(BaseApplication.getApplication(), R.string.ptor_free_read_check_invailed);
                } else {
                    // The last page is never toggled here, so at least one page always stays
                    // charged.
                    if (position == latestList.size() - 1) {
                        Util.showTextToast(BaseApplication.getApplication(), "至少得有一个收费页");
                    } else {
                        gridHolder.checkBox.setChecked(!checkList.get(position));
                        checkList.remove(position);
                        checkList.add(position, gridHolder.checkBox.isChecked());
                        // Rebinds the page and both neighbours, because each neighbour's box
                        // visibility depends on this mark; page 0 has no left neighbour, so only
                        // pages 0 and 1 are refreshed, and position + 1 exists because the last
                        // page never gets this far.
                        if (position != 0) {
                            notifyItemRangeChanged(position - 1, 3);
                        } else {
                            notifyItemRangeChanged(position, 2);
                        }
                    }
                }
            }
        }
    }

}
