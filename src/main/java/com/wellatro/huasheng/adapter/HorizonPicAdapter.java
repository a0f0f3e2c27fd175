/*
 * RecyclerView adapter that shows a list of image URLs either as a horizontal strip or as a grid,
 * with one view type applied to every row. Images load through XimageOptionUtils. Taps are not
 * handled here; they are posted on the default EventBus as OnclickMainPicEvent with the URL and
 * position. In horizontal mode it also posts at most one AdapterLoadFinishEvent per setData call.
 */
package com.wellatro.huasheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.event.AdapterLoadFinishEvent;
import com.wellatro.huasheng.event.OnclickMainPicEvent;
import com.wellatro.huasheng.utils.XimageOptionUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HorizonPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> data;

    public static final int HORIZONTAL_LIST=0;
    public static final int VERTIAL_LIST=1;
    /**
     * getItemViewType returns this for every position. setViewType does not notify, so holders
     * that already exist keep their layout.
     */
    private int viewType=0;



    /**
     * Set again by setData and cleared once the load-finished event is posted, which limits the
     * event to once per data set.
     */
    private boolean fristLoad=true;
    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public void setData( List<String> data){
        fristLoad=true;
        this.data=data;
        notifyDataSetChanged();
    }


    public void  setViewType(int type){
        this.viewType=type;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;
        switch (viewType){
            case HORIZONTAL_LIST:
                view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_hroilist_photo, parent,false);
                break;
            case VERTIAL_LIST:
                view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_grid_photo, parent,false);

                break;
            default:break;

        }
        HorizonListHolder horizonListHolder = new HorizonListHolder(view);
        return horizonListHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HorizonListHolder horizonListHolder= (HorizonListHolder) holder;
        XimageOptionUtils.setImg(horizonListHolder.imageView,data.get(position));
        // A fresh listener on each bind captures this position, so a recycled holder reports the
        // item it now shows.
        horizonListHolder.imageView.setOnClickListener(new SelectPicOnclick(position));
        //横向列表首次绑定到第二项时发出加载完成事件
        if (position>=1&&fristLoad&&viewType==0){
            fristLoad=false;
            EventBus.getDefault().post(new AdapterLoadFinishEvent());
        }
    }

    @Override
    public int getItemCount() {
        // Null data counts as an empty list.
        return data!=null?data.size():0;
    }

    private class HorizonListHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        public HorizonListHolder(View itemView) {
            super(itemView);
            AutoUtils.auto(itemView);
            imageView= (ImageView) itemView.findViewById(R.id.img);
        }
    }

    public class SelectPicOnclick implements View.OnClickListener {
        private int position;
        public SelectPicOnclick(int position) {
            this.position=position;

        }

        @Override
        public void onClick(View v) {
            // data is read when the tap happens, so the stored position indexes whatever list
            // setData last supplied.
            EventBus.getDefault().post(new OnclickMainPicEvent(data.get(position),position));
        }
    }

}
