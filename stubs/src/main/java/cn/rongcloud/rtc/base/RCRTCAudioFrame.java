// Stand-in for the media engine SDK's audio frame: 16-bit PCM from the microphone.
package cn.rongcloud.rtc.base;

public class RCRTCAudioFrame {

    private final byte[] mBytes;
    private final int mSampleRate;
    private final int mChannels;
    private final long mTimestampNs;

    public RCRTCAudioFrame(byte[] bytes, int sampleRate, int channels, long timestampNs) {
        mBytes = bytes;
        mSampleRate = sampleRate;
        mChannels = channels;
        mTimestampNs = timestampNs;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public long getTimestampNs() {
        return mTimestampNs;
    }
}
