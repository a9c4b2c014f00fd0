/*
 * Maps each target kind to an integer code and back; the codes skip 2, so DEPARTMENT is 3.
 */
package cn.rongcloud.callplus.api;

/**
 * 目标类型
 */
public enum RCCallPlusTargetType {
    /**
     * 单聊
     */
    PERSONAL(0),
    /**
     * 群聊
     */
    GROUP(1),
    /**
     * 部门
     */
    DEPARTMENT(3);

    private final int value;

    RCCallPlusTargetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    /**
     * Scans the constants in declaration order. Any unknown code, such as 2, returns PERSONAL
     * rather than null, so callers cannot tell it apart from code 0.
     */
    public static RCCallPlusTargetType setValue(int value) {
        for (RCCallPlusTargetType targetType : RCCallPlusTargetType.values()) {
            if (value == targetType.getValue()) {
                return targetType;
            }
        }
        return RCCallPlusTargetType.PERSONAL;
    }
}
