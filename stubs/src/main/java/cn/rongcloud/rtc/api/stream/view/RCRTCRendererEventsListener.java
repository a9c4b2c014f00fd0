// Stand-in for the media engine SDK's renderer event listener (a parameter type only).
package cn.rongcloud.rtc.api.stream.view;

public interface RCRTCRendererEventsListener {
}
