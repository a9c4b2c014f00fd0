// Stand-in for the media engine SDK's local video stream: custom streams take written frames, capturing
// streams (camera, screen) make one per frame interval. What passes the frame listener is sent.
package cn.rongcloud.rtc.engine;

import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.base.RTCErrorCode;

public class RTCVideoOutputStreamImpl extends RTCLocalStreamImpl implements RCRTCVideoOutputStream {

    private volatile RCRTCVideoView mView;
    private volatile RCRTCVideoStreamConfig mConfig;
    private volatile RCRTCVideoFrame mLastSent;
    private volatile boolean mFirstFrameReported;
    private long mLastCaptureMs;
    volatile IRCRTCVideoOutputFrameListener mFrameListener;
    volatile boolean mCapturing;
    volatile int mRotation;

    RTCVideoOutputStreamImpl(String userId, String tag, RCRTCType type, RCRTCVideoStreamConfig config) {
        super(userId, tag, RCRTCMediaType.VIDEO, type);
        setVideoConfig(config);
    }

    @Override
    public void setVideoView(RCRTCVideoView view) {
        mView = view;
    }

    @Override
    public RCRTCVideoView getVideoView() {
        return mView;
    }

    /**
     * Null means the defaults.
     */
    @Override
    public void setVideoConfig(RCRTCVideoStreamConfig config) {
        mConfig = config == null ? RCRTCVideoStreamConfig.Builder.create().build() : config;
    }

    public RCRTCVideoStreamConfig getVideoConfig() {
        return mConfig;
    }

    @Override
    public int writeYuvData(byte[] data, int width, int height, int rotation) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
            return RTCErrorCode.RongRTCCodeParameterError.getValue();
        }
        send(new RCRTCVideoFrame(width, height, rotation, System.nanoTime(), data, 0, null));
        return 0;
    }

    @Override
    public int writeTextureFrame(int width, int height, int oesTextureId, float[] transformMatrix, int rotation,
            long timestampNs) {
        if (width <= 0 || height <= 0 || transformMatrix == null || transformMatrix.length != 16) {
            return RTCErrorCode.RongRTCCodeParameterError.getValue();
        }
        send(new RCRTCVideoFrame(width, height, rotation, timestampNs, null, oesTextureId, transformMatrix));
        return 0;
    }

    /**
     * The frame last sent, or null.
     */
    public RCRTCVideoFrame getLastSentFrame() {
        return mLastSent;
    }

    void tick(long nowMs) {
        RCRTCVideoStreamConfig config = mConfig;
        if (!mCapturing || nowMs - mLastCaptureMs < 1000 / config.getVideoFps().getFps()) {
            return;
        }
        mLastCaptureMs = nowMs;
        RCRTCParamsType.RCRTCVideoResolution resolution = config.getVideoResolution();
        // The frame has only the configured size: no pixel data and no texture, where a real
        // camera or screen stream carries captured images.
        send(new RCRTCVideoFrame(resolution.getWidth(), resolution.getHeight(), mRotation, System.nanoTime(), null,
                0, null));
    }

    private void send(RCRTCVideoFrame frame) {
        IRCRTCVideoOutputFrameListener listener = mFrameListener;
        RCRTCVideoFrame sent = listener == null ? frame : listener.processVideoFrame(frame);
        if (sent == null) {
            return;
        }
        mLastSent = sent;
        countSent(sent.getWidth(), sent.getHeight());
        // the camera tells the room listener of its first frame of each publication
        if (isPublished() && !mFirstFrameReported && this instanceof RCRTCCameraOutputStream) {
            mFirstFrameReported = true;
            RTCEngineImpl.INSTANCE.firstLocalVideoFrame(getTag(), sent.getWidth(), sent.getHeight());
        }
    }

    @Override
    void setPublishedIn(String roomId) {
        super.setPublishedIn(roomId);
        mFirstFrameReported = false;
    }

    @Override
    int frameWidth() {
        RCRTCVideoFrame last = mLastSent;
        return last != null ? last.getWidth() : mConfig.getVideoResolution().getWidth();
    }

    @Override
    int frameHeight() {
        RCRTCVideoFrame last = mLastSent;
        return last != null ? last.getHeight() : mConfig.getVideoResolution().getHeight();
    }

    /**
     * A stream for a video file; frames are written to it like a custom stream.
     */
    public static class FileStream extends RTCVideoOutputStreamImpl implements RCRTCFileVideoOutputStream {
        FileStream(String userId, String tag, RCRTCVideoStreamConfig config) {
            super(userId, tag, RCRTCType.FILE, config);
        }
    }
}
