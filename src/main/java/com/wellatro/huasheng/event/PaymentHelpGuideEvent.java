/*
 * Field-less signal posted by BasePaymentSettingFragment when the trial help layout is clicked.
 */
package com.wellatro.huasheng.event;

public class PaymentHelpGuideEvent {
}
