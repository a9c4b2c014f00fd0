// Stand-in for the media engine SDK: what every local stream of the engine has. Frames sent while the
// stream is published reach the media room server.
package cn.rongcloud.rtc.engine;

import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.concurrent.atomic.AtomicLong;

import standin.MediaRoomServer;

public abstract class RTCLocalStreamImpl extends RTCStreamImpl implements RCRTCOutputStream {

    // the room the stream is published in, or null
    private volatile String mRoomId;
    private final AtomicLong mSentFrames = new AtomicLong();

    RTCLocalStreamImpl(String userId, String tag, RCRTCMediaType mediaType, RCRTCType type) {
        super(userId, tag, mediaType, type);
    }

    void setUserId(String userId) {
        mUserId = userId;
    }

    public boolean isPublished() {
        return mRoomId != null;
    }

    public long getSentFrameCount() {
        return mSentFrames.get();
    }

    boolean isMuted() {
        return mMuted;
    }

    /**
     * The room sees the new state while the stream is published.
     */
    void setMuted(boolean muted) {
        mMuted = muted;
        String roomId = mRoomId;
        if (roomId != null) {
            MediaRoomServer.getInstance().mute(roomId, mUserId, mTag, mMediaType.getValue(), muted);
        }
    }

    void setPublishedIn(String roomId) {
        mRoomId = roomId;
    }

    void countSent(int width, int height) {
        mSentFrames.incrementAndGet();
        String roomId = mRoomId;
        if (roomId != null) {
            MediaRoomServer.getInstance().frame(roomId, mUserId, mTag, mMediaType.getValue(), width, height);
        }
    }

    int frameWidth() {
        return 0;
    }

    int frameHeight() {
        return 0;
    }

    MediaRoomServer.Stream toServerStream() {
        return new MediaRoomServer.Stream(mTag, mMediaType.getValue(), mType.name(), mMuted, frameWidth(), frameHeight());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getStreamId() + ", " + mMediaType + ", " + mType
                + (mMuted ? ", muted" : "") + (mRoomId != null ? ", published" : "") + "}";
    }
}
