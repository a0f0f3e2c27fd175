/*
 * Android service that holds the single DownloadManager in a static field and is started when that
 * manager is first made.
 */
package com.wellatro.huasheng.network.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.wellatro.huasheng.BaseApplication;

/**
 * Owns the DownloadManager and keeps the app running while files download; started with it.
 */
public class DownloadService extends Service {

    private static DownloadManager downloadManager;

    /**
     * The first call builds the manager, which resets interrupted rows, and starts this service;
     * later calls return the same manager.
     */
    public static synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
            BaseApplication.getApplication().startService(
                    new Intent(BaseApplication.getApplication(), DownloadService.class));
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        if (downloadManager != null) {
            downloadManager.stopAllDownload();
        }
        super.onDestroy();
    }
}
