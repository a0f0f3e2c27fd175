/*
 * Carries a single int index from the code that posts it to its subscribers.
 */
package com.wellatro.huasheng.event;

/**
 * PtorDialogReplaceEvent.java
 * 类的作用：和PtorPaySetReplaceEvent一样，但用于不同的地方
 */

public class PtorDialogReplaceEvent {
    public int index;

    public PtorDialogReplaceEvent(int index) {
        this.index = index;
    }
}
