package com.wellatro.huasheng.callback;

/**
 * Carries the paid file's id, key, url, title and cover once payment is finished.
 */
public interface PaidFinishCallback {
    void onDismiss(String fid,String fileKey,String url,String title,String cover);

}
