package cn.rongcloud.calllib.api;

/**
 * The conversation a call belongs to.
 */
public class RCTargetInfo {

    private final String mTargetId;
    private final RCTargetType mTargetType;

    public RCTargetInfo(String targetId, RCTargetType targetType) {
        mTargetId = targetId;
        mTargetType = targetType;
    }

    /**
     * @return the target id
     */
    public String getTargetId() {
        return mTargetId;
    }

    /**
     * @return the target type, may be null
     */
    public RCTargetType getTargetType() {
        return mTargetType;
    }

    @Override
    public String toString() {
        return "RCTargetInfo{" +
                "mTargetId='" + mTargetId + '\'' +
                ", mTargetType=" + (mTargetType == null ? "null" : mTargetType.name()) +
                '}';
    }
}
