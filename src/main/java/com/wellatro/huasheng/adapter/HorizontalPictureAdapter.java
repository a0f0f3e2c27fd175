/*
 * Shows a list of image strings either as a horizontal strip or as a grid, with one layout chosen
 * by setViewType for every position. Taps post an OnclickMainPicEvent with the image and its
 * position. In horizontal mode, the first bind of any position past 0 after setData posts one
 * ImageLoadFinishEvent carrying the first image.
 */
package com.wellatro.huasheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.event.ImageLoadFinishEvent;
import com.wellatro.huasheng.event.OnclickMainPicEvent;
import com.wellatro.huasheng.utils.ImageLoaderUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HorizontalPictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static final int VERTICAL_LIST = 1;
    public static final int HORIZONTAL_LIST = 0;
    private final static String TAG = HorizontalPictureAdapter.class.getSimpleName();

    private List<String> data;
    /**
     * One type for every row. setViewType does not notify the adapter, so it takes effect only for
     * holders created or rebound after the next refresh.
     */
    private int viewType = 0;
    /**
     * setData turns this on again, and the first horizontal-mode bind at position 1 or later turns
     * it off.
     */
    private boolean firstLoad = true;

    public HorizontalPictureAdapter()
    {}

    @Override
    public int getItemViewType(int position)
    {
        return viewType;
    }

    public void setData(List<String> list)
    {
        firstLoad = true;
        data = list;
        notifyDataSetChanged();
    }

    public void setViewType(int type)
    {
        viewType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = null;
        // Only the two constants have layouts. Any other type leaves view null, and
        // RecyclerView.ViewHolder rejects a null item view.
        switch (viewType)
        {
            case HORIZONTAL_LIST:
                view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_horizontal_picture, parent, false);
                break;
            case VERTICAL_LIST:
                view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_grid_picture, parent, false);
                break;
        }
        return new HorizonListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        HorizonListHolder horizonListHolder = (HorizonListHolder) holder;
        ImageLoaderUtils.setImg(horizonListHolder.imageView, data.get(position));
        horizonListHolder.imageView.setOnClickListener(new SelectPictureClickListener(position));

        //默认加载列表的第一页
        if(position >= 1 && firstLoad && viewType == HORIZONTAL_LIST)
        {
            firstLoad = false;
            EventBus.getDefault().post(new ImageLoadFinishEvent(data.get(0)));
        }
    }

    @Override
    public int getItemCount()
    {
        return data != null ? data.size() : 0;
    }

    private class HorizonListHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;

        public HorizonListHolder(View itemView)
        {
            super(itemView);
            AutoUtils.auto(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    public class SelectPictureClickListener implements View.OnClickListener
    {
        private int position;

        public SelectPictureClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            // Reads the image from data at tap time, using the position captured at bind time.
            EventBus.getDefault().post(new OnclickMainPicEvent(data.get(position), position));
        }
    }
}
