// Stand-in for the media engine SDK's join type: what a join does when the user is already in the room
// on another device.
package cn.rongcloud.rtc.base;

public enum RCRTCJoinType {
    /**
     * The other device is dropped from the room.
     */
    KICK,
    /**
     * The join is refused.
     */
    REFUSE
}
