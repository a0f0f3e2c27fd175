/*
 * Declares a single callback that passes five string values, from price through market, to its
 * implementer.
 */
package com.wellatro.huasheng.callback;

public interface PtorFinishCallback {
    void onDissmiss(String price, String isAddShare, String commssion, String freeNum, String market);
}
