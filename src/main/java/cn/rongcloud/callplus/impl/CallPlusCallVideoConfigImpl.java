/*
 * Holds an immutable video stream setting made of maximum bitrate, minimum bitrate, frame rate and
 * resolution, and converts it into the RTC library's RCRTCVideoStreamConfig. The nested Builder
 * starts from RTC-derived defaults and lets callers override each field. build() copies the
 * builder's current values into a new instance, so later builder changes never alter configs
 * already built. equalsEx compares all four values through the interface getters, so it works
 * against any RCCallPlusVideoConfig implementation. Frame rate and resolution may be null, and
 * toRTCVideoConfig passes null on instead of converting it.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusVideoConfig;
import cn.rongcloud.callplus.api.RCCallPlusVideoFps;
import cn.rongcloud.callplus.api.RCCallPlusVideoResolution;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.center.config.RCConfigDefaultValues;

/**
 * 通用的视频配置
 */
public final class CallPlusCallVideoConfigImpl implements RCCallPlusVideoConfig {
    /**
     * 通话视频最大码率
     */
    private final int maxRate;
    /**
     * 通话视频最小码率
     */
    private final int minRate;
    /**
     * 通话视频帧率 {@link RCCallPlusVideoFps}
     */
    private final RCCallPlusVideoFps videoFps;
    /**
     * 通话视频分辨率 {@link RCCallPlusVideoResolution}
     */
    private final RCCallPlusVideoResolution videoResolution;


    /**
     * Values are stored exactly as given. minRate is not compared with maxRate, and a null frame
     * rate or resolution is kept.
     */
    public CallPlusCallVideoConfigImpl(int maxRate, int minRate, RCCallPlusVideoFps videoFps, RCCallPlusVideoResolution videoResolution) {
        this.maxRate = maxRate;
        this.minRate = minRate;
        this.videoFps = videoFps;
        this.videoResolution = videoResolution;
    }

    /**
     * 获取视频最大码率
     *
     * @return 最大码率
     */
    @Override
    public int getMaxRate() {
        return maxRate;
    }

    /**
     * 获取视频最小码率
     *
     * @return 最小码率
     */
    @Override
    public int getMinRate() {
        return minRate;
    }

    /**
     * 获取视频帧率
     *
     * @return 视频帧率
     */
    @Override
    public RCCallPlusVideoFps getVideoFps() {
        return videoFps;
    }

    /**
     * 获取视频分辨率
     *
     * @return 视频分辨率
     */
    @Override
    public RCCallPlusVideoResolution getVideoResolution() {
        return videoResolution;
    }

    /**
     * 判断是否为相同配置值, 目前支持比对的配置值包括：
     * <li>视频最小码率</li>
     * <li>视频最大码率</li>
     * <li>视频帧率</li>
     * <li>视频分辨率</li>
     *
     * @param videoStreamConfig 视频配置
     * @return {@code true} 代表两个config是相同的，{@code false} 代表两个config有部分或者都是不同的。
     */
    @Override
    public boolean equalsEx(RCCallPlusVideoConfig videoStreamConfig) {
        if (videoStreamConfig == null) {
            return false;
        }
        // Bitrates are compared as ints, and frame rate and resolution with ==, that is by
        // identity. Two configs whose frame rates are both null therefore count as equal on that
        // field.
        return this.getMinRate() == videoStreamConfig.getMinRate() &&
                this.getMaxRate() == videoStreamConfig.getMaxRate() &&
                this.getVideoFps() == videoStreamConfig.getVideoFps() &&
                this.getVideoResolution() == videoStreamConfig.getVideoResolution();
    }

    /**
     * Builds one line of text for logs. For example, maxRate 1000 and minRate 200 give
     * "{maxRate=1000, minRate=200, videoFps=..., videoResolution=...}", where the enums print
     * through their own toString.
     */
    public String formatLogString() {
        return "{" +
                "maxRate=" + maxRate +
                ", minRate=" + minRate +
                ", videoFps=" + videoFps +
                ", videoResolution=" + videoResolution +
                '}';
    }

    /**
     * Creates a new RTC config on every call. Bitrates pass through unchanged, while frame rate
     * and resolution are converted by their own toRTC methods. A null in either is handed to the
     * RTC builder as null.
     */
    public RCRTCVideoStreamConfig toRTCVideoConfig() {
        return RCRTCVideoStreamConfig.Builder.create()
                .setMaxRate(maxRate)
                .setMinRate(minRate)
                .setVideoFps(videoFps == null ? null : videoFps.toRTCVideoFps())
                .setVideoResolution(videoResolution == null ? null : videoResolution.toRTCVideoResolution())
                .build();
    }

    /**
     * RCCallPlusVideoConfig构造类
     * 获取一个新的 {@link RCCallPlusVideoConfig} 构造类
     */
    public static class Builder extends RCCallPlusVideoConfig.Builder {
        /**
         * The default bitrates are the max and min bitrates of the RTC 480x640 resolution preset.
         * The default resolution below is read separately, from the RTC default config label.
         */
        private int maxRate = RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_480_640.getMaxBitRate();
        private int minRate = RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_480_640.getMinBitRate();
        /**
         * The default frame rate is the RTC default fps parsed into the CallPlus type. The default
         * resolution is looked up by the label of the RTC default resolution.
         */
        private RCCallPlusVideoFps videoFps = RCCallPlusVideoFps.parseVideoFps(RCConfigDefaultValues.VIDEO_FPS.getFps());
        private RCCallPlusVideoResolution videoResolution = RCCallPlusVideoResolution.getVideoResolution(RCConfigDefaultValues.VIDEO_RESOLUTION.getLabel());

        /**
         * 创建 {@link RCCallPlusVideoConfig} 实例
         *
         * @return 返回 {@link RCCallPlusVideoConfig} 配置类
         */
        @Override
        public RCCallPlusVideoConfig build() {
            // The builder keeps its values after build(), so it can be reused to produce several
            // configs that differ in one field.
            return new CallPlusCallVideoConfigImpl(maxRate, minRate, videoFps, videoResolution);
        }

        /**
         * 设置视频最大码率
         *
         * @param maxRate 最大码率
         * @return {@link Builder} 自身实例
         */
        @Override
        public RCCallPlusVideoConfig.Builder setMaxRate(int maxRate) {
            // Each setter overwrites one field and returns the same builder for chaining. A later
            // call to the same setter replaces the earlier value.
            this.maxRate = maxRate;
            return this;
        }

        /**
         * 设置视频最小码率
         *
         * @param minRate 最小码率
         * @return {@link Builder} 自身实例
         */
        @Override
        public RCCallPlusVideoConfig.Builder setMinRate(int minRate) {
            this.minRate = minRate;
            return this;
        }

        /**
         * 设置视频帧率 {@link RCCallPlusVideoFps}
         *
         * @param videoFps 视频帧率
         * @return {@link Builder} 自身实例
         */
        @Override
        public RCCallPlusVideoConfig.Builder setVideoFps(RCCallPlusVideoFps videoFps) {
            this.videoFps = videoFps;
            return this;
        }

        /**
         * 设置视频分辨率{@link RCCallPlusVideoResolution}
         *
         * @param videoResolution 视频分辨率
         * @return {@link Builder} 自身实例
         */
        @Override
        public RCCallPlusVideoConfig.Builder setVideoResolution(RCCallPlusVideoResolution videoResolution) {
            this.videoResolution = videoResolution;
            return this;
        }
    }
}
