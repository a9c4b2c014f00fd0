/*
 * Wraps one call participant's user id, fixed at construction.
 */
package cn.rongcloud.callplus.api;

public class RCCallPlusUserData {
    private final String mUserId;

    public RCCallPlusUserData(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
