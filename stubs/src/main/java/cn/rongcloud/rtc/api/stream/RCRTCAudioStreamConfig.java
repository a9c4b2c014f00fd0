// Stand-in for the media engine SDK's microphone processing config. Modes and levels are kept as the
// numeric values the caller's enums carry.
package cn.rongcloud.rtc.api.stream;

import java.util.LinkedHashMap;
import java.util.Map;

public class RCRTCAudioStreamConfig {

    private final Map<String, Object> mValues;

    private RCRTCAudioStreamConfig(Map<String, Object> values) {
        mValues = values;
    }

    /**
     * The value set under a builder setter's name (e.g. "echoCancel"), or null.
     */
    public Object get(String name) {
        return mValues.get(name);
    }

    @Override
    public String toString() {
        return "RCRTCAudioStreamConfig" + mValues;
    }

    public static class Builder {
        private final Map<String, Object> mValues = new LinkedHashMap<>();

        public static Builder create() {
            return new Builder();
        }

        private Builder put(String name, Object value) {
            mValues.put(name, value);
            return this;
        }

        public Builder enableAGCLimiter(boolean enable) {
            return put("agcLimiter", enable);
        }

        public Builder setAGCTargetdbov(int dbov) {
            return put("agcTargetdbov", dbov);
        }

        public Builder enableHighPassFilter(boolean enable) {
            return put("highPassFilter", enable);
        }

        public Builder setPreAmplifierLevel(float level) {
            return put("preAmplifierLevel", level);
        }

        public Builder enablePreAmplifier(boolean enable) {
            return put("preAmplifier", enable);
        }

        public Builder enableAGCControl(boolean enable) {
            return put("agcControl", enable);
        }

        public Builder enableEchoFilter(boolean enable) {
            return put("echoFilter", enable);
        }

        public Builder setEchoCancel(int aecMode) {
            return put("echoCancel", aecMode);
        }

        public Builder setNoiseSuppressionLevel(int nsLevel) {
            return put("noiseSuppressionLevel", nsLevel);
        }

        public Builder setNoiseSuppression(int nsMode) {
            return put("noiseSuppression", nsMode);
        }

        public Builder setAGCCompression(int compression) {
            return put("agcCompression", compression);
        }

        public RCRTCAudioStreamConfig build() {
            return new RCRTCAudioStreamConfig(new LinkedHashMap<>(mValues));
        }
    }
}
