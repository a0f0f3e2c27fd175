/*
 * Click callback that gives the implementor the tapped item's DownloadInfo.
 */
package com.wellatro.huasheng.callback;

import com.wellatro.huasheng.network.download.DownloadInfo;

public interface FileListClickCallback {
    void onClick(DownloadInfo info);
}
