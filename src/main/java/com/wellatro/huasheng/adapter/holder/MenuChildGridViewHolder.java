/*
 * Holds the views and work id of one grid cell in an expandable menu, so a recycled cell can be
 * refilled.
 */
package com.wellatro.huasheng.adapter.holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 展示扩展菜单里面的Gridview的holder
 *
 */
public class MenuChildGridViewHolder {
	public ImageView img,shareIv;
	public TextView timeTv;
    public TextView tidName;
    public CheckBox checkBox;
    public String workId;
}
