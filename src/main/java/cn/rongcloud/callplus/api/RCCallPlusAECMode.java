/*
 * Echo-cancellation modes, each carrying an integer code; parseValue maps a code back to its mode.
 */
package cn.rongcloud.callplus.api;

public enum RCCallPlusAECMode {

    /**
     * 模式0
     */
    AEC_MODE0(0),

    /**
     * 模式1
     */
    AEC_MODE1(1),

    /**
     * 模式2
     */
    AEC_MODE2(2),
    ;

    private int value;

    RCCallPlusAECMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Matches the codes 0, 1 and 2 directly in the switch.
     */
    public static RCCallPlusAECMode parseValue(int value) {
        switch (value) {
            case 0:
                return AEC_MODE0;
            case 1:
                return AEC_MODE1;
            case 2:
                return AEC_MODE2;
        }
        // Any other code, such as 5 or -1, falls back to AEC_MODE0 instead of returning null.
        return AEC_MODE0;
    }
}
