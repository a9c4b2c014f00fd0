// Stand-in for the media engine SDK's audio route, with the same codes as the call library's route type.
package cn.rongcloud.rtc.audioroute;

public enum RCAudioRouteType {
    UNKNOWN(-1), SPEAKER_PHONE(0), EARPIECE(1), HEADSET(2), HEADSET_BLUETOOTH(3), HEADSET_BLUETOOTH_SCO(4);

    private final int mValue;

    RCAudioRouteType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
