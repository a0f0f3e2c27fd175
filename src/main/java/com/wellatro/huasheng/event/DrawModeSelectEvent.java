/*
 * Carries a document mode with either a path or a fileId/workId pair; each constructor leaves the
 * other pair's fields null.
 */
package com.wellatro.huasheng.event;

public class DrawModeSelectEvent {
    public int docMode;
    public String path;
    public String fileId;
    public String workId;

    public DrawModeSelectEvent(int docMode, String path) {
        this.docMode = docMode;
        this.path = path;
    }

    public DrawModeSelectEvent(int docMode, String fileId, String workId) {
        this.docMode = docMode;
        this.fileId = fileId;
        this.workId = workId;
    }
}
