/*
 * Carries workId and fileId as strings plus an int currentPagePosition, all three assigned
 * together by the single constructor.
 */
package com.wellatro.huasheng.event;

public class SlidePageOpenEvent {
    public String workId;//作品id
    public String fileId;//文件id
    public int currentPagePosition;
    
    public SlidePageOpenEvent(String workId, String fileId, int currentPagePosition) {
        this.workId = workId;
        this.fileId = fileId;
        this.currentPagePosition = currentPagePosition;
    }
}
