// Stand-in for the media engine SDK's video-file stream.
package cn.rongcloud.rtc.api.stream;

public interface RCRTCFileVideoOutputStream extends RCRTCVideoOutputStream {
}
