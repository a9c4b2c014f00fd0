/*
 * Implements the call client as one shared instance built on a state-machine base: each public
 * call checks its arguments, writes a report entry, and then either sends a coded message with a
 * wrapping callback through sendMessage, or calls the signalling server (CallSignalManager) or the
 * media layer (RTCManager) directly. Server query results, and some media results, reach user
 * callbacks through postCallback on a private "CallLib2Callback" handler thread. The instance
 * holds the shared call state: the current and temporary call sessions, the active call config,
 * the local audio/video stream wrapper and the RTC engine event listener. While a current session
 * is set, a runnable on the engine's handler asks the server for the call status every 30 seconds.
 * initCall must run before createLocalAudioVideoStream can succeed, because it stores the
 * application context that the RTC layer is initialised with.
 */
package cn.rongcloud.calllib.impl;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallAudioVideoStream;
import cn.rongcloud.calllib.api.RCCallCameraOutputStream;
import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCCallTimeInfo;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCHasCallStatus;
import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCSignalRefer;
import cn.rongcloud.calllib.api.RCSingleCallPreParams;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCTargetInfo;
import cn.rongcloud.calllib.api.RCTargetType;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCCallListener;
import cn.rongcloud.calllib.api.callback.IRCCallRecordEventListener;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCInviteCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCReceivedCallListener;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.RCCallDurationListener;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.rtc.RTCEngineEventWrapper;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.signal.CallSignalListener;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.states.AbstractBaseState;
import cn.rongcloud.calllib.states.AbstractCallEngineImpl;
import cn.rongcloud.calllib.states.CallDisconnectingState;
import cn.rongcloud.calllib.states.CallEvent;
import cn.rongcloud.calllib.states.CallIdleState;
import cn.rongcloud.calllib.states.CallParentState;
import cn.rongcloud.calllib.states.ConnectedState;
import cn.rongcloud.calllib.states.ConnectingState;
import cn.rongcloud.calllib.states.IncomingState;
import cn.rongcloud.calllib.states.InvitingState;
import cn.rongcloud.calllib.states.PushConnectingState;
import cn.rongcloud.calllib.states.PushInComingState;
import cn.rongcloud.calllib.utils.CallConsts;
import cn.rongcloud.calllib.utils.CallDurationManager;
import cn.rongcloud.calllib.utils.CallLibBuildVar;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallStatisticsUtils;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.RCCallTimer;
import cn.rongcloud.calllib.utils.SharedPreferencesUtils;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.core.ThreadUtils;
import cn.rongcloud.rtc.engine.MsgObjectWraper;
import cn.rongcloud.rtc.engine.RTCEngineImpl;

import io.rong.common.RLog;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits states, sendMessage, getHandler and unhandledMessage from the engine base. The
 * constructor is private and reached only through the holder, so there is one instance per class
 * loader. Constructing it wires the listener wrappers, builds the state tree and starts the
 * machine.
 */
public final class RCCallClientImpl extends AbstractCallEngineImpl {
    /**
     * Used only by the Log calls in push handling.
     */
    private static String TAG = RCCallClientImpl.class.getSimpleName();
    /**
     * 30 * 1000 ms = 30 s. Used both as the first delay after a session is set and as the delay
     * between later polls.
     */
    private static final long PULL_CALL_SESSION_INTERVAL = 30 * 1000;
    /**
     * Backed by a dedicated HandlerThread. Every postCallback delivery runs on it, so user
     * callbacks posted this way run one at a time and off the caller's thread.
     */
    private Handler mCallbackHandler;

    /**
     * Holder idiom: the JVM initialises this nested class, and so creates the instance, on the
     * first getInstance call, exactly once and without explicit locking.
     */
    private static class Holder {
        static RCCallClientImpl instance = new RCCallClientImpl();
    }

    /**
     * Creating the instance also starts the state machine and the callback thread.
     */
    public static RCCallClientImpl getInstance() {
        return Holder.instance;
    }

    /**
     * Built once in initStates. getHangupReason compares the current state to these fields by
     * reference, so they must not be replaced after start().
     */
    public CallIdleState mIdleState;
    public PushInComingState mPushInComingState;
    public PushConnectingState mPushConnectingState;
    public IncomingState mIncomingState;
    public InvitingState mInvitingState;
    public ConnectingState mConnectingState;
    public ConnectedState mConnectedState;
    public CallDisconnectingState mDisconnectingState;
    public CallParentState mParentState;

    /**
     * The call this client is working on; null when there is none. Change it through
     * setCallSession so the 30 s poll follows the change. getCallSession(String) and
     * hangupForBusyRing match against its call id.
     */
    public CallSessionImpl mCallSession;
    /**
     * Starts as a default build. setCallConfig replaces it on every start, accept and join,
     * turning a null argument into a fresh default, so code in this class that reads it does not
     * expect null.
     */
    public RCCallConfig mCallConfig = RCCallConfig.Builder.create().build();
    /**
     * A second session that getCallSession(String) falls back to when the call id does not match
     * mCallSession, so statistics for that call can still report its media and call type.
     */
    private CallSessionImpl mTemporaryCallSession;
    /**
     * Supplies the round-trip time and the global time difference read in
     * getCurrentStandardTimeMillis.
     */
    public final RCCallTimer mCallTimer;
    /**
     * Null until initCall. While it is null, createLocalAudioVideoStream(RCRTCConfig) returns null
     * without touching the RTC layer.
     */
    public Context mApplicationContext;
    /**
     * The config the RTC layer was last initialised with. A null argument to
     * createLocalAudioVideoStream is replaced by a default before it is stored here.
     */
    private RCRTCConfig mRTCConfig = RCRTCConfig.Builder.create().build();
    /**
     * Kept so it can be registered again after createLocalAudioVideoStream reinitialises
     * RTCManager.
     */
    private IRCRTCStatusReportListener mRtcStatusReportListener;
    /**
     * The last stream wrapper handed out. Starting, accepting or joining a call creates one with a
     * default RTC config when it is still null.
     */
    private RCCallAudioVideoStream mCallAudioVideoStream;
    /**
     * Registered with RTCManager on each full reinitialisation. It is cleared before reinit and by
     * releaseRTCEngine.
     */
    private RTCEngineEventWrapper mRtcEngineEventWrapper;
    /**
     * Final and created in the constructor with the callback handler. Setters swap only the user
     * listener inside it.
     */
    private final RCCallListenerWrapper mCallListenerWrapper;
    private final RCReceivedCallListenerWrapper mReceivedCallListenerWrapper;
    private CallRecordEventListenerImpl mCallRecordEventListener;

    /**
     * Order matters: the callback handler must exist before the three wrappers receive it, and the
     * states must be added before start(). The duration manager is given the instance last, once
     * it is fully wired.
     */
    private RCCallClientImpl() {
        mCallTimer = new RCCallTimer();
        initCallBackHandler();
        mReceivedCallListenerWrapper = new RCReceivedCallListenerWrapper(mCallbackHandler);
        mCallListenerWrapper = new RCCallListenerWrapper(mCallbackHandler);
        mCallRecordEventListener = new CallRecordEventListenerImpl(mCallbackHandler);
        initStates();
        start();
        CallDurationManager.getInstance().init(this);

    }

    @Override
    public void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCCallResultCallback callBack) {
        sendSubscribeStreamsMessage(streams, callBack);
    }

    @Override
    public void subscribeStream(RCRTCInputStream stream, IRCCallResultCallback callBack) {
        // Wraps the single stream. A null stream becomes the one-element list [null], which passes
        // the emptiness check.
        List<RCRTCInputStream> inputStreams = new ArrayList<>();
        inputStreams.add(stream);
        sendSubscribeStreamsMessage(inputStreams, callBack);
    }

    @Override
    public void unsubscribeStreams(List<? extends RCRTCInputStream> streams, IRCCallResultCallback callBack) {
        sendUnsubscribeStreamsMessage(streams, callBack);
    }

    @Override
    public void unsubscribeStream(RCRTCInputStream stream, IRCCallResultCallback callBack) {
        // Same wrapping as subscribeStream. A null stream gives a one-element list.
        ArrayList<RCRTCInputStream> inputStreams = new ArrayList<>();
        inputStreams.add(stream);
        sendUnsubscribeStreamsMessage(inputStreams, callBack);
    }

    @Override
    public void subscribeAndUnsubscribeStreams(List<? extends RCRTCInputStream> subscribeStreams, List<? extends RCRTCInputStream> unsubscribeStreams, IRCCallResultCallback callBack) {
        CallReportUtil.appTask("CallSubscribeAndUnsubscribeStreams", "", "");
        // Rejects only the case where both lists are null. One null list, or two empty lists,
        // still goes on to the state machine. This error reaches the callback directly on the
        // caller's thread, not through postCallback.
        if (subscribeStreams == null && unsubscribeStreams == null) {
            CallReportUtil.appError("CallSubscribeAndUnsubscribeStreams", "code", CallErrorCode.PARAMETER_ERROR.getValue());
            if (callBack != null) {
                callBack.onFailed(CallErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // The wrapper only adds result logging before passing each outcome to the caller's
        // callback.
        sendMessage(10056, subscribeStreams, unsubscribeStreams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                CallReportUtil.appRes("CallSubscribeAndUnsubscribeStreams", "", "");
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("CallSubscribeAndUnsubscribeStreams", "code", errorCode.getValue());
                if (callBack != null) {
                    callBack.onFailed(errorCode);
                }
            }
        });
    }

    @Override
    public synchronized RCCallAudioVideoStream createLocalAudioVideoStream(RCRTCConfig config) {
// The IM connection status is read only for the report entry; it does not affect the result.
IRongCoreListener.ConnectionStatusListener.ConnectionStatus status = RongCoreClient.getInstance().getCurrentConnectionStatus();
 CallReportUtil.appTask("createLocalAudioVideoStream", "IMCurrentConnectionStatus|version|RCRTCConfig", status == null ? "null" : status.name(), CallLibBuildVar.SDK_VERSION, config == null ? "null" : ((RCRTCConfigImpl) config).formatLogString());

        if (mApplicationContext == null) {
            CallReportUtil.appError("createLocalAudioVideoStream", "desc", "applicationContext is empty.IM is not init");
            return null;
        }
        // Because of this default, mRTCConfig is never set to null here.
        if (config == null) {
            config = RCRTCConfig.Builder.create().build();
        }
        // Example: room id "abc" and current session call id "abc" lead to the early return, so
        // the engine and its media for that call stay up. An empty room id, a null session, or ids
        // "abc" and "xyz" fall through to the full reinit below.
        if (RTCManager.getInstance().getRoom() != null && !TextUtils.isEmpty(RTCManager.getInstance().getRoom().getRoomId())
                && mCallSession != null && TextUtils.equals(RTCManager.getInstance().getRoom().getRoomId(), mCallSession.getCallId())) {
            mCallAudioVideoStream = new CallAudioVideoStreamImpl(this);
            CallReportUtil.appRes("createLocalAudioVideoStream", "desc|RCCallAudioVideoStream", "the current call", mCallAudioVideoStream);
            return mCallAudioVideoStream;
        }
        // Stops the previous wrapper's camera if it is still capturing, so capture ends before the
        // engine is uninitialised.
        if (mCallAudioVideoStream != null) {
            RCCallCameraOutputStream cameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
            if (cameraOutputStream != null && cameraOutputStream.isCapturing()) {
                CallReportUtil.appError("createLocalAudioVideoStream", "desc", "releaseCamera");
                cameraOutputStream.stopCamera();
            }
        }
        // The field is cleared between unInit and init, so no step in between sees the wrapper
        // that belonged to the old engine.
        RTCManager.getInstance().unInit();
        mRtcEngineEventWrapper = null;
        mRTCConfig = config;
        RTCManager.getInstance().init(mApplicationContext, mRTCConfig);
        // A new event wrapper for the new engine; releaseRTCEngine later clears this field.
        mRtcEngineEventWrapper = new RTCEngineEventWrapper(this);
        RTCManager.getInstance().registerEventListener(mRtcEngineEventWrapper);
        // Registers again any status listener set earlier through registerStatusReportListener, on
        // the freshly initialised manager.
        if (mRtcStatusReportListener != null) {
            RTCManager.getInstance().registerStatusReportListener(mRtcStatusReportListener);
        }
        // A new wrapper is built on every call. Wrappers returned earlier are no longer held in
        // the field.
        mCallAudioVideoStream = new CallAudioVideoStreamImpl(this);
        CallReportUtil.appRes("createLocalAudioVideoStream", "", "");
        return mCallAudioVideoStream;
    }

    @Override
    public synchronized RCCallAudioVideoStream createLocalAudioVideoStream() {
RCRTCCameraOutputStream defaultVideoStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        RCRTCMicOutputStream defaultAudioStream = RCRTCEngine.getInstance().getDefaultAudioStream();
 IRongCoreListener.ConnectionStatusListener.ConnectionStatus status = RongCoreClient.getInstance().getCurrentConnectionStatus();
 CallReportUtil.appTask("createLocalAudioVideoStream", "IMCurrentConnectionStatus|version|defaultVideoStream|defaultAudioStream", status == null ? "null" : status.name(), CallLibBuildVar.SDK_VERSION, defaultVideoStream, defaultAudioStream);

        if (defaultVideoStream != null && defaultAudioStream != null) {
            mCallAudioVideoStream = new CallAudioVideoStreamImpl(this);
            CallReportUtil.appRes("createLocalAudioVideoStream", "", "");
            return mCallAudioVideoStream;
        } else {
            return createLocalAudioVideoStream(null);
        }
    }

    @Override
    public RCRTCScreenShareOutputStream getScreenShareVideoStream() {
        return RTCManager.getInstance().getScreenShareVideoStream();
    }

    @Override
    public RCRTCFileVideoOutputStream createFileVideoOutputStream(String path, boolean replace, boolean playback, String tag, RCRTCVideoStreamConfig config) {
        return RTCManager.getInstance().createFileVideoOutputStream(path, replace, playback, tag, config);
    }

    @Override
    public RCRTCVideoOutputStream createVideoOutputStream(String tag, RCRTCVideoStreamConfig config) {
        return RTCManager.getInstance().createVideoOutputStream(tag, config);
    }

    @Override
    public void publishStreams(List<? extends RCRTCOutputStream> streams, IRCCallResultCallback callBack) {
        sendPublishStreamsMessage(streams, callBack);
    }

    @Override
    public void unpublishStreams(List<RCRTCOutputStream> streams, IRCCallResultCallback callBack) {
        sendUnpublishStreamsMessage(streams, callBack);
    }

    @Override
    public void publishStream(RCRTCOutputStream stream, IRCCallResultCallback callBack) {
        List<RCRTCOutputStream> streams = new ArrayList<>();
        streams.add(stream);
        sendPublishStreamsMessage(streams, callBack);
    }

    @Override
    public void unpublishStream(RCRTCOutputStream stream, IRCCallResultCallback callBack) {
        List<RCRTCOutputStream> streams = new ArrayList<>();
        streams.add(stream);
        sendUnpublishStreamsMessage(streams, callBack);
    }

    @Override
    public RongCallSession getCurrentCallSession() {
        AbstractBaseState currentState = getCurrentState();
        CallReportUtil.libStatusPrint("CallProcessLog", "getCurrentCallSession|currentStateMachine", mCallSession == null ? "null" : mCallSession.getCallId(), currentState == null ? "null" : currentState.getName());
        return mCallSession;
    }

    @Override
    public void getCallRecords(long syncTime, int pageSize, final IRCCallResultDataCallback<RCCallRecord> callback) {
        CallReportUtil.appTask("getCallRecords", "syncTime|pageSize", syncTime, pageSize);
        if(syncTime < 0){
            syncTime = 0;
        }
        if(pageSize < 0){
            pageSize = 0;
        }
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSignalManager.getInstance().syncCallLog(currentUserId, syncTime, pageSize, new IRCCallResultDataCallback<RCCallRecord>() {
            @Override
            public void onSuccess(RCCallRecord info) {
 // Reads the record list, the more flag and the sync time from the result for the report, so a
 // null result would fail here before the user callback runs.
 CallReportUtil.appRes("getCallRecords", "size|hasMore|syncTime", info.getRecordArrayList().size(), info.isHasMore(), info.getSyncTime());

                RCCallClientImpl.this.onSuccessCallback(info, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("getCallRecords", "code", errorCode.getValue());

                RCCallClientImpl.this.onFailedCallback(errorCode, callback);
            }
        });
    }

    @Override
    public void deleteCallRecords(final List<String> callIds, final IRCCallResultCallback callback) {
 CallReportUtil.appTask("deleteCallRecords", "callId", callIds == null ? "null" : callIds.toString());
        if (callIds == null || callIds.size() == 0) {
            onFailedCallback(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, callback);
 CallReportUtil.appError("deleteCallRecords", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        // The current user id is read from IMManager when the request is made, not when the reply
        // arrives.
        CallSignalManager.getInstance().deleteCallLog(currentUserId, callIds, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
 CallReportUtil.appRes("deleteCallRecords", "callId", callIds.toString());

                RCCallClientImpl.this.onSuccessCallback(callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("deleteCallRecords", "callId|code", callIds.toString(), errorCode.getValue());

                RCCallClientImpl.this.onFailedCallback(errorCode, callback);
            }
        });
    }

    @Override
    public void getCurrentUserHasCallStatus(final IRCCallResultDataCallback<RCHasCallStatus> callback) {
 CallReportUtil.appTask("getCurrentUserHasCallStatus", "", "");
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSignalManager.getInstance().getCurrentUserHasCall(currentUserId, new IRCCallResultDataCallback<RCHasCallStatus>() {
            @Override
            public void onSuccess(RCHasCallStatus data) {
 CallReportUtil.appRes("getCurrentUserHasCallStatus", "HasCallStatus", data.name());

                RCCallClientImpl.this.onSuccessCallback(data, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("getCurrentUserHasCallStatus", "code", errorCode.getValue());
                RCCallClientImpl.this.onFailedCallback(errorCode, callback);
            }
        });
    }

    @Override
    public void getCurrentUserHasNotEndedCallRecords(final IRCCallResultDataCallback<List<RCNotEndedCallRecord>> callback) {
 CallReportUtil.appTask("getCurrentUserHasNotEndedCallRecords", "", "");
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSignalManager.getInstance().getCurrentUserHasNotEndedCallRecords(currentUserId, new IRCCallResultDataCallback<List<RCNotEndedCallRecord>>() {
            @Override
            public void onSuccess(List<RCNotEndedCallRecord> data) {
 CallReportUtil.appRes("getCurrentUserHasNotEndedCallRecords", "", "");

                RCCallClientImpl.this.onSuccessCallback(data, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("getCurrentUserHasNotEndedCallRecords", "code", errorCode.getValue());
                RCCallClientImpl.this.onFailedCallback(errorCode, callback);
            }
        });
    }

    @Override
    public void cleanCurrentUserCallRecords(IRCCallResultCallback callback) {
CallReportUtil.appTask("cleanCurrentUserCallRecords", "", "");

        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSignalManager.getInstance().cleanCurrentUserCallRecords(currentUserId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
 CallReportUtil.appRes("cleanCurrentUserCallRecords", "", "");
                RCCallClientImpl.this.onSuccessCallback(callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("cleanCurrentUserCallRecords", "code", errorCode.getValue());
                RCCallClientImpl.this.onFailedCallback(errorCode, callback);
            }
        });

    }

    @Override
    public void queryUserSupport(String toUserId, IRCCallResultDataCallback<Boolean> callback) {
 CallReportUtil.appTask("queryUserSupport", "toUserId", toUserId);
        if (TextUtils.isEmpty(toUserId)) {
            onFailedCallback(CallErrorCode.USER_ID_CANNOT_BE_EMPTY, callback);
            CallReportUtil.appError("queryUserSupport", "code", CallErrorCode.USER_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSignalManager.getInstance().queryUserSupport(currentUserId,toUserId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
 CallReportUtil.appRes("queryUserSupport", "supported|toUserId", data, toUserId);

                // Defaults to false, so a reply that cannot be parsed still reports success with
                // false. The exception is printed, not passed on.
                boolean supported = false;
 try {
 JSONObject jsonObject = new JSONObject(data);
 // optInt gives 0 for a missing key. Example: {"supported":1} gives true, while {"supported":0} or
 // {} gives false.
 supported = jsonObject.optInt("supported") == 1;
 } catch (JSONException e) {
                    e.printStackTrace();
 }
 RCCallClientImpl.this.onSuccessCallback(supported, callback);
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("queryUserSupport", "code", errorCode.getValue());
 RCCallClientImpl.this.onFailedCallback(errorCode, callback);
 }
        });
    }

    @Override
    public void getCallTimeInfo(final String callId, final IRCCallResultDataCallback<Long> callback) {
 getCallTime(callId, new IRCCallResultDataCallback<RCCallTimeInfo>() {
            @Override
            public void onSuccess(RCCallTimeInfo data) {
 if (callback != null) {
                    callback.onSuccess(data.getDuration());
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 if (callback != null) {
                    callback.onFailed(errorCode);
 }
 }
        });
    }
    @Override
    public void getCallTimeData(String callId, IRCCallResultDataCallback<RCCallTimeInfo> callback) {
 getCallTime(callId, callback);
    }


    @Override
    public void cleanCurrentUserCallSession(boolean allDevice, final IRCCallResultCallback callback) {
 CallReportUtil.appTask("endUserAbnormalCalls", "allDevice", allDevice);
        sendMessage(20050, allDevice, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
 CallReportUtil.appRes("endUserAbnormalCalls", "", "");
                if (callback != null) {
                    callback.onSuccess();
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("endUserAbnormalCalls", "code", errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
 }
 }
        });

    }

    @Override
    public void muteAllRemoteAudio(boolean mute, IRCCallResultCallback callback) {
 RTCManager.getInstance().muteAllRemoteAudio(mute, callback);
    }

    /**
     * 查询单聊的相关信息
     *
     */
    @Override
    public void querySingleCallPreParams(RCUserData userData, final IRCCallResultDataCallback<RCSingleCallPreParams> callback) {
        // Read before validation so the report entry has the current user even for rejected calls.
        String currentUserId = IMManager.getInstance().getCurrentUserId();
 CallReportUtil.appTask("querySingleCallPreParams", "userData|currentUserId", userData, currentUserId);
        // A null userData, or one with an empty user id, fails with PARAMETER_ERROR before any
        // server request.
        if (userData == null || TextUtils.isEmpty(userData.getUserId())) {
            CallReportUtil.appError("querySingleCallPreParams", "code", CallErrorCode.PARAMETER_ERROR.getValue());
 onFailedCallback(CallErrorCode.PARAMETER_ERROR, callback);
            return;
        }
        String toUserId = userData.getUserId();
 CallSignalManager.getInstance().querySingleCallPreParams(currentUserId, toUserId, new IRCCallResultDataCallback<RCSingleCallPreParams>() {
            @Override
            public void onSuccess(RCSingleCallPreParams data) {
 // Calls toString on the result, so a null result would fail before the callback.
 CallReportUtil.appRes("querySingleCallPreParams", "data", data.toString());
                RCCallClientImpl.this.onSuccessCallback(data, callback);
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("querySingleCallPreParams", "code", errorCode.getValue());
                RCCallClientImpl.this.onFailedCallback(errorCode, callback);
 }
        });
    }

    /**
     * 上报未读
     *
     */
    @Override
    public void reportLastReadCall(String callId, IRCCallResultCallback callback) {
        // Read before validation so rejected calls are still logged with the user.
        String currentUserId = IMManager.getInstance().getCurrentUserId();
 CallReportUtil.appTask("reportLastReadCall", "callId|currentUserId", callId, currentUserId);
        if (TextUtils.isEmpty(callId)) {
            CallReportUtil.appError("reportLastReadCall", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
 onFailedCallback(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, callback);
            return;
        }
 // Each request gets a fresh random UUID as its first argument, alongside the user and call ids.
 CallSignalManager.getInstance().reportLastReadCall(CallUtils.randomUUID(), currentUserId, callId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
 CallReportUtil.appRes("reportLastReadCall", "", "");
                RCCallClientImpl.this.onSuccessCallback(callback);
             }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("reportLastReadCall", "code", errorCode.getValue());
                RCCallClientImpl.this.onFailedCallback(errorCode, callback);
             }
        });
    }

    /**
     * 设置通话记录变更监听
     */
    @Override
    public void setCallRecordEventListener(IRCCallRecordEventListener listener) {
        // The wrapper is assigned in the constructor and not reassigned here. A null listener is
        // handed on to it.
        if (mCallRecordEventListener != null) {
            mCallRecordEventListener.setCallRecordEventListener(listener);
        }
    }

    /**
     * Removing the pending poll first keeps the poll from being scheduled twice by this path. A
     * non-null session starts a fresh 30 s delay, and null stops polling. Example: set session A,
     * then session B 10 s later; A's pending poll is dropped, and B's first poll runs 40 s after A
     * was set.
     */
    public void setCallSession(CallSessionImpl callSession) {
        mCallSession = callSession;
        getHandler().removeCallbacks(mPullCallSession);
        if (callSession != null) {
            getHandler().postDelayed(mPullCallSession, PULL_CALL_SESSION_INTERVAL);
        }
    }

    /**
     * Every 30 s while a call session is held, the session is brought in step with the call server.
     */
    private final Runnable mPullCallSession = new Runnable() {
        @Override
        public void run() {
            // Snapshot, so the reply can be checked against the session this request was made for.
            final CallSessionImpl callSession = mCallSession;
            if (callSession == null) {
                return;
            }
            final String callId = callSession.getCallId();
            // The status query is keyed by call id only; the reply string is passed on unparsed.
            CallSignalManager.getInstance().getCallStatus(callId, new IRCCallResultDataCallback<String>() {
                @Override
                public void onSuccess(final String data) {
                    // Posted back to the engine's handler. It is skipped if the current session
                    // has changed in the meantime, so a late reply for an old call never updates a
                    // newer one.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallSession == callSession) {
                                callSession.pullKvMsgToUpdateCallSessionEvery30s(callId, data, RCCallClientImpl.this);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(CallErrorCode errorCode) {
                    // Failures are only logged; the session is left as it is and polling goes on.
                    CallReportUtil.libError("getCallStatus", "callId|code", callId, errorCode.getValue());
                }
            });
            // Rescheduled whether or not the query succeeds. Polling stops only when
            // setCallSession removes it, or when it runs with no session and returns before this
            // line.
            getHandler().postDelayed(this, PULL_CALL_SESSION_INTERVAL);
        }
    };

    /**
     * Setter for the fallback session used by getCallSession(String).
     */
    public void setTemporaryCallSession(CallSessionImpl callSession) {
        this.mTemporaryCallSession = callSession;
    }

    public CallSessionImpl getTemporaryCallSession(){
        return mTemporaryCallSession;
    }
    /**
     * 信令初始化
     */
    public void initCall(Context application) {
IMManager.getInstance().init(application);
        mApplicationContext = application;
        CallStatisticsUtils.setContext(mApplicationContext);
        // A new signal listener bound to this client is set on every call, replacing the earlier
        // one.
        CallSignalManager.getInstance().setCallSignalListener(new CallSignalListener(this));
        SharedPreferencesUtils.getInstance().init(application);
    }

    /**
     * The room and event listeners are unregistered only when RTCManager reports the engine needs
     * releasing. The event wrapper field is cleared in both cases, and the decision is logged.
     */
    public void releaseRTCEngine() {
        boolean needReleaseRTCEngine = RTCManager.getInstance().needReleaseRTCEngine();
        if (needReleaseRTCEngine) {
            RTCManager.getInstance().unregisterRoomListener();
            RTCManager.getInstance().unregisterEventListener();
        }
        mRtcEngineEventWrapper = null;
        CallReportUtil.libStatus("CallProcessLog", "needReleaseRTCEngine|desc", needReleaseRTCEngine, "releaseRTCEngine");
    }

    @Override
    public void setReceivedCallListener(IRCReceivedCallListener listener) {
        if (mReceivedCallListenerWrapper != null) {
            mReceivedCallListenerWrapper.setReceivedCallListener(listener);
 }
 }

    @Override
    public void setVoIPCallListener(IRCCallListener listener) {
        if (mCallListenerWrapper != null) {
            mCallListenerWrapper.setRCCallListener(listener);
 }
 }

    @Override
    public void setCallDurationListener(RCCallDurationListener listener) {
 CallDurationManager.getInstance().setCallDurationListener(listener);
    }

    @Override
    public void startMultiCall(RCTargetInfo targetInfo, List<RCUserData> userDataList, RCCallConfig callConfig, IRCStartCallResultDataCallback callback) {
        RCStartCallConfig startCallConfig = RCStartCallConfig.Builder.create().setTargetInfo(targetInfo).build();
        startCallInternal(startCallConfig, userDataList, RCCallType.GROUP, callConfig, null, "", callback);
 }

    @Override
    public void startMultiCall(RCStartCallConfig startCallConfig, List<RCUserData> userDataList, RCCallConfig callConfig, IRCStartCallResultDataCallback callback) {
 startCallInternal(startCallConfig, userDataList, RCCallType.GROUP, callConfig, null, "", callback);
    }

    @Override
    public void startSingleCall(RCTargetInfo targetInfo, RCUserData userData, RCCallConfig callConfig, RCSecretChat secretChat, IRCStartCallResultDataCallback callback) {
        if (userData == null || TextUtils.isEmpty(userData.getUserId())) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.PARAMETER_ERROR);
 }
            return;
        }
        // Holds exactly one entry, so the shared start path can treat single and group calls
        // alike.
        List<RCUserData> userDataList = new ArrayList<>(1);
 userDataList.add(userData);
        RCStartCallConfig startCallConfig = RCStartCallConfig.Builder.create().setTargetInfo(targetInfo).build();
        startCallInternal(startCallConfig, userDataList, RCCallType.PRIVATE, callConfig, secretChat, "", callback);
 }

    @Override
    public void startSingleCall(RCStartCallConfig startCallConfig, RCUserData userData, RCCallConfig callConfig, RCSecretChat secretChat, IRCStartCallResultDataCallback callback) {
        if (userData == null || TextUtils.isEmpty(userData.getUserId())) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.PARAMETER_ERROR);
 }
            return;
        }
        List<RCUserData> userDataList = new ArrayList<>(1);
 userDataList.add(userData);
        startCallInternal(startCallConfig, userDataList, RCCallType.PRIVATE, callConfig, secretChat, "", callback);
 }

    /**
     * Synchronized with stream creation and accept, so config, stream and start request are set up
     * as one step. The flow is: default the secret chat, apply the config, log, check the user
     * list, make sure a stream exists, then send the start message with a wrapping callback that
     * uploads duration statistics.
     */
    private synchronized void startCallInternal(RCStartCallConfig startCallConfig, List<RCUserData> userDataList, RCCallType callType, RCCallConfig callConfig, RCSecretChat secretChat, String extra, final IRCStartCallResultDataCallback callback) {
        // Start time for the "Call-start-S" duration statistic in both result paths.
        final long startTime = System.currentTimeMillis();
        // A client-made call id used in reports and statistics, including failures where no server
        // call id exists.
        final String clientCallId = CallUtils.makeCallId();
        // A null secret chat becomes non-secret with an empty key, so secretChat.toString() in the
        // report never sees null.
        if (secretChat == null) {
            secretChat = new RCSecretChat(false, "");
        }
        // Applied before the empty-list check, so even a rejected start changes mCallConfig and
        // the RTC audio config.
        this.setCallConfig(callConfig);
        String mediaTypeName = "";
        if (mCallConfig != null && mCallConfig.getMediaType() != null) {
            mediaTypeName = mCallConfig.getMediaType().name();
        }
 CallReportUtil.appTask("startCall", "clientCallId|startCallConfig|callType|secretChat|mediaType|callConfig", clientCallId, startCallConfig == null ? "null" : startCallConfig.toString(), callType == null ? "null" : callType.name(), secretChat.toString(), mediaTypeName, mCallConfig == null ? "null" : mCallConfig.toString());
        // The rejection is posted to the callback thread through onFailedCallback.
        if (userDataList == null || userDataList.isEmpty()) {
 CallReportUtil.appError("startCall", "");
            onFailedCallback(CallErrorCode.USER_LIST_CANNOT_BE_EMPTY, callback);
            return;
        }
        // Builds a stream with a default RTC config when none exists yet. If initCall has not run,
        // that returns null and the field stays null.
        if (mCallAudioVideoStream == null) {
 CallReportUtil.libWarn("CallProcessLog", "desc", "RCCallAudioVideoStream is empty");
            createLocalAudioVideoStream(null);
 }
        // a null callConfig falls back to the default config applied by setCallConfig
        final RCCallConfig usedCallConfig = mCallConfig;
 sendMessage(10002, startCallConfig, clientCallId, userDataList, mCallConfig.getMediaType().getValue(), callType.getValue(), secretChat, extra, new IRCStartCallResultDataCallback() {
            @Override
            public void onSuccess(RongCallSession data) {
                // Success statistics take media type, call type and ids from the returned session,
                // with error code 0. The elapsed time is measured from startTime.
                CallStatisticsUtils.upload_duration("Call-start-S", 0, System.currentTimeMillis() - startTime, data.getMediaType().getValue(), data.getCallType().getValue(), data.getCallId(), data.getClientCallId());
 CallReportUtil.appRes("startCall", "clientCallId", clientCallId);
                if (callback != null) {
                    callback.onSuccess(data);
 }
 }

            @Override
            public void OnBusyLineUsers(String callId, List<RCCallUser> userList) {
 CallReportUtil.appStatus("startCall", "desc", "OnBusyLineUsers");
                if (callback != null) {
                    callback.OnBusyLineUsers(callId, userList);
 }
 }

            @Override
            public void onUserVersionSupport(String callId, List<RCUserVersionSupportInfo> userVersionSupportInfoList) {
                // Calls the parent method first, then logs and forwards to the caller's callback.
                super.onUserVersionSupport(callId, userVersionSupportInfoList);
 CallReportUtil.appStatus("startCall", "desc", "onUserVersionSupport");
                if (callback != null) {
                    callback.onUserVersionSupport(callId, userVersionSupportInfoList);
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Failure statistics use the config captured before sending, an empty server call
                // id and the client call id, because no session exists on this path.
                CallStatisticsUtils.upload_duration("Call-start-S", errorCode.getValue(),
 System.currentTimeMillis() - startTime, usedCallConfig.getMediaType().getValue(), callType.getValue(), "", clientCallId);
 CallReportUtil.appError("startCall", "clientCallId|code", clientCallId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
 }
 }
        });
 }

    @Override
    public void inviteCall(List<RCUserData> userIds, final IRCCallResultDataCallback<List<RCCallUser>> callback) {
        StringBuilder stringBuilder = new StringBuilder();
        if (userIds != null) {
            for (RCUserData userData : userIds) {
                if (userData != null && !TextUtils.isEmpty(userData.getUserId())) {
                    stringBuilder.append(userData.getUserId()).append(",");
                }
            }
        }
        CallReportUtil.appTask("inviteCall", "userIds", stringBuilder.toString());
        if (userIds == null || userIds.isEmpty()) {
            CallReportUtil.appError("inviteCall", "code", CallErrorCode.USER_LIST_CANNOT_BE_EMPTY.getValue());
            if (callback != null) {
                callback.onFailed(CallErrorCode.USER_LIST_CANNOT_BE_EMPTY);
 }
            return;
        }
 // Results go to the caller's callback directly from the wrapper, not through postCallback.
 sendMessage(10030, userIds, new IRCCallResultDataCallback<List<RCCallUser>>() {
            @Override
            public void onSuccess(List<RCCallUser> data) {
 CallReportUtil.appRes("inviteCall", "", "");
                if (callback != null) {
                    callback.onSuccess(data);
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("inviteCall", "code", errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
 }
 }
        });
    }

    @Override
    public void inviteCall(List<RCUserData> userIds, IRCInviteCallResultDataCallback callback) {
        StringBuilder stringBuilder = new StringBuilder();
        if (userIds != null) {
            for (RCUserData userData : userIds) {
                if (userData != null && !TextUtils.isEmpty(userData.getUserId())) {
                    stringBuilder.append(userData.getUserId()).append(",");
                }
            }
        }
        CallReportUtil.appTask("inviteCall", "userIds", stringBuilder.toString());
        if (userIds == null || userIds.isEmpty()) {
            CallReportUtil.appError("inviteCall", "code", CallErrorCode.USER_LIST_CANNOT_BE_EMPTY.getValue());
            if (callback != null) {
                callback.onFailed(CallErrorCode.USER_LIST_CANNOT_BE_EMPTY);
 }
            return;
        }
 sendMessage(20071, userIds, new IRCInviteCallResultDataCallback() {
            @Override
            public void onSuccess() {
 CallReportUtil.appRes("inviteCall", "", "");
                if (callback != null) {
                    callback.onSuccess();
 }
 }

            @Override
            public void OnBusyLineUsers(String callId, List<RCCallUser> userList) {
 CallReportUtil.appStatus("inviteCall", "desc|userList", "OnBusyLineUsers", userList);
                if (callback != null) {
                    callback.OnBusyLineUsers(callId, userList);
 }
 }

            @Override
            public void onUserVersionSupport(String callId, List<RCUserVersionSupportInfo> list) {
                // Calls the parent method before logging and forwarding, as in the start-call
                // wrapper.
                super.onUserVersionSupport(callId, list);
 CallReportUtil.appStatus("inviteCall", "desc|list", "onUserVersionSupport", list);
                if (callback != null) {
                    callback.onUserVersionSupport(callId, list);
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("inviteCall", "code", errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
 }
 }
        });
    }

    @Override
    public synchronized void acceptCall(final String callId, RCCallConfig callConfig, final IRCCallResultCallback callback) {
        final long startTime = System.currentTimeMillis();
        final CallSessionImpl callSession = getCallSession(callId);
 CallReportUtil.appTask("acceptCall", "callId|callConfig", callId, callConfig == null ? "null" : callConfig.toString());
        // Checked before the config is applied, so an empty id leaves mCallConfig unchanged; the
        // failure also uploads a statistic.
        if (TextUtils.isEmpty(callId)) {
            uploadStatistics(callId, callSession, "Call-accept-S", startTime, CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
 }
 CallReportUtil.appError("acceptCall", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }
        // Config first, then a stream is made if none exists, so the accept message runs with the
        // call's media settings.
        this.setCallConfig(callConfig);
        if (mCallAudioVideoStream == null) {
 CallReportUtil.appError("CallProcessLog", "desc", "RCCallAudioVideoStream is empty");
            createLocalAudioVideoStream(null);
 }
 sendMessage(10003, callId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
 uploadStatistics(callId, callSession, "Call-accept-S", startTime, null);
                CallReportUtil.appRes("acceptCall", "callId", callId);
                if (callback != null) {
                    callback.onSuccess();
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
uploadStatistics(callId, callSession, "Call-accept-S", startTime, errorCode);
 CallReportUtil.appError("acceptCall", "callId|code", callId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
 }
 }
        });
 }

    @Override
    public void hangUpCall(IRCCallResultCallback callback) {
        String currentCallId = "";
        if (mCallSession != null && !TextUtils.isEmpty(mCallSession.getCallId())) {
            currentCallId = mCallSession.getCallId();
 }
        RCCallReason reason = getHangupReason();
 CallReportUtil.appTask("hangupCall", "currentCallId|reason", currentCallId, reason.name());
        hangUpCallInternal(currentCallId, reason, callback);
    }

    /**
     * Maps the current state to a reason: inviting gives CANCELED, incoming gives DECLINED,
     * connected gives ENDED, and any other state gives IDLE. In connecting, a caller who is the
     * current user gets CANCELED, otherwise DECLINED. Example: connecting, with calling user id
     * equal to the current IM user, gives CANCELED.
     */
    private RCCallReason getHangupReason() {
        RCCallReason reason = RCCallReason.IDLE;
        AbstractBaseState currentState = getCurrentState();
        if (currentState == mInvitingState) {
            reason = RCCallReason.CANCELED;
        } else if (currentState == mIncomingState) {
            reason = RCCallReason.DECLINED;
        } else if (currentState == mConnectedState) {
            reason = RCCallReason.ENDED;
        } else if (currentState == mConnectingState) {
            // In the connecting state this reads mCallSession's calling user id, so it expects a
            // current session to exist.
            if (TextUtils.equals(mCallSession.getCallingUserId(), IMManager.getInstance().getCurrentUserId())) {
                reason = RCCallReason.CANCELED;
            } else {
                reason = RCCallReason.DECLINED;
            }
        }
        return reason;
    }

    @Override
    public void hangUpCall(final String callId, final IRCCallResultCallback callback) {
        RCCallReason reason = getHangupReason();
 CallReportUtil.appTask("hangupCall", "callId|reason", callId, reason.name());
        if (TextUtils.isEmpty(callId)) {
            onFailedCallback(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, callback);
 CallReportUtil.appError("hangupCall", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }
        hangUpCallInternal(callId, reason, callback);
    }

    @Override
    public void hangupForBusyRing(String callId, IRCCallResultCallback callback) {
        final long startTime = System.currentTimeMillis();
        final RCCallReason reason = RCCallReason.BUSY_LINE_RINGING;
        final CallSessionImpl callSession = getCallSession(callId);
 CallReportUtil.appTask("hangupCall", "callId|reason", callId, reason.name());

        if (TextUtils.isEmpty(callId)) {
            uploadStatistics(callId, callSession, "Call-hangup-S", startTime, CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
            onFailedCallback(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, callback);
 CallReportUtil.appError("hangupCall", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }
        // Any other id, including one that matches only the temporary session, fails with
        // CALL_ID_NOT_THE_CURRENT_CALL.
        if (mCallSession != null && TextUtils.equals(mCallSession.getCallId(), callId)) {
            sendMessage(10008, callId, new IRCCallResultCallback() {
                @Override
                public void onSuccess() {
                    uploadStatistics(callId, callSession, "Call-hangup-S", startTime, null);
 CallReportUtil.appRes("hangupCall", "callId|reason", callId, reason);
                    if (callback != null) {
                        callback.onSuccess();
 }
 }

                @Override
                public void onFailed(CallErrorCode errorCode) {
                    uploadStatistics(callId, callSession, "Call-hangup-S", startTime, errorCode);
 CallReportUtil.appError("hangupCall", "callId|code|reason", callId, errorCode.getValue(), reason);
                    if (callback != null) {
                        callback.onFailed(errorCode);
 }
 }
            });
        } else {
            uploadStatistics(callId, callSession, "Call-hangup-S", startTime, CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL);
            onFailedCallback(CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL, callback);
 CallReportUtil.appError("hangupCall", "code", CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL.getValue());
            return;
        }
    }


    /**
     * Shared by both hangUpCall overloads. The session is looked up before sending so statistics
     * still have its types even if the state machine clears the session while handling the
     * message.
     */
    private void hangUpCallInternal(final String callId, RCCallReason reason, final IRCCallResultCallback callback) {
        final long startTime = System.currentTimeMillis();
        final CallSessionImpl callSession = getCallSession(callId);
 CallReportUtil.appStatus("hangupCall", "callId|reason", callId, reason.name());
        sendMessage(10004, callId, reason, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                uploadStatistics(callId, callSession, "Call-hangup-S", startTime, null);
 CallReportUtil.appRes("hangupCall", "callId", callId);
                if (callback != null) {
                    callback.onSuccess();
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                uploadStatistics(callId, callSession, "Call-hangup-S", startTime, errorCode);
 CallReportUtil.appError("hangupCall", "callId|code", callId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
 }
 }
        });
    }

    /**
     * With no session, media and conversation types are -1 and the client call id is "". A null
     * error code is recorded as 0, meaning success. Duration is now minus startTime, in
     * milliseconds.
     */
    private void uploadStatistics(String callId, CallSessionImpl callSession, String tag, long startTime, CallErrorCode callerrorCode) {
        int mediaType = callSession != null ? callSession.getMediaType().getValue() : -1;
 int conversationType = callSession != null ? callSession.getCallType().getValue() : -1;
        String clientCallId = callSession != null ? callSession.getClientCallId() : "";
        int code = callerrorCode == null ? 0 : callerrorCode.getValue();
        CallStatisticsUtils.upload_duration(tag, code,
 System.currentTimeMillis() - startTime, mediaType, conversationType, callId, clientCallId);
    }

    /**
     * Prefers the current session over the temporary one and returns null when neither matches.
     * TextUtils.equals treats two nulls as equal, so a null id can match a session whose id is
     * null.
     */
    private CallSessionImpl getCallSession(String callId) {
        CallSessionImpl callSession = null;
 if (mCallSession != null && TextUtils.equals(mCallSession.getCallId(), callId)) {
            callSession = mCallSession;
 } else if (mTemporaryCallSession != null && TextUtils.equals(mTemporaryCallSession.getCallId(), callId)) {
            callSession = mTemporaryCallSession;
 }
        return callSession;
 }

    @Override
    public void joinCall(final String callId, RCCallConfig callConfig, final IRCCallResultCallback callback) {
        this.setCallConfig(callConfig);
 CallReportUtil.appTask("joinCall", "callId|callConfig", callId, mCallConfig.toString());
        if (TextUtils.isEmpty(callId)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
 }
 CallReportUtil.appError("joinCall", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }
        // Makes a stream with a default RTC config if none exists, as start and accept do.
        if (mCallAudioVideoStream == null) {
 CallReportUtil.appError("CallProcessLog", "desc", "RCCallAudioVideoStream is empty");
            createLocalAudioVideoStream(null);
 }
        sendMessage(10005, callId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
 CallReportUtil.appRes("joinCall", "callId", callId);

                if (callback != null) {
                    callback.onSuccess();
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("joinCall", "callId|code", callId, errorCode.getValue());

                if (callback != null) {
                    callback.onFailed(errorCode);
 }
 }
        });
    }

    @Override
    public void requestChangeMediaType(List<String> toUserIds, RCRTCMediaType mediaType, IRCCallResultDataCallback<String> callback) {
        StringBuilder stringBuilder = new StringBuilder();
        if (toUserIds != null) {
            for (String userId : toUserIds) {
                stringBuilder.append(userId).append(",");
            }
        }
        CallReportUtil.appTask("requestChangeMediaType", "toUserIds|mediaType", stringBuilder.toString(), mediaType == null ? "null" : mediaType.name());

        if (toUserIds == null || toUserIds.isEmpty()) {
            CallReportUtil.appError("requestChangeMediaType", "code", CallErrorCode.USER_LIST_CANNOT_BE_EMPTY.getValue());
            if (callback != null) {
                callback.onFailed(CallErrorCode.USER_LIST_CANNOT_BE_EMPTY);
 }
            return;
        }
        sendMessage(10013, toUserIds, mediaType, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
 CallReportUtil.appRes("requestChangeMediaType", "data", data);

                if (callback != null) {
                    callback.onSuccess(data);
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("requestChangeMediaType", "code", errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
 }
 }
        });
    }

    @Override
    public void responseChangeMediaType(String transactionId, boolean agree, IRCCallResultCallback callback) {
        CallReportUtil.appTask("responseChangeMediaType", "transactionId|agree", transactionId, agree);

        if (TextUtils.isEmpty(transactionId)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.TRANSACTION_ID_CANNOT_BE_EMPTY);
 }
            CallReportUtil.appError("responseChangeMediaType", "code", CallErrorCode.TRANSACTION_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }
        sendMessage(10032, transactionId, agree, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
 CallReportUtil.appRes("responseChangeMediaType", "transactionId", transactionId);
                if (callback != null) {
                    callback.onSuccess();
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("responseChangeMediaType", "transactionId|code", transactionId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
 }
 }
        });
    }

    @Override
    public void cancelChangeMediaType(String transactionId, IRCCallResultCallback callback) {
 CallReportUtil.appTask("cancelChangeMediaType", "transactionId", transactionId);
        if (TextUtils.isEmpty(transactionId)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.TRANSACTION_ID_CANNOT_BE_EMPTY);
 }
            CallReportUtil.appError("cancelChangeMediaType", "code", CallErrorCode.TRANSACTION_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }

        sendMessage(10014, transactionId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
 CallReportUtil.appRes("cancelChangeMediaType", "transactionId", transactionId);
                if (callback != null) {
                    callback.onSuccess();
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("cancelChangeMediaType", "transactionId|code", transactionId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
 }
 }
        });
    }

    @Override
    public void registerStatusReportListener(IRCRTCStatusReportListener statusReportListener) {
        RTCManager.getInstance().unregisterStatusReportListener();
 mRtcStatusReportListener = statusReportListener;
        RTCManager.getInstance().registerStatusReportListener(mRtcStatusReportListener);
    }

    @Override
    public void unregisterStatusReportListener() {
 RTCManager.getInstance().unregisterStatusReportListener();
        mRtcStatusReportListener = null;
    }

    @Override
    public void setCallAttribute(String key, String value, MessageContent message, IRCCallResultCallback callback) {
 RTCManager.getInstance().setRoomAttribute(key, value, message, callback);
    }

    @Override
    public void deleteCallAttributes(List<String> attributeKeys, MessageContent message, IRCCallResultCallback callback) {
 RTCManager.getInstance().deleteRoomAttributes(attributeKeys, message, callback);
    }

    @Override
    public void getCallAttributes(List<String> attributeKeys, IRCCallResultDataCallback<Map<String, String>> callback) {
 RTCManager.getInstance().getRoomAttributes(attributeKeys, callback);
    }

    @Override
    public void enableSpeaker(boolean enable) {
 RTCManager.getInstance().enableSpeaker(enable);
    }

    @Override
    public void queryJoinedRoom(IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callBack) {
 RTCManager.getInstance().queryJoinedRoom(callBack);
    }

    @Override
    public void getCallSession(final String callId, final IRCCallResultDataCallback<RongCallSession> callback) {
 CallReportUtil.appTask("getCallSession", "callId", callId);
        if (TextUtils.isEmpty(callId)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
 }
 CallReportUtil.appError("getCallSession", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }
        CallSignalManager.getInstance().getCallSession(callId, new IRCCallResultDataCallback<RongCallSession>() {
            @Override
            public void onSuccess(RongCallSession data) {
 CallReportUtil.appRes("getCallSession", "callId", callId);

                RCCallClientImpl.this.onSuccessCallback(data, callback);
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("getCallSession", "code", errorCode.getValue());

                RCCallClientImpl.this.onFailedCallback(errorCode, callback);
 }
        });
    }

    @Override
    public void startCamera(int cameraId, boolean mirror, IRCCallResultDataCallback<Boolean> cameraCallback) {
        RCRTCCameraOutputStream stream = RTCEngineImpl.getInstance().getDefaultVideoStream();
        if (stream == null) {
            onFailedCallback(CallErrorCode.CALL_NOT_INIT, cameraCallback);
            return;
 }
        stream.startCamera(cameraId, mirror, new IRCRTCResultDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                onSuccessCallback(success, cameraCallback);
 }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                onFailedCallback(CallErrorCode.valueOf(errorCode.getValue()), cameraCallback);
 }
        });
    }

    @Override
    public void stopCamera(IRCCallResultCallback cameraCallback) {
        RCRTCCameraOutputStream stream = RTCEngineImpl.getInstance().getDefaultVideoStream();
        if (stream == null) {
            onFailedCallback(CallErrorCode.CALL_NOT_INIT, cameraCallback);
            return;
        }
        stream.stopCamera(new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                onSuccessCallback(cameraCallback);
 }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                onFailedCallback(CallErrorCode.valueOf(errorCode.getValue()), cameraCallback);
 }
        });
    }

    @Override
    public void checkIMConnectStatus(String token) {
int value = IMManager.getInstance().getCurrentIMConnectionStatus().getValue();
 CallReportUtil.appStatus("connectIM", "token|value", TextUtils.isEmpty(token) ? "" : "***", value);
        if (value != IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue() && value != IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTING.getValue()) {
            IMManager.getInstance().connectIM(token, CallConsts.CONNECT_IM_TIME_LIMIT);

 }
 }

    /**
     * Every state except disconnecting is added under the parent state; disconnecting is added on
     * its own. Idle is the initial state. This must run before start() in the constructor.
     */
    private void initStates() {
        mIdleState = new CallIdleState(this);
 mPushInComingState = new PushInComingState(this);
        mPushConnectingState = new PushConnectingState(this);
        mIncomingState = new IncomingState(this);

 mInvitingState = new InvitingState(this);
 mConnectingState = new ConnectingState(this);
 mConnectedState = new ConnectedState(this);
 mDisconnectingState = new CallDisconnectingState(this);

 mParentState = new CallParentState(this);

 addState(mIdleState, mParentState);
 addState(mPushInComingState, mParentState);
 addState(mPushConnectingState, mParentState);
        addState(mIncomingState, mParentState);
 addState(mConnectingState, mParentState);
 addState(mConnectedState, mParentState);
 addState(mInvitingState, mParentState);
 addState(mDisconnectingState);

 setInitialState(mIdleState);
 }

    /**
     * Does nothing when the callback or the code is null. Otherwise the failure is posted to the
     * callback thread.
     */
    public void onFailedCallback(final CallErrorCode code, final IRCCallFailedCallback callback) {
        if (callback == null || code == null) {
            return;
        }
 postCallback(new Runnable() {
            @Override
            public void run() {
 callback.onFailed(code);
            }
        });
    }

    /**
     * Posts onSuccess to the callback thread; a null callback is ignored.
     */
    public void onSuccessCallback(final IRCCallResultCallback callback) {
        if (callback == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
 callback.onSuccess();
            }
        });
    }

    /**
     * Raw callback type, so the result is passed on without a type check.
     */
    public void onSuccessCallback(final Object result, final IRCCallResultDataCallback callback) {
        if (callback == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
 callback.onSuccess(result);
            }
        });
    }

    /**
     * Calls in a fixed order on the callback thread: busy-line users, then version support, then
     * success with the session.
     */
    public void onSuccessCallback(final String callId, final RongCallSession session, final List<RCCallUser> busyUserList, final List<RCUserVersionSupportInfo> userVersionSupportInfoList, final IRCStartCallResultDataCallback callback) {
        if (callback == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
 callback.OnBusyLineUsers(callId, busyUserList);
 callback.onUserVersionSupport(callId, userVersionSupportInfoList);
                callback.onSuccess(session);
 }
 });
     }

    /**
     * Invite order differs from start: success first, then busy-line users, then version support.
     */
    public void onSuccessCallback(final String callId, final List<RCCallUser> busyUserList, final List<RCUserVersionSupportInfo> userVersionSupportInfoList, final IRCInviteCallResultDataCallback callback) {
        if (callback == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
 callback.onSuccess();
                callback.OnBusyLineUsers(callId, busyUserList);
 callback.onUserVersionSupport(callId, userVersionSupportInfoList);
 }
 });
     }

    /**
     * Every posted delivery goes through mCallbackHandler. A null runnable is tolerated and simply
     * does nothing when it runs.
     */
    public void postCallback(final Runnable runnable) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
 if (runnable != null) {
                    runnable.run();
 }
 }
        });
    }

    /**
     * The thread is started here and its looper backs mCallbackHandler; this class never quits it.
     */
    private void initCallBackHandler() {
HandlerThread handlerThread = new HandlerThread("CallLib2Callback");
 handlerThread.start();
        mCallbackHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Reports an incoming invite that the current state did not accept, through the received-call
     * wrapper, as an intercepted invite signal. The map holds the call id, calling user, error
     * code with its reason, media type and call type.
     */
    private void onBlockedInviteCall(String callId,  InviteUserInfoImpl inviteUserInfo, int callType, int mediaType, RCSecretChat secretChat, String extra, List<RCCallUser> callUserProfileList, String callingUserId) {
        CallErrorCode callErrorCode = CallErrorCode.CALL_ILLEGAL_STATE;
        callErrorCode.setReason("illegal State: current state = " + getCurrentState().getName());
        Map<String, Object> map = new HashMap<>();
        map.put("callId", callId);
        map.put("callingUserId", callingUserId);
        map.put("reason", callErrorCode);
        map.put("mediaType", mediaType);
        map.put("callType", callType);
        getReceivedCallListenerWrapper().onInterceptSignal(RCSignalRefer.PUB_INVITE_CALL, map);
    }

    /**
     * Handles messages no state took. One code triggers the blocked-invite report. For every such
     * message, a failure callback found in the payload gets CALL_ILLEGAL_STATE, with a reason
     * naming the state and event; the payload can be the callback itself, an element of an Object
     * array, or a value of a Map. These callbacks are called directly, not through postCallback.
     * Example: payload {"id", cb} calls cb.onFailed.
     */
    @Override
    public void unhandledMessage(Message msg) {
        super.unhandledMessage(msg);
        MsgObjectWraper obj = new MsgObjectWraper(msg.obj);
        switch (msg.what) {
            case 10019:
 // The casts expect the payload packed in this order: call id, invite user info, call type, media
 // type, secret chat, extra, user list, calling user id.
 onBlockedInviteCall((String) obj.getData(0), (InviteUserInfoImpl) obj.getData(1), (Integer) obj.getData(2), (Integer) obj.getData(3), (RCSecretChat) obj.getData(4), (String) obj.getData(5), (List) obj.getData(6), (String) obj.getData(7));
 break;
            default:
                break;
        }
        CallErrorCode callErrorCode = CallErrorCode.CALL_ILLEGAL_STATE;
        StringBuffer buffer = new StringBuffer();
        // Example reason: "illegalState CurrentState:<name> messageWhat:<code> event:<text>".
        buffer.append("illegalState ").append("CurrentState:").append(getCurrentState().getName()).append(" messageWhat:").append(msg.what).append(" event:").append(CallEvent.eventToString(msg.what));
        callErrorCode.setReason(buffer.toString());
        if (obj.getData() instanceof IRCCallFailedCallback) {
            ((IRCCallFailedCallback) obj.getData()).onFailed(callErrorCode);
        } else if (obj.getData() instanceof Object[]) {
            Object[] data = (Object[]) obj.getData();
            for (Object element : data) {
                if (element instanceof IRCCallFailedCallback) {
                    ((IRCCallFailedCallback) element).onFailed(callErrorCode);
 }
 }
        } else if (obj.getData() instanceof Map) {
            Map data = (Map) obj.getData();
            for (Object value : data.values()) {
                if (value instanceof IRCCallFailedCallback) {
                    ((IRCCallFailedCallback) value).onFailed(callErrorCode);
 }
 }
        }
    }

    /**
     * Rejects null or empty lists with PARAMETER_ERROR, directly on the caller's thread; anything
     * else goes to the state machine.
     */
    private void sendSubscribeStreamsMessage(List<? extends RCRTCInputStream> streams, final IRCCallResultCallback callBack) {
 CallReportUtil.appTaskNotSplit("callSubscribeStreams", "streams", streams);
        if (streams == null || streams.size() == 0) {
 CallReportUtil.appError("callSubscribeStreams", "code", CallErrorCode.PARAMETER_ERROR.getValue());
            if (callBack != null) {
                callBack.onFailed(CallErrorCode.PARAMETER_ERROR);
 }
            return;
        }
        sendMessage(10053, streams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
 CallReportUtil.appRes("callSubscribeStreams", "", "");
                if (callBack != null) {
                    callBack.onSuccess();
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("callSubscribeStreams", "code", errorCode.getValue());
                if (callBack != null) {
                    callBack.onFailed(errorCode);
 }
 }
        });
    }

    /**
     * Public and without a list check, unlike the subscribe and publish helpers.
     */
    public void sendUnsubscribeStreamsMessage(List<? extends RCRTCInputStream> streams, final IRCCallResultCallback callBack) {
 CallReportUtil.appTask("callUnsubscribeStreams", "", "");
        sendMessage(10059, streams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
 CallReportUtil.appRes("callUnsubscribeStreams", "", "");
                if (callBack != null) {
                    callBack.onSuccess();
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("callUnsubscribeStreams", "code", errorCode.getValue());
                if (callBack != null) {
                    callBack.onFailed(errorCode);
 }
 }
        });
    }

    /**
     * Gives states and listeners access to the record event wrapper built in the constructor.
     */
    public CallRecordEventListenerImpl getCallRecordEventListener() {
        return mCallRecordEventListener;
    }

    /**
     * Used by onBlockedInviteCall and by code outside this class to reach received-call listeners.
     */
    public RCReceivedCallListenerWrapper getReceivedCallListenerWrapper() {
        return mReceivedCallListenerWrapper;
    }

    /**
     * Returns the call listener wrapper built in the constructor.
     */
    public RCCallListenerWrapper getCallListenerWrapper() {
        return mCallListenerWrapper;
    }

    /**
     * Calls RTCManager directly, bypassing the state machine. Results are posted through
     * onSuccessCallback and onFailedCallback, while the PARAMETER_ERROR above is delivered
     * directly.
     */
    private void sendUnpublishStreamsMessage(List<RCRTCOutputStream> streams, final IRCCallResultCallback callBack) {
 CallReportUtil.appTaskNotSplit("callUnpublishStreams", "streams", streams);
        if (streams == null || streams.size() == 0) {
 CallReportUtil.appError("callUnpublishStreams", "code", CallErrorCode.PARAMETER_ERROR.getValue());
            if (callBack != null) {
                callBack.onFailed(CallErrorCode.PARAMETER_ERROR);
 }
            return;
        }
        RTCManager.getInstance().unpublishStreams(CallUtils.defaultStreamClassCast(streams), new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
 CallReportUtil.appRes("callUnpublishStreams", "", "");
                onSuccessCallback(callBack);
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("callUnpublishStreams", "code", errorCode.getValue());
                onFailedCallback(errorCode, callBack);
 }
        });
    }

    /**
     * Unlike unpublish, publishing goes through the state machine, and its results are forwarded
     * directly from the wrapper.
     */
    private void sendPublishStreamsMessage(List<? extends RCRTCOutputStream> streams, final IRCCallResultCallback callBack) {
 CallReportUtil.appTaskNotSplit("callPublishStreams", "streams", streams);
        if (streams == null || streams.size() == 0) {
 CallReportUtil.appError("callPublishStreams", "code", CallErrorCode.PARAMETER_ERROR.getValue());
            if (callBack != null) {
                callBack.onFailed(CallErrorCode.PARAMETER_ERROR);
 }
            return;
        }
        // The list is cast to the default stream type before sending, as in unpublish.
        sendMessage(10050, CallUtils.defaultStreamClassCast(streams), new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
 CallReportUtil.appRes("callPublishStreams", "", "");

                if (callBack != null) {
                    callBack.onSuccess();
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("callPublishStreams", "code", errorCode.getValue());
                if (callBack != null) {
                    callBack.onFailed(errorCode);
 }
 }
        });
    }

    /**
     * A null config becomes a new default. On every call the chosen config's audio stream settings
     * are pushed to RTCManager with no callback.
     */
    private void setCallConfig(RCCallConfig callConfig) {
        if (callConfig == null) {
            mCallConfig = RCCallConfig.Builder.create().build();
 } else {
            mCallConfig = callConfig;
 }
RTCManager.getInstance().setAudioConfig(mCallConfig.getAudioStreamConfig(), null);
     }

    public RCCallConfig getCallConfig() {
        return mCallConfig;
    }

    /**
     * Only CONNECTED has an effect: it sends a message with no arguments. Signed-out and
     * kicked-offline statuses, and all other statuses, do nothing.
     */
    public void onIMConnectChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        if (connectionStatus == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SIGN_OUT || IRongCoreListener.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT == connectionStatus) {
        } else if (connectionStatus == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
 sendMessage(20005);
        }
    }

    /**
     * 获取通话总时长
     * @param callId 通话的Id
     */
    private void getCallTime(String callId, IRCCallResultDataCallback<RCCallTimeInfo> callback) {
 CallReportUtil.appTask("getCallTimeInfo", "callId", callId);
        if (TextUtils.isEmpty(callId)) {
            onFailedCallback(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, callback);
 CallReportUtil.appError("getCallTimeInfo", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }
        sendMessage(20061, callId, new IRCCallResultDataCallback<RCCallTimeInfo>() {
            @Override
            public void onSuccess(RCCallTimeInfo callTimeInfo) {
 // Calls toString on the result, so a null result would fail before the callback runs.
 CallReportUtil.appRes("getCallTimeInfo", "callTimeInfo", callTimeInfo.toString());
                if (callback != null) {
                    callback.onSuccess(callTimeInfo);
 }
 }

            @Override
            public void onFailed(CallErrorCode errorCode) {
 CallReportUtil.appError("getCallTimeInfo", "code", errorCode.getValue());

                if (callback != null) {
                    callback.onFailed(errorCode);
 }
 }
        });
    }

    /**
     * Runs the lookup on the engine's handler and blocks the caller until it returns, so the
     * stream list is read on the same thread as other engine work. Any exception is logged and
     * gives an empty list, never null.
     */
    public List<RCRTCInputStream> getStreams(final String userId) {
        try {
 RLog.d("CallGetUserStream", "userId : " + userId + " getStreams start");
            return ThreadUtils.invokeAtFrontUninterruptibly(getHandler(), new Callable<List<RCRTCInputStream>>() {
                @Override
                public List<RCRTCInputStream> call() throws Exception {
 return RTCManager.getInstance().getStreams(userId);
                }
            });
        } catch (Exception e) {
 e.printStackTrace();
            CallReportUtil.libError("CallGetUserStream", "userId|desc", userId, e);
            return new ArrayList<>();
        }
    }

    /**
     * Returns null when any argument is missing, or when the lookup on the engine's handler
     * throws; the calling thread waits for the result.
     */
    public RCRTCInputStream getStream(final String userId, final String tag, final RCRTCMediaType type) {
        if (type == null || TextUtils.isEmpty(tag) || TextUtils.isEmpty(userId)) {
            return null;
 }
        try {
 RLog.d("CallGetUserStream", "userId : " + userId + " , tag : " + tag + " , type : " + type.name());

            return ThreadUtils.invokeAtFrontUninterruptibly(getHandler(), new Callable<RCRTCInputStream>() {
                @Override
                public RCRTCInputStream call() throws Exception {
 return RTCManager.getInstance().getStream(userId, tag, type);
                }
            });
        } catch (Exception e) {
 e.printStackTrace();
            CallReportUtil.libError("CallGetUserStream", "userId|tag|type|desc", userId, tag, type.name(), e);
            return null;
        }
    }

    /**
     * 当前是否是单聊
     */
    public boolean isPrivateChat() {
        RongCallSession rongCallSession = getCurrentCallSession();
        if (rongCallSession != null) {
            return rongCallSession.getCallType() == RCCallType.PRIVATE;
 }
        return true;
    }

    @Override
    public long[] getCurrentStandardTimeMillis() {
        long roundTripTime = mCallTimer.getRoundTripTime();
        if (roundTripTime > -1) {
            if (roundTripTime < CallUtils.MAX_LEGAL_ROUND_TRIP_TIME) {
                return new long[]{mCallTimer.getGlobalTimeDifference() + System.currentTimeMillis(), roundTripTime};
 } else {
                // A live measurement at or above the limit is not checked against the stored
                // values; it gives {0, -1} at once.
                return new long[]{0, -1};
 }
        } else {
            // Unboxed in the comparison below.
            Long spRoundTripTime = SharedPreferencesUtils.getInstance().getLong("roundTripTimeKey");
            if (spRoundTripTime > 0 && spRoundTripTime < CallUtils.MAX_LEGAL_ROUND_TRIP_TIME) {
                return new long[]{SharedPreferencesUtils.getInstance().getLong("globalTimeDifferenceKey") + System.currentTimeMillis(), spRoundTripTime};
 } else {
                return new long[]{0, -1};
 }
        }
    }

    @Override
    public void receiveCallPush(String json) {
 Log.i(TAG, "receiveCallPush");
        // Pushes are dropped while a session exists and IM is connected.
        if (!shouldReceiveCallPush()) {
 Log.i(TAG, "shouldReceiveCallPush: false");
            return;
        }
        try {
 JSONObject jsonObject = new JSONObject(json);
 InviteUserInfoImpl inviteUserInfo;
            String secretKey = "";
            // Optional key. A non-empty key turns on the secret chat below, and "" leaves it off.
            if (jsonObject.has("secretChatKey")) {
                secretKey = jsonObject.getString("secretChatKey");
 }
 ArrayList<RCCallUser> callUserProfileList = new ArrayList<>();
 // memberCount, callType, inviteUserId, inviteUserNickName, callId and mediaType are required. A
 // missing one throws JSONException, which is caught and reported, and no event is sent.
 int count = jsonObject.getInt("memberCount");
 int callType = jsonObject.getInt("callType");
            inviteUserInfo = new InviteUserInfoImpl(jsonObject.getString("inviteUserId"), jsonObject.getString("inviteUserNickName"));
            callUserProfileList.add(new RCCallUserImpl(inviteUserInfo.getInviteUserId(), RCCallUserSessionStatus.CALLING, RCCallReason.CALLING,
                    new RCTargetInfo(inviteUserInfo.getInviteUserId(), RCTargetType.PERSONAL)));
            // For memberCount 2 or less, or for non-group calls, the list holds only the inviter.
            if(callType == RCCallType.GROUP.getValue() && count > 2){
                for (int i = 1; i < count - 1; i++) {
                    String tempUserId = "empty_" + i;
    callUserProfileList.add(new RCCallUserImpl(tempUserId, RCCallUserSessionStatus.CALLING, RCCallReason.CALLING,
                            new RCTargetInfo(tempUserId, RCTargetType.PERSONAL)));
            }
            }
            CallUtils.sendReceiveStartCallEvent(this, jsonObject.getString("callId"), inviteUserInfo, callType, jsonObject.getInt("mediaType"), new RCSecretChat(!secretKey.isEmpty(), secretKey), "", callUserProfileList, jsonObject.getString("inviteUserId"), true);
        } catch (JSONException e) {
 e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", "desc|exception|json", "RCRecordImpl push", e, json);
        }
    }

    /**
     * True when there is no current session, or when IM is anything but CONNECTED.
     */
    private boolean shouldReceiveCallPush() {
        return getCurrentCallSession() == null || IMManager.getInstance().getCurrentIMConnectionStatus() != IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    @Override
    public void receiveCallMissedPush(String json) {
        RongCallSession currentCallSession = getCurrentCallSession();
        if (currentCallSession != null) {
            try {
 JSONObject jsonObject = new JSONObject(json);
 String callId = jsonObject.getString("callId");
                if (TextUtils.equals(callId, currentCallSession.getCallId())) {
 sendMessage(10064, callId);
                }
            } catch (JSONException e) {
 e.printStackTrace();
                CallReportUtil.libError("GroupCallSignal", "desc|exception|json", "RCRecordImpl push", e, json);
            }
        }
    }

    @Override
    public List<RCRTCOutputStream> getPublishedStreams() {
        return RTCManager.getInstance().getStreams();
    }
}
