package com.selrifen.v5.database;

/**
 * One row of the local receipt log: the purchase record kept until the server or CRM has it.
 */
public class LogReceipt {
    private String orderId;
    private String receipt;
    private String time;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
