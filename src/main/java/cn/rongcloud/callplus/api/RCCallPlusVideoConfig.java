package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusCallVideoConfigImpl;

/**
 * 视频编码配置数据类
 */
public interface RCCallPlusVideoConfig {

    /**
     * 获取视频分辨率
     *
     * @return 返回视频分辨率类型
     */
    public RCCallPlusVideoResolution getVideoResolution();

    /**
     * 获取视频帧率
     *
     * @return 返回视频帧率类型
     */
    public RCCallPlusVideoFps getVideoFps();

    /**
     * 获取视频允许最大比特率
     *
     * @return 返回视频最大比特率
     */
    public int getMaxRate();

    /**
     * 获取视频允许最小比特率
     *
     * @return 返回视频最小比特率
     */
    public int getMinRate();

    /**
     * 检测指定的 Profile 是否一致
     * @param config 配置
     * @return true 一致； false不一致
     */
    boolean equalsEx(RCCallPlusVideoConfig config);

    /**
     * Rates are plain ints, and nothing in this interface ties them to a resolution's own minimum
     * and maximum bit rates.
     */
    public abstract class Builder {

        /**
         * Every call returns a new CallPlusCallVideoConfigImpl.Builder, so settings never leak
         * between configs.
         */
        public static Builder create() {
            return new CallPlusCallVideoConfigImpl.Builder();
        }

        public abstract RCCallPlusVideoConfig build();

        public abstract Builder setVideoResolution(RCCallPlusVideoResolution resolution);

        public abstract Builder setVideoFps(RCCallPlusVideoFps fps);

        public abstract Builder setMaxRate(int maxRate);

        public abstract Builder setMinRate(int minRate);
    }
}
