/*
 * Outcomes of a media type change request, each with an integer code and a lookup from code to
 * outcome.
 */
package cn.rongcloud.callplus.api;

public enum RCCallPlusMediaTypeChangeResult {

    NONE(-1),

    CANCEL_CHANGE_MEDIA_TYPE(0),

    REFUSE_CHANGE_MEDIA_TYPE(1),

    SERVER_ALLOW_MEDIA_TYPE(2);

    private final int value;

    RCCallPlusMediaTypeChangeResult(int result) {
        this.value = result;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan over values(), returning the outcome whose code matches; for example 1 yields
     * REFUSE_CHANGE_MEDIA_TYPE.
     */
    public static RCCallPlusMediaTypeChangeResult valueOf(int result) {
        for (RCCallPlusMediaTypeChangeResult changeResult : RCCallPlusMediaTypeChangeResult.values()) {
            if (changeResult.value == result) {
                return changeResult;
            }
        }
        // Codes outside -1 to 2, such as 3, resolve to NONE.
        return NONE;
    }
}
