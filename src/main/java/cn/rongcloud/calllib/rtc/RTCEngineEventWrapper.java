package cn.rongcloud.calllib.rtc;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.utils.CallReportTag;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCConnectionState;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * Engine events: errors, connection state and local device events go to the call listener; being
 * dropped from the room becomes event 20076 [roomId, reason] for the state machine.
 */
public class RTCEngineEventWrapper extends IRCRTCEngineEventListener {

    private final RCCallClientImpl mClient;

    public RTCEngineEventWrapper(RCCallClientImpl client) {
        mClient = client;
    }

    @Override
    public void onError(RTCErrorCode errorCode) {
        CallReportUtil.libError(CallReportTag.RTC_ENGINE_EVENT_LISTENER, "event|code", CallReportTag.ON_ERROR,
                errorCode.getValue());
        mClient.getCallListenerWrapper().onError(errorCode);
    }

    /**
     * Another device of the same user taking the room over reads as OTHER_JOINED_RTC, any other
     * drop as KICKED_BY_SERVER.
     */
    @Override
    public void onKicked(String roomId, boolean joinedElsewhere) {
        RCCallReason reason = joinedElsewhere ? RCCallReason.OTHER_JOINED_RTC : RCCallReason.KICKED_BY_SERVER;
        CallReportUtil.libStatus(CallReportTag.RTC_ENGINE_EVENT_LISTENER, "event|roomId|reason", "onKicked", roomId,
                reason);
        mClient.sendMessage(20076, roomId, reason);
    }

    @Override
    public void onConnectionStateChanged(RCRTCConnectionState state) {
        CallReportUtil.libStatus(CallReportTag.RTC_ENGINE_EVENT_LISTENER, "event|state",
                CallReportTag.ON_CONNECTION_STATE_CHANGED, state);
        mClient.getCallListenerWrapper().onConnectionStateChanged(state);
    }

    @Override
    public void onLocalAudioEventNotify(RCRTCAudioEventCode event) {
        mClient.getCallListenerWrapper().onLocalAudioEventNotify(event);
    }

    @Override
    public void onLocalVideoEventNotify(RCRTCVideoEventCode event) {
        mClient.getCallListenerWrapper().onLocalVideoEventNotify(event);
    }
}
