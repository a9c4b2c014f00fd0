/*
 * Audio quality levels keyed by bitrate; getAudioQuality looks up a level by its bitrate value.
 */
package cn.rongcloud.callplus.api;

/**
 * The Enum RCCallPlusAudioQuality.
 */
public enum RCCallPlusAudioQuality {

    /**
     * 高清音质
     */
    GAMING(18),

    /**
     * 标准音质
     */
    SPEECH(32),

    /**
     * 流畅音质
     */
    MUSIC(64),

    /**
     * 音乐
     */
    MUSIC_HIGH(128),

    ;

    int bitrate;

    RCCallPlusAudioQuality(int value) {
        this.bitrate = value;
    }

    /**
     * 获取码率
     *
     * @return the bitrate
     */
    public int getBitrate() {
        return bitrate;
    }

    /**
     * Linear scan over values(), comparing each level's bitrate with the argument; for example 64
     * yields MUSIC.
     */
    public static RCCallPlusAudioQuality getAudioQuality(int value) {
        for (RCCallPlusAudioQuality qualityValue : RCCallPlusAudioQuality.values()) {
            if (qualityValue.getBitrate() == value) {
                return qualityValue;
            }
        }
        // An unmatched bitrate, such as 48, returns SPEECH (32) rather than null, so a level is
        // always returned.
        return SPEECH;
    }

}
