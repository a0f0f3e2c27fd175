package com.wellatro.huasheng.callback;

/**
 * Carries the paid-reading settings (price, sharing plan, commission, free pages, market) from
 * PaymentDialog once the set-up is finished.
 */
public interface PaidFinishCallback {
    void onDismiss(String price,String isAddShare,String commission,String freeNum,String market);

}
