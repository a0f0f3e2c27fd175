/*
 * Carries one path; the constructor's absolutePath argument is stored in mPath.
 */
package com.wellatro.huasheng.event;

public class ImageLoadFinishEvent {
    public String mPath;

    public ImageLoadFinishEvent(String absolutePath) {
        mPath = absolutePath;
    }
}
