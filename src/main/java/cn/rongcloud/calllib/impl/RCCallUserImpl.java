/*
 * Holds one call member: a fixed user id and target info, plus a session status and end reason
 * that the setters can change later. The JSON constructor reads a server entry and passes the
 * values to the main constructor, which routes both enum values through the setters so they are
 * never null. Streams are not stored here; each stream getter asks the RCCallClientImpl singleton
 * anew, so the result reflects the client's state at the time of the call.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCTargetInfo;
import cn.rongcloud.calllib.api.RCTargetType;
import cn.rongcloud.calllib.utils.CallConsts;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStream;

import java.util.List;

import org.json.JSONObject;

/**
 * A member of a call. Status and end reason are never null: a null value is stored as NONE.
 */
public final class RCCallUserImpl extends RCCallUser {

    private final String mUserId;
    private final RCTargetInfo mTargetInfo;
    /**
     * Volatile because the setters can run after construction on one thread while getters read on
     * another without a lock; each read sees the latest whole value.
     */
    private volatile RCCallUserSessionStatus mUserSessionStatus;
    private volatile RCCallReason mEndCallReason;

    /**
     * @param targetInfo may be null
     */
    public RCCallUserImpl(String userId, RCCallUserSessionStatus userSessionStatus,
                          RCCallReason endCallReason, RCTargetInfo targetInfo) {
        mUserId = userId;
        mTargetInfo = targetInfo;
        // Going through the setters turns a null argument into NONE, which keeps the name() calls
        // in toString from failing.
        setUserSessionStatus(userSessionStatus);
        setEndCallReason(endCallReason);
    }

    /**
     * One entry of "callSessionUsers": userId, sessionStatus and sysStatus (missing → -1),
     * targetId and targetType.
     */
    public RCCallUserImpl(JSONObject jsonObject) {
        // A missing sessionStatus or sysStatus gives -1 to the lookups, a missing targetType gives
        // 0, and missing strings give "". A target info is always built here, so this path never
        // leaves it null.
        this(jsonObject.optString(CallConsts.USER_ID),
                RCCallUserSessionStatus.getCallUserSessionStatus(jsonObject.optInt(CallConsts.SESSION_STATUS, -1)),
                RCCallReason.valueOf(jsonObject.optInt(CallConsts.SYS_STATUS, -1)),
                new RCTargetInfo(jsonObject.optString(CallConsts.TARGET_ID),
                        RCTargetType.setValue(jsonObject.optInt(CallConsts.TARGET_TYPE))));
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    /**
     * Of the user's published streams of this media type, the default one if there is one, else
     * the first; null when there is none.
     */
    @Override
    public RCRTCInputStream getStream(String userId, RCRTCMediaType type) {
        RCRTCInputStream found = null;
        // Nothing is cached: the list is fetched for the given user on every call. For example,
        // with [custom audio, default video, default audio] and type AUDIO, the custom audio is
        // kept as the fallback, the video is skipped, and the default audio is returned at once.
        for (RCRTCInputStream stream : RCCallClientImpl.getInstance().getStreams(userId)) {
            if (stream.getMediaType() != type) {
                continue;
            }
            if (stream.getType() == RCRTCStream.RCRTCType.DEFAULT) {
                return stream;
            }
            // Only the first non-default match is remembered, so later non-default streams of the
            // same type never replace it.
            if (found == null) {
                found = stream;
            }
        }
        return found;
    }

    @Override
    public List<RCRTCInputStream> getStreams() {
        return RCCallClientImpl.getInstance().getStreams(mUserId);
    }

    @Override
    public RCCallUserSessionStatus getUserSessionStatus() {
        return mUserSessionStatus;
    }

    public void setUserSessionStatus(RCCallUserSessionStatus userSessionStatus) {
        mUserSessionStatus = userSessionStatus == null ? RCCallUserSessionStatus.NONE : userSessionStatus;
    }

    @Override
    public RCCallReason getEndCallReason() {
        return mEndCallReason;
    }

    public void setEndCallReason(RCCallReason endCallReason) {
        mEndCallReason = endCallReason == null ? RCCallReason.NONE : endCallReason;
    }

    @Override
    public RCTargetInfo getTargetInfo() {
        return mTargetInfo;
    }

    @Override
    public String toString() {
        // Calling name() directly relies on the setters never storing null.
        return "RCCallUserImpl{" +
                "userId='" + mUserId + '\'' +
                ", userSessionStatus=" + mUserSessionStatus.name() +
                ", endCallReason=" + mEndCallReason.name() +
                ", targetInfo=" + mTargetInfo +
                '}';
    }
}
