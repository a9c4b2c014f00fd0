package cn.rongcloud.callplus.api;

/**
 * 屏幕共享音频采集配置
 * Carries no settings yet: the capture volume is set on its own through setCaptureAudioVolume.
 */
public class RCCallPlusScreenShareAudioConfig {
}
