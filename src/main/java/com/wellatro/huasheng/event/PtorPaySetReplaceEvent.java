/*
 * Posted by switchFragment in the pay-setting base fragment, carrying the index of the target
 * page.
 */
package com.wellatro.huasheng.event;

/**
 * PtorPaySetReplaceEvent.java
 * 类的作用：主要是对知画大人付费设置的Replace事件而传递的Event
 * 主要用于改变fragment的显示
 */

public class PtorPaySetReplaceEvent {
    public int index;

    public PtorPaySetReplaceEvent(int index) {
        this.index = index;
    }
}
