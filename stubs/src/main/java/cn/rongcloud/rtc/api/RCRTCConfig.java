// Stand-in for the media engine SDK's engine config: a value holder built by Builder.
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.socks.RCRTCProxy;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RCRTCConfig {

    /**
     * build() may be called any number of times; each call returns a new config with the values
     * set so far.
     */
    public static class Builder {
        private final Map<String, Object> mValues = new LinkedHashMap<>();

        public static Builder create() {
            return new Builder();
        }

        public RCRTCConfig build() {
            return new RCRTCConfigImpl(new LinkedHashMap<>(mValues));
        }

        private Builder put(String key, Object value) {
            mValues.put(key, value);
            return this;
        }

        public Builder setAudioSampleRate(int sampleRate) {
            return put(RCRTCConfigImpl.AUDIO_SAMPLE_RATE, sampleRate);
        }

        public Builder enableStereo(boolean enable) {
            return put(RCRTCConfigImpl.STEREO, enable);
        }

        public Builder setAudioSource(int audioSource) {
            return put("audioSource", audioSource);
        }

        public Builder enableHardwareEncoderHighProfile(boolean enable) {
            return put("hardwareEncoderHighProfile", enable);
        }

        public Builder enableHardwareDecoder(boolean enable) {
            return put("hardwareDecoder", enable);
        }

        public Builder enableHardwareEncoder(boolean enable) {
            return put("hardwareEncoder", enable);
        }

        public Builder setHardwareEncoderColor(int color) {
            return put("hardwareEncoderColor", color);
        }

        public Builder setHardwareEncoderFrameRate(int frameRate) {
            return put("hardwareEncoderFrameRate", frameRate);
        }

        public Builder enableEncoderTexture(boolean enable) {
            return put("encoderTexture", enable);
        }

        public Builder setHardwareEncoderBitrateMode(RCRTCParamsType.VideoBitrateMode mode) {
            return put("hardwareEncoderBitrateMode", mode);
        }

        public Builder setHardwareDecoderColor(int color) {
            return put("hardwareDecoderColor", color);
        }

        /**
         * In milliseconds.
         */
        public Builder setStatusReportInterval(int interval) {
            return put(RCRTCConfigImpl.STATUS_REPORT_INTERVAL, interval);
        }

        public Builder enableLowLatencyRecording(boolean enable) {
            return put("lowLatencyRecording", enable);
        }

        public Builder setAudioCodecType(RCRTCParamsType.AudioCodecType type) {
            return put("audioCodecType", type);
        }

        public Builder enableVersionMismatch(boolean enable) {
            return put("versionMismatch", enable);
        }

        public Builder setProxy(RCRTCProxy proxy) {
            return put("proxy", proxy);
        }
    }
}
