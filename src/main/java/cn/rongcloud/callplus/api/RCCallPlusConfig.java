package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusCallConfigImpl;
import cn.rongcloud.rtc.api.socks.RCRTCProxy;
import cn.rongcloud.rtc.base.RCRTCParamsType;

/**
 * Global settings passed to RCCallPlusClient.create(). Only the config from the first create() is
 * used while a client exists; to apply a new one, call destroy() and create() again.
 */
public interface RCCallPlusConfig {

    /**
     * This text is recorded by create(), through CallReportUtil when IM is connected and through
     * logcat otherwise, so keep it readable.
     */
    @Override
    String toString();

    /**
     * Setters are abstract here and implemented in CallPlusCallConfigImpl.Builder; build()
     * produces the config.
     */
    abstract class Builder {

        /**
         * 创建实例
         *
         * @return {@link RCCallPlusConfig}
         */
        public static Builder create() {
            // Every call returns a new builder, so configs built from separate create() calls
            // share no state.
            return new CallPlusCallConfigImpl.Builder();
        }

        /**
         * 设置音频配置，双端配置需要一致
         *
         * @param audioSampleRate 音频采样率
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder setAudioSampleRate(int audioSampleRate);

        /**
         * 暂不支持
         * 设置是否为立体声
         *
         * @param audioStereo true 立体声  false 单声道
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder enableStereo(boolean audioStereo);

        /**
         * 设置音频输入声源
         * 例如 {@link android.media.MediaRecorder.AudioSource#CAMCORDER}
         *
         * @param audioSource 输入声源
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder setAudioSource(int audioSource);

        /**
         * 是否使用高 Profile 硬编码。
         * 视频高格式能提供更清晰的视频效果
         *
         * @param enable 是否使用
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder enableHardwareEncoderHighProfile(boolean enable);

        /**
         * 是否使用硬件解码
         *
         * @param enable true:硬件解码; false:软件解码;
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder enableHardwareDecoder(boolean enable);

        /**
         * 是否使用硬件编码
         *
         * @param enable true:硬件编码; false:软件编码;
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder enableHardwareEncoder(boolean enable);

        /**
         * 设置硬编码的颜色格式
         *
         * @param color 颜色格式
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder setHardwareEncoderColor(int color);

        /**
         * 设置硬编码的帧率的控制策略
         *
         * @param frame 帧率：[1.0d - 25.0d]
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder setHardwareEncoderFrameRate(int frame);

        /**
         * 是否开启硬编码输入使用纹理  默认开启
         *
         * @param enableEncoderTexture 是否开启
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder enableEncoderTexture(boolean enableEncoderTexture);

        /**
         * 设置硬编码码率控制策略 (不区分性能按照统一的策略计算码率)
         *
         * @param mode {@link RCRTCParamsType.VideoBitrateMode}
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder setHardwareEncoderBitrateMode(RCRTCParamsType.VideoBitrateMode mode);

        /**
         * 专有云用户设置
         * 设置硬解码支持的编辑方式
         *
         * @param supportType {@link RCRTCParamsType.HardwareVideoCodecSupportType}
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder setHardwareDecoderColor(int supportType);

        /**
         * 信令发送周期设置 (处理一些暂未及时处理导致的小概率丢包)
         *
         * @param reportPeriod 上报周期 默认为 10S
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder setStatusReportInterval(int reportPeriod);

        /**
         * 是否打开低延时音频输入功能
         * 默认 开启
         *
         * @param lowLatency 其中 true:开启 false:关闭
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder enableLowLatencyRecording(boolean lowLatency);

        /**
         * 音频编码类型
         * {@link RCRTCParamsType.AudioCodecType}
         *
         * @param codecType 编码类型
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder setAudioCodecType(RCRTCParamsType.AudioCodecType codecType);

        /**
         * 是否开启调用版本检查
         * 开启后，如果 sdk 相关版本不匹配，会在控制台，log抛 警告。 默认 开启
         *
         * @param enable true:开启 false:关闭
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder enableVersionMismatch(boolean enable);

        /**
         * 设置 Proxy 配置
         * 如果设置为 null, 则清除之前配置
         * @param proxy Proxy 配置
         * @return {@link RCCallPlusConfig}
         */
        public abstract Builder setProxy(RCRTCProxy proxy);

        /**
         * 是否开启 tiny 视频流
         * 功能说明：当某一端设备使用大流小流优化能力后，其他端可最多订阅三路视频流，第一路是高清流，第二路是普通流，第三路是小流，如果此特性关闭，则不会收到小流。
         * 如果未开启，默认不发布小流，发布两路。
         * @param enable true:开启 false:关闭
         */
        public abstract Builder enableTinyStream(boolean enable);

        /**
         * 构建 {@link RCCallPlusConfig}
         *
         * @return {@link RCCallPlusConfig}
         */
        public abstract RCCallPlusConfig build();
    }
}
