/*
 * Carries a target index; BasePaymentSettingFragment.switchFragment posts it, sometimes with index
 * 5.
 */
package com.wellatro.huasheng.event;

public class PaymentReplacementEvent {
    public int index;
    public PaymentReplacementEvent(int index) {
        this.index = index;
    }

}
