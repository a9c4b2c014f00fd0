// Stand-in for the media engine SDK's room connection state.
package cn.rongcloud.rtc.base;

public enum RCRTCConnectionState {
    CONNECTED, DISCONNECTED
}
