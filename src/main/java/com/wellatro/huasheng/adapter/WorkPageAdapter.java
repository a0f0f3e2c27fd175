/*
 * Shows a document's pages in a RecyclerView, followed by one extra "add" cell at the end. setData
 * stores the list and refreshes the view. getItemCount reports one more item than the list holds,
 * so onBindViewHolder treats the last position as the add cell and every earlier position as a
 * page whose cover is loaded from a local file. Taps on a cover, a delete button or the add cell
 * all go through SelectPicOnclick, which picks an action by view id. The click and delete
 * callbacks are optional; while one is unset, taps on that view do nothing.
 */
package com.wellatro.huasheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.callback.WorkPageClickCallback;
import com.wellatro.huasheng.callback.WorkPageDeleteCallback;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.event.AddPhotoTypeEvent;
import com.wellatro.huasheng.utils.ImageLoaderUtils;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WorkPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * May be null. Until setData is called, getItemCount returns 0, so no binding ever reads it.
     */
    private List<DocumentTable> data;

    private WorkPageClickCallback clickCallback;
    private WorkPageDeleteCallback deleteCallback;

    public void setData(List<DocumentTable> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated from the application context with no parent, then AutoUtils.auto
        // applies AutoLayout's screen scaling to it.
        View view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_work_page,null);
        AutoUtils.auto(view);
        MyHolder myHolder = new MyHolder(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        // Only the trailing extra position matches this test; with 3 pages, positions 0 to 2 bind
        // covers and position 3 binds the add cell.
        if(position == data.size()){
            myHolder.addImgLyt.setVisibility(View.VISIBLE);
            myHolder.addImgLyt.setOnClickListener(new SelectPicOnclick(position));
        }else{
            myHolder.addImgLyt.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("file://" + data.get(position).cover, myHolder.imageView, ImageLoaderUtils.getNoCacheImageLoaderOption());
            myHolder.imageView.setOnClickListener(new SelectPicOnclick(position));
            myHolder.deleteIv.setOnClickListener(new SelectPicOnclick(position));
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the add cell; a null list yields 0, so not even the add cell appears.
        return data!=null?data.size()+1:0;
    }

    private class MyHolder extends RecyclerView.ViewHolder{
        private ImageView imageView,deleteIv;
        private AutoRelativeLayout addImgLyt;

        public MyHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            deleteIv = (ImageView) itemView.findViewById(R.id.page_delete_btn);
            addImgLyt = (AutoRelativeLayout) itemView.findViewById(R.id.add_img_lyt);
        }
    }

    /**
     * Each instance keeps the position from bind time, and one class serves all three views by
     * switching on the tapped view's id.
     */
    public class SelectPicOnclick implements View.OnClickListener {
        private int position;
        public SelectPicOnclick(int position){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img:
                    if(clickCallback!=null){
                        // The position passed equals the page's index in the data list.
                        clickCallback.onDissmiss(position);
                    }
                    break;
                case R.id.page_delete_btn:
                    if(deleteCallback!=null){
                        deleteCallback.onDissmiss(position);
                    }
                    break;
                case R.id.add_img_lyt:
                    // The add cell ignores its position and posts an AddPhotoTypeEvent with
                    // MODE_LATEST on the default EventBus for whoever subscribes.
                    EventBus.getDefault().post(new AddPhotoTypeEvent(AddPhotoTypeEvent.MODE_LATEST));
                    break;
            }
        }
    }

    public void setClickCallback(WorkPageClickCallback clickCallback){
        this.clickCallback = clickCallback;
    }

    public void setDeleteCallback(WorkPageDeleteCallback deleteCallback){
        this.deleteCallback = deleteCallback;
    }
}
