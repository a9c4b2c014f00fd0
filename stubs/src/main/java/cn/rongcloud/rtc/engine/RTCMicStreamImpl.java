// Stand-in for the media engine SDK's microphone stream. While published and enabled it records one
// frame of 16-bit PCM per engine tick; the data listener's answer is what is sent.
package cn.rongcloud.rtc.engine;

import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCAudioFrame;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;

public class RTCMicStreamImpl extends RTCLocalStreamImpl implements RCRTCMicOutputStream {

    private volatile IRCRTCAudioDataListener mListener;
    private volatile RCRTCAudioStreamConfig mAudioConfig;
    private volatile RCRTCParamsType.AudioQuality mQuality = RCRTCParamsType.AudioQuality.SPEECH;
    private volatile RCRTCParamsType.AudioScenario mScenario = RCRTCParamsType.AudioScenario.DEFAULT;
    private volatile byte[] mLastSent;

    RTCMicStreamImpl() {
        super(null, RTCEngineImpl.DEFAULT_TAG, RCRTCMediaType.AUDIO, RCRTCType.DEFAULT);
    }

    @Override
    public void setMicrophoneDisable(boolean disable) {
        if (disable != isMuted()) {
            setMuted(disable);
            RTCEngineImpl.INSTANCE.localAudioEvent(
                    disable ? RCRTCAudioEventCode.MICROPHONE_DISABLED : RCRTCAudioEventCode.MICROPHONE_ENABLED);
        }
    }

    @Override
    public boolean isMicrophoneDisable() {
        return isMuted();
    }

    @Override
    public void setRecordAudioDataListener(IRCRTCAudioDataListener listener) {
        mListener = listener;
    }

    @Override
    public void setAudioConfig(RCRTCAudioStreamConfig config) {
        // Only stored in this stub, where it does not change the frames sent; the real SDK applies
        // the audio configuration to capture.
        mAudioConfig = config;
    }

    @Override
    public void setAudioQuality(RCRTCParamsType.AudioQuality quality, RCRTCParamsType.AudioScenario scenario) {
        // Only stored in this stub; the real SDK applies quality and scenario to how the
        // microphone audio is captured and encoded.
        mQuality = quality;
        mScenario = scenario;
    }

    public RCRTCAudioStreamConfig getAudioConfig() {
        return mAudioConfig;
    }

    public RCRTCParamsType.AudioQuality getAudioQuality() {
        return mQuality;
    }

    public RCRTCParamsType.AudioScenario getAudioScenario() {
        return mScenario;
    }

    /**
     * The bytes last sent, or null.
     */
    public byte[] getLastSentAudio() {
        return mLastSent;
    }

    void tick(int sampleRate, int channels, long frameMs) {
        if (!isPublished() || isMuted()) {
            return;
        }
        // The buffer is all silence, sized for one tick at the configured rate (48000 Hz, 2
        // channels, 20 ms: 960 samples × 2 channels × 2 bytes = 3840 bytes); the real SDK fills
        // the frame from the device microphone.
        byte[] pcm = new byte[(int) (sampleRate * frameMs / 1000) * channels * 2];
        IRCRTCAudioDataListener listener = mListener;
        byte[] sent = listener == null ? pcm
                : listener.onAudioFrame(new RCRTCAudioFrame(pcm, sampleRate, channels, System.nanoTime()));
        if (sent != null) {
            mLastSent = sent;
            countSent(0, 0);
        }
    }
}
