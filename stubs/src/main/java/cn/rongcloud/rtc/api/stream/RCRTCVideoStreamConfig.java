// Stand-in for the media engine SDK's video stream config. A null fps or resolution means the engine
// default.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.center.config.RCConfigDefaultValues;

public class RCRTCVideoStreamConfig {

    private final int mMaxRate;
    private final int mMinRate;
    private final RCRTCParamsType.RCRTCVideoFps mVideoFps;
    private final RCRTCParamsType.RCRTCVideoResolution mVideoResolution;

    private RCRTCVideoStreamConfig(Builder builder) {
        mMaxRate = builder.mMaxRate;
        mMinRate = builder.mMinRate;
        mVideoFps = builder.mVideoFps;
        mVideoResolution = builder.mVideoResolution;
    }

    public int getMaxRate() {
        return mMaxRate;
    }

    public int getMinRate() {
        return mMinRate;
    }

    public RCRTCParamsType.RCRTCVideoFps getVideoFps() {
        return mVideoFps == null ? RCConfigDefaultValues.VIDEO_FPS : mVideoFps;
    }

    public RCRTCParamsType.RCRTCVideoResolution getVideoResolution() {
        return mVideoResolution == null ? RCConfigDefaultValues.VIDEO_RESOLUTION : mVideoResolution;
    }

    @Override
    public String toString() {
        return "RCRTCVideoStreamConfig{" + getVideoResolution().getLabel() + "@" + getVideoFps().getFps()
                + ", rate=" + mMinRate + "-" + mMaxRate + "}";
    }

    public static class Builder {
        private int mMaxRate = RCConfigDefaultValues.VIDEO_RESOLUTION.getMaxBitRate();
        private int mMinRate = RCConfigDefaultValues.VIDEO_RESOLUTION.getMinBitRate();
        private RCRTCParamsType.RCRTCVideoFps mVideoFps;
        private RCRTCParamsType.RCRTCVideoResolution mVideoResolution;

        public static Builder create() {
            return new Builder();
        }

        public Builder setMaxRate(int maxRate) {
            mMaxRate = maxRate;
            return this;
        }

        public Builder setMinRate(int minRate) {
            mMinRate = minRate;
            return this;
        }

        public Builder setVideoFps(RCRTCParamsType.RCRTCVideoFps videoFps) {
            mVideoFps = videoFps;
            return this;
        }

        public Builder setVideoResolution(RCRTCParamsType.RCRTCVideoResolution videoResolution) {
            mVideoResolution = videoResolution;
            return this;
        }

        public RCRTCVideoStreamConfig build() {
            return new RCRTCVideoStreamConfig(this);
        }
    }
}
