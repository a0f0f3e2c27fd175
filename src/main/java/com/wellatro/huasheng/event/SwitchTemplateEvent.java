/*
 * Carries one int position, stored in mPosition by the constructor.
 */
package com.wellatro.huasheng.event;

public class SwitchTemplateEvent {
    public int mPosition;

    public SwitchTemplateEvent(int position) {
        mPosition = position;
    }
}
