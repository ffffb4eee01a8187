package com.selrifen.v5.model;

/**
 * The logged-in user as the game is told of it, read back from the saved session.
 */
public class GMOUserLoginResult {
    private final String userId;
    private final String userName;
    private final String accessToken;

    public GMOUserLoginResult(String userId, String userName, String accessToken) {
        this.userId = userId;
        this.userName = userName;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
