package com.renvozo.library.analytics.sdk.callback;

/**
 * Stand-in for the analytics SDK's user info: the user id and name attached to events.
 */
public class UserInfoManager {

    private volatile String userId;
    private volatile String userName;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
