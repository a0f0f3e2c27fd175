/*
 * Carries five payment values, all as unparsed strings: price, isAddShare, commission, freeNum and
 * market. The constructor sets each field from the argument of the same name.
 */
package com.wellatro.huasheng.event;

public class PaymentDialogFinishEvent {
    public String price;
    public String isAddShare;
    public String commission;
    public String freeNum;
    public String market;
    
    public PaymentDialogFinishEvent(String price, String isAddShare, String commission, String freeNum, String market) {
        this.commission = commission;
        this.freeNum = freeNum;
        this.isAddShare = isAddShare;
        this.price = price;
        this.market = market;
    }
}
