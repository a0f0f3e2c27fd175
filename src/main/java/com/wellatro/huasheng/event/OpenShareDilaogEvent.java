/*
 * Carries a file id and that file's list row position to a share-dialog subscriber.
 */
package com.wellatro.huasheng.event;

public class OpenShareDilaogEvent {
    public int fileId;
    public int adapterPosition;

    public OpenShareDilaogEvent(int fileId, int adapterPosition) {
        this.fileId = fileId;
        this.adapterPosition = adapterPosition;
    }
}
