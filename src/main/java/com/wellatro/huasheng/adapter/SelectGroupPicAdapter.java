/*
 * Backs a two-level picture picker. In group mode each row shows a named group with its first
 * picture, its name and its picture count. In picture mode the grid shows the pictures of one
 * chosen group. Groups come as a map from name to picture paths, plus an ordered name list that
 * fixes the row order. setData(int) picks the group by row index, and taps in either mode go to
 * one callback, with the group name in group mode and null in picture mode.
 */
package com.wellatro.huasheng.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.callback.GroupPicClickCallback;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.ImageLoaderUtils;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.List;

public class SelectGroupPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int GROUP_MODE = 0;
    public static final int PIC_MODE = 1;
    /**
     * Maps each group name to its picture paths; every name in parentName must be a key with at
     * least one path, because binding reads the first path as the cover.
     */
    public HashMap<String, List<String>> data;
    /**
     * Row order for group mode: name i is row i.
     */
    private List<String> parentName;
    public boolean isAddWork = false;
    /**
     * getItemViewType, onBindViewHolder, getItemCount and the click handler all read this field,
     * so they switch together.
     */
    public int mode = GROUP_MODE;
    private GroupPicClickCallback clickCallback;
    public String groupName;

    public void setData(HashMap<String, List<String>> data, List<String> parentName, boolean isAddwork) {
        this.isAddWork = isAddwork;
        this.data = data;
        this.parentName = parentName;
        notifyDataSetChanged();
    }

    /**
     * Chooses the group shown in picture mode by its row index in the group list.
     */
    public void setData(int position) {
        this.groupName = parentName.get(position);
        notifyDataSetChanged();
    }

    /**
     * Doesn't refresh the list, so a following setData or notify call must redraw it with the new
     * view type.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnclickCallBack(GroupPicClickCallback callBack) {
        this.clickCallback = callBack;
    }

    @Override
    public int getItemViewType(int position) {
        return mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP_MODE) {
            View view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_select_group_pic, null);
            AutoUtils.auto(view);
            MyHolder holder = new MyHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_grid_picture, null);
            AutoUtils.auto(view);
            GridHolder gridHolder = new GridHolder(view);
            return gridHolder;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mode == GROUP_MODE) {
            MyHolder myHolder = (MyHolder) holder;
            String coverPath = data.get(parentName.get(position)).get(0);
            ImageLoaderUtils.setImg(myHolder.imageView, coverPath);
            myHolder.groupNameTv.setText(parentName.get(position));
            // Fills the format string with the group's size as text, e.g. a group of 12 paths
            // gives "12".
            myHolder.groupNumTv.setText(String.format(BaseApplication.getApplication().getString(R.string.pic_select_group_num), data.get(parentName.get(position)).size() + ""));
            myHolder.groupLyt.setOnClickListener(new SelectPicGroupOnclick(position));
        } else {
            GridHolder gridHolder = (GridHolder) holder;
            ImageLoaderUtils.setImg(gridHolder.imageView, data.get(groupName).get(position));
            gridHolder.imageView.setOnClickListener(new SelectPicGroupOnclick(position));
        }
    }

    private void showpic(ImageView imageView, int width, int height, String path) {
        Bitmap bitmap = BitmapUtil.decodeFile(BitmapUtil.path2Input(path), null, AutoUtils.getPercentWidthSize(width), AutoUtils.getPercentHeightSize(height));
        FadeInBitmapDisplayer fadeInBitmapDisplayer = new FadeInBitmapDisplayer(150);
        fadeInBitmapDisplayer.display(bitmap, new ImageViewAware(imageView), LoadedFrom.MEMORY_CACHE);
    }

    @Override
    public int getItemCount() {
        // Group mode counts group names; picture mode counts the chosen group's paths, which needs
        // groupName to be a key in data.
        if (mode == GROUP_MODE) {
            return parentName != null ? parentName.size() : 0;
        } else {
            return groupName != null && data != null ? data.get(groupName).size() : 0;
        }
    }

    private class GridHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public GridHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    private class MyHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView groupNameTv;
        private TextView groupNumTv;
        private AutoRelativeLayout groupLyt;

        public MyHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_iv);
            groupNameTv = (TextView) itemView.findViewById(R.id.pic_group_tv);
            groupNumTv = (TextView) itemView.findViewById(R.id.pic_group_num_tv);
            groupLyt = (AutoRelativeLayout) itemView.findViewById(R.id.pic_group_lyt);
        }
    }

    public class SelectPicGroupOnclick implements View.OnClickListener {
        private int position;

        public SelectPicGroupOnclick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Both modes report the row index; in picture mode it indexes the chosen group's path
            // list.
            if (mode == GROUP_MODE) {
                if (clickCallback != null) {
                    clickCallback.onClick(position, parentName.get(position));
                }
            } else {
                if (clickCallback != null) {
                    clickCallback.onClick(position, null);
                }
            }
        }
    }
}
