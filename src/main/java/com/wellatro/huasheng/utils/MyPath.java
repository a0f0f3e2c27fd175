/*
 * Path subclass that reports each moveTo, lineTo and quadTo to an optional listener after updating
 * the path, so other code can mirror the coordinates being drawn; other Path methods are not
 * reported. The listener comes from the constructor or the setter, and null turns the callbacks
 * off.
 */
package com.wellatro.huasheng.Utils;

import android.graphics.Path;

/**
 * 描述：记录画笔的坐标
 */
public class MyPath extends Path {
    private DrawCorrdinateListener listener;

    public MyPath(DrawCorrdinateListener drawCorrdinateListener) {
        super();
        listener = drawCorrdinateListener;
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        if (listener != null) {
            listener.moveToAction(x, y);
        }
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        if (listener != null) {
            listener.lineToAction(x, y);
        }
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);
        if (listener != null) {
            // Arguments keep Path order: the control point first, then the end point.
            listener.quadTo(x1, y1, x2, y2);
        }
    }

    public void setOnDrawCorrDinateListener(DrawCorrdinateListener drawCorrdinateListener) {
        listener = drawCorrdinateListener;
    }

    /**
     * 记录画笔的坐标
     */
    public interface DrawCorrdinateListener {
        void moveToAction(float x, float y);

        void lineToAction(float x, float y);

        void quadTo(float x1, float y1, float x2, float y2);
    }

}
