/*
 * Carries a single path string, assigned by its only constructor.
 */
package com.wellatro.huasheng.event;

public class CameraOkEvent {
    public String path;
    
    public CameraOkEvent(String path) {
        this.path = path;
    }
}
