/*
 * Presents a call-library RongCallSession as an RCCallPlusSession. Every getter reads the wrapped
 * session at call time instead of copying values in. Each getter also handles a null wrapped
 * session by returning a fixed default: an empty string for ids, NONE for state, PRIVATE for call
 * type, AUDIO for media type, and an empty user list. Status, call type and media type are
 * converted by passing the library enum's numeric value to the matching CallPlus enum factory.
 * getState and toString cast the wrapped session to CallSessionImpl, so the wrapped object must be
 * of that class.
 */
package cn.rongcloud.callplus.impl;

import androidx.annotation.NonNull;

import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusSessionStatus;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话音视频会话信息
 */
public final class CallPlusCallSessionImpl extends RCCallPlusSession {
    /**
     * The wrapped session. It is null after the no-argument constructor, and then every getter
     * returns its default.
     */
    private RongCallSession mCallSession;

    public CallPlusCallSessionImpl() {

    }

    public CallPlusCallSessionImpl(RongCallSession rongCallSession) {
        mCallSession = rongCallSession;
    }

    @Override
    public String getCallId() {
        String callId = "";
        if (mCallSession == null) {
            return callId;
        }
        callId = mCallSession.getCallId();
        return callId;
    }

    @Override
    public RCCallPlusSessionStatus getState() {
        RCCallPlusSessionStatus status = RCCallPlusSessionStatus.NONE;
        // State is converted only when both the session and its status are non-null; in every
        // other case NONE is returned.
        if (mCallSession != null && ((CallSessionImpl) mCallSession).getCallSessionStatus() != null) {
            status = RCCallPlusSessionStatus.getCallSessionStatus(((CallSessionImpl) mCallSession).getCallSessionStatus().getValue());
            return status;
        }
        return status;
    }

    @Override
    public RCCallPlusType getCallType() {
        RCCallPlusType type = RCCallPlusType.PRIVATE;
        if (mCallSession != null && mCallSession.getCallType() != null) {
            // The call type is mapped through its numeric value. For example, the library type's
            // getValue() result is passed to RCCallPlusType.setValue to get the CallPlus
            // counterpart.
            type = RCCallPlusType.setValue(mCallSession.getCallType().getValue());
            return type;
        }
        return type;
    }

    @Override
    public RCCallPlusMediaType getMediaType() {
        RCCallPlusMediaType type = RCCallPlusMediaType.AUDIO;
        if (mCallSession != null && mCallSession.getMediaType() != null) {
            type = RCCallPlusMediaType.getMediaType(mCallSession.getMediaType().getValue());
            return type;
        }
        return type;
    }

    @Override
    public String getCreatorUserId() {
        String owner = "";
        if (mCallSession == null) {
            return owner;
        }
        // The creator is the wrapped session's calling user id, returned as is. Unlike the
        // empty-string fallback used when there is no session, this can be null if the session
        // itself reports null.
        owner = mCallSession.getCallingUserId();
        return owner;
    }

    @Override
    public String getInvitorUserId() {
        String inviteUserId = "";
        // The invitor id is read only when an invite user exists; otherwise the empty string is
        // kept.
        if (mCallSession != null && mCallSession.getInviteUser() != null) {
            inviteUserId = mCallSession.getInviteUser().getInviteUserId();
        }
        return inviteUserId;
    }

    @Override
    public List<RCCallPlusUser> getRemoteUserList() {
        // A fresh list is built on each call, so callers may change it without touching the
        // session. Each RCCallUser is wrapped in a CallPlusUserImpl, in the session's order.
        List<RCCallPlusUser> callPlusUserList = new ArrayList<>();
        if (mCallSession == null) {
            return callPlusUserList;
        }
        List<RCCallUser> rongCallUserList = mCallSession.getCallUsers();
        for (RCCallUser rcCallUser : rongCallUserList) {
            RCCallPlusUser callUser = new CallPlusUserImpl(rcCallUser);
            callPlusUserList.add(callUser);
        }
        return callPlusUserList;
    }

    @NonNull
    @Override
    public String toString() {
        // Gives the literal text "null" when no session is wrapped; otherwise the
        // CallSessionImpl's own text is returned.
        return mCallSession == null ? "null" : ((CallSessionImpl) mCallSession).toString();
    }
}
