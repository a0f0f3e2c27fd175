/*
 * Single-method callback that passes a DownloadInfo to its implementor on click.
 */
package com.wellatro.huasheng.callback;

import com.wellatro.huasheng.network.download.DownloadInfo;

public interface DeleteFileCallback {
    void onClick(DownloadInfo info);
}
