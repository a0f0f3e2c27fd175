/*
 * Grid adapter over WorkTable pages where the user marks a leading run of pages as free. checkList
 * keeps one flag per page, at the same index as latestList. On bind, a page's checkbox is shown
 * only where toggling keeps the run unbroken. Taps go through SelectPicGroupOnclick, which refuses
 * invalid toggles, updates checkList and redraws the nearby cells. getFreeNum counts the leading
 * run of checked flags, and setFreeNum marks the first num pages.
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
import com.wellatro.huasheng.db.WorkTable;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class PtorFreeReadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WorkTable> latestList;
    /**
     * Free flags per page. setData rebuilds them all as false, so a new list has no free pages
     * until setFreeNum runs.
     */
    private List<Boolean> checkList;
    private boolean softRefresh=false;

    public void setData(List<WorkTable> latestList) {
        this.latestList = latestList;

        // When latestList is null, the previous checkList is left as it was.
        initCheckList();
        notifyDataSetChanged();

    }

    private void initCheckList() {
        if (latestList != null) {
            checkList = new ArrayList<>();
            for (int i = 0; i < latestList.size(); i++) {
                checkList.add(false);
            }
        }
    }

    private GroupPicClickCallback clickCallback;
    public void setOnclickCallBack(GroupPicClickCallback callBack){
        this.clickCallback=callBack;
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
        // Image and checkbox share one listener type that remembers this position and holder.
        gridHolder.imageView.setOnClickListener(new SelectPicGroupOnclick(position, gridHolder));
        gridHolder.checkBox.setOnClickListener(new SelectPicGroupOnclick(position, gridHolder));

        gridHolder.checkBox.setChecked(checkList.get(position));
        Glide.with(BaseApplication.getApplication()).load(latestList.get(position).cover).placeholder(R.mipmap.ptor_free_read_iv_bg).centerCrop().into(gridHolder.imageView);

        // Visible for page 0, for any checked page, or for the first unchecked page right after a
        // checked one. position-1 is only read when position > 0, because the first test
        // short-circuits. With flags [T,T,F,F], boxes show on 0, 1 and 2 and hide on 3.
        if (position==0||checkList.get(position)|| (!checkList.get(position)&&checkList.get(position-1))){
            gridHolder.checkBox.setVisibility(View.VISIBLE);
        }else {
            gridHolder.checkBox.setVisibility(View.GONE);

        }
        // The checked state was just set from checkList, and it selects the highlighted
        // background.
        if (gridHolder.checkBox.isChecked()){
            gridHolder.view.setBackgroundResource(R.drawable.shape_ptore_free_bg_checked);
        }else {
            gridHolder.view.setBackgroundResource(R.drawable.shape_ptore_free_bg);
        }

    }

    @Override
    public int getItemCount() {
        return latestList!=null?latestList.size():0;
    }


    private class GridHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private CheckBox checkBox;
        private View view;

        public GridHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            checkBox= (CheckBox) itemView.findViewById(R.id.slide_delete_ck);
            view=itemView.findViewById(R.id.img_lyt);
        }
    }


    public class SelectPicGroupOnclick implements View.OnClickListener {
        private int position;
        private PtorFreeReadAdapter.GridHolder gridHolder;


        public SelectPicGroupOnclick(int position, PtorFreeReadAdapter.GridHolder holder) {
            this.gridHolder = holder;
            this.position = position;


        }

        @Override
        public void onClick(View v) {
                // A click on the box itself has already toggled it; show the stored state again.
                gridHolder.checkBox.setChecked(checkList.get(position));
                // A hidden box means the page is not next to the free run, so the toggle is
                // refused.
                if (gridHolder.checkBox.getVisibility()==View.GONE){
                    Util.showTextToast(BaseApplication.getApplication(),R.string.ptor_free_read_check_invailed);
                }else if (!gridHolder.checkBox.isChecked()?false:(position!=checkList.size()-1&&checkList.get(position+1))){
                    Util.showTextToast(BaseApplication.getApplication(),R.string.ptor_free_read_check_invailed);

                }else if (position==latestList.size()-1){
                    Util.showTextToast(BaseApplication.getApplication(),"至少得有一个收费页");
                }else {
                    // The flag is flipped and written back at the same index; remove followed by
                    // add keeps the list length unchanged.
                    gridHolder.checkBox.setChecked(!checkList.get(position));
                    checkList.remove(position);
                    checkList.add(position, gridHolder.checkBox.isChecked());
                    softRefresh=true;

/**
 * 只刷新受影响的几项
 * 不是第一个时从position-1开始刷新3个
 * 如果是第一个。刷position第一个和后面再刷一个就行
 */
                    if (position!=0){
                        // The next cell's box visibility reads this flag, so it is redrawn too.
                        // Toggling 4 redraws 3 through 5.
                        notifyItemRangeChanged(position-1,3);
                    }else {
                        notifyItemRangeChanged(position,2);
                    }


            }
        }
    }

    /**
     * @return 返回免费页的页数
     */
    public int getFreeNum(){
        // Only the leading run is counted: [T,T,F,T] gives 2. A null checkList gives 0.
        int freeNum=0;
        if (checkList!=null){
            for (boolean checked:checkList) {
                if (checked){
                    freeNum++;
                }else {
                    break;
                }
            }
            return freeNum;
        }
        return freeNum;
    }

    /**
     * Sets indexes 0 through num-1 to true and leaves later flags as they are. It expects setData
     * to have built checkList and num to be no larger than the page count.
     */
    public void setFreeNum(int num){
       for (int i=0;i<num;i++){
           checkList.remove(i);
           checkList.add(i,true);
       }
        notifyDataSetChanged();
    }


}
