package cn.rongcloud.callplus.api;

/**
 * 通话状态
 * Mirrors calllib's RCCallSessionStatus value for value.
 */
public enum RCCallPlusSessionStatus {

    /**
     * 保留值
     */
    NONE(-1),

    /**
     * 空闲，通话未初始化或已结束
     */
    IDLE(0),

    /**
     * 呼叫中
     */
    CALLING(100),

    /**
     * 连接中
     */
    CONNECTING(200),

    /**
     * 通话中
     */
    ON_CALL(300),

    /**
     * 通话已结束
     */
    ENDED(1000),

    /**
     * 出错
     */
    ERROR(2000);

    private final int value;

    RCCallPlusSessionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value maps to NONE, never null.
     */
    public static RCCallPlusSessionStatus getCallSessionStatus(int value) {
        for (RCCallPlusSessionStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return NONE;
    }
}
