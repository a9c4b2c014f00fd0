/*
 * Holds a built RTC audio stream config together with an RTC audio quality and scenario, and can
 * only be made through the nested Builder. The builder forwards each processing setting straight
 * to an RTC audio config builder. It keeps quality and scenario as CallPlus enums until build,
 * which turns them into the RTC enums by constant name. The getters then return the three values
 * exactly as built, since nothing in the class changes them afterwards.
 */
package cn.rongcloud.callplus.impl;

import androidx.annotation.NonNull;

import cn.rongcloud.callplus.api.RCCallPlusAECMode;
import cn.rongcloud.callplus.api.RCCallPlusAudioConfig;
import cn.rongcloud.callplus.api.RCCallPlusAudioQuality;
import cn.rongcloud.callplus.api.RCCallPlusAudioScenario;
import cn.rongcloud.callplus.api.RCCallPlusNSLevel;
import cn.rongcloud.callplus.api.RCCallPlusNSMode;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RCRTCParamsType;

/**
 * 通用的音频配置
 */
public final class CallPlusCallAudioConfigImpl extends RCCallPlusAudioConfig {

    /**
     * All three are final and set only by the private constructor, so one built config always
     * returns the same objects.
     */
    private final RCRTCAudioStreamConfig mAudioStreamConfig;
    private final RCRTCParamsType.AudioQuality mAudioQuality;
    private final RCRTCParamsType.AudioScenario mAudioScenario;

    /**
     * Private, so Builder.build is the only way to make one.
     */
    private CallPlusCallAudioConfigImpl(RCRTCAudioStreamConfig audioStreamConfig,
            RCRTCParamsType.AudioQuality audioQuality, RCRTCParamsType.AudioScenario audioScenario) {
        mAudioStreamConfig = audioStreamConfig;
        mAudioQuality = audioQuality;
        mAudioScenario = audioScenario;
    }

    /**
     * Despite the name, the built RTC audio config, as CallPlusCallConfigImpl.getRTCConfigBuilder.
     */
    public RCRTCAudioStreamConfig getAudioStreamConfigBuilder() {
        return mAudioStreamConfig;
    }

    public RCRTCParamsType.AudioQuality getAudioQuality() {
        return mAudioQuality;
    }

    public RCRTCParamsType.AudioScenario getAudioScenario() {
        return mAudioScenario;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the RTC config through its own toString, beside the two enum names.
        return "{" + mAudioStreamConfig + ", quality=" + mAudioQuality + ", scenario=" + mAudioScenario + "}";
    }

    /**
     * Every setter writes into an RTC audio config builder. Quality and scenario map to the RTC
     * enums of the same names; they default to SPEECH and DEFAULT. Each build makes a new config.
     */
    public static class Builder extends RCCallPlusAudioConfig.Builder {
        /**
         * Created once per Builder, so settings made on one Builder accumulate in this single RTC
         * builder.
         */
        private final RCRTCAudioStreamConfig.Builder mBuilder = RCRTCAudioStreamConfig.Builder.create();
        private RCCallPlusAudioQuality mQuality = RCCallPlusAudioQuality.SPEECH;
        private RCCallPlusAudioScenario mScenario = RCCallPlusAudioScenario.DEFAULT;

        @Override
        public RCCallPlusAudioConfig build() {
            // Each value is looked up by constant name, so an mQuality of SPEECH needs an RTC
            // AudioQuality named SPEECH; a name with no match makes valueOf throw
            // IllegalArgumentException here at build, not in the setter.
            return new CallPlusCallAudioConfigImpl(mBuilder.build(),
                    RCRTCParamsType.AudioQuality.valueOf(mQuality.name()),
                    RCRTCParamsType.AudioScenario.valueOf(mScenario.name()));
        }

        @Override
        public RCCallPlusAudioConfig.Builder enableAGCLimiter(boolean enable) {
            // Each setter returns this so that calls chain, and passes its value to the RTC
            // builder unchanged.
            mBuilder.enableAGCLimiter(enable);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder setAGCTargetdbov(int dbov) {
            // The dbov number is passed through as given; no range is checked here.
            mBuilder.setAGCTargetdbov(dbov);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder enableHighPassFilter(boolean enable) {
            mBuilder.enableHighPassFilter(enable);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder setPreAmplifierLevel(float preAmplifierLevel) {
            mBuilder.setPreAmplifierLevel(preAmplifierLevel);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder enablePreAmplifier(boolean enable) {
            mBuilder.enablePreAmplifier(enable);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder enableAGCControl(boolean enable) {
            mBuilder.enableAGCControl(enable);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder enableEchoFilter(boolean enable) {
            mBuilder.enableEchoFilter(enable);
            return this;
        }

        /**
         * A null mode is ignored; likewise for the noise suppression level and mode.
         */
        @Override
        public RCCallPlusAudioConfig.Builder setEchoCancel(RCCallPlusAECMode aecMode) {
            if (aecMode != null) {
                // The RTC builder takes the mode as its int value, not as the enum.
                mBuilder.setEchoCancel(aecMode.getValue());
            }
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder setNoiseSuppressionLevel(RCCallPlusNSLevel nsLevel) {
            if (nsLevel != null) {
                // The level's int is passed, 0 for NS_LOW up to 3 for NS_VERY_HIGH.
                mBuilder.setNoiseSuppressionLevel(nsLevel.getValue());
            }
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder setNoiseSuppression(RCCallPlusNSMode nsMode) {
            if (nsMode != null) {
                // The mode's int is passed, 0 to 2.
                mBuilder.setNoiseSuppression(nsMode.getValue());
            }
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder setAGCCompression(int agcCompression) {
            // Passed through unchecked, like the other int settings.
            mBuilder.setAGCCompression(agcCompression);
            return this;
        }

        /**
         * A null quality or scenario keeps the current one.
         */
        @Override
        public RCCallPlusAudioConfig.Builder setAudioQuality(RCCallPlusAudioQuality qualityLevel,
                RCCallPlusAudioScenario scenario) {
            // The two arguments are checked separately, so passing null for the quality still sets
            // a non-null scenario, and the other way round.
            if (qualityLevel != null) {
                mQuality = qualityLevel;
            }
            if (scenario != null) {
                mScenario = scenario;
            }
            return this;
        }
    }
}
