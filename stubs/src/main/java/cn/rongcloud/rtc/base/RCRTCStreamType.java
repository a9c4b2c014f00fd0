// Stand-in for the media engine SDK's simulcast layer of a video stream.
package cn.rongcloud.rtc.base;

public enum RCRTCStreamType {
    NORMAL, TINY
}
