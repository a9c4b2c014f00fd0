package cn.rongcloud.calllib.impl;

import android.os.Handler;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallListener;
import cn.rongcloud.calllib.utils.CallReportTag;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCConnectionState;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.model.Message;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Hands every call event to the app's IRCCallListener on the callback thread, in the order the
 * engine raised them. Events are logged either way and dropped while no listener is set.
 */
public final class RCCallListenerWrapper extends IRCCallListener {

    private final Handler mCallbackHandler;
    private volatile IRCCallListener mListener;

    public RCCallListenerWrapper(Handler callbackHandler) {
        mCallbackHandler = callbackHandler;
    }

    public void setRCCallListener(IRCCallListener listener) {
        mListener = listener;
    }

    /**
     * The listener is read when the event runs, so one cleared meanwhile receives nothing.
     */
    private void post(final String tag, final Consumer<IRCCallListener> event, final String keys, final Object... values) {
        mCallbackHandler.post(() -> {
            CallReportUtil.appStatus(tag, keys, values);
            IRCCallListener listener = mListener;
            if (listener != null) {
                event.accept(listener);
            }
        });
    }

    @Override
    public void onCallConnected(RongCallSession callSession) {
        post(CallReportTag.ON_CALL_CONNECTED, l -> l.onCallConnected(callSession), "callSession", callSession);
    }

    @Override
    public void onReceivedCallDuration(String callId, long duration) {
        post(CallReportTag.ON_RECEIVED_CALL_DURATION, l -> l.onReceivedCallDuration(callId, duration),
                "callId|duration", callId, duration);
    }

    @Override
    public void onUserInvited(String callId, String fromUserId, List<RCCallUser> inviteUserList) {
        post(CallReportTag.ON_USER_INVITED, l -> l.onUserInvited(callId, fromUserId, inviteUserList),
                "callId|fromUserId|inviteUserList", callId, fromUserId, inviteUserList);
    }

    @Override
    public void onRemoteUserStatusChange(String callId, String userId, RCCallUserSessionStatus callStatus, RCCallReason reason) {
        post(CallReportTag.ON_REMOTE_USER_STATUS_CHANGE, l -> l.onRemoteUserStatusChange(callId, userId, callStatus, reason),
                "callId|userId|callStatus|reason", callId, userId, callStatus, reason);
    }

    @Override
    public void onRemoteUserMuteAudio(String userId, RCRTCInputStream inputStream, boolean mute) {
        post(CallReportTag.ON_REMOTE_USER_MUTE_AUDIO, l -> l.onRemoteUserMuteAudio(userId, inputStream, mute),
                "userId|mute", userId, mute);
    }

    @Override
    public void onRemoteUserMuteVideo(String userId, RCRTCInputStream inputStream, boolean mute) {
        post(CallReportTag.ON_REMOTE_USER_MUTE_VIDEO, l -> l.onRemoteUserMuteVideo(userId, inputStream, mute),
                "userId|mute", userId, mute);
    }

    @Override
    public void onReceiveMessage(Message message) {
        post(CallReportTag.ON_RECEIVE_MESSAGE, l -> l.onReceiveMessage(message), "message", message);
    }

    @Override
    public void onCallDisconnected(RongCallSession callSession, RCCallReason reason) {
        post(CallReportTag.ON_CALL_DISCONNECTED, l -> l.onCallDisconnected(callSession, reason),
                "callSession|reason", callSession, reason);
    }

    @Override
    public void onRemoteUserPublishResource(String userId, List<RCRTCInputStream> inputStreams) {
        post(CallReportTag.ON_REMOTE_USER_PUBLISH_RESOURCE, l -> l.onRemoteUserPublishResource(userId, inputStreams),
                "userId|streams", userId, inputStreams);
    }

    @Override
    public void onRemoteUserUnpublishResource(String userId, List<RCRTCInputStream> inputStreams) {
        post(CallReportTag.ON_REMOTE_USER_UN_PUBLISH_RESOURCE, l -> l.onRemoteUserUnpublishResource(userId, inputStreams),
                "userId|streams", userId, inputStreams);
    }

    @Override
    public void onLocalAudioEventNotify(RCRTCAudioEventCode eventCode) {
        post(CallReportTag.ON_LOCAL_AUDIO_EVENT_NOTIFY, l -> l.onLocalAudioEventNotify(eventCode), "event", eventCode);
    }

    @Override
    public void onLocalVideoEventNotify(RCRTCVideoEventCode eventCode) {
        post(CallReportTag.ON_LOCAL_VIDEO_EVENT_NOTIFY, l -> l.onLocalVideoEventNotify(eventCode), "event", eventCode);
    }

    @Override
    public void onRequestChangeMediaType(String transactionId, String promoterId, RCRTCMediaType mediaType) {
        post(CallReportTag.ON_REQUEST_CHANGE_MEDIA_TYPE, l -> l.onRequestChangeMediaType(transactionId, promoterId, mediaType),
                "transactionId|promoterId|mediaType", transactionId, promoterId, mediaType);
    }

    @Override
    public void onRefuseChangeMediaType(String transactionId, String promoterId, RCRTCMediaType mediaType) {
        post(CallReportTag.ON_REFUSE_CHANGE_MEDIA_TYPE, l -> l.onRefuseChangeMediaType(transactionId, promoterId, mediaType),
                "transactionId|promoterId|mediaType", transactionId, promoterId, mediaType);
    }

    @Override
    public void onCancelChangeMediaType(String transactionId, String promoterId, RCRTCMediaType mediaType) {
        post(CallReportTag.ON_CANCEL_CHANGE_MEDIA_TYPE, l -> l.onCancelChangeMediaType(transactionId, promoterId, mediaType),
                "transactionId|promoterId|mediaType", transactionId, promoterId, mediaType);
    }

    @Override
    public void onServerAllowMediaChange(String transactionId, String promoterId, RCRTCMediaType mediaType) {
        post(CallReportTag.ON_SERVER_ALLOW_MEDIA_CHANGE, l -> l.onServerAllowMediaChange(transactionId, promoterId, mediaType),
                "transactionId|promoterId|mediaType", transactionId, promoterId, mediaType);
    }

    @Override
    public void onUpgradeGroupCall() {
        post(CallReportTag.ON_UPGRADE_GROUP_CALL, l -> l.onUpgradeGroupCall(), "", "");
    }

    @Override
    public void onUpgradeGroupCall(String callId) {
        post(CallReportTag.ON_UPGRADE_GROUP_CALL, l -> l.onUpgradeGroupCall(callId), "callId", callId);
    }

    @Override
    public void onFirstLocalVideoFrame(String tag, int width, int height) {
        post(CallReportTag.ON_FIRST_LOCAL_VIDEO_FRAME, l -> l.onFirstLocalVideoFrame(tag, width, height),
                "tag|width|height", tag, width, height);
    }

    @Override
    public void onFirstRemoteAudioFrame(String userId, String tag) {
        post(CallReportTag.ON_FIRST_REMOTE_AUDIO_FRAME, l -> l.onFirstRemoteAudioFrame(userId, tag),
                "userId|tag", userId, tag);
    }

    @Override
    public void onFirstRemoteVideoFrame(String userId, String tag, int width, int height) {
        post(CallReportTag.ON_FIRST_REMOTE_VIDEO_FRAME, l -> l.onFirstRemoteVideoFrame(userId, tag, width, height),
                "userId|tag|width|height", userId, tag, width, height);
    }

    @Override
    public void onConnectionStateChanged(RCRTCConnectionState connectionState) {
        post(CallReportTag.ON_CONNECTION_STATE_CHANGED, l -> l.onConnectionStateChanged(connectionState),
                "state", connectionState);
    }

    @Override
    public void onCallSignalSent(int signalCode, String signalName, String signalInfo, String responseData, CallErrorCode errorCode) {
        post(CallReportTag.ON_CALL_SIGNAL_SENT, l -> l.onCallSignalSent(signalCode, signalName, signalInfo, responseData, errorCode),
                "signalCode|signalName|errorCode", signalCode, signalName, errorCode);
    }

    @Override
    public void onCallSignalReceived(Map<String, String> map) {
        post(CallReportTag.ON_CALL_SIGNAL_RECEIVED, l -> l.onCallSignalReceived(map), "signal", map);
    }

    @Override
    public void onError(RTCErrorCode errorCode) {
        post(CallReportTag.ON_ERROR, l -> l.onError(errorCode), "errorCode", errorCode);
    }
}
