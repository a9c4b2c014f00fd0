// Stand-in for the media engine SDK's defaults.
package cn.rongcloud.rtc.center.config;

import cn.rongcloud.rtc.base.RCRTCParamsType;

public class RCConfigDefaultValues {

    public static final RCRTCParamsType.RCRTCVideoFps VIDEO_FPS = RCRTCParamsType.RCRTCVideoFps.Fps_15;
    public static final RCRTCParamsType.RCRTCVideoResolution VIDEO_RESOLUTION =
            RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_480_640;
    public static final int STATUS_REPORT_INTERVAL_MS = 1000;
    public static final int AUDIO_SAMPLE_RATE = 48000;
}
