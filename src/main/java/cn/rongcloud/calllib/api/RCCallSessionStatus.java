package cn.rongcloud.calllib.api;

/**
 * Call Session Status Type
 */
public enum RCCallSessionStatus {
    /**
     * Reserved value, reserved by software
     */
    NONE(-1),
    /**
     * The call session is idle and the call session has not been initialized, or the call session has ended and will not be initialized again.
     */
    IDLE(0),
    /**
     * The call session is observed by the initiator
     */
    CALLING(100),
    /**
     * Both the inviter and the callee are connecting, and the call session is about to start
     */
    CONNECTING(200),
    /**
     * The call of both the caller and the caller starts, at least 1 member is on the phone, and the call session starts.
     */
    ON_CALL(300),
    /**
     * The call session has ended
     */
    ENDED(1000),
    /**
     * The error status callback is returned from initiating the call until it is received, please refer to the API documentation for details
     */
    ERROR(2000);

    /**
     * These numbers equal those of the same-named constants in RCCallReason and
     * RCCallUserSessionStatus, e.g. ON_CALL 300 and ENDED 1000.
     */
    private final int value;

    private RCCallSessionStatus(int code) {
        value = code;
    }

    /**
     * get the int value
     * @return value
     */
    public int getValue() {
        return value;
    }

    /**
     * view details {@link RCCallSessionStatus}
     * @param code code
     * @return RCCallSessionStatus
     */
    public static RCCallSessionStatus getCallSessionStatus(int code) {
        // Any unlisted code, such as RINGING's 102, maps to NONE, never null.
        for (RCCallSessionStatus c : RCCallSessionStatus.values()) {
            if (code == c.getValue()) {
                return c;
            }
        }
        return NONE;
    }
}
