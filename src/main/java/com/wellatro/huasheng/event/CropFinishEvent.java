/*
 * Pairs a path string with a Bitmap so both travel in one object.
 */
package com.wellatro.huasheng.event;

import android.graphics.Bitmap;

public class CropFinishEvent {
    public String path;
    public Bitmap bitmap;

    public CropFinishEvent(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }
}
