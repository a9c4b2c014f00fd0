/*
 * Adapts an RCCallUser from the call library to the RCCallPlusUser type. Every getter tolerates a
 * null wrapped user: the id becomes an empty string and the status becomes NONE. The session
 * status is converted between the two enums by its numeric value.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.callplus.api.RCCallPlusUser;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;

public final class CallPlusUserImpl extends RCCallPlusUser {

    private RCCallUser mCallUser;

    public CallPlusUserImpl(RCCallUser callUser) {
        mCallUser = callUser;
    }

    @Override
    public String getUserId() {
        // Empty string when no user is wrapped. A null id from the wrapped user is passed through
        // as null.
        String userId = "";
        if (mCallUser != null) {
            userId = mCallUser.getUserId();
        }
        return userId;
    }

    @Override
    public RCCallPlusUserSessionStatus getUserSessionStatus() {
        RCCallPlusUserSessionStatus userSessionStatus = RCCallPlusUserSessionStatus.NONE;
        if (mCallUser != null && mCallUser.getUserSessionStatus() != null) {
            // Maps the library status to the CallPlus status through its numeric value, so both
            // enums must use matching numbers.
            userSessionStatus =
                    RCCallPlusUserSessionStatus.getCallUserSessionStatus(
                            mCallUser.getUserSessionStatus().getValue());
        }
        return userSessionStatus;
    }

    @Override
    public String toString() {
        // The wrapped user must be an RCCallUserImpl, or the cast throws ClassCastException. A
        // null wrapped user prints as "null".
        return mCallUser == null ? "null" : ((RCCallUserImpl) mCallUser).toString();
    }
}
