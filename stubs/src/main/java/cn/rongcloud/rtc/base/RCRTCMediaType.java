// Stand-in for the media engine SDK's media type: AUDIO 0, VIDEO 1.
package cn.rongcloud.rtc.base;

public enum RCRTCMediaType {
    AUDIO(0), VIDEO(1);

    private final int mValue;

    RCRTCMediaType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Null for a value that is neither 0 nor 1.
     */
    public static RCRTCMediaType getMediaType(int value) {
        for (RCRTCMediaType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return null;
    }
}
