/*
 * Carries one document's sharing and pricing settings. Serializable lets it travel in a Bundle or
 * Intent. Amounts and page counts are Strings, so callers must parse them before doing arithmetic.
 */
package com.wellatro.huasheng.models;

import java.io.Serializable;

public class DocumentSharing implements Serializable {

    public String commission; //佣金（单位：分）
    public String isAddShare; //是否添加molbile（是是否选中）
    public String freeReadCount; //免费读（页数）
    public String paidReading; //付费测试（页数）
    public String price; //售价（单位：分） 0 表示没有自定义售价
    public String market; //原价（单位：分）

    public int documentId;
    public int docCode;
    public String title;

    public boolean isBurn;
    public boolean isNotice;

    /**
     * Leaves every field at its default: null strings, zero ids and false flags.
     */
    public DocumentSharing() {
    }

    public DocumentSharing(int documentId, int docCode, String title, boolean isBurn, boolean isNotice,
                           String paidReading, String commission, String isAddShare, String freeReadCount,
                           String price, String market) {

        this.documentId = documentId;
        this.docCode = docCode;
        this.title = title;
        this.isBurn = isBurn;
        this.isNotice = isNotice;
        this.paidReading = paidReading;
        this.commission = commission;
        this.isAddShare = isAddShare;
        this.freeReadCount = freeReadCount;
        this.price = price;
        this.market = market;
    }

}
