// Stand-in for the media engine SDK's local audio events.
package cn.rongcloud.rtc.base;

public enum RCRTCAudioEventCode {
    MICROPHONE_ENABLED, MICROPHONE_DISABLED
}
