package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusCallAudioConfigImpl;

/**
 * Audio processing settings are built only through Builder, never constructed directly.
 */
public abstract class RCCallPlusAudioConfig {

    /**
     * The setters are abstract here and implemented by CallPlusCallAudioConfigImpl.Builder.
     */
    public static abstract class Builder {
        /**
         * 创建实例
         *
         * @return {@link RCCallPlusAudioConfig}
         */
        public static Builder create() {
            // Every call returns a new builder, so separate configs never share builder state.
            return new CallPlusCallAudioConfigImpl.Builder();
        }

        /**
         * 构建实例
         * @return {@link RCCallPlusAudioConfig}
         */
        public abstract RCCallPlusAudioConfig build();

        /**
         * 是否开启远端麦克风音量抬升 (音量平衡)
         * @param enable true : 开启 / false : 关闭
         * @return {@link Builder}
         */
        public abstract Builder enableAGCLimiter(boolean enable);
        /**
         * 当音量平衡开启，支持远端麦克风能量值调整，如超过30dBFS为静音(未调整之前音量值为0-100dBFS)，默认是30
         * @param dbov
         * @return
         */
        public abstract Builder setAGCTargetdbov(int dbov);

        /**
         * 是否使用音频高通滤波功能
         * true : 开启
         * false : 关闭（默认）
         */
        public abstract Builder enableHighPassFilter(boolean enable);
        /**
         * 设置前置增益因子（preAmplifierLevel 默认值 1.0）可增大音量
         * @param preAmplifierLevel
         * @return
         */
        public abstract Builder setPreAmplifierLevel(float preAmplifierLevel);

        /**
         * 是否使用前置增益功能
         * true : 开启(默认不开启)
         * false : 关闭
         * @param enable
         * @return
         */
        public abstract Builder enablePreAmplifier(boolean enable);

        /**
         * 是否使用音频增益功能
         * false: 禁用（默认）
         * true: 启用
         */
        public abstract Builder enableAGCControl(boolean enable);

        /**
         * 是否使用回音消除
         * true (默认) : 打开
         * false : 关闭
         */
        public abstract Builder enableEchoFilter(boolean enable);
        /**
         * 设置回音消除级别
         * AEC_MODE0: （默认）
         * AEC_MODE1: 抑制回音但是会稍微增强麦克风声音
         * AEC_MODE2: 抑制回音但是会明显增强麦克风声音
         */
        public abstract Builder setEchoCancel(RCCallPlusAECMode aecMode);

        /**
         * 设置音效抑制级别
         *
         * @param nsLevel 抑制级别 {@link RCCallPlusNSLevel}
         * @return {@link RCCallPlusAudioConfig}
         */
        public abstract Builder setNoiseSuppressionLevel(RCCallPlusNSLevel nsLevel);

        /**
         * 设置音效抑制方式
         *
         * @param nsMode 抑制方式 {@link RCCallPlusNSMode}
         * @return {@link RCCallPlusAudioConfig}
         */
        public abstract Builder setNoiseSuppression(RCCallPlusNSMode nsMode);

        /**
         * 设置数字增益，调整此参数可增大音量
         *
         * @param agcCompression 增益倍数 范围[0 - 90]
         * @return {@link RCCallPlusAudioConfig}
         */
        public abstract Builder setAGCCompression(int agcCompression);


        /**
         * 设置音质等级
         * @param qualityLevel {@link RCCallPlusAudioQuality}
         * @param scenario {@link RCCallPlusAudioScenario}
         * @return
         */
        public abstract Builder setAudioQuality(RCCallPlusAudioQuality qualityLevel, RCCallPlusAudioScenario scenario);


    }
}
