// Stand-in for the media engine SDK's stream resource (mute) state.
package cn.rongcloud.rtc.base;

public enum RCRTCResourceState {
    NORMAL, DISABLED
}
