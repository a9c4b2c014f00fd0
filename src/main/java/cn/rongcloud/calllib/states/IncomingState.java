/*
 * Drives a call while it is ringing on this device. Entering the state cancels any queued retry
 * work not marked as kept long term, rings the current session's call and starts the call timer.
 * handleMessage logs each event, then hands accept, join and their results to the shared
 * CallStateUtils helpers, or handles failures, remote status changes, the timer event and the
 * busy-line event here. joinCallInternal queues a retried join whose outcome comes back into this
 * state as event 10028 on success or 10029 on failure.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.work.JoinCallWork;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.TimerUtils;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.engine.MsgObjectWraper;
import cn.rongcloud.rtc.engine.RTCEngineImpl;

import java.util.ArrayList;

/**
 * IncomingState
 */
public class IncomingState extends CallBaseState {
    private static final String TAG = "IncomingState";

    @Override
    public String getName() {
        return "IncomingState";
    }

    public IncomingState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        super.enter();
        //取消所有未保活的队列任务
        RetryClient.getInstance().cancelNonLongTermRetentionWork();
        CallStateUtils.INSTANCE.ringCall(mCallClientImpl.mCallSession.getCallId());
        // The timer started here is cancelled by the 10042 and 10008 branches before they leave
        // this state.
        TimerUtils.getInstance().startTimer(mCallClientImpl);
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        // Every event is logged with this state's name before dispatch, including events that fall
        // to the default branch.
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        switch (msg.what) {
            case 10003:
                // The payload must hold the call id String at index 0 and the callback at index 1,
                // or these casts throw ClassCastException.
                CallStateUtils.INSTANCE.acceptCall(this, (String) obj.getData(0), (IRCCallResultCallback) obj.getData(1));
                break;
            case 10005:
                CallStateUtils.INSTANCE.joinCall(this, (String) obj.getData(0), (IRCCallResultCallback) obj.getData(1));
                break;
            case 10028:
                CallStateUtils.INSTANCE.joinCallSuccess(this, obj);
                break;
            case 10020:
                CallStateUtils.INSTANCE.acceptSuccess(this, obj);
                break;
            case 10025:
            // Both codes share one failure path; 10029 is also what joinCallInternal posts on
            // failure, interrupt or when retries end.
            case 10029: {
                onAcceptCallFailed((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                break;

            }
            case 10022:
                // Expects a five-element payload in this order: two Strings, an Integer, an
                // RCCallReason and a Boolean.
                receivedRemoteUserStatusChange((String) obj.getData(0), (String) obj.getData(1), (Integer) obj.getData(2), (RCCallReason) obj.getData(3), (Boolean) obj.getData(4));
                break;
            case 10042:
                TimerUtils.getInstance().cancelTimer();
                // The timer is cancelled first, then the MISSED status is signalled, and only then
                // does the state move on with the matching MISSED reason.
                sendTimeoutSignaling(mCallClientImpl.mCallSession.getCallId(), RCCallUserSessionStatus.MISSED);
                timeOutTransitionToDisconnectingState(mCallClientImpl.mCallSession.getCallId(), RCCallReason.MISSED);
                break;
            case 10008: {
                String callId = obj.getData(0);
                IRCCallResultCallback callback = obj.getData(1);
                sysStatusUpBusyLineRinging(callId, callback);
                break;
            }
            default:
                // Returning false reports the event as not handled by this state.
                return false;
        }

        return true;
    }

    /**
     * Cancels the timer and packs the call id and callback into an Object[] under event 20056. The
     * message goes to deferMessage before transitionTo, so it is handed off for the disconnecting
     * state rather than handled here.
     */
    private void sysStatusUpBusyLineRinging(String callId, IRCCallResultCallback callback) {
        TimerUtils.getInstance().cancelTimer();
        Message message = Message.obtain();
        message.what = 20056;
        ArrayList<Object> array = new ArrayList<>(2);
        array.add(callId);
        array.add(callback);
        message.obj = array.toArray();
        mCallClientImpl.deferMessage(message);
        mCallClientImpl.transitionTo(mCallClientImpl.mDisconnectingState);
    }

    /**
     * Queues a join for callId through RetryClient. Every outcome returns to this state as a
     * message carrying the caller's callback, so the callback is only invoked from the handlers
     * for 10028 and 10029.
     */
    void joinCallInternal(final String callId, final IRCCallResultCallback callback) {
        CallReportUtil.libTask("joinCall", "callId", callId);
        ((RTCEngineImpl) RCRTCEngine.getInstance()).preheatQUICProtocol(null);
        final JoinCallWork retryEntity = new JoinCallWork(callId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String json) {
                CallReportUtil.libRes("joinCall", "callId", callId);
                // On success only the callback is sent, under 10028, which joinCallSuccess
                // handles.
                sendMessage(10028, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("joinCall", "callId|code", callId, errorCode);
                // Failure puts the error code at index 0 and the callback at index 1, the layout
                // onAcceptCallFailed reads.
                sendMessage(10029, errorCode, callback);
            }
        });

        TimeIntervalStrategy retryStrategy = TimeIntervalStrategy.Builder.create(retryEntity)
                .setTag("JoinCallWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object o) {
                        // The retry listener's completion value is cast to CallErrorCode, so the
                        // work must complete with that type.
                        CallReportUtil.libError("joinCall", "callId|code", callId, ((CallErrorCode) o).getValue());
                        sendMessage(10029, (CallErrorCode) o, callback);
                    }

                    @Override
                    public void onInterrupt() {
                        // An interrupted retry is still reported as a failure, using
                        // EXECUTION_METHOD_INTERRUPTED as the code.
                        sendMessage(10029, CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callback);
                    }
                })
                .build();

        RetryClient.getInstance().enqueue(retryStrategy);
    }
}
