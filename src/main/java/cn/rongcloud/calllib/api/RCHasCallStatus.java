package cn.rongcloud.calllib.api;

/**
 * Call Session Status Type
 */
public enum RCHasCallStatus {
    /**
     * No existing call session
     */
    NO_EXISTING_CALL(0),
    /**
     * Calling
     */
    CALLING(1),
    /**
     * on call
     */
    ON_CALL(2);

    /**
     * These codes 0 to 2 are a separate scale from RCCallSessionStatus, where CALLING is 100.
     */
    private final int value;

    RCHasCallStatus(int code) {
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
     * view details {@link RCHasCallStatus}
     * @param code code
     * @return RCHasCallStatus
     */
    public static RCHasCallStatus getHasCallStatus(int code) {
        // Any unlisted code, including negatives, reads as NO_EXISTING_CALL, so an unknown value
        // counts as no call.
        for (RCHasCallStatus c : RCHasCallStatus.values()) {
            if (code == c.getValue()) {
                return c;
            }
        }
        return NO_EXISTING_CALL;
    }
}
