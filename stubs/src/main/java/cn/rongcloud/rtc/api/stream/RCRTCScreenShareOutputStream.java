// Stand-in for the media engine SDK's screen-share stream.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;

public interface RCRTCScreenShareOutputStream extends RCRTCVideoOutputStream {

    void startCaptureScreen(IRCRTCResultCallback callback);

    void stopCaptureScreen();

    void startCaptureAudio(RCRTCScreenShareAudioConfig config, IRCRTCResultCallback callback);

    void stopCaptureAudio();

    void setCaptureAudioVolume(int volume);
}
