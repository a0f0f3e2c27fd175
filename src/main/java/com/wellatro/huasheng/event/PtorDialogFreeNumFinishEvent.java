/*
 * Carries one int freeNum, unlike the string freeNum in PaymentDialogFinishEvent.
 */
package com.wellatro.huasheng.event;

public class PtorDialogFreeNumFinishEvent {
    public int freeNum;
    public PtorDialogFreeNumFinishEvent(int freeNum) {
        this.freeNum = freeNum;
    }
}
