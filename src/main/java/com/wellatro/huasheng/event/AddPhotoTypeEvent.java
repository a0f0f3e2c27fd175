/*
 * Carries an int photo-source mode, matched against MODE_LATEST or MODE_GROYP.
 */
package com.wellatro.huasheng.event;

public class AddPhotoTypeEvent {
    public static int MODE_LATEST = 1;//本机最新
    public static int MODE_GROYP = 2;//本机导入
    public int type;
    
    public AddPhotoTypeEvent(int type) {
        this.type = type;
    }
}
