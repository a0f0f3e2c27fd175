/*
 * WorkPageAdapter calls onDissmiss with a page's position when that page's cover image is tapped.
 */
package com.wellatro.huasheng.callback;

public interface WorkPageClickCallback {
    public void onDissmiss(int position);
}
