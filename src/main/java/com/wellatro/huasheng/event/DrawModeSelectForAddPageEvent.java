/*
 * Carries a document mode together with a fileId and a path, all three set by one constructor.
 */
package com.wellatro.huasheng.event;

public class DrawModeSelectForAddPageEvent {
    public int docMode;
    public String fileId;
    public String path;

    public DrawModeSelectForAddPageEvent(int docMode, String fileId, String path) {
        this.docMode = docMode;
        this.fileId = fileId;
        this.path = path;
    }
}
