// Stand-in for the media engine SDK's video frame: size, rotation and time, plus the YUV bytes or the
// texture it was written with (camera frames carry neither).
package cn.rongcloud.rtc.base;

public class RCRTCVideoFrame {

    private final int mWidth;
    private final int mHeight;
    private final int mRotation;
    private final long mTimestampNs;
    private final byte[] mData;
    private final int mTextureId;
    private final float[] mTransformMatrix;

    public RCRTCVideoFrame(int width, int height, int rotation, long timestampNs, byte[] data,
            int textureId, float[] transformMatrix) {
        mWidth = width;
        mHeight = height;
        mRotation = rotation;
        mTimestampNs = timestampNs;
        mData = data;
        mTextureId = textureId;
        mTransformMatrix = transformMatrix;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getRotation() {
        return mRotation;
    }

    public long getTimestampNs() {
        return mTimestampNs;
    }

    public byte[] getData() {
        return mData;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public float[] getTransformMatrix() {
        return mTransformMatrix;
    }

    @Override
    public String toString() {
        return "RCRTCVideoFrame{" + mWidth + "x" + mHeight + ", rotation=" + mRotation + ", ts=" + mTimestampNs + "}";
    }
}
