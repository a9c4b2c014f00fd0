package cn.rongcloud.calllib.api;

import cn.rongcloud.calllib.impl.CallConfigImpl;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinType;
import cn.rongcloud.rtc.base.RCRTCMediaType;

/**
 * RCCallConfig object class
 */
public interface RCCallConfig {
    /**
     * These values come from the Builder below. Audio and video encryption are separate flags and
     * are set independently.
     */
    RCRTCAudioStreamConfig getAudioStreamConfig();
    RCRTCMediaType getMediaType();
    RCRTCJoinType getJoinType();
    boolean isAudioEncryptionEnable();
    boolean isVideoEncryptionEnable();

    /**
     * RCCallConfig builder
     */
    abstract class Builder {

        /**
         * This always returns a new CallConfigImpl.Builder, so every RCCallConfig made this way
         * comes from that implementation.
         */
        public static Builder create() {
            return new CallConfigImpl.Builder();
        }

        /**
         * Call build after the setters. Each setter returns the Builder so that calls can be
         * chained.
         */
        public abstract RCCallConfig build();

        /**
         * Audio configuration, detailed in{@link RCRTCAudioStreamConfig}
         * @param audioStreamConfig  audio config
         * @return Builder
         */
        public abstract Builder setAudioConfig(RCRTCAudioStreamConfig audioStreamConfig);

        /**
         * Whether to join the RTC room, detailed{@link RCRTCJoinType}
         * @param joinType  join type
         * @return Builder
         */
        public abstract Builder setJoinType(RCRTCJoinType joinType);

        /**
         * Call session type
         * @param mediaType media type
         * @return builder
         */
        public abstract Builder setMediaType(RCRTCMediaType mediaType);

        /**
         * Whether to enable audio encryption
         * @param enable enable audio encryption
         * @return Builder
         */
        public abstract Builder enableAudioEncryption(boolean enable);

        /**
         * Whether to enable video encryption
         * @param enable enable video encryption
         * @return Builder
         */
        public abstract Builder enableVideoEncryption(boolean enable);
    }
}
