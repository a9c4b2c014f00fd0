/*
 * Whether a user has a call in progress, each state with an integer code and a reverse lookup.
 */
package cn.rongcloud.callplus.api;

/**
 * 用户呼叫状态
 */
public enum RCCallPlusHasCallStatus {

    NONE(-1),

    /**
     * 无已有呼叫
     */
    NO_EXISTING_CALL(0),

    /**
     * 呼叫中
     */
    CALLING(1),

    /**
     * 通话中
     */
    ON_CALL(2);

    private final int value;

    RCCallPlusHasCallStatus(int status) {
        this.value = status;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values() for the state whose code equals the argument.
     */
    public static RCCallPlusHasCallStatus getHasCallStatus(int status) {
        for (RCCallPlusHasCallStatus hasCallStatus : RCCallPlusHasCallStatus.values()) {
            if (status == hasCallStatus.getValue()) {
                return hasCallStatus;
            }
        }
        // An unknown code, such as 5, maps to NO_EXISTING_CALL, not NONE; only -1 gives NONE.
        return NO_EXISTING_CALL;
    }
}
