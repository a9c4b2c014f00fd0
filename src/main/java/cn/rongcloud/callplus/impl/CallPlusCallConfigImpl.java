/*
 * Collects CallPlus call settings by forwarding almost every builder setter to a wrapped
 * RCRTCConfig.Builder; only the tiny-stream flag is stored on the config itself. The Builder
 * creates one config at construction, its setters mutate that object directly, and build returns
 * that same object. Setter calls made after build therefore still change the config already
 * returned. getRTCConfigBuilder produces an RTC config from whatever settings have accumulated so
 * far.
 */
package cn.rongcloud.callplus.impl;

import androidx.annotation.NonNull;

import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.socks.RCRTCProxy;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;

public class CallPlusCallConfigImpl implements RCCallPlusConfig {

    /**
     * Created in the constructor and never replaced; all RTC settings accumulate here until they
     * are built.
     */
    private final RCRTCConfig.Builder mRTCConfigBuilder;
    /**
     * Defaults to true, and it is never passed to the RTC builder; it is read only through
     * isEnableTinyStream.
     */
    private boolean mEnableTinyStream = true;

    public static class Builder extends RCCallPlusConfig.Builder {

        /**
         * One config per Builder, created eagerly so that every setter can write straight into it.
         */
        private final CallPlusCallConfigImpl mConfig = new CallPlusCallConfigImpl();

        @Override
        public RCCallPlusConfig build() {
            // Returns the same instance on every call, not a snapshot, so reusing the Builder also
            // alters configs it has already built.
            return mConfig ;
        }
        /**
         * 音频采样频率设置
         *
         * @param sampleRate 采样频率
         * @return 链式调用构建者
         */
        @Override
        public RCCallPlusConfig.Builder setAudioSampleRate(int sampleRate) {
            mConfig.mRTCConfigBuilder.setAudioSampleRate(sampleRate) ;
            return this ;
        }

        /**
         * 设置是否开启立体声
         *
         * @param enable 指定是否开启该功能
         * @return 链式调用构建者
         */
        @Override
        public RCCallPlusConfig.Builder enableStereo(boolean enable) {
            mConfig.mRTCConfigBuilder.enableStereo(enable);
            return this;
        }

        /**
         * 音频源设置对应 android MediaRecorder.AudioSource 值
         *
         * @param audioSource 音频源
         * @return 链式调用构建者
         * @see android.media.MediaRecorder.AudioSource
         */
        @Override
        public RCCallPlusConfig.Builder setAudioSource(int audioSource) {
            mConfig.mRTCConfigBuilder.setAudioSource(audioSource);
            return this ;
        }

        /**
         * 设置 H264 编码是否使用 high profile
         *
         * @param enable 指定是否启用
         * @return 链式调用构建者
         */
        @Override
        public RCCallPlusConfig.Builder enableHardwareEncoderHighProfile(boolean enable) {
            mConfig.mRTCConfigBuilder.enableHardwareEncoderHighProfile(enable) ;
            return this ;
        }

        /**
         * 设置开启硬解
         * @param enable 开启硬解
         * @return 链式调用构建者
         */
        @Override
        public RCCallPlusConfig.Builder enableHardwareDecoder(boolean enable) {
            mConfig.mRTCConfigBuilder.enableHardwareDecoder(enable);
            return this ;
        }

        /**
         * 设置开启硬编
         * @param enable 开启硬编
         * @return 链式调用构建者
         */
        @Override
        public RCCallPlusConfig.Builder enableHardwareEncoder(boolean enable) {
            mConfig.mRTCConfigBuilder.enableHardwareEncoder(enable) ;
            return this ;
        }

        /**
         * 设置编码颜色空间
         * @param color H264颜色空间模式
         * @return 链式调用构建者
         */
        @Override
        public RCCallPlusConfig.Builder setHardwareEncoderColor(int color) {
            mConfig.mRTCConfigBuilder.setHardwareEncoderColor(color);
            return this;
        }

        /**
         * 设置硬编码帧率
         *
         * @param fps 帧率
         * @return 链式调用构建者
         */
        @Override
        public RCCallPlusConfig.Builder setHardwareEncoderFrameRate(int fps) {
            mConfig.mRTCConfigBuilder.setHardwareEncoderFrameRate(fps);
            return this;
        }

        /**
         * 设置硬编是否使用 Texture
         *
         * @param enable 开启硬编使用 Texture
         * @return 链式调用构建者
         */
        @Override
        public RCCallPlusConfig.Builder enableEncoderTexture(boolean enable) {
            mConfig.mRTCConfigBuilder.enableEncoderTexture(enable);
            return this;
        }

        /**
         * 视频编码码率模式
         *
         * @param bitrateMode 视频编码码率模式
         * @return 链式调用构建者
         */
        @Override
        public RCCallPlusConfig.Builder setHardwareEncoderBitrateMode(RCRTCParamsType.VideoBitrateMode bitrateMode) {
            // A null mode leaves any earlier setting untouched and still returns the builder for
            // chaining.
            if(bitrateMode==null){
                return this;
            }

            // The enum constant is resolved again from its integer value before it is forwarded.
            mConfig.mRTCConfigBuilder.setHardwareEncoderBitrateMode(RCRTCParamsType.VideoBitrateMode.valueOf(bitrateMode.getValue())) ;
            return this ;
        }

        /**
         * 设置解码颜色空间
         *
         * @param color H264颜色空间模式
         * @return 链式调用构建者
         */
        @Override
        public RCCallPlusConfig.Builder setHardwareDecoderColor(int color) {
            mConfig.mRTCConfigBuilder.setHardwareDecoderColor(color);
            return this ;
        }


        /**
         * The value is forwarded unchanged, and it sets the interval at which
         * IRCCallPlusStatusReportListener.onConnectionStats is called.
         */
        @Override
        public RCCallPlusConfig.Builder setStatusReportInterval(int reportIntervalMs) {
            mConfig.mRTCConfigBuilder.setStatusReportInterval(reportIntervalMs);
            return this;
        }

        @Override
        public RCCallPlusConfig.Builder enableLowLatencyRecording(boolean enable) {
            mConfig.mRTCConfigBuilder.enableLowLatencyRecording(enable);
            return this;
        }

        @Override
        public RCCallPlusConfig.Builder setAudioCodecType(RCRTCParamsType.AudioCodecType codecType) {
            // There is no null check here, unlike setHardwareEncoderBitrateMode; the value, null
            // included, goes straight to the RTC builder.
            mConfig.mRTCConfigBuilder.setAudioCodecType(codecType);
            return this;
        }

        /**
         * 设置 Sdk 版本不匹配时抛出异常
         * @param enable 是否开启
         * @return 链式调用构建者
         */
        @Override
        public RCCallPlusConfig.Builder enableVersionMismatch(boolean enable){
            mConfig.mRTCConfigBuilder.enableVersionMismatch(enable);
            return this ;
        }

        @Override
        public RCCallPlusConfig.Builder setProxy(RCRTCProxy proxy) {
            mConfig.mRTCConfigBuilder.setProxy(proxy);
            return this;
        }

        @Override
        public RCCallPlusConfig.Builder enableTinyStream(boolean enable) {
            // Kept on the config only; the RTC builder never receives this flag.
            mConfig.mEnableTinyStream = enable;
            return this;
        }
    }

    /**
     * Each config starts from a fresh RTC builder obtained from RCRTCConfig.Builder.create().
     */
    public CallPlusCallConfigImpl() {
        mRTCConfigBuilder = RCRTCConfig.Builder.create();
    }

    /**
     * Returns a built RCRTCConfig rather than the builder, and builds it anew from the current
     * settings on every call.
     */
    public RCRTCConfig getRTCConfigBuilder() {
        return mRTCConfigBuilder.build();
    }

    public boolean isEnableTinyStream() {
        return mEnableTinyStream;
    }

    @NonNull
    @Override
    public String toString() {
        // The result stays empty if the builder or the built config is null. The tiny-stream flag
        // is not included in this text.
        String desc = "";
        if (mRTCConfigBuilder != null) {
            RCRTCConfig rtcConfig = mRTCConfigBuilder.build();
            if (rtcConfig != null) {
                // The cast to RCRTCConfigImpl is there to reach formatLogString.
                desc = ((RCRTCConfigImpl) rtcConfig).formatLogString();
            }
        }
        return desc;
    }
}
