/*
 * Noise suppression mode; the audio config builder passes getValue(), 0 to 2, to the RTC audio
 * builder, and a null mode sets nothing.
 */
package cn.rongcloud.callplus.api;

/**
 * 噪声抑制方式
 */
public enum RCCallPlusNSMode {

    /**
     * 模式0：（默认）
     */
    NS_MODE0(0),

    /**
     * 模式1
     */
    NS_MODE1(1),

    /**
     * 模式2
     */
    NS_MODE2(2),
    ;

    private final int value;

    RCCallPlusNSMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
