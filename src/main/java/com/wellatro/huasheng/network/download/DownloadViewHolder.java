/*
 * Base class for a row of the Files tab that shows one DownloadInfo and receives its transfer
 * events through the abstract methods.
 */
package com.wellatro.huasheng.network.download;

import android.view.View;

import org.xutils.common.Callback;

import java.io.File;

/**
 * A row that shows one download; DownloadManager calls it on the main thread as the download goes.
 */
public abstract class DownloadViewHolder {

    protected DownloadInfo downloadInfo;

    /**
     * Registers with the manager at once, so a row built for a running download starts getting its
     * events; the first call also creates the manager and service.
     */
    public DownloadViewHolder(View view, DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        DownloadService.getDownloadManager().show(this);
    }

    public final DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /**
     * Points the row at another download, as a recycled list row does; a running one reports to it.
     */
    public void update(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        DownloadService.getDownloadManager().show(this);
    }

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);
}
