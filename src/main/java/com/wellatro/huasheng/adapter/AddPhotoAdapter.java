/*
 * Maps adapter positions to list indices with an offset of one, so the list set by setData fills
 * every cell after the first. Taps on any cell go to the registered GroupPicClickCallback with the
 * matching list index.
 */
package com.wellatro.huasheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.callback.GroupPicClickCallback;
import com.wellatro.huasheng.utils.ImageLoaderUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * Grid of images where position 0 is always the take-photo tile, followed by every image of the
 * list.
 */
public class AddPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<String> latestList;
    private final static String TAG = AddPhotoAdapter.class.getName();
    private GroupPicClickCallback clickCallback;

    public final static int TAKE_PHOTO_MODE = 0;
    public final static int NORMAL_MODE = 1;

    /**
     * Static, so it is shared by all instances. onCreateViewHolder overwrites it with the type of
     * the holder it created most recently, not the one being bound or shown.
     */
    public static int mode = NORMAL_MODE;

    public AddPhotoAdapter()
    {
    }

    /**
     * Keeps the caller's list reference rather than copying it, then redraws every item.
     */
    public void setData(List<String> list)
    {
        latestList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Position 0 gets the take-photo type, so onCreateViewHolder inflates the tile layout for
        // it. Every other position gets the picture layout.
        return position == 0 ? TAKE_PHOTO_MODE : NORMAL_MODE;
    }

    public void setOnclickCallBack(GroupPicClickCallback callBack)
    {
        clickCallback = callBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        GridHolder gridHolder = null;
        if (viewType == NORMAL_MODE)
        {
            mode = NORMAL_MODE;
            // With a null parent the inflater does not apply the item root's layout params.
            // AutoUtils.auto then scales the view's sizes for the screen.
            View view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_grid_picture, null);
            AutoUtils.auto(view);
            gridHolder = new GridHolder(view);
        }
        else
        {
            mode = TAKE_PHOTO_MODE;
            View view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_take_photo, null);
            AutoUtils.auto(view);
            // Both view types share GridHolder, so item_take_photo must also contain a view with
            // id img, or onBindViewHolder fails when it sets the listener.
            gridHolder = new GridHolder(view);
        }
        return gridHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        GridHolder gridHolder = (GridHolder) holder;
        gridHolder.imageView.setOnClickListener(new SelectPicGroupOnclick(position));

        // Skipping position 0 leaves the tile's image as its layout defines it. For position 3 the
        // image comes from latestList.get(2).
        if(position != 0)
        {
            ImageLoaderUtils.setImg(gridHolder.imageView, latestList.get(position - 1));
        }
    }

    @Override
    public int getItemCount()
    {
        // Adds one for the tile, so three images give four items and an empty list gives one. A
        // null list gives zero, so not even the tile shows until setData receives a list.
        return latestList != null ? latestList.size() + 1 : 0;
    }

    private class GridHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;

        public GridHolder(View itemView)
        {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    public class SelectPicGroupOnclick implements View.OnClickListener
    {
        /**
         * Captured at bind time. A tap maps it to a list index against whatever latestList holds
         * then.
         */
        private int position;

        public SelectPicGroupOnclick(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            if (clickCallback != null)
            {
                // Picture taps pass the index into latestList, one less than the adapter
                // position. The take-photo tile reports -1 instead.
                if(position != 0)
                {
                    clickCallback.onClick(position - 1, null);
                    Log.e(TAG, "select image click event");
                }
                else
                {
                    clickCallback.onClick(-1, null);
                }

            }
        }
    }
}
