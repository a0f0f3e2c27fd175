/*
 * Listener with three methods: drawFinish delivers a String-to-Object map, and the other two
 * signal that redo and undo are done.
 */
package com.wellatro.huasheng.callback;

import java.util.HashMap;

public interface DrawViewCallback {
    void drawFinish(HashMap<String,Object> frameBitmapTempMap);
    void reDoFinish();
    void unDoFinish();
}
