/*
 * Handles call events while no call is active: it starts join and accept requests, installs the
 * resulting session and moves the state machine on. Join and accept both check the RTC service,
 * warm up QUIC, fetch session details from the server through CallSignalManager, then enqueue a
 * retried work item on RetryClient. That work's success posts an internal message (10006 for join,
 * 20074 for accept) back into handleMessage, which saves the call id, stores the session, clears
 * the temporary session, reports success and moves to the connecting state. An incoming call
 * builds a session and picks the incoming or push-incoming state from the IM connection status.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.work.AcceptCallWork;
import cn.rongcloud.calllib.retry.work.JoinCallWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.CarrierPhoneTools;
import cn.rongcloud.calllib.utils.TimerUtils;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.engine.MsgObjectWraper;
import cn.rongcloud.rtc.engine.RTCEngineImpl;

import io.rong.imlib.IRongCoreListener;

import java.util.List;

public class CallIdleState extends CallBaseState {

    private static final String TAG = "CallIdleState";

    public CallIdleState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public String getName() {
        return CallIdleState.class.getSimpleName();
    }

    @Override
    public void enter() {
        super.enter();
        // 如果由Connecting或Connected状态退回到Idle状态，停止计时器
        TimerUtils.getInstance().cancelTimer();
        // 5s一次的非长时间重试的任务，需要清除。
        RetryClient.getInstance().cancelNonLongTermRetentionWork();
    }

    /**
     * Every event is logged with this state's name first. Handled events return true; any other
     * event reaches the default branch and returns false, which reports it as not handled here.
     */
    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        switch (msg.what) {
            // 加入呼叫
            case 10005:
                // The timer is cancelled before each join or accept request, not only on entering
                // idle.
                TimerUtils.getInstance().cancelTimer();
                joinCall((String) obj.getData(0), (IRCCallResultCallback) obj.getData(1));
                break;
            // 接听呼叫
            case 10003:
                TimerUtils.getInstance().cancelTimer();
                accept((String) obj.getData(0), (IRCCallResultCallback) obj.getData(1));
                break;
            // 接听成功，携带会话信息
            case 20074: {
                // The accept-success message carries the session at index 0 and the caller's
                // callback at index 1, in the order acceptCallWithCallSession posts them.
                CallSessionImpl callSession = obj.getData(0);
                // A null session is only logged. Neither callback is called and no transition
                // happens, so the machine stays idle and the caller never hears a result.
                if (callSession == null) {
                    // 会话为空时，记录消息参数的类型以便排查
                    try {
                        // Logs the argument count and each argument's class name. Any exception
                        // while doing so, for example from a null element, is logged in place of
                        // the description.
                        Object data = obj.getData();
                        if (data instanceof Object[]) {
                            Object[] args = (Object[]) data;
                            StringBuffer desc = new StringBuffer();
                            desc.append("CallSessionImpl is empty,object array length:" + args.length);
                            for (Object each : args) {
                                desc.append(" className:").append(each.getClass().getSimpleName());
                            }
                            CallReportUtil.libError("CallProcessLog", "event|desc",
                                    CallEvent.eventToString(msg.what), desc.toString());
                        }
                    } catch (Exception e) {
                        CallReportUtil.libError("CallProcessLog", "event|desc",
                                CallEvent.eventToString(msg.what), "cast exception,e:" + e.getMessage());
                    }
                    break;
                }
                // The session must be stored and the temporary session cleared before
                // transitionTo, because ConnectingState.enter reads mCallSession's call id to join
                // the RTC room.
                CarrierPhoneTools.getInstance().reportCarrierPhoneStatus(mCallClientImpl.mApplicationContext, callSession.getCallId());
                CallUtils.saveCallId(callSession.getCallId());
                mCallClientImpl.setCallSession(callSession);
                mCallClientImpl.setTemporaryCallSession(null);
                onSuccessCallback((IRCCallResultCallback) obj.getData(1));
                mCallClientImpl.transitionTo(mCallClientImpl.mConnectingState);
            }
            break;
            // 加入成功，携带会话信息
            case 10006: {
                // Join-success message from joinCallWithCallSession: it saves the id, reports the
                // carrier status, stores the session, reports success, clears the temporary
                // session, then moves to Connecting.
                CallSessionImpl callSession = obj.getData(0);
                CallUtils.saveCallId(callSession.getCallId());
                CarrierPhoneTools.getInstance().reportCarrierPhoneStatus(mCallClientImpl.mApplicationContext, callSession.getCallId());
                mCallClientImpl.setCallSession(callSession);
                onSuccessCallback((IRCCallResultCallback) obj.getData(1));
                mCallClientImpl.setTemporaryCallSession(null);
                mCallClientImpl.transitionTo(mCallClientImpl.mConnectingState);
            }
            break;
            // 收到呼叫
            case 10019: {
                // The arguments are read by position from index 0 to 8. The sender must keep this
                // order and these types, or the casts throw.
                CallSessionImpl callSession = makeCallSession((String) obj.getData(0),
                        (InviteUserInfoImpl) obj.getData(1), (Integer) obj.getData(2),
                        (Integer) obj.getData(3), (RCSecretChat) obj.getData(4),
                        (String) obj.getData(5), (List<RCCallUser>) obj.getData(6),
                        (String) obj.getData(7), (Boolean) obj.getData(8));
                // The session is stored before listeners are notified and before any transition.
                mCallClientImpl.setCallSession(callSession);
                onReceivedCall(callSession);
                // 这里需要进行im 长连接状态判断
                if (IMManager.getInstance().getCurrentIMConnectionStatus()
                        == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    // 长连接已经连接，进入incoming 状态
                    mCallClientImpl.transitionTo(mCallClientImpl.mIncomingState);
                    // Returns at once. The push branch falls through to the break and the shared
                    // return true, so both branches report the event as handled.
                    return true;
                } else {
                    // im 长连接未连接 进入推送接听状态
                    mCallClientImpl.transitionTo(mCallClientImpl.mPushInComingState);
                }
            }
            break;
            // 收到通话记录
            case 10016:
                receivedCallRecords((RCRecord) obj.getData(0));
                break;
            // 远端用户状态变化
            case 10022:
                // Indices 0 to 4 map to the parameters in order, the same layout ConnectingState
                // reads for this event.
                receivedRemoteUserStatusChange((String) obj.getData(0), (String) obj.getData(1),
                        (Integer) obj.getData(2), (RCCallReason) obj.getData(3),
                        (Boolean) obj.getData(4));
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 加入呼叫
     *
     * @param callId          呼叫 id
     * @param resultCallback  呼叫请求结果回调
     */
    private void joinCall(String callId, IRCCallResultCallback resultCallback) {
        // When the RTC service is unavailable, the caller fails fast with ENGINE_NOT_FOUND and no
        // server request is sent.
        if (rtcServiceNotAvailable()) {
            // rtc 服务不可用
            onFailedCallback(CallErrorCode.ENGINE_NOT_FOUND, resultCallback);
            return;
        }
        // 预热 QUIC 协议
        ((RTCEngineImpl) RCRTCEngine.getInstance()).preheatQUICProtocol(null);
        // The QUIC warm-up is started with a null callback and not awaited, so the session query
        // starts at once.
        queryAndJoinCall(callId, resultCallback);
    }

    /**
     * 接听电话
     *
     * @param callId          呼叫 id
     * @param resultCallback  呼叫请求结果回调
     */
    private void accept(String callId, IRCCallResultCallback resultCallback) {
        if (rtcServiceNotAvailable()) {
            // rtc 服务不可用
            onFailedCallback(CallErrorCode.ENGINE_NOT_FOUND, resultCallback);
            return;
        }
        ((RTCEngineImpl) RCRTCEngine.getInstance()).preheatQUICProtocol(null);
        // Mirrors joinCall. The two differ only in the server steps that follow.
        queryAndAcceptCall(callId, resultCallback);
    }

    private void queryAndAcceptCall(final String callId, final IRCCallResultCallback resultCallback) {
        // 1. 请求服务端获取会话详情
        CallReportUtil.libStatus("acceptCall", "callId|desc", callId, "getCallSession");
        // Step one of accept. Either way, the call listener hears the accept signal: with the
        // session's text on success, or with the error code on failure. Success then goes on to
        // step two, and failure ends the caller's request.
        CallSignalManager.getInstance().getCallSession(callId, new IRCCallResultDataCallback<RongCallSession>() {
            @Override
            public void onSuccess(RongCallSession callSession) {
                mCallClientImpl.getCallListenerWrapper().onCallSignalSent(10003, "ACCEPT_CALL", "callId=" + callId, callSession.toString(), null);
                acceptCallWithCallSession(callId, callSession, resultCallback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                mCallClientImpl.getCallListenerWrapper().onCallSignalSent(10003, "ACCEPT_CALL", "callId=" + callId, "", errorCode);
                CallReportUtil.libError("acceptCall", "callId|code", callId, errorCode.getValue());
                onFailedCallback(errorCode, resultCallback);
            }
        });
    }

    private void acceptCallWithCallSession(final String callId, final RongCallSession callSession, final IRCCallResultCallback resultCallback) {
        // 2. 请求服务端接听该呼叫
        CallReportUtil.libTask("acceptCall", "callId", callId);
        // Success only posts 20074 with the session from step one and the callback. The session
        // switch therefore happens in handleMessage, not inside this callback.
        AcceptCallWork acceptCallWork = new AcceptCallWork(callId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CallReportUtil.libRes("acceptCall", "callId", callId);
                // 到这里，已经在呼叫服务里成功加入
                sendMessage(20074, callSession, resultCallback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("acceptCall", "callId|code", callId, errorCode.getValue());
                // Failures reported by the work go to onAcceptCallFailed. The retry listener below
                // reports its own outcomes straight to the caller.
                onAcceptCallFailed(errorCode, resultCallback);
            }
        });
        // Retries are spaced by CallUtils.retryTimeInterval(), and the tag names this work inside
        // RetryClient.
        TimeIntervalStrategy acceptStrategy = TimeIntervalStrategy.Builder.create(acceptCallWork)
                .setTag("IdleAcceptCallWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object o) {
                        // The completion object must be a CallErrorCode, or this cast throws.
                        onFailedCallback((CallErrorCode) o, resultCallback);
                    }

                    @Override
                    public void onInterrupt() {
                        // An interrupted retry reaches the caller as EXECUTION_METHOD_INTERRUPTED.
                        onFailedCallback(CallErrorCode.EXECUTION_METHOD_INTERRUPTED, resultCallback);
                    }
                }).build();

        RetryClient.getInstance().enqueue(acceptStrategy);
    }

    /**
     * Same two-step shape as accept, but with no onCallSignalSent notifications.
     */
    private void queryAndJoinCall(final String callId, final IRCCallResultCallback resultCallback) {
        // 1. 请求服务端获取会话详情
        CallReportUtil.libStatus("joinCall","callId|desc", callId,"getCallSession");
        CallSignalManager.getInstance().getCallSession(callId, new IRCCallResultDataCallback<RongCallSession>() {
            @Override
            public void onSuccess(RongCallSession callSession) {
                joinCallWithCallSession(callId, callSession, resultCallback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("joinCall","callId|code|desc", callId, errorCode.getValue(),"getCallSession");
                onFailedCallback(errorCode, resultCallback);
            }
        });
    }

    private void joinCallWithCallSession(final String callId, final RongCallSession callSession,
                                         final IRCCallResultCallback resultCallback) {
        // 2. 请求服务端加入该呼叫
        CallReportUtil.libTask("joinCall","callId",callId);
        // Join success posts 10006 with the session fetched in step one. The log records whether
        // that session was null.
        JoinCallWork request = new JoinCallWork(callId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CallReportUtil.libRes("joinCall","callId|callSessionEmpty",callId,callSession == null);
                sendMessage(10006, callSession, resultCallback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("joinCall","callId|code",callId,errorCode);
                // Unlike accept, a work failure here goes straight to onFailedCallback.
                onFailedCallback(errorCode, resultCallback);
            }
        });
        TimeIntervalStrategy joinStrategy = TimeIntervalStrategy.Builder.create(request)
                .setTag("JoinCallWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object o) {
                        // Both listener outcomes log the code with the call id before failing the
                        // caller's callback.
                        CallErrorCode callErrorCode = (CallErrorCode) o;
                        CallReportUtil.libError("joinCall","callId|code",callId,callErrorCode.getValue());
                        onFailedCallback(callErrorCode, resultCallback);
                    }

                    @Override
                    public void onInterrupt() {
                        CallErrorCode errorCode = CallErrorCode.EXECUTION_METHOD_INTERRUPTED;
                        CallReportUtil.libError("joinCall","callId|code",callId,errorCode.getValue());
                        onFailedCallback(errorCode, resultCallback);
                    }
                }).build();

        RetryClient.getInstance().enqueue(joinStrategy);
    }

}
