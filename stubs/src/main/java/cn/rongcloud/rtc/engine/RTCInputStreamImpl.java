// Stand-in for the media engine SDK's remote stream: one media type of another user's publication, as the
// media room server announced it, and whether this device receives it.
package cn.rongcloud.rtc.engine;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStreamType;

import standin.MediaRoomServer;

public class RTCInputStreamImpl extends RTCStreamImpl implements RCRTCInputStream {

    private volatile boolean mSubscribed;
    // reported since subscribing
    volatile boolean mFirstFrameReported;

    RTCInputStreamImpl(String userId, MediaRoomServer.Stream stream) {
        super(userId, stream.tag, RCRTCMediaType.getMediaType(stream.mediaType), typeOf(stream.kind));
        mMuted = stream.muted;
    }

    static RTCInputStreamImpl of(String userId, MediaRoomServer.Stream stream) {
        return stream.mediaType == RCRTCMediaType.VIDEO.getValue() ? new Video(userId, stream)
                : new RTCInputStreamImpl(userId, stream);
    }

    private static RCRTCType typeOf(String kind) {
        for (RCRTCType type : RCRTCType.values()) {
            if (type.name().equals(kind)) {
                return type;
            }
        }
        return RCRTCType.CUSTOM;
    }

    boolean matches(String tag, RCRTCMediaType mediaType) {
        return mTag.equals(tag) && mMediaType == mediaType;
    }

    void setMuted(boolean muted) {
        mMuted = muted;
    }

    /**
     * Whether this device receives the stream.
     */
    public boolean isSubscribed() {
        return mSubscribed;
    }

    void setSubscribed(boolean subscribed) {
        mSubscribed = subscribed;
    }

    @Override
    public String toString() {
        return "RCRTCInputStream{" + getStreamId() + ", " + mMediaType + ", " + mType + (mMuted ? ", muted" : "")
                + (mSubscribed ? ", subscribed" : "") + "}";
    }

    public static class Video extends RTCInputStreamImpl implements RCRTCVideoInputStream {
        private volatile RCRTCStreamType mStreamType = RCRTCStreamType.NORMAL;
        private volatile RCRTCVideoView mView;

        Video(String userId, MediaRoomServer.Stream stream) {
            super(userId, stream);
        }

        @Override
        public RCRTCStreamType getStreamType() {
            return mStreamType;
        }

        @Override
        public void setStreamType(RCRTCStreamType streamType) {
            mStreamType = streamType == null ? RCRTCStreamType.NORMAL : streamType;
        }

        @Override
        public void setVideoView(RCRTCVideoView view) {
            // The view is only stored here and nothing is drawn into it; the real SDK renders the
            // received video into the view that is set.
            mView = view;
        }

        @Override
        public RCRTCVideoView getVideoView() {
            return mView;
        }
    }
}
