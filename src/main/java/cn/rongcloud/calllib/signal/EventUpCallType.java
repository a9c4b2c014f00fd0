package cn.rongcloud.calllib.signal;

/**
 * Event types sent up to the call server with eventUpCall.
 */
public enum EventUpCallType {
    /**
     * The first remote frame of a call arrived
     */
    REPORT_FIRST_FRAME(1);

    private final int value;

    EventUpCallType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
