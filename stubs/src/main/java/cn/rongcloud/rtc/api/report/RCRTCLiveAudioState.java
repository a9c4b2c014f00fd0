// Stand-in for the media engine SDK's live audio state (a list element type only).
package cn.rongcloud.rtc.api.report;

public class RCRTCLiveAudioState {
}
