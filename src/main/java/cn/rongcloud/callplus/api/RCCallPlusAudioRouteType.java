/*
 * Audio output routes, each tied to an integer code, with a lookup from code to route.
 */
package cn.rongcloud.callplus.api;

/**
 * 音频路由
 */
public enum RCCallPlusAudioRouteType {

    /**
     * 未知
     */
    UNKNOWN(-1),

    /**
     * 扬声器
     */
    SPEAKER_PHONE(0),

    /**
     * 听筒
     */
    EARPIECE(1),

    /**
     * 有线耳机
     */
    HEADSET(2),

    /**
     * 蓝牙耳机(A2DP/HEADSET)
     */
    HEADSET_BLUETOOTH(3),

    /**
     * 蓝牙耳机(SCO)
     */
    HEADSET_BLUETOOTH_SCO(4),
    ;

    private int value;

    public int getValue() {
        return value;
    }

    /**
     * Linear scan over values(); the first route whose code equals the argument is returned.
     */
    public static RCCallPlusAudioRouteType getAudioRouteType(int value) {
        for (RCCallPlusAudioRouteType audioRoute : values()) {
            if (audioRoute.getValue() == value) {
                return audioRoute;
            }
        }
        // An unknown code, such as 7, maps to SPEAKER_PHONE, not UNKNOWN; only -1 yields UNKNOWN.
        return SPEAKER_PHONE;
    }

    RCCallPlusAudioRouteType(int value) {
        this.value = value;
    }
}
