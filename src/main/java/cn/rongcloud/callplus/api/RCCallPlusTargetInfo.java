/*
 * Holds a target id and its target type, both set once in the constructor and never changed.
 */
package cn.rongcloud.callplus.api;

/**
 * 通话涉及信息标识类
 */
public class RCCallPlusTargetInfo {

    private final String mTargetId;
    private final RCCallPlusTargetType mTargetType;

    public RCCallPlusTargetInfo(String targetId, RCCallPlusTargetType targetType) {
        mTargetId = targetId;
        mTargetType = targetType;
    }

    /**
     * 获取当前目标的 Id
     * @return 目标 Id
     */
    public String getTargetId() {
        return mTargetId;
    }

    /**
     * 获取当前目标的类型
     * @return Target 类型
     */
    public RCCallPlusTargetType getTargetType() {
        return mTargetType;
    }

    /**
     * A null type prints as the text null instead of throwing, because name() is only called when
     * a type is present.
     */
    @Override
    public String toString() {
        return "RCCallPlusTargetInfo{" +
                "mTargetId='" + mTargetId + '\'' +
                ", mTargetType=" + (mTargetType == null ? "null" : mTargetType.name()) +
                '}';
    }
}
