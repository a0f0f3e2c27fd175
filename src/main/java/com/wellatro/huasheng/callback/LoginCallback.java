/*
 * No-argument notification, called through loginSuccess.
 */
package com.wellatro.huasheng.callback;

public interface LoginCallback {
    public void loginSuccess();
}
