/*
 * Dismissal listener that reports the chosen mode as an int.
 */
package com.wellatro.huasheng.callback;

public interface DrawModeSelectDismissCallback {
    void onDismiss(int mode);
}
