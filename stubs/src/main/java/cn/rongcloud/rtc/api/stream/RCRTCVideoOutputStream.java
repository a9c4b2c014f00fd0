// Stand-in for the media engine SDK's local video stream. Frames written here are sent on the stream.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.RCRTCVideoStream;

public interface RCRTCVideoOutputStream extends RCRTCOutputStream, RCRTCVideoStream {

    void setVideoConfig(RCRTCVideoStreamConfig config);

    /**
     * I420 bytes, at least width * height * 3 / 2 of them. 0 when sent, else an error code.
     */
    int writeYuvData(byte[] data, int width, int height, int rotation);

    /**
     * An OES texture with its 4x4 transform matrix. 0 when sent, else an error code.
     */
    int writeTextureFrame(int width, int height, int oesTextureId, float[] transformMatrix, int rotation,
            long timestampNs);
}
