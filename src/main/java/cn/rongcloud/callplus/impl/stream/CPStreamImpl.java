package cn.rongcloud.callplus.impl.stream;

import androidx.annotation.NonNull;

import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusResourceState;
import cn.rongcloud.callplus.api.RCCallPlusStreamType;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RCRTCStreamType;

/**
 * Read-only view of an RTC stream, which may be null: every getter then returns null. Equality is
 * identity, so a wrapper handed out must be passed back as is.
 */
public class CPStreamImpl implements IRCCallPlusStream {

    private final RCRTCStream mStream;

    public CPStreamImpl(RCRTCStream stream) {
        mStream = stream;
    }

    public RCRTCStream getStream() {
        return mStream;
    }

    @Override
    public String getUserId() {
        return mStream == null ? null : mStream.getUserId();
    }

    @Override
    public String getStreamId() {
        return mStream == null ? null : mStream.getStreamId();
    }

    @Override
    public String getTag() {
        return mStream == null ? null : mStream.getTag();
    }

    @Override
    public RCCallPlusMediaType getMediaType() {
        return mStream == null || mStream.getMediaType() == null ? null
                : RCCallPlusMediaType.getMediaType(mStream.getMediaType().getValue());
    }

    @Override
    public RCCallPlusResourceState getResourceState() {
        return mStream == null || mStream.getResourceState() == null ? null
                : RCCallPlusResourceState.valueOf(mStream.getResourceState().name());
    }

    /**
     * Chooses the layer to receive of a remote video stream; other streams have no layers.
     */
    @Override
    public void setStreamType(RCCallPlusStreamType streamType) {
        if (mStream instanceof RCRTCVideoInputStream && streamType != null) {
            ((RCRTCVideoInputStream) mStream).setStreamType(RCRTCStreamType.valueOf(streamType.name()));
        }
    }

    /**
     * Null unless the stream is a remote video stream.
     */
    @Override
    public RCCallPlusStreamType getStreamType() {
        if (!(mStream instanceof RCRTCVideoInputStream)) {
            return null;
        }
        RCRTCStreamType type = ((RCRTCVideoInputStream) mStream).getStreamType();
        return type == null ? null : RCCallPlusStreamType.valueOf(type.name());
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mStream + "}";
    }
}
