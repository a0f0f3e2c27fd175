/*
 * Shows download entries from a DownloadManager in a list, with the manager's unfinished entries
 * first and its finished ones after them. Each row has a holder that receives download callbacks
 * and redraws itself from its DownloadInfo. Taps on the status icon or the row body stop, restart
 * or open an entry depending on its state, and the delete area passes the entry to a
 * DeleteFileCallback. On a successful download the holder saves the file's MD5 to the database,
 * removes the entry from the manager and calls notifyDataSetChanged, so rows are rebuilt from the
 * manager's new counts.
 */
package com.wellatro.huasheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.callback.DeleteFileCallback;
import com.wellatro.huasheng.callback.FileListClickCallback;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.network.download.DownloadInfo;
import com.wellatro.huasheng.network.download.DownloadManager;
import com.wellatro.huasheng.network.download.DownloadState;
import com.wellatro.huasheng.network.download.DownloadViewHolder;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.Md5Hash;
import com.wellatro.huasheng.view.ProgressWheel;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class FileListAdapter extends BaseAdapter
{
    private FileListClickCallback clickCallback;
    private DeleteFileCallback deleteFileCallback;
    /**
     * Source of every row. getView uses it without a null check, so setDownloadManager must run
     * first; getCount returns 0 while it is null, so no views are requested before then.
     */
    private DownloadManager downloadManager;

    private Context mContext;
    private final LayoutInflater mInflater;

    public FileListAdapter()
    {
        mContext = BaseApplication.getApplication();
        mInflater = LayoutInflater.from(mContext);
    }

    public void setDownloadManager(DownloadManager downloadManager)
    {
        this.downloadManager = downloadManager;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Row count is unfinished plus finished, so 2 downloading and 5 finished give 7 rows.
        return downloadManager == null ? 0 :
                downloadManager.getDownloadListCount() + downloadManager.getDownloadFinishListCount();
    }

    @Override
    public Object getItem(int i)
    {
        return downloadManager.getDownloadInfo(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        DownloadItemViewHolder holder;
        DownloadInfo downloadInfo;
        // Indexes below the unfinished count read the download list, and the rest are shifted into
        // the finished list. With 2 unfinished, row 4 reads finished entry 2.
        if (i < downloadManager.getDownloadListCount())
        {
            downloadInfo = downloadManager.getDownloadInfo(i);
        }
        else
        {
            downloadInfo = downloadManager.getDownloadInfoFinis(i - downloadManager.getDownloadListCount());
        }

        if (view == null)
        {
            view = mInflater.inflate(R.layout.item_file, null);
            // The holder keeps this row's DownloadInfo through its base class, and refresh draws
            // from it.
            holder = new DownloadItemViewHolder(view, downloadInfo);
            AutoUtils.autoSize(view);
            view.setLongClickable(true);
            view.setTag(holder);
            // The holder constructor has already called refresh, so this call draws the same state
            // again.
            holder.refresh();
        }
        else
        {
            holder = (DownloadItemViewHolder) view.getTag();
            // A recycled row keeps its holder. update swaps in this position's DownloadInfo
            // through the base class and redraws, so the holder follows whichever entry the row
            // now shows.
            holder.update(downloadInfo);
        }

        // Listeners are replaced on each getView, so they always carry the current entry and
        // holder. The status icon and the row body share one state-driven action.
        holder.statusIv.setOnClickListener(new MyOnclickLisitener(downloadInfo, holder));
        holder.lyt.setOnClickListener(new MyOnclickLisitener(downloadInfo, holder));
        holder.deleteLyt.setOnClickListener(new MySlideItemCallBack(downloadInfo));

        // only file type 0 is shown
        if(downloadInfo.getFileType() != Constant.PDF_FILE_TYPE)
        {
            // The row is still counted by getCount and keeps its position; only its view is
            // hidden.
            view.setVisibility(View.GONE);
        }
        else
        {
            view.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Binds one row's views to a DownloadInfo. Each download lifecycle callback only redraws from
     * that info, except onSuccess, which also records the file checksum first.
     */
    public class DownloadItemViewHolder extends DownloadViewHolder
    {
        private TextView labelTv, timeTv;
        private ImageView statusIv, iconIv;
        private ProgressWheel progressWheel;
        private View deleteLyt, lyt;

        public DownloadItemViewHolder(View view, DownloadInfo downloadInfo)
        {
            super(view, downloadInfo);
            labelTv = (TextView) view.findViewById(R.id.file_title_tv);
            timeTv = (TextView) view.findViewById(R.id.file_time_tv);
            statusIv = (ImageView) view.findViewById(R.id.file_status_iv);
            progressWheel = (ProgressWheel) view.findViewById(R.id.file_progressBar);
            iconIv = (ImageView) view.findViewById(R.id.file_type_iv);
            lyt = view.findViewById(R.id.file_item_lyt);
            deleteLyt = view.findViewById(R.id.delete_lyt);

            refresh();
        }

        @Override
        public void update(DownloadInfo downloadInfo)
        {
            super.update(downloadInfo);
            refresh();
        }

        @Override
        public void onWaiting()
        {
            refresh();
        }

        @Override
        public void onStarted()
        {
            refresh();
        }

        @Override
        public void onLoading(long total, long current)
        {
            refresh();
        }

        @Override
        public void onSuccess(File result)
        {
            try
            {
                // The MD5 is computed from the downloaded file and stored on the entry in the
                // database before the entry leaves the manager. If the database update throws, the
                // removal and notifyDataSetChanged are skipped, but the row is still redrawn
                // below.
                downloadInfo.setMd5(Md5Hash.calculateMD5(result));
                DbManager.getInstance().dbUtils.update(downloadInfo);
                downloadManager.removeDownload(downloadInfo);
                notifyDataSetChanged();
            }
            catch (DbException e)
            {
                e.printStackTrace();
            }
            refresh();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback)
        {
            refresh();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex)
        {
            refresh();
        }

        public void refresh()
        {
            labelTv.setText(downloadInfo.getLabel());
            // Converts a percentage into wheel degrees, so progress 25 gives 0.25 × 360 = 90. The
            // float cast keeps values under 100 from truncating to 0 in the division.
            progressWheel.setProgress((int) (((float) downloadInfo.getProgress() / 100) * 360.0f));
            timeTv.setText(downloadInfo.getTime());
            DownloadState state = DownloadState.valueOf(downloadInfo.getState());
            if(downloadInfo.getFileType() == Constant.PDF_FILE_TYPE)
            {
                iconIv.setImageResource(R.mipmap.file_type_pdf_icon);
            }
            else
            {
                iconIv.setImageResource(R.mipmap.file_type_ppt);
            }

            switch (state)
            {
                // WAITING leaves the visibility of the status icon and wheel unchanged, so it
                // keeps whatever the previous state set. ERROR shows what STOPPED shows.
                case WAITING:
                    statusIv.setImageResource(R.mipmap.file_waite_download_icon);
                    break;
                case STARTED:
                    showOrHideStats(View.VISIBLE);
                    statusIv.setImageResource(R.mipmap.file_pause_down_icon);
                    break;
                case ERROR:
                case STOPPED:
                    // Any nonzero progress shows the restart icon and zero shows the start icon,
                    // so a download stopped at 40 shows restart.
                    if (downloadInfo.getProgress()!= 0)
                    {
                        statusIv.setImageResource(R.mipmap.file_restart_down_icon);
                    }
                    else
                    {
                        statusIv.setImageResource(R.mipmap.file_start_down_icon);
                    }
                    showOrHideStats(View.VISIBLE);
                    break;
                case FINISHED:
                    // Hides both the status icon and the wheel for finished entries, leaving only
                    // the label, time and type icon.
                    showOrHideStats(View.INVISIBLE);
                    break;
                default:
                    // Covers states not listed above. It sets the start icon without changing
                    // visibility.
                    statusIv.setImageResource(R.mipmap.file_start_down_icon);
                    break;
            }
        }

        private void showOrHideStats(int visibility)
        {
            statusIv.setVisibility(visibility);
            progressWheel.setVisibility(visibility);
        }
    }


    /**
     * Chooses an action from the entry's state: waiting or started entries are stopped, error or
     * stopped entries are started again with this row's holder as the callback, and finished
     * entries go to the FileListClickCallback if one is set. Any other state does nothing.
     */
    public class MyOnclickLisitener implements View.OnClickListener
    {
        private DownloadInfo downloadInfo;
        private DownloadViewHolder downloadViewHolder;

        public MyOnclickLisitener(DownloadInfo downloadInfo, DownloadViewHolder downloadViewHolder)
        {
            this.downloadInfo = downloadInfo;
            this.downloadViewHolder = downloadViewHolder;
        }

        @Override
        public void onClick(View v)
        {
            // Reads the state at tap time, not bind time, so a row bound while downloading opens
            // its file once the entry has finished.
            DownloadState state = DownloadState.valueOf(downloadInfo.getState());
            switch (state)
            {
                case WAITING:
                case STARTED:
                    downloadManager.stopDownload(downloadInfo);
                    break;
                case ERROR:
                case STOPPED:
                    startDownload(downloadInfo, downloadViewHolder);
                    break;
                case FINISHED:
                    if(clickCallback != null)
                    {
                        clickCallback.onClick(downloadInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setClickCallback(FileListClickCallback clickCallback)
    {
        this.clickCallback = clickCallback;
    }

    public void setDeleteFileCallback(DeleteFileCallback clickCallback)
    {
        this.deleteFileCallback = clickCallback;
    }

    public class MySlideItemCallBack implements View.OnClickListener
    {
        private DownloadInfo downloadInfo;

        public MySlideItemCallBack(DownloadInfo downloadInfo)
        {
            this.downloadInfo = downloadInfo;
        }

        @Override
        public void onClick(View v)
        {
            if(deleteFileCallback != null)
            {
                deleteFileCallback.onClick(downloadInfo);
            }
        }
    }

    /**
     * Restarts through the manager with the entry's saved URL, label, save path and rename flag,
     * passing true as the fourth argument. Marking the entry STARTED afterwards sends this row's
     * next tap to the stop branch, unless the manager changes the state first.
     */
    private void startDownload(DownloadInfo downloadInfo, DownloadViewHolder downloadViewHolder)
    {
        try
        {
            downloadManager.startDownload(downloadInfo.getUrl(), downloadInfo.getLabel(), downloadInfo.getFileSavePath(),
                    true, downloadInfo.isAutoRename(), downloadViewHolder);
            downloadInfo.setState(DownloadState.STARTED);
        }
        catch (DbException e)
        {
            // A DbException from the manager shows a long toast through the xUtils application
            // context. The entry's state stays as it was.
            Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
        }
    }
}
