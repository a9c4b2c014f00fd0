/*
 * Lists the supported frame rates, each paired with a bitrate multiplier. Rates can be looked up
 * from a number or from a profile label, and converted to the RTC library's frame-rate type.
 */
package cn.rongcloud.callplus.api;

import android.text.TextUtils;

import cn.rongcloud.rtc.base.RCRTCParamsType;

public enum  RCCallPlusVideoFps {
    /**
     * 10帧
     */
    Fps_10(10, 1.0f),
    /**
     * 10 and 15 fps use multiplier 1.0, while 24 and 30 fps use 1.5.
     */
    Fps_15(15, 1.0f),
    Fps_24(24, 1.5f),
    Fps_30(30, 1.5f);

    private int mFps;
    private float mMultiplier;

    /**
     * 获取当前帧率对应的类型
     *
     * @param frame 帧率数值
     * @return 没有匹配值时，默认返回 Fps_15
     */
    public static RCCallPlusVideoFps parseVideoFps(int frame) {
        // Only the exact values 10, 15, 24 and 30 match, so 20 falls back to Fps_15.
        for (RCCallPlusVideoFps videoFps : RCCallPlusVideoFps.values()) {
            if (videoFps.getFps() == frame) {
                return videoFps;
            }
        }
        return RCCallPlusVideoFps.Fps_15;
    }

    /**
     * 该处保证不出现异常能正常执行
     */
    public static RCCallPlusVideoFps getVideoFps(String videoProfileLabel) {
        for (RCCallPlusVideoFps frame : RCCallPlusVideoFps.values()) {
            // The label is lowercased before the match, so "640x480_30F" contains "_30f" and
            // returns Fps_30. A null or empty label fails every check and returns Fps_15 without
            // throwing.
            if (!TextUtils.isEmpty(videoProfileLabel) && videoProfileLabel.toLowerCase().contains(String.format("_%df", frame.getFps()))) {
                return frame;
            }
        }
        return RCCallPlusVideoFps.Fps_15;
    }

    RCCallPlusVideoFps(int fps, float multiplier) {
        mFps = fps;
        mMultiplier = multiplier;
    }

    /**
     * 获取帧率数值
     *
     * @return 返回当前帧率数值
     */
    public int getFps() {
        return mFps;
    }

    /**
     * 获取当前帧率与最大码率的倍乘比值
     */
    public float getMultiplier() {
        return mMultiplier;
    }

    @Override
    public String toString() {
        return name();
    }

    /**
     * Converts through the plain integer rate, so the RTC enum's own lookup decides the result.
     */
    public RCRTCParamsType.RCRTCVideoFps toRTCVideoFps() {
        return RCRTCParamsType.RCRTCVideoFps.parseVideoFps(getFps());
    }
}
