/*
 * Each overridden callback wraps its arguments in an Event and posts it to mCallbackHandler, so
 * the app sees it on that handler's thread and never on the caller's. An Event carries a report
 * tag, a "|"-separated key list and the values those keys name. When it runs, it logs them through
 * CallReportUtil.appStatus, then reads mListener and calls the one matching method through
 * onExecute. setRCCallListener can swap or clear the listener at any time.
 */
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

/**
 * Hands every call event to the app's IRCCallListener on the callback thread, in the order the
 * engine raised them. Events are logged either way and dropped while no listener is set.
 */
public final class RCCallListenerWrapper extends IRCCallListener {

    /**
     * All delivery goes through this handler, so every event waits its turn behind whatever is
     * already queued on its thread.
     */
    private final Handler mCallbackHandler;
    /**
     * volatile makes a listener set on one thread visible to the handler thread without locking.
     */
    private volatile IRCCallListener mListener;

    public RCCallListenerWrapper(Handler callbackHandler) {
        mCallbackHandler = callbackHandler;
    }

    /**
     * Passing null stops delivery but not logging.
     */
    public void setRCCallListener(IRCCallListener listener) {
        mListener = listener;
    }

    /**
     * One event for the app's listener. It is logged when it runs; the listener is read then too,
     * so one cleared meanwhile receives nothing.
     */
    private abstract class Event implements Runnable {
        private final String mTag;
        /**
         * Names the values in order, e.g. "callId|duration" with values callId and duration.
         */
        private final String mKeys;
        private final Object[] mValues;

        /**
         * The varargs array is kept as passed; values are logged only when the event runs, so
         * objects changed in between are logged as they are then.
         */
        Event(String tag, String keys, Object... values) {
            mTag = tag;
            mKeys = keys;
            mValues = values;
        }

        protected abstract void onExecute(IRCCallListener listener);

        @Override
        public void run() {
            CallReportUtil.appStatus(mTag, mKeys, mValues);
            // Read once into a local so the null check and the call use the same listener even if
            // setRCCallListener runs on another thread in between.
            IRCCallListener listener = mListener;
            if (listener != null) {
                onExecute(listener);
            }
        }
    }

    @Override
    public void onCallConnected(final RongCallSession callSession) {
        // The parameters are final so the anonymous Event can capture them and use them later on
        // the handler thread.
        mCallbackHandler.post(new Event(CallReportTag.ON_CALL_CONNECTED, "callSession", callSession) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onCallConnected(callSession);
            }
        });
    }

    @Override
    public void onReceivedCallDuration(final String callId, final long duration) {
        // duration is boxed to a Long for the log array and passed as the primitive to the
        // listener.
        mCallbackHandler.post(new Event(CallReportTag.ON_RECEIVED_CALL_DURATION, "callId|duration", callId, duration) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onReceivedCallDuration(callId, duration);
            }
        });
    }

    @Override
    public void onUserInvited(final String callId, final String fromUserId, final List<RCCallUser> inviteUserList) {
        mCallbackHandler.post(new Event(CallReportTag.ON_USER_INVITED,
                "callId|fromUserId|inviteUserList", callId, fromUserId, inviteUserList) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onUserInvited(callId, fromUserId, inviteUserList);
            }
        });
    }

    @Override
    public void onRemoteUserStatusChange(final String callId, final String userId, final RCCallUserSessionStatus callStatus, final RCCallReason reason) {
        mCallbackHandler.post(new Event(CallReportTag.ON_REMOTE_USER_STATUS_CHANGE,
                "callId|userId|callStatus|reason", callId, userId, callStatus, reason) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onRemoteUserStatusChange(callId, userId, callStatus, reason);
            }
        });
    }

    @Override
    public void onRemoteUserMuteAudio(final String userId, final RCRTCInputStream inputStream, final boolean mute) {
        // The input stream reaches the listener but is left out of the log, which has only the two
        // keys userId and mute.
        mCallbackHandler.post(new Event(CallReportTag.ON_REMOTE_USER_MUTE_AUDIO, "userId|mute", userId, mute) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onRemoteUserMuteAudio(userId, inputStream, mute);
            }
        });
    }

    @Override
    public void onRemoteUserMuteVideo(final String userId, final RCRTCInputStream inputStream, final boolean mute) {
        // As with audio, only userId and mute are logged; the stream is handed on to the listener.
        mCallbackHandler.post(new Event(CallReportTag.ON_REMOTE_USER_MUTE_VIDEO, "userId|mute", userId, mute) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onRemoteUserMuteVideo(userId, inputStream, mute);
            }
        });
    }

    @Override
    public void onReceiveMessage(final Message message) {
        mCallbackHandler.post(new Event(CallReportTag.ON_RECEIVE_MESSAGE, "message", message) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onReceiveMessage(message);
            }
        });
    }

    @Override
    public void onCallDisconnected(final RongCallSession callSession, final RCCallReason reason) {
        // The session object is handed on as the same reference that was logged.
        mCallbackHandler.post(new Event(CallReportTag.ON_CALL_DISCONNECTED, "callSession|reason", callSession, reason) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onCallDisconnected(callSession, reason);
            }
        });
    }

    @Override
    public void onRemoteUserPublishResource(final String userId, final List<RCRTCInputStream> inputStreams) {
        // The stream list is passed by reference, so changes the caller makes before the event
        // runs show in both the log and the listener.
        mCallbackHandler.post(new Event(CallReportTag.ON_REMOTE_USER_PUBLISH_RESOURCE,
                "userId|streams", userId, inputStreams) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onRemoteUserPublishResource(userId, inputStreams);
            }
        });
    }

    @Override
    public void onRemoteUserUnpublishResource(final String userId, final List<RCRTCInputStream> inputStreams) {
        mCallbackHandler.post(new Event(CallReportTag.ON_REMOTE_USER_UN_PUBLISH_RESOURCE,
                "userId|streams", userId, inputStreams) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onRemoteUserUnpublishResource(userId, inputStreams);
            }
        });
    }

    @Override
    public void onLocalAudioEventNotify(final RCRTCAudioEventCode eventCode) {
        mCallbackHandler.post(new Event(CallReportTag.ON_LOCAL_AUDIO_EVENT_NOTIFY, "event", eventCode) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onLocalAudioEventNotify(eventCode);
            }
        });
    }

    @Override
    public void onLocalVideoEventNotify(final RCRTCVideoEventCode eventCode) {
        mCallbackHandler.post(new Event(CallReportTag.ON_LOCAL_VIDEO_EVENT_NOTIFY, "event", eventCode) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onLocalVideoEventNotify(eventCode);
            }
        });
    }

    @Override
    public void onRequestChangeMediaType(final String transactionId, final String promoterId, final RCRTCMediaType mediaType) {
        // The four media-change callbacks share this key list and argument order; only the report
        // tag and the listener method differ.
        mCallbackHandler.post(new Event(CallReportTag.ON_REQUEST_CHANGE_MEDIA_TYPE,
                "transactionId|promoterId|mediaType", transactionId, promoterId, mediaType) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onRequestChangeMediaType(transactionId, promoterId, mediaType);
            }
        });
    }

    @Override
    public void onRefuseChangeMediaType(final String transactionId, final String promoterId, final RCRTCMediaType mediaType) {
        mCallbackHandler.post(new Event(CallReportTag.ON_REFUSE_CHANGE_MEDIA_TYPE,
                "transactionId|promoterId|mediaType", transactionId, promoterId, mediaType) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onRefuseChangeMediaType(transactionId, promoterId, mediaType);
            }
        });
    }

    @Override
    public void onCancelChangeMediaType(final String transactionId, final String promoterId, final RCRTCMediaType mediaType) {
        mCallbackHandler.post(new Event(CallReportTag.ON_CANCEL_CHANGE_MEDIA_TYPE,
                "transactionId|promoterId|mediaType", transactionId, promoterId, mediaType) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onCancelChangeMediaType(transactionId, promoterId, mediaType);
            }
        });
    }

    @Override
    public void onServerAllowMediaChange(final String transactionId, final String promoterId, final RCRTCMediaType mediaType) {
        mCallbackHandler.post(new Event(CallReportTag.ON_SERVER_ALLOW_MEDIA_CHANGE,
                "transactionId|promoterId|mediaType", transactionId, promoterId, mediaType) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onServerAllowMediaChange(transactionId, promoterId, mediaType);
            }
        });
    }

    @Override
    public void onUpgradeGroupCall() {
        // Uses the same tag as the callId overload below, with an empty key and a single empty
        // value, so the two log entries differ only in their keys.
        mCallbackHandler.post(new Event(CallReportTag.ON_UPGRADE_GROUP_CALL, "", "") {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onUpgradeGroupCall();
            }
        });
    }

    @Override
    public void onUpgradeGroupCall(final String callId) {
        mCallbackHandler.post(new Event(CallReportTag.ON_UPGRADE_GROUP_CALL, "callId", callId) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onUpgradeGroupCall(callId);
            }
        });
    }

    @Override
    public void onFirstLocalVideoFrame(final String tag, final int width, final int height) {
        // width and height are boxed for the log and passed as ints to the listener.
        mCallbackHandler.post(new Event(CallReportTag.ON_FIRST_LOCAL_VIDEO_FRAME,
                "tag|width|height", tag, width, height) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onFirstLocalVideoFrame(tag, width, height);
            }
        });
    }

    @Override
    public void onFirstRemoteAudioFrame(final String userId, final String tag) {
        mCallbackHandler.post(new Event(CallReportTag.ON_FIRST_REMOTE_AUDIO_FRAME, "userId|tag", userId, tag) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onFirstRemoteAudioFrame(userId, tag);
            }
        });
    }

    @Override
    public void onFirstRemoteVideoFrame(final String userId, final String tag, final int width, final int height) {
        mCallbackHandler.post(new Event(CallReportTag.ON_FIRST_REMOTE_VIDEO_FRAME,
                "userId|tag|width|height", userId, tag, width, height) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onFirstRemoteVideoFrame(userId, tag, width, height);
            }
        });
    }

    @Override
    public void onConnectionStateChanged(final RCRTCConnectionState connectionState) {
        mCallbackHandler.post(new Event(CallReportTag.ON_CONNECTION_STATE_CHANGED, "state", connectionState) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onConnectionStateChanged(connectionState);
            }
        });
    }

    @Override
    public void onCallSignalSent(final int signalCode, final String signalName, final String signalInfo, final String responseData, final CallErrorCode errorCode) {
        // signalInfo and responseData reach the listener but not the log, which carries only the
        // code, the name and the error code.
        mCallbackHandler.post(new Event(CallReportTag.ON_CALL_SIGNAL_SENT,
                "signalCode|signalName|errorCode", signalCode, signalName, errorCode) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onCallSignalSent(signalCode, signalName, signalInfo, responseData, errorCode);
            }
        });
    }

    @Override
    public void onCallSignalReceived(final Map<String, String> map) {
        // The same map object is logged and handed on, so a caller that changes it before the
        // event runs changes what both see.
        mCallbackHandler.post(new Event(CallReportTag.ON_CALL_SIGNAL_RECEIVED, "signal", map) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onCallSignalReceived(map);
            }
        });
    }

    @Override
    public void onError(final RTCErrorCode errorCode) {
        // Errors are delivered only on the handler thread as well, never straight from the caller.
        mCallbackHandler.post(new Event(CallReportTag.ON_ERROR, "errorCode", errorCode) {
            @Override
            protected void onExecute(IRCCallListener listener) {
                listener.onError(errorCode);
            }
        });
    }
}
