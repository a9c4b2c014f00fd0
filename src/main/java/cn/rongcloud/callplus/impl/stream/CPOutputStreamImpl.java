package cn.rongcloud.callplus.impl.stream;

import cn.rongcloud.callplus.api.IRCCallPlusOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.base.RCRTCStream;

/**
 * A stream handed out as an output stream. Frames can be written only when it wraps a local video
 * output stream; otherwise the writes return NOT_VIDEO_OUTPUT.
 */
public class CPOutputStreamImpl extends CPStreamImpl implements IRCCallPlusOutputStream {

    /**
     * Beside CallPlusManager's -1 (no stream) and -2 (not published).
     */
    public static final int NOT_VIDEO_OUTPUT = -3;

    public CPOutputStreamImpl(RCRTCStream stream) {
        super(stream);
    }

    /**
     * 0 when the frame was sent, else an error code.
     */
    public int writeTexture(int width, int height, int oesTextureId, float[] transformMatrix, int rotation,
            long timestampNs) {
        if (!(getStream() instanceof RCRTCVideoOutputStream)) {
            return NOT_VIDEO_OUTPUT;
        }
        return ((RCRTCVideoOutputStream) getStream())
                .writeTextureFrame(width, height, oesTextureId, transformMatrix, rotation, timestampNs);
    }

    public int writeYuvData(byte[] data, int width, int height, int rotation) {
        if (!(getStream() instanceof RCRTCVideoOutputStream)) {
            return NOT_VIDEO_OUTPUT;
        }
        return ((RCRTCVideoOutputStream) getStream()).writeYuvData(data, width, height, rotation);
    }
}
