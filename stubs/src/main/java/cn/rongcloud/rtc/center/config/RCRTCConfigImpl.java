// Stand-in for the media engine SDK's config implementation: the values a builder set, with defaults.
package cn.rongcloud.rtc.center.config;

import cn.rongcloud.rtc.api.RCRTCConfig;

import java.util.Map;

public class RCRTCConfigImpl extends RCRTCConfig {

    public static final String AUDIO_SAMPLE_RATE = "audioSampleRate";
    public static final String STEREO = "stereo";
    public static final String STATUS_REPORT_INTERVAL = "statusReportInterval";

    private final Map<String, Object> mValues;

    public RCRTCConfigImpl(Map<String, Object> values) {
        mValues = values;
    }

    /**
     * Milliseconds between status reports; the default when unset or not positive.
     */
    public int getStatusReportInterval() {
        Object value = mValues.get(STATUS_REPORT_INTERVAL);
        return value instanceof Integer && (Integer) value > 0 ? (Integer) value
                : RCConfigDefaultValues.STATUS_REPORT_INTERVAL_MS;
    }

    public int getAudioSampleRate() {
        Object value = mValues.get(AUDIO_SAMPLE_RATE);
        return value instanceof Integer && (Integer) value > 0 ? (Integer) value
                : RCConfigDefaultValues.AUDIO_SAMPLE_RATE;
    }

    public boolean isStereo() {
        return Boolean.TRUE.equals(mValues.get(STEREO));
    }

    public String formatLogString() {
        return mValues.toString();
    }
}
