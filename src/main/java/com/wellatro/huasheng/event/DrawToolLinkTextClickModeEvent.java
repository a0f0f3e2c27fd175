/*
 * Carries a click-mode flag plus content and tag strings, all three set together by the single
 * constructor.
 */
package com.wellatro.huasheng.event;

public class DrawToolLinkTextClickModeEvent {
    public boolean isClickMode;
    public String content;
    public String tag;

    public DrawToolLinkTextClickModeEvent(boolean isClickMode, String content, String tag) {
        this.isClickMode = isClickMode;
        this.content = content;
        this.tag = tag;
    }
}
