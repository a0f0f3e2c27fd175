/*
 * Carries an int fileId and an int adapterPosition, both set by the constructor.
 */
package com.wellatro.huasheng.event;

public class OpenShareDialogEvent {
    public int fileId;
    public int adapterPosition;
    
    public OpenShareDialogEvent(int fileId, int adapterPosition) {
        this.fileId = fileId;
        this.adapterPosition = adapterPosition;
    }
}
