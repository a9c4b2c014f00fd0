package cn.rongcloud.callplus.api;

/**
 * 流的资源状态
 */
public enum RCCallPlusResourceState {
    /**
     * 正常
     */
    NORMAL,
    /**
     * 发布者已禁用（静音 / 关闭摄像头）
     */
    DISABLED
}
