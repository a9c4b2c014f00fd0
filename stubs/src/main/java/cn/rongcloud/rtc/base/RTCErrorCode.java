// Stand-in for the media engine SDK's error codes. The values are the stand-in's own: non-zero, distinct,
// and outside the call library's ranges (-1, 59000-59025, 41000, 41010, 30001-30010).
package cn.rongcloud.rtc.base;

public enum RTCErrorCode {
    // transport failures; the call library retries these
    RongRTCCodeHttpError(53101),
    RongRTCCodeNetworkUnavailable(53102),
    RongRTCCodeSignalServerNotConnect(53103),
    RongRTCCodeIMError(53104),
    RongRTCCodeHttpTimeoutError(53105),
    // final failures
    RongRTCCodeParameterError(53001),
    RongRTCCodeEngineNotInit(53002),
    RongRTCCodeNotInRoom(53003),
    RongRTCCodePublishRefused(53004),
    RongRTCCodeKickedFromRoom(53005),
    RongRTCCodeResourceNotFoundError(53006),
    RongRTCCodeCameraError(53007),
    /**
     * The user is in the room on another device and the join type does not take over (the room
     * server's refusal code).
     */
    RongRTCCodeJoinRefused(40032);

    private final int mValue;

    RTCErrorCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
