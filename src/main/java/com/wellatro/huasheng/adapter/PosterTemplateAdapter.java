/*
 * Lists poster templates as preview pictures taken from each template layout's drawing cache. The
 * adapter only reports taps and attachments on the EventBus. A tap posts the tapped position so
 * the template can be switched, and each holder attached to the window posts an attach event.
 */
package com.wellatro.huasheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.event.AttachedToViewEvent;
import com.wellatro.huasheng.event.SwitchTemplateEvent;
import com.wellatro.huasheng.models.PosterTemplate;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PosterTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PosterTemplateAdapter";
    private List<PosterTemplate> mPosterTemplates;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_poster_template, parent, false);
        AutoUtils.auto(view);
        return new PosterTemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PosterTemplateViewHolder viewHolder = (PosterTemplateViewHolder) holder;
        PosterTemplate posterTemplate = mPosterTemplates.get(position);
        // The preview is the bitmap held in the template layout's drawing cache, not an image
        // loaded from a file.
        viewHolder.mTemplatePicture.setImageBitmap(posterTemplate.mLayout.getDrawingCache());
        viewHolder.mTemplatePicture.setOnClickListener(new onTemplateSelectEvent(position));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        EventBus.getDefault().post(new AttachedToViewEvent());
    }

    @Override
    public int getItemCount() {
        // There is no null check, so setData must run before the RecyclerView asks for the count.
        return mPosterTemplates.size();
    }

    public void setData(List<PosterTemplate> posterTemplates) {
        this.mPosterTemplates = posterTemplates;
        notifyDataSetChanged();
    }

    private class PosterTemplateViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mTemplatePicture;

        public PosterTemplateViewHolder(View itemView) {
            super(itemView);
            mTemplatePicture = (ImageView) itemView.findViewById(R.id.item_poster_template_picture);
        }
    }

    private class onTemplateSelectEvent implements View.OnClickListener{

        private int mPosition;

        public onTemplateSelectEvent(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Sends the index into the list given to setData, as captured when the holder was
            // bound.
            EventBus.getDefault().post(new SwitchTemplateEvent(mPosition));
        }
    }
}
