// Stand-in for the media engine SDK: what every stream, local or remote, has.
package cn.rongcloud.rtc.engine;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream;

abstract class RTCStreamImpl implements RCRTCStream {

    final String mTag;
    final RCRTCMediaType mMediaType;
    final RCRTCType mType;
    volatile String mUserId;
    volatile boolean mMuted;

    RTCStreamImpl(String userId, String tag, RCRTCMediaType mediaType, RCRTCType type) {
        mUserId = userId;
        mTag = tag;
        mMediaType = mediaType;
        mType = type;
    }

    @Override
    public String getStreamId() {
        return mUserId + "_" + mTag;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public RCRTCMediaType getMediaType() {
        return mMediaType;
    }

    @Override
    public RCRTCType getType() {
        return mType;
    }

    @Override
    public RCRTCResourceState getResourceState() {
        return mMuted ? RCRTCResourceState.DISABLED : RCRTCResourceState.NORMAL;
    }
}
