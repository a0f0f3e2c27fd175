/*
 * Field-less signal; BasePaymentSettingFragment posts it when the price close button is clicked.
 */
package com.wellatro.huasheng.event;

public class PaymentDialogUnFinishEvent {
    
    public PaymentDialogUnFinishEvent() {
    }
}
