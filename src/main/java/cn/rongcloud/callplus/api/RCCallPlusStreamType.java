package cn.rongcloud.callplus.api;

/**
 * 视频流的大小流类型
 */
public enum RCCallPlusStreamType {
    /**
     * 大流
     */
    NORMAL,
    /**
     * 小流
     */
    TINY
}
