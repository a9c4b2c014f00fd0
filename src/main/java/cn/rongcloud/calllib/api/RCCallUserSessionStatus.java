package cn.rongcloud.calllib.api;

/**
 * Call user status
 */
public enum RCCallUserSessionStatus {
    /**
     * Reserved value, reserved by software
     */
    NONE(-1),
    /**
     * The call session is idle and the call session has not been initialized, or the call session has ended and will not be initialized again.
     */
    IDLE(0),
    /**
     * The caller is observing a call session
     */
    CALLING(100),

    /**
     * The callee is observing a call session
     */
    INVITED(101),

    /**
     * The callee is ringing
     */
    RINGING(102),

    /**
     * The group is busy, calling, and behind
     */
    BUSY_LINE_RINGING(103),

    /**
     * Group busy, the current is in the queue
     */
    BUSY_LINE_WAIT(104),

    /**
     * Both the local user and the remote party are connecting, and the call session is about to start
     */
    CONNECTING(200),

    /**
     * 此通话的双方进入通话状态，至少有1个成员在通话中，通话开始
     * The call of both the caller and the caller starts, at least 1 member is on the phone, and the call session starts.
     */
    ON_CALL(300),

    /**
     * The local user is on the phone with another device
     */
    ON_PHONE(301),

    /**
     * The call of the call session has ended, and no one will join the call again
     */
    ENDED(1000),

    /**
     * The caller hangs up and cancels the invitation before the callee answers.
     */
    NO_ANSWER(1001),

    /**
     * The caller hangs up and cancels the invitation, the callee, if there is no ringing, ends the call
     */
    MISSED(1002),

    /**
     * The caller hangs up and cancels, or the callee rejects the call after seeing that the user has made another call
     */
    CANCELED(1003),

    /**
     * the calling party hangs up
     */
    DECLINED(1004),

    /**
     * The error status callback is returned from initiating the call until it is received, please refer to the API documentation for details
     */
    ERROR(2000),
    /**
     * The trailing comma and lone semicolon let new constants be appended without touching ERROR.
     */
    ;


    /**
     * Codes from 1000 up are end states or ERROR (2000), and codes below describe a call still in
     * progress. Shared names carry the same numbers as in RCCallReason, e.g. DECLINED 1004.
     */
    private final int value;

    private RCCallUserSessionStatus(int code) {
        value = code;
    }

    /**
     * view details {@link RCCallUserSessionStatus}
     * @return get value
     */
    public int getValue() {
        return value;
    }

    /**
     * view details {@link RCCallUserSessionStatus}
     * @param code code
     * @return RCCallUserSessionStatus
     */
    public static RCCallUserSessionStatus getCallUserSessionStatus(int code) {
        // Any unlisted code, including reason-only ones such as 1010, maps to NONE, never null.
        for (RCCallUserSessionStatus c : RCCallUserSessionStatus.values()) {
            if (code == c.getValue()) {
                return c;
            }
        }
        return NONE;
    }
}
