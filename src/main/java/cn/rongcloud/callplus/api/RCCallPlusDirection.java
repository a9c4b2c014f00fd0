package cn.rongcloud.callplus.api;

/**
 * 通话方向
 * Mirrors calllib's RCCallDirection value for value.
 */
public enum RCCallPlusDirection {

    /**
     * 呼出
     */
    CALL_OUT(-1),

    /**
     * 群组通话
     */
    GROUP(0),

    /**
     * 呼入
     */
    CALL_IN(1);

    private final int value;

    RCCallPlusDirection(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value falls back to CALL_OUT, as calllib's does.
     */
    public static RCCallPlusDirection getCallDirection(int value) {
        for (RCCallPlusDirection direction : values()) {
            if (direction.value == value) {
                return direction;
            }
        }
        return CALL_OUT;
    }
}
