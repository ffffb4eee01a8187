/*
 * Holds the fields of one purchase record, filled by setters; orderId is the only value that can
 * be read back, and the rest leave only when the object is serialized.
 */
package com.selrifen.v5.model;

/**
 * A purchase record as it is logged locally and sent to the CRM log, serialized with Gson.
 */
public class ReceiptInfo {
    /**
     * Under Gson's default naming these field names are the record's JSON keys, so renaming a
     * field renames what the log receives. String fields left unset stay null and are left out
     * under Gson's default settings.
     */
    private String apiKey;
    private String userId;
    private String userName;
    private String sku;
    private String target;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String state;
    private String orderId;
    private String receipt;
    private String packageName;
    private String purchaseToken;
    private String signature;
    /**
     * A primitive, so an unset code is still written, as 0.
     */
    private int errorCode;
    private String message;

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
