/*
 * WorkPageAdapter calls onDissmiss with a page's position when that page's delete button is
 * tapped.
 */
package com.wellatro.huasheng.callback;

public interface WorkPageDeleteCallback {
    public void onDissmiss(int position);
}
