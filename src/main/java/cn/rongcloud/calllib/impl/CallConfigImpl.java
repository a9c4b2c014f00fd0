/*
 * Holds a call's audio stream config, media and join types, and the audio and video encryption
 * flags. Values are written through the nested Builder and read through the RCCallConfig getters.
 * The Builder writes straight into its one CallConfigImpl, so the object it returns is the one its
 * setters go on changing.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinType;
import cn.rongcloud.rtc.base.RCRTCMediaType;

/**
 * Call config built by {@link Builder}. Media type defaults to AUDIO and join type to KICK, so
 * neither is ever null; the audio config may be null.
 */
public class CallConfigImpl implements RCCallConfig {

    private RCRTCAudioStreamConfig mAudioStreamConfig;
    /**
     * Kept unless a non-null media type is set.
     */
    private RCRTCMediaType mMediaType = RCRTCMediaType.AUDIO;
    private RCRTCJoinType mJoinType = RCRTCJoinType.KICK;
    private boolean mAudioEncryptionEnable;
    private boolean mVideoEncryptionEnable;

    public static class Builder extends RCCallConfig.Builder {

        /**
         * Each Builder owns one config; build() returns that same instance.
         */
        private final CallConfigImpl mConfig = new CallConfigImpl();

        @Override
        public RCCallConfig build() {
            // Setters called after build() still change the config already handed out, and two
            // build() calls return the same object.
            return mConfig;
        }

        @Override
        public RCCallConfig.Builder setAudioConfig(RCRTCAudioStreamConfig audioStreamConfig) {
            // Null is stored as given, and getAudioStreamConfig then returns null.
            mConfig.mAudioStreamConfig = audioStreamConfig;
            return this;
        }

        /**
         * A null join type keeps the current one.
         */
        @Override
        public RCCallConfig.Builder setJoinType(RCRTCJoinType joinType) {
            if (joinType != null) {
                mConfig.mJoinType = joinType;
            }
            return this;
        }

        /**
         * A null media type keeps the current one.
         */
        @Override
        public RCCallConfig.Builder setMediaType(RCRTCMediaType mediaType) {
            if (mediaType != null) {
                mConfig.mMediaType = mediaType;
            }
            return this;
        }

        @Override
        public RCCallConfig.Builder enableAudioEncryption(boolean enable) {
            // Both encryption flags start false and change only through these setters.
            mConfig.mAudioEncryptionEnable = enable;
            return this;
        }

        @Override
        public RCCallConfig.Builder enableVideoEncryption(boolean enable) {
            mConfig.mVideoEncryptionEnable = enable;
            return this;
        }
    }

    @Override
    public RCRTCAudioStreamConfig getAudioStreamConfig() {
        return mAudioStreamConfig;
    }

    @Override
    public RCRTCMediaType getMediaType() {
        return mMediaType;
    }

    @Override
    public RCRTCJoinType getJoinType() {
        return mJoinType;
    }

    @Override
    public boolean isAudioEncryptionEnable() {
        return mAudioEncryptionEnable;
    }

    @Override
    public boolean isVideoEncryptionEnable() {
        return mVideoEncryptionEnable;
    }

    @Override
    public String toString() {
        // name() is safe here because both enums are never null; a null audio config prints as
        // "null".
        return "CallConfigImpl{" +
                "audioStreamConfig=" + mAudioStreamConfig +
                ", mediaType=" + mMediaType.name() +
                ", joinType=" + mJoinType.name() +
                ", audioEncryption=" + mAudioEncryptionEnable +
                ", videoEncryption=" + mVideoEncryptionEnable +
                '}';
    }
}
