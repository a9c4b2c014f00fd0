package cn.rongcloud.calllib.api;

import cn.rongcloud.calllib.utils.CallConsts;

/**
 * The signals the call server sends to the client, each with its wire name.
 */
public enum RCSignalRefer {
    /**
     * Invitation to a call
     */
    PUB_INVITE_CALL(CallConsts.PUB_INVITE_CALL),
    /**
     * Status change of a call or of its users
     */
    STATUS_DOWN_CALL(CallConsts.STATUS_DOWN_CALL_KEY),
    /**
     * Call event
     */
    EVENT_DOWN_CALL(CallConsts.EVENT_DOWN_KEY),
    /**
     * Dialog within a call, e.g. a media type change
     */
    DIALOG_DOWN_CALL(CallConsts.DIALOG_DOWN_CALL),
    /**
     * New call record
     */
    PUB_CALL_LOG(CallConsts.PUB_CALL_LOG_KEY),
    /**
     * Call record read
     */
    PUB_CALL_LOG_READED(CallConsts.PUB_CALL_LOG_READED),
    /**
     * Signals the client missed, by sequence id
     */
    PUB_NACK_SEQ_ID(CallConsts.PUB_NACK_SEQ_ID);

    private final String mSignalName;

    RCSignalRefer(String signalName) {
        mSignalName = signalName;
    }

    /**
     * @return the signal name on the wire
     */
    public String getSignalName() {
        return mSignalName;
    }

    /**
     * @param signalName signal name on the wire
     * @return the matching constant, or null for a name that is not a server-to-client signal
     */
    public static RCSignalRefer fromSignalName(String signalName) {
        for (RCSignalRefer refer : values()) {
            if (refer.mSignalName.equals(signalName)) {
                return refer;
            }
        }
        return null;
    }
}
