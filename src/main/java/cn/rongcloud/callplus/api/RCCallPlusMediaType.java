package cn.rongcloud.callplus.api;

/**
 * 通话媒体类型
 * The values equal those of the media engine's media type, so both directions convert through
 * getValue().
 */
public enum RCCallPlusMediaType {

    /**
     * 音频通话
     */
    AUDIO(0),

    /**
     * 视频通话
     */
    VIDEO(1);

    private final int value;

    RCCallPlusMediaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value falls back to AUDIO, never null.
     */
    public static RCCallPlusMediaType getMediaType(int value) {
        for (RCCallPlusMediaType mediaType : values()) {
            if (mediaType.value == value) {
                return mediaType;
            }
        }
        return AUDIO;
    }
}
