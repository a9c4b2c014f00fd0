// Stand-in for the media engine SDK's room join config.
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.base.RCRTCJoinType;
import cn.rongcloud.rtc.base.RCRTCRoomType;

public class RCRTCRoomConfig {

    private final RCRTCRoomType mRoomType;
    private final RCRTCJoinType mJoinType;
    private final boolean mVideoEncryption;
    private final boolean mAudioEncryption;

    private RCRTCRoomConfig(Builder builder) {
        mRoomType = builder.mRoomType;
        mJoinType = builder.mJoinType;
        mVideoEncryption = builder.mVideoEncryption;
        mAudioEncryption = builder.mAudioEncryption;
    }

    public RCRTCRoomType getRoomType() {
        return mRoomType;
    }

    /**
     * KICK when none was set.
     */
    public RCRTCJoinType getJoinType() {
        return mJoinType == null ? RCRTCJoinType.KICK : mJoinType;
    }

    public boolean isVideoEncryption() {
        return mVideoEncryption;
    }

    public boolean isAudioEncryption() {
        return mAudioEncryption;
    }

    public static class Builder {
        private RCRTCRoomType mRoomType = RCRTCRoomType.CALL;
        private RCRTCJoinType mJoinType;
        private boolean mVideoEncryption;
        private boolean mAudioEncryption;

        public static Builder create() {
            return new Builder();
        }

        public Builder setRoomType(RCRTCRoomType roomType) {
            mRoomType = roomType;
            return this;
        }

        public Builder setJoinType(RCRTCJoinType joinType) {
            mJoinType = joinType;
            return this;
        }

        public Builder enableVideoEncryption(boolean enable) {
            mVideoEncryption = enable;
            return this;
        }

        public Builder enableAudioEncryption(boolean enable) {
            mAudioEncryption = enable;
            return this;
        }

        public RCRTCRoomConfig build() {
            return new RCRTCRoomConfig(this);
        }
    }
}
