/*
 * Maps call types to the int codes 0 and 1.
 */
package cn.rongcloud.calllib.api;

public enum RCCallType {

    PRIVATE(0),
    GROUP(1);

    private final int value;

    private RCCallType(int code) {
        value = code;
    }

    public int getValue() {
        return value;
    }

    /**
     * This is a lookup, not a setter. For example, 1 gives GROUP, and any unmatched code gives
     * PRIVATE.
     */
    public static RCCallType setValue(int code) {
        for (RCCallType c : RCCallType.values()) {
            if (code == c.getValue()) {
                return c;
            }
        }
        return PRIVATE;
    }
}
