/*
 * Adapts an RTC joined-room record to the busy-client info type, reporting the room id as the call
 * id. If the record is null, the string getters return the literal text "null" and the join time
 * returns 0.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusBusyClientInfo;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;

public final class CallPlusBusyClientInfoImpl extends RCCallPlusBusyClientInfo {

    private RCRTCJoinedRoomInfo mJoinedRoomInfo;

    public CallPlusBusyClientInfoImpl(RCRTCJoinedRoomInfo joinedRoomInfo) {
        mJoinedRoomInfo = joinedRoomInfo;
    }

    @Override
    public String getDeviceId() {
        return mJoinedRoomInfo == null ? "null" : mJoinedRoomInfo.getDeviceId();
    }

    @Override
    public String getCallId() {
        return mJoinedRoomInfo == null ? "null" : mJoinedRoomInfo.getRoomId();
    }

    @Override
    public long getJoinTime() {
        return mJoinedRoomInfo == null ? 0 : mJoinedRoomInfo.getJoinTime();
    }

    @Override
    public String toString() {
        // Built from the getters, so a null record prints deviceId='null'; the call id is labelled
        // roomId here.
        return "{"
                + "deviceId='"
                + getDeviceId()
                + '\''
                + ", roomId='"
                + getCallId() + '\''
                + ", joinTime="
                + getJoinTime()
                + '}';
    }
}
