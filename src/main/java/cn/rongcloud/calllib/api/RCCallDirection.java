package cn.rongcloud.calllib.api;

/**
 * Call Session Direction Type
 */
public enum RCCallDirection {
    /**
     * outgoing call
     */
    CALL_OUT(-1),
    /**
     * group call
     */
    GROUP(0),
    /**
     * Incoming call
     */
    CALL_IN(1);

    private final int value;

    RCCallDirection(int code) {
        value = code;
    }

    /**
     * Get the int value
     * @return value
     */
    public int getValue() {
        return value;
    }

    /**
     * view details {@link RCCallDirection}
     * @param code code
     * @return RCCallDirection
     */
    public static RCCallDirection getCallDirection(int code) {
        // An unknown code falls back to CALL_OUT rather than null, so an unmatched code cannot be
        // told apart from -1.
        for (RCCallDirection c : RCCallDirection.values()) {
            if (code == c.getValue()) {
                return c;
            }
        }
        return CALL_OUT;
    }
}
