/*
 * Carries one int index, set by the only constructor.
 */
package com.wellatro.huasheng.event;

public class PaymentDialogReplaceEvent {
    public int index;
    public PaymentDialogReplaceEvent(int index) {
        this.index = index;
    }
}
