/*
 * Shows a poster's document images in a list and reports two things on the EventBus: the first
 * bind after new data, and a tap on an image. setData stores the poster, re-arms the one-shot flag
 * and refreshes the list.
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
import com.wellatro.huasheng.event.PosterOpenFragmentEvent;
import com.wellatro.huasheng.models.Document;
import com.wellatro.huasheng.models.Poster;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.ImageLoaderUtils;
import com.zhy.autolayout.utils.AutoUtils;

import org.greenrobot.eventbus.EventBus;

public class PosterCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PosterCoverAdapter";
    private Poster mPoster;
    /**
     * True from setData until the next bind, so the load-finished event fires once for each data
     * set.
     */
    private boolean mIsFirst;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_poster_picture, parent, false);
        AutoUtils.auto(view);
        return new PosterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PosterViewHolder viewHolder = (PosterViewHolder) holder;
        ImageLoaderUtils.setImg(viewHolder.mPosterPictureView, mPoster.documents.get(position).path);
        viewHolder.mPosterPictureView.setOnClickListener(new onPictureSelectClick(position));
        // The event carries the first document's path, whichever position triggered the bind.
        if (position >= 0 && mIsFirst) {
            mIsFirst = false;
            EventBus.getDefault().post(new ImageLoadFinishEvent(mPoster.documents.get(0).path));
        }
    }


    @Override
    public int getItemCount() {
        // The count is zero while no poster or document list is set, so binding never runs against
        // a null poster.
        return mPoster != null && mPoster.documents != null ? mPoster.documents.size() : 0;
    }

    public void setData(Poster poster) {
        this.mPoster = poster;
        mIsFirst = true;
        notifyDataSetChanged();
    }

    private class PosterViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPosterPictureView;

        public PosterViewHolder(View itemView) {
            super(itemView);
            mPosterPictureView = (ImageView) itemView.findViewById(R.id.item_poster_picture);
        }
    }

    private class onPictureSelectClick implements View.OnClickListener {
        private int mPosition;

        public onPictureSelectClick(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.item_poster_picture:
                    // Posts a request to open the poster template screen with the tapped
                    // document's path and its position; the remaining arguments are left empty as
                    // nulls and -1.
                    Document document = mPoster.documents.get(mPosition);
                    EventBus.getDefault().post(new PosterOpenFragmentEvent(Constant.ResIds.POSTER_TEMPLATE_INDEX, document.path, mPosition, null, null, null, null, -1, null));
                    break;
            }
        }
    }
}
