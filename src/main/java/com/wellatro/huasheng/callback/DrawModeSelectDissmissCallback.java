/*
 * Declares a single callback that hands its implementer one int position.
 */
package com.wellatro.huasheng.callback;

public interface DrawModeSelectDissmissCallback {
    void onDissmiss(int position);
}
