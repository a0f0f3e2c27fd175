/*
 * Click callback that receives both the item position and its path string.
 */
package com.wellatro.huasheng.callback;

public interface GroupPicClickCallback {
    public void onClick(int position,String path);
}
