/*
 * Noise suppression strength; the audio config builder passes getValue(), 0 for NS_LOW up to 3 for
 * NS_VERY_HIGH, to the RTC audio builder.
 */
package cn.rongcloud.callplus.api;

/**
 * 噪声抑制级别，从低到高
 */
public enum RCCallPlusNSLevel {

    /**
     * 低
     */
    NS_LOW(0),

    /**
     * 中
     */
    NS_MODERATE(1),

    /**
     * 高
     */
    NS_HIGH(2),

    /**
     * 很高
     */
    NS_VERY_HIGH(3),
    ;

    private final int value;

    RCCallPlusNSLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
