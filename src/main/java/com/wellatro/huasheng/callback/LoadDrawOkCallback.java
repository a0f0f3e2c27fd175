/*
 * No-argument notification, called through drawOk.
 */
package com.wellatro.huasheng.callback;

public interface LoadDrawOkCallback {
    void drawOk();
}
