/*
 * Carries two boolean flags, click mode and edit-button visibility, always set together by one
 * constructor.
 */
package com.wellatro.huasheng.event;

public class DrawToolClickModeEvent {
    public boolean isClickMode;
    public boolean isShowEditBtn;

    public DrawToolClickModeEvent(boolean isClickMode, boolean isShowEditBtn) {
        this.isClickMode = isClickMode;
        this.isShowEditBtn = isShowEditBtn;
    }
}
