/*
 * Runs call-wide requests on the engine thread and brings their asynchronous server replies back
 * to that thread. A start is tracked by identity: the placeholder CallSessionImpl stored in
 * mStartCallSession is the token, and each server reply is posted to the engine thread and acted
 * on only while that same object is still stored, so late or repeated replies are dropped. A
 * hang-up that arrives before the start reply only flags the placeholder, and the success path
 * then ends the server-side call through a separate retried work. Ending the current call defers
 * an event message and moves the machine to the disconnecting state, while the same events aimed
 * at the second, temporary call only close that call. Event 20005 refreshes the clock offset and
 * the member status through retried works.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallTimeInfo;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.impl.RCCallTimeInfoImpl;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.work.CompensateHangupCallWork;
import cn.rongcloud.calllib.retry.work.GetCallStatusWork;
import cn.rongcloud.calllib.retry.work.GetServerCurrentTimeStampWork;
import cn.rongcloud.calllib.retry.work.LowestStandardCallback;
import cn.rongcloud.calllib.retry.work.StartGroupCallWork;
import cn.rongcloud.calllib.retry.work.StartSingleCallWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.TimerUtils;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parent of every state but disconnecting: handles what a call needs whatever stage it is in
 * (start, hang-up, IM reconnect, the local user's status on the server, call time). It returns
 * false for the rest, so requests that make no sense in the current state fail with
 * CALL_ILLEGAL_STATE.
 */
public class CallParentState extends CallBaseState {
    private static final String TAG = "CallParentState";

    /**
     * The call being started: a placeholder holding the client call id until the server answers,
     * then the started session, until the call connects or ends.
     */
    private CallSessionImpl mStartCallSession;
    /**
     * The start request's callback, held until the start resolves; each path that uses it sets it
     * to null afterwards, so it is called at most once per start.
     */
    private IRCStartCallResultDataCallback mStartCallCallback;

    public CallParentState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Lets other code replace or clear the pending start; a server reply for a replaced
     * placeholder is then ignored by the identity checks in startCallFailed and startCallSuccess.
     */
    public void setStartCallSession(CallSessionImpl startCallSession) {
        mStartCallSession = startCallSession;
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        switch (msg.what) {
            case 10002:
                startCall((RCStartCallConfig) obj.getData(0), (String) obj.getData(1), (List<RCUserData>) obj.getData(2),
                        (Integer) obj.getData(3), (Integer) obj.getData(4), (RCSecretChat) obj.getData(5),
                        (String) obj.getData(6), (IRCStartCallResultDataCallback) obj.getData(7));
                break;
            case 10004:
                hangup((String) obj.getData(0), (RCCallReason) obj.getData(1), (IRCCallResultCallback) obj.getData(2));
                break;
            case 10016:
                receivedCallRecords((RCRecord) obj.getData(0));
                break;
            case 10022:
                receivedRemoteUserStatusChange((String) obj.getData(0), (String) obj.getData(1), (Integer) obj.getData(2),
                        (RCCallReason) obj.getData(3), (Boolean) obj.getData(4));
                break;
            case 20005:
                // Both syncs only enqueue retried works; nothing here waits for their results.
                syncServerTime();
                syncCallStatus();
                break;
            case 20038:
                // Event 20038 ends the call with deferred event 10043 and no reason, so the
                // temporary-call branch falls back to ENDED.
                endCurrentCall((String) obj.getData(), 10043, null);
                break;
            case 20067:
                endCurrentCall((String) obj.getData(), 20068, null);
                break;
            case 20048:
                // In a one-to-one call the caller's own acceptance is no reason to leave.
                if (mCallClientImpl.mCallSession == null || !ignoreCallUser((String) obj.getData(1))) {
                    endCurrentCall((String) obj.getData(0), 20045, RCCallReason.ACCEPT_BY_OTHER_CLIENT);
                }
                break;
            case 20055:
                // The reason is read from index 2; index 1 is not read here.
                endCurrentCall((String) obj.getData(0), 20046, (RCCallReason) obj.getData(2));
                break;
            case 20061:
                getCallTime((String) obj.getData(0), (IRCCallResultDataCallback<RCCallTimeInfo>) obj.getData(1));
                break;
            case 20076:
                // A kick for any id other than the current session's is ignored but still counts
                // as handled.
                if (isCurrentCallSession((String) obj.getData(0))) {
                    rtcKickActionTransitionToDisconnectingState((String) obj.getData(0), (RCCallReason) obj.getData(1));
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void startCall(final RCStartCallConfig startCallConfig, final String clientCallId,
                           final List<RCUserData> userDataList, final int mediaType, final int callType,
                           final RCSecretChat secretChat, final String extra, final IRCStartCallResultDataCallback callback) {
        // Checks run in this order: an active call, then a start still waiting for the server,
        // then the RTC service; each failure reports through the callback without touching any
        // field.
        if (mCallClientImpl.mCallSession != null) {
            onFailedCallback(CallErrorCode.CURRENT_USER_IS_ON_A_CALL_AND_CANNOT_START_A_NEW_CALL, callback);
            return;
        }
        if (mStartCallSession != null) {
            onFailedCallback(CallErrorCode.THERE_IS_A_CALL_AND_CANNOT_START_AGAIN, callback);
            return;
        }
        if (rtcServiceNotAvailable()) {
            onFailedCallback(CallErrorCode.ENGINE_NOT_FOUND, callback);
            return;
        }
        // A new object for every start, so replies are matched by identity even if two starts
        // carry the same client call id.
        final CallSessionImpl pendingSession = new CallSessionImpl();
        pendingSession.setClientCallId(clientCallId);
        mStartCallSession = pendingSession;
        mStartCallCallback = callback;
        IRCCallResultDataCallback<String> resultCallback = new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                // The reply may arrive off the engine thread; posting keeps every read and write
                // of mStartCallSession on the engine thread.
                postEngineThread(new Runnable() {
                    @Override
                    public void run() {
                        startCallSuccess(pendingSession, data, userDataList, mediaType, callType, secretChat, extra);
                    }
                });
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Failure can be reported both here and by the retry listener; only the first
                // report that still finds pendingSession stored has any effect.
                startCallFailed(pendingSession, errorCode);
            }
        };
        // The server gives the call its id; the client call id travels as "clientCallId".
        RetryWork work = callType == RCCallType.PRIVATE.getValue()
                ? new StartSingleCallWork(startCallConfig, clientCallId, userDataList, mediaType, secretChat, extra, resultCallback)
                : new StartGroupCallWork(startCallConfig, clientCallId, userDataList, mediaType, extra, resultCallback);
        // Retries the chosen work at CallUtils.retryTimeInterval(); when retries run out, the
        // object passed to onComplete is taken as the final CallErrorCode, and an interruption
        // fails the start with EXECUTION_METHOD_INTERRUPTED.
        TimeIntervalStrategy strategy = TimeIntervalStrategy.Builder.create(work)
                .setTag("StartCallWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object o) {
                        startCallFailed(pendingSession, (CallErrorCode) o);
                    }

                    @Override
                    public void onInterrupt() {
                        startCallFailed(pendingSession, CallErrorCode.EXECUTION_METHOD_INTERRUPTED);
                    }
                }).build();
        RetryClient.getInstance().enqueue(strategy);
    }

    private void startCallFailed(final CallSessionImpl pendingSession, final CallErrorCode errorCode) {
        postEngineThread(new Runnable() {
            @Override
            public void run() {
                // Stale report: this start was already resolved or replaced.
                if (mStartCallSession != pendingSession) {
                    return;
                }
                // Cleared before reporting, so a new start is no longer refused with
                // THERE_IS_A_CALL_AND_CANNOT_START_AGAIN.
                mStartCallSession = null;
                // A start already hung up has told its caller.
                if (!pendingSession.needCompensateHangup()) {
                    onFailedCallback(errorCode, mStartCallCallback);
                }
                mStartCallCallback = null;
            }
        });
    }

    private void startCallSuccess(CallSessionImpl pendingSession, String data, List<RCUserData> userDataList,
                                  int mediaType, int callType, RCSecretChat secretChat, String extra) {
        // callId stays empty when data is not JSON or has no callId; jsonObject stays null only in
        // the first case.
        String callId = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            callId = jsonObject.optString("callId");
        } catch (JSONException e) {
            CallReportUtil.libError("startCall", "code", CallErrorCode.JSON_EXCEPTION.getValue());
        }
        // Runs before the identity check, so the server-side call is ended even when the
        // placeholder has been replaced meanwhile.
        if (pendingSession.needCompensateHangup()) {
            // Hung up before the server answered: the call it made is ended there too.
            compensateHangup(callId, pendingSession.getClientCallId());
        }
        // A stale or hung-up start stops here; the field is cleared only if it still holds this
        // placeholder, so a newer start is not lost.
        if (mStartCallSession != pendingSession || pendingSession.needCompensateHangup()) {
            if (mStartCallSession == pendingSession) {
                mStartCallSession = null;
            }
            return;
        }
        // Taken and cleared before validation, so the callback is used exactly once whether the
        // reply is valid or not.
        IRCStartCallResultDataCallback callback = mStartCallCallback;
        mStartCallCallback = null;
        // Example: data {"callId":""} parses, but the empty id fails the start with
        // INVALID_SERVER_RESPONSE_DATA and clears the pending start.
        if (jsonObject == null || TextUtils.isEmpty(callId)) {
            mStartCallSession = null;
            onFailedCallback(CallErrorCode.INVALID_SERVER_RESPONSE_DATA, callback);
            return;
        }
        List<RCCallUser> callUsers = new ArrayList<>();
        // Every listed user starts with status INVITED and reason INVITED.
        for (RCUserData userData : userDataList) {
            callUsers.add(new RCCallUserImpl(userData.getUserId(), RCCallUserSessionStatus.INVITED,
                    RCCallReason.INVITED, userData.getTargetInfo()));
        }
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSessionImpl callSession = new CallSessionImpl(callId, new InviteUserInfoImpl(currentUserId, ""), callType,
                mediaType, secretChat, extra, callUsers, currentUserId, false);
        callSession.setClientCallId(pendingSession.getClientCallId());
        // The placeholder is swapped for the real session, so mStartCallSession stays set and,
        // with mCallSession now set too, a second start is refused.
        mStartCallSession = callSession;
        mCallClientImpl.setCallSession(callSession);
        CallUtils.saveCallId(callId);
        // optJSONArray and optJSONObject return null for a missing key, so the parse helpers
        // receive null in that case.
        onSuccessCallback(callSession, parseBusyUserListData(jsonObject.optJSONArray("busylineUsers")),
                parseUserSupportListData(jsonObject.optJSONObject("toUsersSupport")), callback);
        // The move to the inviting state is asked for only after the success callback has been
        // issued.
        transitionTo(mCallClientImpl.mInvitingState);
    }

    private void compensateHangup(final String callId, String clientCallId) {
        // With no server call id there is nothing to end: a hung-up start whose reply lacked
        // callId is simply dropped.
        if (TextUtils.isEmpty(callId)) {
            return;
        }
        // The outcome is only logged; no callback or field depends on it.
        CompensateHangupCallWork work = new CompensateHangupCallWork(callId, clientCallId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CallReportUtil.libRes("hangupCall", "callId|desc", callId, "compensate");
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("hangupCall", "callId|code", callId, errorCode.getValue());
            }
        });
        RetryClient.getInstance().enqueueOnNewThread(TimeIntervalStrategy.Builder.create(work)
                .setTag("CompensateHangupCallWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .build(), "callEndTaskThread", true);
    }

    private void hangup(final String callId, RCCallReason reason, final IRCCallResultCallback callback) {
        // Branch order matters: the current call is checked first, then the second call, and only
        // an empty id with no current call reaches the pending start.
        if (isCurrentCallSession(callId)) {
            hangupActionTransitionToDisconnectingState(callId, reason, callback);
        } else if (isTemporaryCallSession(callId)) {
            // Declines the second call that rang during this one; the current call goes on.
            final RCCallReason declined = RCCallReason.DECLINED;
            // The first attempt and the background retry both use this seqId, so they carry one
            // id.
            final String seqId = CallUtils.randomUUID();
            TimerUtils.getInstance().cancelTimer();
            CallSignalManager.getInstance().hangUpCall(seqId, callId, declined.getValue(), new IRCCallResultDataCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    onSuccessCallback(callback);
                }

                @Override
                public void onFailed(CallErrorCode errorCode) {
                    onFailedCallback(errorCode, callback);
                    CallUtils.retryHangupWork(seqId, callId, declined, "hangupTemporaryCall");
                }
            });
            // The second call is reported disconnected at once, before the server answers; a
            // failed signal is retried in the background rather than undoing this.
            onCallDisconnected(mCallClientImpl.getTemporaryCallSession(), declined);
            mCallClientImpl.setTemporaryCallSession(null);
        } else if (TextUtils.isEmpty(callId) && mCallClientImpl.mCallSession == null && mStartCallSession != null) {
            // The server has not answered the start yet: its call is ended once it does.
            mStartCallSession.setNeedCompensateHangup(true);
            // The start's caller hears that the start failed and the hang-up caller hears success
            // at once; later, startCallFailed skips its callback because the flag is set, and
            // startCallSuccess ends the server call instead of connecting.
            onFailedCallback(CallErrorCode.THE_CALL_HAS_BEEN_ACTIVELY_HUNG_UP, mStartCallCallback);
            mStartCallCallback = null;
            onSuccessCallback(callback);
        } else {
            // Any other id, or an empty id with no start pending, is refused.
            onFailedCallback(CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL, callback);
        }
    }

    /**
     * Ends the current call with the given deferred event, or only closes the second call that
     * rang during it.
     */
    private void endCurrentCall(String callId, int what, RCCallReason reason) {
        // Runs while a message is handled, so transitionTo only records the target; once handling
        // ends the engine exits to disconnecting and puts the deferred copy at the front of the
        // queue, so disconnecting handles this event first.
        if (isCurrentCallSession(callId)) {
            TimerUtils.getInstance().cancelTimer();
            Message message = Message.obtain();
            message.what = what;
            if (reason != null) {
                // Wrapped in an array so the disconnecting state reads it with getData(0); with no
                // reason, obj stays null.
                message.obj = new Object[]{reason};
            }
            mCallClientImpl.deferMessage(message);
            mCallClientImpl.transitionTo(mCallClientImpl.mDisconnectingState);
        } else if (isTemporaryCallSession(callId)) {
            TimerUtils.getInstance().cancelTimer();
            // A null reason, as from events 20038 and 20067, becomes ENDED; an id matching neither
            // call is ignored.
            onCallDisconnected(mCallClientImpl.getTemporaryCallSession(), reason == null ? RCCallReason.ENDED : reason);
            mCallClientImpl.setTemporaryCallSession(null);
        }
    }

    private void getCallTime(String callId, final IRCCallResultDataCallback<RCCallTimeInfo> callback) {
        // No state or id check: the given call id is queried as is.
        CallSignalManager.getInstance().getCallTimeInfo(callId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    // A reply that is not valid JSON fails the callback with JSON_EXCEPTION.
                    onSuccessCallback(new RCCallTimeInfoImpl(new JSONObject(data)), callback);
                } catch (JSONException e) {
                    onFailedCallback(CallErrorCode.JSON_EXCEPTION, callback);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                onFailedCallback(errorCode, callback);
            }
        });
    }

    /**
     * Measures the offset of the server's clock, which first-frame reports and durations use.
     */
    private void syncServerTime() {
        // The first callback gets the pair boxed in an array and reads data[0] and data[1]; the
        // second gets time difference and round-trip time as plain longs; both store the pair
        // through setGlobalTimeDifference.
        GetServerCurrentTimeStampWork work = new GetServerCurrentTimeStampWork(new IRCCallResultDataCallback<Object[]>() {
            @Override
            public void onSuccess(Object[] data) {
                mCallClientImpl.mCallTimer.setGlobalTimeDifference((Long) data[0], (Long) data[1]);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("CallProcessLog", "code|desc", errorCode.getValue(), "getServerCurrentTimeStamp");
            }
        }, new LowestStandardCallback() {
            @Override
            public void onSuccess(long timeDifference, long roundTripTime) {
                mCallClientImpl.mCallTimer.setGlobalTimeDifference(timeDifference, roundTripTime);
            }
        });
        // Uses its own retry interval, unlike the call works in this state.
        RetryClient.getInstance().enqueue(TimeIntervalStrategy.Builder.create(work)
                .setTag("GetServerCurrentTimeStampWork")
                .setTimeInterval(CallUtils.retryGetServerTimeStampTimeInterval())
                .build());
    }

    /**
     * After IM comes back, the current call's members are brought up to the server's view.
     */
    private void syncCallStatus() {
        final CallSessionImpl callSession = mCallClientImpl.mCallSession;
        // With no current call there are no members to refresh.
        if (callSession == null) {
            return;
        }
        // Session and id are captured now, so the reply is applied only to the call that asked for
        // it.
        final String callId = callSession.getCallId();
        GetCallStatusWork work = new GetCallStatusWork(callId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                postEngineThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that arrives after the call ended or was replaced is dropped
                        // rather than applied to another session.
                        if (mCallClientImpl.mCallSession == callSession) {
                            callSession.receiveNetworkCompensationToUpdateCallSession(callId, data, mCallClientImpl);
                        }
                    }
                });
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("getCallStatus", "callId|code", callId, errorCode.getValue());
            }
        });
        RetryClient.getInstance().enqueue(TimeIntervalStrategy.Builder.create(work)
                .setTag("GetCallStatusWork")
                .setTimeInterval(CallUtils.retryTimeInterval_3_times())
                .build());
    }
}
