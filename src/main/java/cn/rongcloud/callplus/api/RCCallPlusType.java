/*
 * Maps call kinds, one-to-one or multi-party, to integer codes and back.
 */
package cn.rongcloud.callplus.api;

/**
 * 通话类型 仅用于通话对端的类型
 * 单人 or 多人
 */
public enum RCCallPlusType {

    /**
     * 点对点通话（1v1）
     */
    PRIVATE(0),

    /**
     * 多人通话
     */
    GROUP(1);

    private final int value;

    RCCallPlusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    /**
     * An unknown code such as 5 returns PRIVATE, so the result is never null.
     */
    public static RCCallPlusType setValue(int value) {
        for (RCCallPlusType callPlusType : RCCallPlusType.values()) {
            if (value == callPlusType.getValue()) {
                return callPlusType;
            }
        }
        return RCCallPlusType.PRIVATE;
    }
}
