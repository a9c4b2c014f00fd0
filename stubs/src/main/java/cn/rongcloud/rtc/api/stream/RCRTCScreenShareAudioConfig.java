// Stand-in for the media engine SDK's screen-share audio capture config (the code passes null).
package cn.rongcloud.rtc.api.stream;

public class RCRTCScreenShareAudioConfig {
}
