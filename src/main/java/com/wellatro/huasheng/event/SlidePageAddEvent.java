/*
 * Carries the current page position as an int, set at construction.
 */
package com.wellatro.huasheng.event;

public class SlidePageAddEvent {
    public int currentPagePosition;

    public SlidePageAddEvent(int currentPagePosition) {
        this.currentPagePosition = currentPagePosition;
    }
}
