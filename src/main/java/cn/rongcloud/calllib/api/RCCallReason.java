package cn.rongcloud.calllib.api;

/**
 * Codes below BOUNDARY_ENDED (999) describe a call still in progress, and codes from 999 up are
 * end reasons, so a value >= 999 test separates them. Local end reasons sit in the 1100s, and each
 * REMOTE_ constant is its local one plus 100, e.g. JOIN_RTC_ERROR 1105 and REMOTE_JOIN_RTC_ERROR
 * 1205.
 */
public enum RCCallReason {
    /**
     * Reserved value, reserved by software
     */
    NONE(-1),

    /**
     * The call session is idle and the call session has not been initialized, or the call session has ended and will not be initialized again.
     */
    IDLE(0),

    /**
     * The inviter is observing a call session
     */
    CALLING(100),

    /**
     * The callee is observing a call session
     */
    INVITED(101),

    /**
     * The callee is ringing
     */
    RINGING(102),

    /**
     * The group is busy, calling, and behind
     */
    BUSY_LINE_RINGING(103),

    /**
     * Group busy, the current is in the queue
     */
    BUSY_LINE_WAIT(104),

    /**
     * Both the inviter and the callee are connecting, and the call session is about to start
     */
    CONNECTING(200),

    /**
     * The call of both the caller and the caller starts, at least 1 member is on the phone, and the call session starts.
     */
    ON_CALL(300),

    /**
     * Local user, interrupted by other calls, this call can not be performed
     */
    ON_PHONE(301),

    /**
     *Remotely, otherwise interrupted phone calls, this call ended
     */
    ON_PHONE_ENDED(302),

    /**
     * Remote, the device has been disabled
     */
    ON_DEVICE_DISABLE(303),

    /**
     *Remotely, the device has been enabled
     */
    ON_DEVICE_ENABLE(304),

    /**
     * If the value is greater than or equal to this, the queries belong to the normal call session status category.
     */
    BOUNDARY_ENDED(999),

    /**
     * In a multi-person call, the member may not join the call session for a long time due to various reasons, and the call session is forced to end
     */
    ENDED(1000),

    /**
     * The caller hangs up and cancels the invitation before the callee answers.
     */
    NO_ANSWER(1001),

    /**
     * The caller hangs up and cancels the invitation, the callee, if there is no ringing, ends the call
     */
    MISSED(1002),

    /**
     * The caller actively hangs up, but the callee picks up
     */
    CANCELED(1003),

    /**
     * the calling party hangs up
     */
    DECLINED(1004),

    /**
     * The caller is already in a call with another device
     */
    OTHER_CLIENT_CALLING(1010),

    /**
     * How to answer another device of the caller
     */
    ACCEPT_BY_OTHER_CLIENT(1011),

    /**
     * RTC Internal error
     */
    JOIN_RTC_ERROR(1105),
    /**
     * RTC Internal error
     */
    PUBLISH_ERROR(1106),
    /**
     * RTC Internal error
     */
    SUBSCRIBE_ERROR(1107),

    /**
     * Incoming calls from other carriers need to define the purview
     */
    ACCEPT_CARRIER(1108),

    /**
     * The local user is logged out by the IM server
     */
    KICKED_BY_SERVER(1109),

    /**
     * When the local user and the IM server disconnect
     */
    CONNECTION_ERROR(1110),

    /**
     * The local user actively logs out
     */
    LOGOUT(1111),

    /**
     * Another device logs in with the same user, forcing the local user to log out
     */
    OTHER_CLIENT_LOGIN(1112),

    /**
     * Another local user has logged in on the device and has agreed to the call by another device
     */
    OTHER_JOINED_RTC(1113),

    /**
     * Another local device, the user has logged in on the device, has agreed to the request of the call, rtc is ongoing
     */
    OTHER_CLIENT_IN_RTC(1114),


    /**
     * RTC Internal error
     */
    REMOTE_JOIN_RTC_ERROR(1205),
    /**
     * RTC Internal error
     */
    REMOTE_PUBLISH_ERROR(1206),
    /**
     * RTC Internal error
     */
    REMOTE_SUBSCRIBE_ERROR(1207),

    /**
     * The remote user receives the call from another carrier and sets the carrier permission
     */
    REMOTE_ACCEPT_CARRIER(1208),

    /**
     * Told logged out by IM server
     */
    REMOTE_KICKED_BY_SERVER(1209),

    /**
     * The opposite end disconnects from the imserver
     */
    REMOTE_CONNECTION_ERROR(1210),

    /**
     * Remote active logout
     */
    REMOTE_LOGOUT(1211),

    /**
     * The other party logs in another end device, which causes the kick off
     */
    REMOTE_OTHER_CLIENT_LOGIN(1212),

    /**
     * The other party has answered the phone from another device but it has not yet entered the room
     */
    REMOTE_OTHER_JOINED_RTC(1213),

    /**
     * The other party has answered the phone on another device and has entered the room.
     */
    REMOTE_OTHER_CLIENT_IN_RTC(1214),

    /**
     * These two sit at 1151 and 1152 inside the local range. Keep new values off them and off the
     * local/remote pairs.
     */
    HANGUP_BY_OTHER_CLIENT(1151),
    PUSH_CALL_ENDED(1152),
    /**
     * The trailing comma lets a constant be appended without editing the line above. Note that
     * ACTIVE_HANGUP_REASON below holds BUSY_LINE_RINGING (103), which is under the 999 boundary,
     * so membership does not follow from that test.
     */
    ;

    /**
     * reasons for an active hang-up by the user
     */
    public static final RCCallReason[] ACTIVE_HANGUP_REASON = new RCCallReason[]{
            CANCELED,
            DECLINED,
            ENDED,
            BUSY_LINE_RINGING
    };

    private final int value;

    private RCCallReason(int code) {
        value = code;
    }

    /**
     * view details {@link RCCallReason}
     * @param code value
     * @return RCCallReason
     */
    public static RCCallReason valueOf(int code) {
        // This overloads the built-in valueOf(String), which goes by constant name. This one
        // matches the numeric code and returns NONE (-1) for any unlisted code, never null.
        RCCallReason[] types = RCCallReason.values();
        for (RCCallReason v : types) {
            if (v.value == code) {
                return v;
            }
        }
        return NONE;
    }

    public int getValue() {
        return value;
    }
}
