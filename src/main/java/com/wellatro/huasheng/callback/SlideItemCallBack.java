/*
 * Two no-argument hooks: one for a delete tap and one for an item tap.
 */
package com.wellatro.huasheng.callback;

public interface SlideItemCallBack {
    void deleteClick();
    void itemClick();
}
