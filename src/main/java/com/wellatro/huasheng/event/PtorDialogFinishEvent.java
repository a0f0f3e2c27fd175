/*
 * Holds the pay-setting values as strings. The constructor takes them in the order price,
 * isAddShare, commssion, freeNum, market, which is not the order the fields are declared in.
 */
package com.wellatro.huasheng.event;

/**
 * PtorDialogFinishEvent.java
 * 类的作用：知画达人付费设置的事件，里面含有具体的付费等信息
 */

public class PtorDialogFinishEvent {
    public String price;
    public String freeNum;
    public String commssion;
    public String isAddShare;
    public String market;

    public PtorDialogFinishEvent(String price, String isAddShare, String commssion, String freeNum, String market) {
        this.commssion = commssion;
        this.freeNum = freeNum;
        this.isAddShare = isAddShare;
        this.price = price;
        this.market = market;
    }
}
