/*
 * Callback taking an int position through its add method.
 */
package com.wellatro.huasheng.callback;

public interface WorkPageAddCallback {
    public void add(int position);
}
