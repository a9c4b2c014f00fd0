// Stand-in for the media engine SDK's room type.
package cn.rongcloud.rtc.base;

public enum RCRTCRoomType {
    CALL
}
