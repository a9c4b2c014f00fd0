// Stand-in for the media engine SDK's joined-room entry: a room this user is in, on which device, since when.
package cn.rongcloud.rtc.base;

public class RCRTCJoinedRoomInfo {

    private final String mRoomId;
    private final String mDeviceId;
    private final long mJoinTime;

    public RCRTCJoinedRoomInfo(String roomId, String deviceId, long joinTime) {
        mRoomId = roomId;
        mDeviceId = deviceId;
        mJoinTime = joinTime;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public long getJoinTime() {
        return mJoinTime;
    }

    @Override
    public String toString() {
        return "RCRTCJoinedRoomInfo{roomId=" + mRoomId + ", deviceId=" + mDeviceId + ", joinTime=" + mJoinTime + "}";
    }
}
