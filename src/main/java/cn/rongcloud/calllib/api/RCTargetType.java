package cn.rongcloud.calllib.api;

/**
 * Target type of a call
 */
public enum RCTargetType {
    /**
     * one-to-one chat
     */
    PERSONAL(0),
    /**
     * group chat
     */
    GROUP(1),
    /**
     * department
     */
    DEPARTMENT(3);

    private final int value;

    RCTargetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks a code up; any unknown code gives PERSONAL, never null.
     */
    public static RCTargetType setValue(int value) {
        for (RCTargetType targetType : RCTargetType.values()) {
            if (value == targetType.getValue()) {
                return targetType;
            }
        }
        return PERSONAL;
    }
}
