/*
 * Keeps the Files tab's downloads in two in-memory lists backed by the download table and runs
 * each transfer through x.http(). callbackMap is the shared state: it maps a row, by id, to the
 * DownloadCallback of its running transfer; startDownload fills it, show and stopDownload read it,
 * and onFinished empties it. Every state change a callback receives is written to the row and
 * passed to the view holder still showing it. The list methods lock the manager, but the callbacks
 * and stopDownload work without that lock, which is why the map is concurrent.
 */
package com.wellatro.huasheng.network.download;

import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.utils.VeDate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The files of the Files tab, kept in the download table: an active list (not finished) and a
 * finished list, newest first. A download runs through x.http(); its callback keeps the row in the
 * database up to date and tells the DownloadViewHolder that shows it. Owned by DownloadService.
 */
public class DownloadManager {

    /**
     * Size of the shared pool, so at most two files transfer at once and later ones wait their
     * turn.
     */
    private static final int MAX_DOWNLOAD_THREAD = 2;

    /**
     * Rows that are not FINISHED, newest at index 0.
     */
    private final List<DownloadInfo> downloadInfoList = new ArrayList<>();
    private final List<DownloadInfo> downloadFinishInfoList = new ArrayList<>();
    /**
     * Keyed by id through DownloadInfo.equals, so any copy of a row loaded from the table finds
     * its running callback.
     */
    private final Map<DownloadInfo, DownloadCallback> callbackMap = new ConcurrentHashMap<>();
    private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);

    DownloadManager() {
        updateDownload();
        // Nothing runs yet, so a download an earlier run left waiting or started is stopped.
        for (DownloadInfo downloadInfo : downloadInfoList) {
            // WAITING (0) and STARTED (1) fall below FINISHED (2) and become STOPPED; STOPPED and
            // ERROR rows are left as they are.
            if (downloadInfo.getState() < DownloadState.FINISHED.value()) {
                downloadInfo.setState(DownloadState.STOPPED);
                save(downloadInfo);
            }
        }
    }

    public synchronized int getDownloadListCount() {
        return downloadInfoList.size();
    }

    public synchronized int getDownloadFinishListCount() {
        return downloadFinishInfoList.size();
    }

    public synchronized DownloadInfo getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    public synchronized DownloadInfo getDownloadInfoFinis(int index) {
        return downloadFinishInfoList.get(index);
    }

    /**
     * Reloads both lists from the database; a running download keeps its own row object.
     */
    public synchronized void updateDownload() {
        List<DownloadInfo> infoList = null;
        try {
            // Ordered by id descending, so the newest rows come first in both lists.
            infoList = DbManager.getInstance().dbUtils.selector(DownloadInfo.class).orderBy("id", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Cleared even when the read failed, so on a database error both lists end up empty rather
        // than stale.
        downloadInfoList.clear();
        downloadFinishInfoList.clear();
        if (infoList == null) {
            return;
        }
        for (DownloadInfo downloadInfo : infoList) {
            DownloadCallback callback = callbackMap.get(downloadInfo);
            if (callback != null) {
                // A running callback updates its own object, so listing that object lets the tab
                // see live progress and state.
                downloadInfo = callback.downloadInfo;
            }
            if (downloadInfo.getState() == DownloadState.FINISHED.value()) {
                downloadFinishInfoList.add(downloadInfo);
            } else {
                downloadInfoList.add(downloadInfo);
            }
        }
    }

    /**
     * Downloads url to savePath, adding its row if the table has none. A download of it that is
     * still running only moves to viewHolder. viewHolder may be null: no row shows the download.
     */
    public synchronized void startDownload(String url, String label, String savePath,
                                           boolean autoResume, boolean autoRename,
                                           DownloadViewHolder viewHolder) throws DbException {
        // A download is identified by url and save path together; the same url to another path
        // gets its own row.
        DownloadInfo downloadInfo = DbManager.getInstance().dbUtils.selector(DownloadInfo.class)
                .where("url", "=", url).and("fileSavePath", "=", savePath).findFirst();
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.setUrl(url);
            downloadInfo.setLabel(label);
            downloadInfo.setFileSavePath(savePath);
            downloadInfo.setTime(VeDate.getStringDateShortmm());
            downloadInfo.setAutoResume(autoResume);
            downloadInfo.setAutoRename(autoRename);
            // Saving first binds the id, which equals and hashCode need before the row becomes a
            // key of callbackMap.
            DbManager.getInstance().dbUtils.saveBindingId(downloadInfo);
        } else if (downloadInfoList.contains(downloadInfo)) {
            // Reuses the listed object so the list and the new callback share one instance.
            downloadInfo = downloadInfoList.get(downloadInfoList.indexOf(downloadInfo));
        } else if (downloadFinishInfoList.contains(downloadInfo)) {
            // A finished download fetched again leaves the finished list and re-enters the active
            // list at the top below.
            downloadInfo = downloadFinishInfoList.remove(downloadFinishInfoList.indexOf(downloadInfo));
        }

        DownloadCallback callback = callbackMap.get(downloadInfo);
        if (callback != null) {
            // A transfer still running is not started twice; the view holder's update calls show,
            // which points the callback at that holder.
            if (!callback.isCancelled()) {
                if (viewHolder != null) {
                    viewHolder.update(callback.downloadInfo);
                }
                return;
            }
            // After a cancel, the old callback's object is carried over, so the list keeps the
            // instance it already holds.
            downloadInfo = callback.downloadInfo;
        }
        if (viewHolder != null) {
            viewHolder.update(downloadInfo);
        }
        callback = new DownloadCallback(downloadInfo, viewHolder);
        RequestParams params = new RequestParams(url);
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        params.setSaveFilePath(savePath);
        params.setExecutor(executor);
        // Lets cancel() stop the transfer at once.
        params.setCancelFast(true);
        // Registered before the request starts so show and stopDownload can reach the callback
        // from the first event on.
        callbackMap.put(downloadInfo, callback);
        callback.cancelable = x.http().get(params, callback);
        if (!downloadInfoList.contains(downloadInfo)) {
            // Rows already listed keep their place; new or re-fetched finished ones go to the top.
            downloadInfoList.add(0, downloadInfo);
        }
    }

    /**
     * Hands a running download to the row that shows it now, as a list that is redrawn rebinds it.
     */
    synchronized void show(DownloadViewHolder viewHolder) {
        // Matched by the holder's row id; a holder showing a download that is not running is left
        // alone.
        DownloadCallback callback = callbackMap.get(viewHolder.getDownloadInfo());
        if (callback != null) {
            callback.viewHolder = viewHolder;
        }
    }

    public void stopDownload(DownloadInfo downloadInfo) {
        DownloadCallback callback = callbackMap.get(downloadInfo);
        if (callback != null) {
            // xUtils then reports onCancelled, which saves STOPPED, and onFinished, which drops
            // the map entry.
            callback.cancel();
        }
    }

    /**
     * Takes a download off the active list; a finished one goes to the top of the finished list.
     */
    public synchronized void removeDownload(DownloadInfo downloadInfo) {
        int index = downloadInfoList.indexOf(downloadInfo);
        if (index < 0) {
            // Rows not in the active list, such as finished ones already moved, are ignored.
            return;
        }
        // Only the in-memory list changes: the row stays in the table, so a later updateDownload
        // lists it again.
        downloadInfo = downloadInfoList.remove(index);
        if (downloadInfo.getState() == DownloadState.FINISHED.value()) {
            downloadFinishInfoList.add(0, downloadInfo);
        }
    }

    /**
     * Stops every running download (the service is going away).
     */
    void stopAllDownload() {
        // The concurrent map lets entries that onFinished removes during this loop go without
        // error.
        for (DownloadCallback callback : callbackMap.values()) {
            callback.cancel();
        }
    }

    private void save(DownloadInfo downloadInfo) {
        try {
            // Writes every column of the row by its id; a failure is only logged and the in-memory
            // object keeps the new values.
            DbManager.getInstance().dbUtils.update(downloadInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * One running download; xUtils calls it on the main thread.
     */
    private class DownloadCallback implements Callback.CommonCallback<File>,
            Callback.ProgressCallback<File>, Callback.Cancelable {

        private final DownloadInfo downloadInfo;
        private DownloadViewHolder viewHolder;
        private Callback.Cancelable cancelable;
        /**
         * Set by cancel() at once, so startDownload can tell a stopped callback before xUtils has
         * reported it.
         */
        private boolean cancelled;

        private DownloadCallback(DownloadInfo downloadInfo, DownloadViewHolder viewHolder) {
            this.downloadInfo = downloadInfo;
            this.viewHolder = viewHolder;
        }

        /**
         * The row, unless it has since been recycled for another download.
         */
        private DownloadViewHolder getViewHolder() {
            // Rows are compared by id, so a holder recycled for another download no longer gets
            // this one's events.
            if (viewHolder != null && downloadInfo.equals(viewHolder.getDownloadInfo())) {
                return viewHolder;
            }
            return null;
        }

        @Override
        public void onWaiting() {
            downloadInfo.setState(DownloadState.WAITING);
            save(downloadInfo);
            if (getViewHolder() != null) {
                getViewHolder().onWaiting();
            }
        }

        @Override
        public void onStarted() {
            downloadInfo.setState(DownloadState.STARTED);
            save(downloadInfo);
            if (getViewHolder() != null) {
                getViewHolder().onStarted();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (isDownloading) {
                downloadInfo.setState(DownloadState.STARTED);
                downloadInfo.setFileLength(total);
                // Example: total 2000 and current 500 give 500 * 100 / 2000 = 25; an unknown total
                // of 0 or less gives 0. Every progress report also writes the row.
                downloadInfo.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
                save(downloadInfo);
                if (getViewHolder() != null) {
                    getViewHolder().onLoading(total, current);
                }
            }
        }

        @Override
        public void onSuccess(File result) {
            // The row stays in the active list; removeDownload or updateDownload moves it to the
            // finished list.
            downloadInfo.setState(DownloadState.FINISHED);
            downloadInfo.setProgress(100);
            save(downloadInfo);
            if (getViewHolder() != null) {
                getViewHolder().onSuccess(result);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            downloadInfo.setState(DownloadState.ERROR);
            save(downloadInfo);
            if (getViewHolder() != null) {
                getViewHolder().onError(ex, isOnCallback);
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
            downloadInfo.setState(DownloadState.STOPPED);
            save(downloadInfo);
            if (getViewHolder() != null) {
                getViewHolder().onCancelled(cex);
            }
        }

        @Override
        public void onFinished() {
            // Removes the entry only while it still maps to this callback, so a newer one started
            // for the same row after a cancel stays registered.
            callbackMap.remove(downloadInfo, this);
        }

        @Override
        public void cancel() {
            cancelled = true;
            if (cancelable != null) {
                cancelable.cancel();
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
