/*
 * Shows one image per string of the list, decoding each string into a bitmap with
 * BitmapUtil.base642Bitmap when the cell is bound, not loading it from a file.
 */
package com.wellatro.huasheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class FilePreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<String> pathList;

    /**
     * Keeps the caller's list reference and redraws every item. A null list shows no items.
     */
    public void setData(List<String> list)
    {
        pathList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_file_pre, null);
        AutoUtils.auto(view);
        FileHolder gridHolder = new FileHolder(view);
        return gridHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        FileHolder gridHolder = (FileHolder) holder;
        // Decoding runs on each bind, on the thread RecyclerView binds on, so a recycled holder
        // scrolling back into view decodes its string again.
        gridHolder.imageView.setImageBitmap(BitmapUtil.base642Bitmap(pathList.get(position)));
    }

    @Override
    public int getItemCount()
    {
        return pathList != null ? pathList.size() : 0;
    }

    private class FileHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;

        public FileHolder(View itemView)
        {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
