/*
 * Carries one picture path string and an int position, both set at construction.
 */
package com.wellatro.huasheng.event;

public class OnclickMainPicEvent {
    public String path;
    public int position;
    public OnclickMainPicEvent(String path, int position) {
        this.path = path;
        this.position = position;
    }
}
