/*
 * Lists tag records read through DbManager, in one of two modes switched by setDelete. In normal
 * mode a row is drawn red when its id is in the filter list. In delete mode each row shows a
 * checkbox whose listener adds or removes that tag's id in a caller-owned delete list and updates
 * the activity's tag_button with the count. setData or setFillter must run first, since getCount
 * is zero while the tag list is null.
 */
package com.wellatro.huasheng.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.TagTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag标签展示适配器
 *
 */
public class TagAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read colours and find tag_button.
     */
    private Activity mActivity;
    /**
     * Null until setData runs; getCount reports zero meanwhile.
     */
    private List<TagTable> allTagTables;
    private boolean isDelete = false;
    /**
     * Tag ids held as strings; rows whose id is listed are drawn as selected.
     */
    private List<String> tagFillterList;
    /**
     * Owned by the caller and changed in place by the checkbox listener, so the caller sees the
     * chosen ids without a callback.
     */
    private List<String> deleteList;
    /**
     * Holds positions, not ids, of rows checked in delete mode; getView reads it so a recycled
     * view gets the right checkbox state.
     */
    private List<Integer> alreadyChecked;// 已经选择的框


    public TagAdapter(Activity activity) {
        mActivity = activity;
        alreadyChecked = new ArrayList<Integer>();
    }

    /**
     * Reloads the whole tag list from the database and redraws; a filter already set applies on
     * the redraw.
     */
    public void setData() {
        allTagTables = DbManager.getInstance().selectTag(false);
        notifyDataSetChanged();
    }

    /**
     * Stores the list without copying and reloads, so later changes to it show on the next redraw.
     */
    public void setFillter(List<String> fillters) {
        tagFillterList = fillters;
        setData();
    }

    /**
     * Only redraws; the delete list is neither cleared nor copied here.
     */
    public void setDelete(boolean isDele, List<String> deleteList) {
        this.isDelete = isDele;
        this.deleteList = deleteList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allTagTables != null ? allTagTables.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Gives the row's database id, or -1 when no list is loaded.
        if (allTagTables == null || allTagTables.get(position) == null)
            return -1;
        return allTagTables.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup group) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_tag, null);
            holder = new Holder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.tag_cb);
            holder.checkedTextView = (CheckedTextView) convertView.findViewById(R.id.tag_ctv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        TagTable table = allTagTables.get(position);
        holder.checkedTextView.setText(table.getName());

        // Detached before setChecked so a recycled view's old listener, bound to another position,
        // does not fire and alter the delete list.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (alreadyChecked.contains(position))
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        // Ids are compared as text, so a tag with id 7 matches the entry "7"; the highlight is
        // skipped in delete mode.
        if (tagFillterList != null && tagFillterList.size() > 0 && tagFillterList.contains(table.getId() + "") && !isDelete) {
            holder.checkedTextView.setChecked(true);
            holder.checkedTextView.setTextColor(mActivity.getResources().getColor(R.color.paint_color_red));
        } else {
            holder.checkedTextView.setChecked(false);
            holder.checkedTextView.setTextColor(mActivity.getResources().getColor(R.color.black));
        }
        if (isDelete) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setFocusable(false);
            // A new listener on each bind captures this row's position.
            holder.checkBox.setOnCheckedChangeListener(new CheckChangeLisitener(position));
            holder.checkedTextView.setBackgroundResource(R.drawable.tag_tv_delete_bg);
            holder.checkedTextView.setTextColor(mActivity.getResources().getColor(R.color.tag_delete_text));
        } else {
            // Any row drawn outside delete mode empties the checked positions, so the next delete
            // session starts with no boxes ticked.
            alreadyChecked.clear();
            holder.checkBox.setFocusable(false);
            holder.checkBox.setVisibility(View.GONE);
            holder.checkedTextView.setBackgroundResource(R.drawable.tag_bg_selector);
            holder.checkedTextView.setTextColor(mActivity.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    private class Holder {
        public CheckBox checkBox;
        public CheckedTextView checkedTextView;
    }

    /**
     * Toggles the checkbox on a row click, but only in delete mode.
     */
    private class Onclick implements View.OnClickListener {
        private CheckBox checkBox;

        public Onclick(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            if (isDelete) {
                checkBox.setChecked(!checkBox.isChecked());
            }


        }


    }

    /**
     * Keeps alreadyChecked and the delete list in step with one row's checkbox.
     */
    private class CheckChangeLisitener implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public CheckChangeLisitener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // With no delete list the change is ignored.
            if (deleteList!=null) {
                if (isChecked) {
                    // The id is stored as text, so a tag with id 12 is added as "12".
                    deleteList.add(getItemId(position)+"");
                    alreadyChecked.add(Integer.valueOf(position));
                } else {
                    // Integer.valueOf makes this remove the matching element, not the element at
                    // that index.
                    alreadyChecked.remove(Integer.valueOf(position));
                    if (deleteList.contains(getItemId(position) + ""))
                        deleteList.remove(getItemId(position) + "");
                }
                // The button is disabled at zero selections; its label is choice_tag_num filled
                // with the count, e.g. 3 when three tags are ticked.
                if (deleteList.size()==0)
                mActivity.findViewById(R.id.tag_button).setEnabled(false);
                else
                    mActivity.findViewById(R.id.tag_button).setEnabled(true);
                ((Button)mActivity.findViewById(R.id.tag_button)).setText(String.format(mActivity.getString(R.string.choice_tag_num), deleteList.size()));
            }
        }
    }
}
