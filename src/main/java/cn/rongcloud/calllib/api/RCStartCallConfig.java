package cn.rongcloud.calllib.api;

/**
 * Extra settings of a started call. Build it with {@link Builder#create()}.
 */
public final class RCStartCallConfig {

    private RCTargetInfo mTargetInfo;
    private String mOldVersionRoomId = "";

    private RCStartCallConfig() {
    }

    /**
     * @return the call's target, null when none was set
     */
    public RCTargetInfo getTargetInfo() {
        return mTargetInfo;
    }

    /**
     * @return the room id of an old-version call, empty when none was set
     */
    public String getOldVersionRoomId() {
        return mOldVersionRoomId;
    }

    @Override
    public String toString() {
        return "RCStartCallConfig{" +
                "targetInfo=" + mTargetInfo +
                ", oldVersionRoomId='" + mOldVersionRoomId + '\'' +
                '}';
    }

    public static class Builder {

        private RCTargetInfo mTargetInfo;
        private String mOldVersionRoomId = "";

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setTargetInfo(RCTargetInfo targetInfo) {
            mTargetInfo = targetInfo;
            return this;
        }

        public Builder setOldVersionRoomId(String oldVersionRoomId) {
            mOldVersionRoomId = oldVersionRoomId == null ? "" : oldVersionRoomId;
            return this;
        }

        /**
         * Each call makes a new config from the values held now.
         */
        public RCStartCallConfig build() {
            RCStartCallConfig config = new RCStartCallConfig();
            config.mTargetInfo = mTargetInfo;
            config.mOldVersionRoomId = mOldVersionRoomId;
            return config;
        }
    }
}
