// Stand-in for the media engine SDK's local video events.
package cn.rongcloud.rtc.base;

public enum RCRTCVideoEventCode {
    CAMERA_STARTED, CAMERA_STOPPED, CAMERA_SWITCHED
}
