// Stand-in for the media engine SDK's screen-share stream: frames while the screen is captured.
package cn.rongcloud.rtc.engine;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareAudioConfig;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;

public class RTCScreenShareStreamImpl extends RTCVideoOutputStreamImpl implements RCRTCScreenShareOutputStream {

    static final String TAG = "ScreenShare";

    private volatile boolean mCapturingAudio;
    private volatile int mCaptureAudioVolume = 100;

    RTCScreenShareStreamImpl() {
        super(null, TAG, RCRTCType.SCREEN_SHARE, null);
    }

    @Override
    public void startCaptureScreen(IRCRTCResultCallback callback) {
        // No screen is captured here. The flag only lets tick make frames, which carry no image.
        mCapturing = true;
        callback.onSuccess();
    }

    @Override
    public void stopCaptureScreen() {
        mCapturing = false;
    }

    @Override
    public void startCaptureAudio(RCRTCScreenShareAudioConfig config, IRCRTCResultCallback callback) {
        // The config is ignored and no audio is captured; only the flag changes.
        mCapturingAudio = true;
        callback.onSuccess();
    }

    @Override
    public void stopCaptureAudio() {
        mCapturingAudio = false;
    }

    @Override
    public void setCaptureAudioVolume(int volume) {
        mCaptureAudioVolume = volume;
    }

    public boolean isCapturingScreen() {
        return mCapturing;
    }

    public boolean isCapturingAudio() {
        return mCapturingAudio;
    }

    public int getCaptureAudioVolume() {
        return mCaptureAudioVolume;
    }
}
