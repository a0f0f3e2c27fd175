/*
 * One-method callback that hands back a path string when something is dismissed.
 */
package com.wellatro.huasheng.callback;

public interface AddPhotoDialogClickCallback {
    public void onDissmiss(String path);
}
