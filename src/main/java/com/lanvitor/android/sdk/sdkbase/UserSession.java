/*
 * Immutable snapshot of the current user that the host returns through Sdk.SessionProvider.
 * Whether the user is logged in depends only on the token.
 */
package com.lanvitor.android.sdk.sdkbase;

import android.text.TextUtils;

/**
 * 当前用户的会话信息
 */
public class UserSession {
    /**
     * Empty strings rather than nulls, so getters never return null here and isLoggedIn is false.
     */
    public static final UserSession EMPTY = new UserSession("", "", "", "");

    private final String userId;
    private final String token;
    private final String shopId;
    private final String phone;

    public UserSession(String userId, String token, String shopId, String phone) {
        this.userId = userId;
        this.token = token;
        this.shopId = shopId;
        this.phone = phone;
    }

    public boolean isLoggedIn() {
        // A null or empty token both mean logged out; the other fields are not checked.
        return !TextUtils.isEmpty(token);
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getShopId() {
        return shopId;
    }

    public String getPhone() {
        return phone;
    }
}
