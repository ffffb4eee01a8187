package com.selrifen.v5.listener;

/**
 * Follows a purchase through IAPMakeHelper: confirmation with the server starts, then it
 * completes or fails.
 */
public interface OnMakePaymentListener {
    void onPaymentConfirm();

    void onPaymentCompleted();

    void onPaymentFailed();
}
