package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.callplus.api.RCCallPlusUser;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;

public final class CallPlusUserImpl extends RCCallPlusUser {

    private RCCallUser mCallUsers;

    public CallPlusUserImpl(RCCallUser callUser) {
        mCallUsers = callUser;
    }

    @Override
    public String getUserId() {
        // Empty string, not null, when no calllib user is wrapped.
        String userId = "";
        if (mCallUsers != null) {
            userId = mCallUsers.getUserId();
        }
        return userId;
    }

    /**
     * Maps calllib's status to the CallPlus status by its numeric value. NONE when the user or its
     * status is missing.
     */
    @Override
    public RCCallPlusUserSessionStatus getUserSessionStatus() {
        RCCallPlusUserSessionStatus userSessionStatus = RCCallPlusUserSessionStatus.NONE;
        if (mCallUsers != null && mCallUsers.getUserSessionStatus() != null) {
            userSessionStatus =
                    RCCallPlusUserSessionStatus.getCallUserSessionStatus(
                            mCallUsers.getUserSessionStatus().getValue());
        }
        return userSessionStatus;
    }

    @Override
    public String toString() {
        // Requires the wrapped user to be an RCCallUserImpl; any other RCCallUser throws
        // ClassCastException here.
        return mCallUsers == null ? "null" : ((RCCallUserImpl) mCallUsers).toString();
    }
}
