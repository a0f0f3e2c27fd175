/*
 * Adapter for a strip of work pages followed by one extra add cell, so the item count is the page
 * count plus one. In normal mode, tapping a page makes it current and reports it through
 * WorkPageClickCallback. In delete and save modes, a tap toggles a per-position checkbox whose
 * state is kept in checkStatusMap for callers to read. Covers load from local files with a
 * no-cache option, and when type is 22 each page also shows a duration text read from MyDbManager.
 * Add and delete actions are handed to their own callbacks.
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
import com.wellatro.huasheng.db.MyDbManager;
import com.wellatro.huasheng.db.WorkTable;
import com.wellatro.huasheng.utils.XimageOptionUtils;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.List;

import org.xutils.ex.DbException;

public class SlidePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<WorkTable>data;
    /**
     * Checked state keyed by adapter position. Only positions the user has touched have entries,
     * and a missing entry means unchecked. Each setData replaces the map.
     */
    private HashMap<Integer,Boolean>checkStatusMap;
    private WorkPageClickCallback clickCallback;
    /**
     * Position drawn with the current-page marker; it is set by setCurrentPosition or by a tap in
     * normal mode.
     */
    private int currentPosition;
    public static final int DELETE_MODE=1;
    public static final int NORMAL_MODE=2;
    public static final int SAVE_MODE=3;


    private int type;
    private WorkPageDeleteCallback deleteCallback;
    private int mode=NORMAL_MODE;
    private WorkPageAddCallback workPageAddCallback;
    /**
     * Last position reported to clickCallback, so a second tap on the same page is not reported;
     * -1 means nothing has been reported yet.
     */
    private int savePosition=-1;






    public void setData(List<WorkTable> data,int type) {
        this.data = data;
        checkStatusMap=new HashMap<Integer, Boolean>();
        this.type=type;
        notifyDataSetChanged();
    }
    /**
     * No notify happens here, so the marker moves on the next rebind.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_slide_page, null);
        AutoUtils.auto(view);
        MyHolder myHolder = new MyHolder(view);
        return myHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder  holder, int position) {
        MyHolder myHolder= (MyHolder) holder;



        if (mode==DELETE_MODE||mode==SAVE_MODE){
            myHolder.checkBox.setVisibility(View.VISIBLE);
            // A missing map entry shows as unchecked.
            myHolder.checkBox.setChecked(checkStatusMap.get(position)==null?false:checkStatusMap.get(position));
        }else {
            myHolder.checkBox.setVisibility(View.GONE);
        }
        // Index data.size() is the trailing add cell; it has no WorkTable behind it.
        if (position==data.size()){
            myHolder.addImgLyt.setVisibility(View.VISIBLE);
            myHolder.imgLyt.setVisibility(View.GONE);
            myHolder.addImgLyt.setOnClickListener(new SelectPicOnclick(position,myHolder.checkBox));
        }else {
            myHolder.addImgLyt.setVisibility(View.GONE);
            myHolder.imgLyt.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://"+data.get(position).cover,myHolder.imageView, XimageOptionUtils.getNoCacheImageLoaderOption());
            myHolder.imageView.setOnClickListener(new SelectPicOnclick(position,myHolder.checkBox));
            myHolder.checkBox.setOnClickListener(new SelectPicOnclick(position,myHolder.checkBox));
            // Reset first because holders are recycled; otherwise a reused cell could keep an old
            // marker.
            myHolder.currentView.setVisibility(View.GONE);
            if (currentPosition==position){
                myHolder.currentView.setVisibility(View.VISIBLE);
            }
            // Only for type 22 is the duration read on each bind. A DbException is printed, and
            // the text view is still shown with whatever text it holds.
            if (type==22){
                try {
                    myHolder.secondTv.setText(MyDbManager.getInstance().getSpeakAudioDuration(data.get(position)));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                myHolder.secondTv.setVisibility(View.VISIBLE);

            }else {
                myHolder.secondTv.setVisibility(View.GONE);
            }








        }


    }

    @Override
    public int getItemCount() {
        // One extra item for the add cell. Null data shows nothing, not even the add cell.
        return data!=null?data.size()+1:0;
    }


    /**
     * Rebinds every cell so checkboxes show or hide at once; checkStatusMap survives mode changes.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }
    public int getMode() {
        return mode;
    }


    /**
     * Returns the live map rather than a copy, so later toggles are visible to the caller.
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

    private class MyHolder extends RecyclerView.ViewHolder{
        private ImageView imageView,deleteIv;
        private AutoRelativeLayout addImgLyt,imgLyt;
        private CheckBox checkBox;
        private View currentView;
        private TextView secondTv;


        public MyHolder(View itemView) {
            super(itemView);
            imageView= (ImageView) itemView.findViewById(R.id.img);
            addImgLyt= (AutoRelativeLayout) itemView.findViewById(R.id.add_img_lyt);
            imgLyt= (AutoRelativeLayout) itemView.findViewById(R.id.img_lyt);
            checkBox= (CheckBox) itemView.findViewById(R.id.slide_delete_ck);
            currentView=itemView.findViewById(R.id.slide_current_view);
            secondTv=(TextView)itemView.findViewById(R.id.speak_second_tv);


        }
    }

    public class SelectPicOnclick implements View.OnClickListener {
        private int position;
        private CheckBox checkBox;

        public SelectPicOnclick(int position,CheckBox checkBox) {
            this.position=position;
            this.checkBox=checkBox;
        }
        @Override
        public void onClick(View v) {
            // One listener class serves the image, the checkbox and the add cell, so the action is
            // chosen by the clicked view's id.
            switch (v.getId()){
                case R.id.slide_delete_ck:
                    // The CheckBox has already toggled itself when clicked, so its new state is
                    // stored as it is.
                    checkStatusMap.put(position,checkBox.isChecked());

                    break;



                case R.id.img:
                    if (mode==DELETE_MODE||mode==SAVE_MODE){
                        // A tap on the image toggles the box by hand and records the result the
                        // same way.
                        checkBox.setChecked(checkBox.isChecked()?false:true);
                        checkStatusMap.put(position,checkBox.isChecked());
                    }else {
                        // The callback fires only for a page other than the last one reported.
                        // Taps on 2, 2, 3 report 2 and then 3; the first tap always reports, since
                        // savePosition starts at -1.
                        if (clickCallback!=null&&savePosition!=position){
                            clickCallback.onDissmiss(position);
                        }
                        savePosition=position;
                        currentPosition=position;
                        // A full refresh moves the marker from the old current cell to the new
                        // one.
                        notifyDataSetChanged();
                    }




                    break;
                case R.id.add_img_lyt:
                    if (workPageAddCallback!=null){
                        workPageAddCallback.add(position);
                    }


                    break;
                case R.id.page_delete_btn:
                    // The position goes to deleteCallback only when one has been set.
                    if (deleteCallback!=null){
                        deleteCallback.onDissmiss(position);
                    }

            }
        }

    }






}
