// Stand-in for the Facebook SDK's AccessToken.
package com.facebook;

public class AccessToken {

    private final String userId;
    private final String token;

    /**
     * Unlike the SDK's, it holds no expiry.
     */
    public AccessToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
