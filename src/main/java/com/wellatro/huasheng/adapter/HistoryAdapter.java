/*
 * Lists saved documents from FileTable rows, showing each one's cover, title, read count and type
 * icon. Talk-mode rows also show an audio duration, read from the database by the row's lastWid.
 * Taps on the cover, share and delete views all go through one listener class that switches on the
 * view id. Opening and sharing post EventBus events carrying the row's id, delete goes to the
 * WorkPageDeleteCallback, and each tap also logs an analytics event through UmengConstant.
 */
package com.wellatro.huasheng.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.callback.WorkPageDeleteCallback;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.event.DrawModeSelectEvent;
import com.wellatro.huasheng.event.OpenShareDialogEvent;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.ImageLoaderUtils;
import com.wellatro.huasheng.utils.UmengConstant;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<FileTable> data;
    private WorkPageDeleteCallback deleteCallback;

    public void setData(List<FileTable> list)
    {
        data = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.item_history_page, null);
        AutoUtils.auto(view);
        ImageViewHolder gridHolder = new ImageViewHolder(view);
        return gridHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ImageViewHolder myHolder = (ImageViewHolder) holder;
        ImageLoaderUtils.setImg(myHolder.imageView, data.get(position).cover);
        myHolder.imageView.setOnClickListener(new SelectPicOnclick(position));

        // TextUtils.isEmpty treats null as empty, so a null or empty title shows the default
        // string resource. Only a non-empty title makes the title layout visible.
        if(!TextUtils.isEmpty(data.get(position).title))
        {
            myHolder.titleTv.setText(data.get(position).title);
            myHolder.titleLyt.setVisibility(View.VISIBLE);
        }
        else
        {
            myHolder.titleTv.setText(R.string.share_default_title);
        }
        // Concatenation with an empty string turns the count into a string for the read_num
        // format, so a count of 12 fills its placeholder with "12".
        myHolder.readNumTv.setText(String.format(BaseApplication.getApplication().getString(R.string.read_num), "" + data.get(position).readNum));
        // type 22: spoken document
        if(data.get(position).type == Constant.TALK_MODE)
        {
            myHolder.titleIcon.setImageResource(R.mipmap.history_talk_icon);
            // Runs a database lookup keyed by the row's lastWid on every bind of a talk-mode row.
            myHolder.secondTv.setText(DbManager.getInstance().getSpeakFileAudioDuration(data.get(position).lastWid));
            myHolder.secondTv.setVisibility(View.VISIBLE);
        }
        else
        {
            myHolder.secondTv.setVisibility(View.GONE);
            myHolder.titleIcon.setImageResource(R.mipmap.history_annotation_icon);
        }
        // All three clickable views share SelectPicOnclick, so the id of the tapped view, not the
        // listener instance, decides the action.
        myHolder.deleteBtn.setOnClickListener(new SelectPicOnclick(position));
        myHolder.shareBtn.setOnClickListener(new SelectPicOnclick(position));
    }

    @Override
    public int getItemCount()
    {
        return data != null ? data.size() : 0;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;
        private TextView titleTv, readNumTv;
        private TextView secondTv;
        private AutoRelativeLayout deleteBtn, shareBtn;
        private View titleLyt;
        private ImageView titleIcon;

        public ImageViewHolder(View itemView)
        {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            titleTv = (TextView) itemView.findViewById(R.id.history_item_title);
            readNumTv = (TextView) itemView.findViewById(R.id.watch_tv);
            deleteBtn = (AutoRelativeLayout) itemView.findViewById(R.id.delete_btn);
            shareBtn = (AutoRelativeLayout) itemView.findViewById(R.id.share_btn);
            secondTv = (TextView) itemView.findViewById(R.id.speak_second_tv);
            titleLyt = itemView.findViewById(R.id.title_lyt);
            titleIcon = (ImageView) itemView.findViewById(R.id.title_type_iv);
        }
    }

    private void openDocument(int position)
    {
        FileTable fileTable = data.get(position);
        // The id is sent as a string, together with the document type and lastWid. Subscribers to
        // DrawModeSelectEvent decide how the document opens.
        EventBus.getDefault().post(new DrawModeSelectEvent(fileTable.type, "" + fileTable.getId(), fileTable.lastWid));
    }

    private void openShareDialog(int position)
    {
        // Sends both the database id and the adapter position, so the receiver can match the
        // dialog result to the row.
        EventBus.getDefault().post(new OpenShareDialogEvent(data.get(position).getId(), position));
    }

    public void setDeleteCallback(WorkPageDeleteCallback deleteCallback)
    {
        this.deleteCallback = deleteCallback;
    }

    private class SelectPicOnclick implements View.OnClickListener
    {
        private int position;

        SelectPicOnclick(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            // Only the ids img, share_btn and delete_btn have actions, and any other id does
            // nothing. The delete branch calls deleteCallback directly, so setDeleteCallback must
            // run before a delete button can be tapped.
            switch (v.getId())
            {
                case R.id.img:
                    openDocument(position);
                    UmengConstant.umengOnEvent("DSHistory", "点击事件", "打开");
                    break;
                case R.id.share_btn:
                    openShareDialog(position);
                    UmengConstant.umengOnEvent("DSHistory", "点击事件", "分享");
                    break;
                case R.id.delete_btn:
                    deleteCallback.onDissmiss(position);
                    UmengConstant.umengOnEvent("DSHistory", "点击事件", "删除");
                    break;
            }
        }
    }
}
