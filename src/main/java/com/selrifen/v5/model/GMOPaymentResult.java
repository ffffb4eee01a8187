package com.selrifen.v5.model;

/**
 * A confirmed Google Play purchase as the game is told of it. purchaseTime is in epoch
 * milliseconds, as Play gives it.
 */
public class GMOPaymentResult {
    private String packageName;
    private String productId;
    private long purchaseTime;
    private int purchaseState;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }
}
