/*
 * Drives the teardown of a call while the client state machine is in its disconnecting state. On
 * entry it cancels timers and pending retry work. handleMessage then either holds certain incoming
 * messages or starts asynchronous work: hangup signals, status reports through sysStatusUp, and
 * leaving the RTC room. The callbacks of that work post follow-up codes back through sendMessage,
 * and those codes are handled by cases in this same switch. Each such chain ends in releaseCall,
 * which notifies the app, resets the client's config and session, replays the held messages and
 * switches to the idle state.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallDurationManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallStatisticsUtils;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.TimerUtils;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

import java.util.ArrayList;
import java.util.List;

public class CallDisconnectingState extends CallBaseState {
    private static final String TAG = "CallDisconnectingState";

    /**
     * Filled only by the 10017/10019/10022 case and drained by releaseCall; entries stay until
     * then, however many arrive.
     */
    private List<Message> deferredMessages = new ArrayList<Message>();

    public CallDisconnectingState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        super.enter();
        // Emptied on every entry so messages held during an earlier teardown are not replayed into
        // this one.
        this.deferredMessages.clear();
        //挂断，取消相关的任务
        mCallClientImpl.mCallTimer.releaseFirstFrame();
        TimerUtils.getInstance().cancelTimer();
        RetryClient.getInstance().cancelNonLongTermRetentionWork();
        RetryClient.getInstance().cancelWorkByThreadName("rtcCallInvokeThread");
        mCallClientImpl.mParentState.setStartCallSession(null);
        CallDurationManager.getInstance().release();
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        // Every message is logged with this state's name before dispatch, including ones this
        // state does not handle.
        CallReportUtil.libStatus("CallProcessLog", "state|event",
                getName(), CallEvent.eventToString(msg.what));

        switch (msg.what) {
            // new call signals are kept and re-delivered after the call is released
            case 10017:
            case 10019:
            case 10022: {
                // obtainMessage sets the copy's target to the same handler, and copyFrom fills in
                // what, args, obj and data, so the held copy can later be re-queued on its own.
                Message newMsg = msg.getTarget().obtainMessage();
                newMsg.copyFrom(msg);
                this.deferredMessages.add(newMsg);
                break;
            }

            case 10035: {
                // The payload order is callId at 0, callback at 1 and reason at 2, so the indices
                // are passed out of order on purpose.
                hangupInternal(obj.getData(0), obj.getData(2), obj.getData(1));
                break;
               }

            case 10036: {
                receiveHangupInternal(obj.getData(0));
                break;
            }

            // These codes take the same path as 10036: leave the room if needed, then post 20029
            // or 20030.
            case 10038:
            case 20045:
            case 20046: {
                receiveHangupInternal(obj.getData(0));
                break;
            }

            case 20054: {
                receiveHangupInternal(obj.getData(0));
                break;
            }

            case 20041: {
                // Here the reason is at index 0 and the callId at index 1.
                hangupDueToJoinRoomFailed(obj.getData(1), obj.getData(0));
                break;
            }

            case 20068: {
                // No payload is read; the reason is fixed.
                receiveHangupInternal(RCCallReason.BOUNDARY_ENDED);
                break;
            }

            case 10043: {
                hangupDueToOtherClientCallingInternal();
                break;
            }

            case 10034: {
                rtcKickHangupCallInternal(obj.getData(0), obj.getData(1));
                break;
            }

            case 10016: {
                receivedCallRecords(obj.getData(0));
                break;
            }

            case 20056: {
                hangupDueToBusyLineRinging(obj.getData(0), obj.getData(1));
                break;
            }
            // Posted by hangupDueToBusyLineRinging on success with the callback as the only
            // payload; the call is released before the callback hears of it.
            case 20057: {
                releaseCall(RCCallReason.BUSY_LINE_RINGING);
                onSuccessCallback(obj.getData());
                break;
            }
            // Posted on sysStatusUp failure with errorCode at 0 and callback at 1.
            case 20058: {
                releaseCall(RCCallReason.BUSY_LINE_RINGING);
                onFailedCallback(obj.getData(0), obj.getData(1));
                break;
            }
            case 10033: {
                releaseCall(obj.getData(1));
                break;
            }

            // Each of these carries only a reason. For example, receiveHangupInternal posts 20029
            // or 20030, the other-client path posts 20039 or 20040, hangUpCall posts 20042 or
            // 20043, and the RTC kick path posts 20070, and every one ends in releaseCall.
            case 20029:
            case 20030:
            case 20039:
            case 20040:
            case 20042:
            case 20043:
            case 20070: {
                releaseCall(obj.getData());
                break;
            }

            // Posted by hangUpAndLeaveRoomComplete as (reason, callback); the callback is told of
            // success while the session is still set, and only then is the call released.
            case 20031: {
                onSuccessCallback(obj.getData(1));
                releaseCall(obj.getData(0));
                break;
            }

            // Payload is (errorCode, reason, callback), so the reason sits at index 1 and the
            // callback at index 2.
            case 20032: {
                onFailedCallback(obj.getData(0), obj.getData(2));
                releaseCall(obj.getData(1));
                break;
            }

            // Uses the same payload layout as 20031, and 20034 and 20036 use the layout of 20032.
            case 20033: {
                onSuccessCallback(obj.getData(1));
                releaseCall(obj.getData(0));
                break;
            }

            case 20034: {
                onFailedCallback(obj.getData(0), obj.getData(2));
                releaseCall(obj.getData(1));
                break;
            }

            case 20035: {
                onSuccessCallback(obj.getData(1));
                releaseCall(obj.getData(0));
                break;
            }

            case 20036: {
                onFailedCallback(obj.getData(0), obj.getData(2));
                releaseCall(obj.getData(1));
                break;
            }

            case 20077:
            case 20078: {
                // The room is left without waiting for a result, since the null callback means
                // release follows at once.
                if (RTCManager.getInstance().needReleaseRTCEngine()) {
                    RTCManager.getInstance().leaveRoom(null);
                }
                releaseCall(obj.getData(0));
                break;
            }
            //发现问题 直接关闭
            case 20052: {
                // Reads the call id from the current session, so it relies on mCallSession still
                // being set, which holds until releaseCall clears it.
                hangupInternal(mCallClientImpl.mCallSession.getCallId(), RCCallReason.PUBLISH_ERROR, null);
                break;
            }
            case 20053: {
                hangupInternal(mCallClientImpl.mCallSession.getCallId(), RCCallReason.SUBSCRIBE_ERROR, null);
                break;
            }
            default:
                // Reports the message as not handled by this state.
                return false;
        }
        return true;
    }

    private void rtcKickHangupCallInternal(String callId, RCCallReason kickReason) {
        String seqId = CallUtils.randomUUID();
        boolean forward = true;
        // Both outcomes post 20070, so teardown goes on whether or not the report succeeds; a
        // failure also schedules a retry that reuses the same seqId.
        CallSignalManager.getInstance().sysStatusUp(seqId, callId, kickReason, forward, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                sendMessage(20070, kickReason);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(20070, kickReason);
                retryRtcKickHangupCallInternal(seqId, callId, kickReason, forward);
            }
        });
    }

    private void retryRtcKickHangupCallInternal(String seqId, String callId, RCCallReason kickReason, boolean forward) {
        CallUtils.retrySysStatusUpWork(seqId, callId, kickReason, forward, "retryRtcKickHangupCallInternal");
    }

    private void hangupDueToBusyLineRinging(final String callId, final IRCCallResultCallback callback) {
        final RCCallReason reason = RCCallReason.BUSY_LINE_RINGING;
        boolean forward = true;
        final String seqId = CallUtils.randomUUID();
        // Success posts 20057 with the callback, and failure posts 20058 with errorCode and
        // callback, which are the indices those cases read.
        CallSignalManager.getInstance().sysStatusUp(seqId, callId, reason, forward, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                sendMessage(20057, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(20058, errorCode, callback);
                retryHangupDueToBusyLineRinging(seqId, callId, reason, forward);
            }
        });
    }

    private void retryHangupDueToBusyLineRinging(String seqId, String callId, RCCallReason reason, boolean forward) {
        CallUtils.retrySysStatusUpWork(seqId, callId, reason, forward, "retryHangupDueToBusyLineRinging");
    }

    private void hangupDueToJoinRoomFailed(final String callId, final RCCallReason reason) {
        boolean forward = false;
        final String seqId = CallUtils.randomUUID();
        // Unlike the kick and busy-line reports, this one passes forward as false. Either outcome
        // then sends a hangup signal, whose follow-up code is 20042 after a successful report and
        // 20043 after a failed one.
        CallSignalManager.getInstance().sysStatusUp(seqId, callId, reason, forward, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                hangUpCall(callId, 20042, reason);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                hangUpCall(callId, 20043, reason);
                retryHangupDueToJoinRoomFailed(seqId, callId, reason, forward);
            }
        });
    }

    private void retryHangupDueToJoinRoomFailed(String seqId, String callId, RCCallReason reason, boolean forward) {
        CallUtils.retrySysStatusUpWork(seqId, callId, reason, forward, "retryHangupDueToJoinRoomFailed");
    }

    private void hangupDueToOtherClientCallingInternal() {
        final RCCallReason reason = RCCallReason.OTHER_CLIENT_CALLING;

        // When the engine needs no release, the leave step is skipped and 20039 is posted straight
        // away.
        if (!RTCManager.getInstance().needReleaseRTCEngine()) {
            CallReportUtil.libError("CallProcessLog", "desc", "hangupDueToOtherClientCallingInternal.not leaving the room");
            sendMessage(20039, reason);
            return;
        }

        RTCManager.getInstance().leaveRoom(new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                sendMessage(20039, reason);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // A failed leave still ends the call, since 20040 also leads to releaseCall with
                // the same reason.
                sendMessage(20040, reason);
            }
        });
    }

    private void hangupInternal(final String callId, final RCCallReason reason, final IRCCallResultCallback callback) {
        hangUpAndLeaveRoom(callId, reason, callback);
    }

    private void receiveHangupInternal(final RCCallReason reason) {

        // Follows the same skip-or-leave pattern as the other-client path, with 20029 for success
        // or skip and 20030 for a failed leave.
        if (!RTCManager.getInstance().needReleaseRTCEngine()) {
            CallReportUtil.libError("CallProcessLog", "desc", "receiveHangupInternal.not leaving the room");
            sendMessage(20029, reason);
            return;
        }

        RTCManager.getInstance().leaveRoom(new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                sendMessage(20029, reason);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(20030, reason);
            }
        });
    }

    private void releaseCall(RCCallReason reason) {
        CallSessionImpl callSession = mCallClientImpl.mCallSession;

        boolean activeHangupReason = false;
        // Compares by identity against each active-hangup reason; only reasons outside that list
        // upload an interrupt statistic.
        for (RCCallReason r :
                RCCallReason.ACTIVE_HANGUP_REASON) {
            if (reason == r) {
                activeHangupReason = true;
                break;
            }
        }

        if (!activeHangupReason) {
            CallStatisticsUtils.upload_point("Call-interrupt-S", reason.getValue(), callSession.getMediaType().getValue(),
                    callSession.getCallType().getValue(), callSession.getCallId(), callSession.getClientCallId());
        }
        //释放资源 通知root中断 直接返回IdleState状态

        //通知应用层
        onCallDisconnected(callSession, reason);
        mCallClientImpl.mCallConfig = null;
        // A fresh default config is built for the next call.
        mCallClientImpl.mCallConfig = RCCallConfig.Builder.create().build();
        // Cleared only after onCallDisconnected has been handed the session reference.
        mCallClientImpl.mCallSession = null;

        mCallClientImpl.releaseRTCEngine();

        //重新处理新的call信号
        CallReportUtil.libStatusPrint("CallProcessLog", "deferredMsgSize|desc", this.deferredMessages.size(), "release");
        // The client's deferred queue is emptied first, so only the messages held during this
        // teardown are re-queued, in the order they arrived, before the move to idle.
        mCallClientImpl.clearDeferredMessage();
        for (Message m : this.deferredMessages) {
            mCallClientImpl.deferMessage(m);
        }
        this.deferredMessages.clear();
        mCallClientImpl.transitionTo(mCallClientImpl.mIdleState);


    }

    private void hangUpAndLeaveRoom(final String callId, final RCCallReason reason, final IRCCallResultCallback callback) {
        final String seqId = CallUtils.randomUUID();
        // Leaving the room follows the hangup signal whatever its outcome; the errorCode is passed
        // on only when the signal fails, and a failure also schedules a hangup retry with the same
        // seqId.
        CallSignalManager.getInstance().hangUpCall(seqId, callId, reason.getValue(), new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CallReportUtil.libStatus("CallProcessLog", "desc", "hangUpAndLeaveRoom().hangUpCallSuccess");
                leaveRoom(reason, null, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libStatus("CallProcessLog", "desc|code", "hangUpAndLeaveRoom().hangUpCallFailed", errorCode.getValue());
                leaveRoom(reason, errorCode, callback);
                CallUtils.retryHangupWork(seqId, callId, reason, "hangUpAndLeaveRoom");
            }
        });
    }

    private void leaveRoom(final RCCallReason reason, final CallErrorCode errorCode, final IRCCallResultCallback callback) {
        CallReportUtil.libStatusPrint("CallProcessLog", "desc", "leaveRoom");
        // This check uses needLeaveRoom, whereas the other leave paths check needReleaseRTCEngine.
        if (!RTCManager.getInstance().needLeaveRoom()) {
            CallReportUtil.libError("CallProcessLog", "desc", "leaveRoom.not leaving the room");
            hangUpAndLeaveRoomComplete(errorCode, reason, callback);
            return;
        }
        RTCManager.getInstance().leaveRoom(new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                hangUpAndLeaveRoomComplete(errorCode, reason, callback);
            }

            @Override
            public void onFailed(CallErrorCode leaveErrorCode) {
                // The leave error is ignored: the result reported depends only on whether the
                // hangup signal failed.
                hangUpAndLeaveRoomComplete(errorCode, reason, callback);
            }
        });
    }

    private void hangUpAndLeaveRoomComplete(CallErrorCode errorCode, RCCallReason reason, IRCCallResultCallback callback) {
        // A null errorCode posts 20031 as (reason, callback); otherwise 20032 carries (errorCode,
        // reason, callback), matching the indices read in those cases.
        if (errorCode == null) {
            sendMessage(20031, reason, callback);
        } else {
            sendMessage(20032, errorCode, reason, callback);
        }
    }

    @Override
    public String getName() {
        return TAG;
    }

    private void hangUpCall(String callId, final int what ,final RCCallReason reason) {
        final String seqId = CallUtils.randomUUID();
        // The same code is posted on success and on failure, so the caller's case runs either way;
        // a failure also queues a retry tagged, for example, "hangUpCall:20043".
        CallSignalManager.getInstance().hangUpCall(seqId, callId, reason.getValue(), new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                sendMessage(what, reason);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(what, reason);
                CallUtils.retryHangupWork(seqId, callId, reason, "hangUpCall:"+what);
            }
        });
    }
}
