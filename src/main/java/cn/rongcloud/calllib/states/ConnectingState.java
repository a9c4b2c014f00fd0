/*
 * Joins the call's RTC room on entry, then moves to Connected on success or starts a hangup
 * through Disconnecting on failure. enter reads the current session's call id, which the idle
 * state stores before moving here, and enqueues a retried room-join work. That work's callbacks
 * post 10010 or 10011 back into handleMessage. On success, remote audio is muted or unmuted by the
 * carrier-call check, a room listener is registered, listeners hear onCallConnected, and the state
 * moves on. On failure, the server code becomes an RCCallReason and a deferred hangup message
 * accompanies the move to Disconnecting.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;
import android.util.Log;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.work.JoinRTCRoomWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.rtc.RoomEventsListenerWrapper;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.CarrierPhoneTools;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

import java.util.ArrayList;

public class ConnectingState extends CallBaseState {

    private final static String TAG = "ConnectingState";

    /**
     * These are server codes from a failed room join, mapped to hangup reasons in
     * joinRTCRoomFailed.
     */
    private final static int NOT_OPEN_VOIP_ERROR = 40010;
    private final static int USER_IS_BLOCKED = 40021;
    private static final int REFUSE = 40032;
    private static final int RTC_ILLEGAL_STATE = 50007;

    @Override
    public String getName() {
        return ConnectingState.class.getSimpleName();
    }

    public ConnectingState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        super.enter();
        // This relies on mCallSession being set before the transition into this state.
        joinRtcRoom(mCallClientImpl.mCallSession.getCallId(), mCallClientImpl.getCallConfig());
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        Log.i(TAG, "handleMessage: " + CallEvent.eventToString(msg.what));
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        switch (msg.what) {
            // 加入 RTC 房间成功
            case 10010: {
                // 是否需要将音频流订阅权限关闭，由 CarrierPhone 服务来管理
                final boolean needNotSubscribeAudio = CarrierPhoneTools.getInstance().isCarrierCall(mCallClientImpl.mApplicationContext);
                // True mutes all remote audio and false leaves it on. The result is only logged,
                // so a failure here does not stop the connection.
                CallReportUtil.libTask("carrierPhone","muteAllRemoteAudio",needNotSubscribeAudio);
                RTCManager.getInstance().muteAllRemoteAudio(needNotSubscribeAudio, new IRCCallResultCallback() {
                    @Override
                    public void onSuccess() {
                        CallReportUtil.libRes("carrierPhone","muteAllRemoteAudio","");
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        CallReportUtil.libError("carrierPhone","muteAllRemoteAudio|code"
                                ,needNotSubscribeAudio,errorCode.getValue());
                    }
                });
                // A new wrapper is created and registered each time the join-success event is
                // handled.
                RoomEventsListenerWrapper roomEventsListenerWrapper = new RoomEventsListenerWrapper(mCallClientImpl);
                // 注册 RTC 事件监听
                RTCManager.getInstance().registerRoomListener(roomEventsListenerWrapper);
                mCallClientImpl.getCallListenerWrapper().onCallConnected(mCallClientImpl.mCallSession);
                // 处理 Room 中已存在的 User
                if (isPrivateChat()) {
                    // 1v1 只有两个人，双方都进房间成功，不会有其他人出现。
                    for (RCRTCRemoteUser rtcRemoteUser : RCRTCEngine.getInstance().getRoom().getRemoteUsers()) {
                        // Users already in the room are passed through receivedRtcUserJoin as if
                        // they had just joined. In group calls they are only logged.
                        receivedRtcUserJoin(rtcRemoteUser.getUserId());
                    }
                } else {
                    // Builds a comma-separated list of user ids, skipping null users, for logging
                    // only.
                    StringBuilder remoteUsers = new StringBuilder();
                    for (RCRTCRemoteUser rtcRemoteUser : RCRTCEngine.getInstance().getRoom().getRemoteUsers()) {
                        if (rtcRemoteUser != null) {
                            remoteUsers.append(rtcRemoteUser.getUserId()).append(",");
                        }
                    }
                    CallReportUtil.libStatus("CallProcessLog","remoteUsers",remoteUsers.toString());
                }
                // 直接跳转到 Connected
                transitionTo(mCallClientImpl.mConnectedState);
            }
            break;
            // 加入 RTC 房间失败
            case 10011:
                // The failure payload is a bare integer code, not an argument array, so getData()
                // is used without an index.
                joinRTCRoomFailed((Integer) obj.getData());
                break;
            // 远端用户状态变化
            case 10022:
                receivedRemoteUserStatusChange((String) obj.getData(0), (String) obj.getData(1),
                        (Integer) obj.getData(2), (RCCallReason) obj.getData(3),
                        (Boolean) obj.getData(4));
                break;
            // RTC 用户加入
            case 20026:
                receivedRtcUserJoin((String) obj.getData(0));
                break;
            // RTC 用户离开
            case 20024:
                rtcUserLeft((String) obj.getData(0));
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * For example, 40021 gives KICKED_BY_SERVER, 40032 gives OTHER_CLIENT_IN_RTC and 40010 keeps
     * NONE. 50007, or any code not listed, gives JOIN_RTC_ERROR.
     */
    private void joinRTCRoomFailed(int code) {
        RCCallReason reason = RCCallReason.NONE;
        switch (code) {
            case NOT_OPEN_VOIP_ERROR:
                // 保持 NONE
                break;
            case USER_IS_BLOCKED:
                reason = RCCallReason.KICKED_BY_SERVER;
                break;
            case REFUSE:
                reason = RCCallReason.OTHER_CLIENT_IN_RTC;
                break;
            case RTC_ILLEGAL_STATE:
            default:
                reason = RCCallReason.JOIN_RTC_ERROR;
                break;
        }
        hangupDueToFailureToJoinRoom(reason);
    }

    public void hangupDueToFailureToJoinRoom(RCCallReason reason) {
        // 发送挂断，断开RTC连接，退出当前状态机，转移到退出状态
        Message message = Message.obtain();
        // The hangup message carries reason then call id as an Object array. It is deferred and
        // queued before transitionTo, so it is meant for the Disconnecting state rather than this
        // one.
        message.what = 20041;
        ArrayList<Object> argsList = new ArrayList<>(2);
        argsList.add(reason);
        // The call id is read here, so mCallSession must still be set when this runs.
        argsList.add(mCallClientImpl.mCallSession.getCallId());
        message.obj = argsList.toArray();
        mCallClientImpl.deferMessage(message);
        mCallClientImpl.transitionTo(mCallClientImpl.mDisconnectingState);
    }

    /**
     * 加入指定 call 的 rtc 房间
     *
     * @param callId 呼叫 id
     */
    private void joinRtcRoom(String callId, RCCallConfig callConfig) {
        // Both outcomes are posted as messages rather than handled here, so the room result is
        // processed in handleMessage.
        JoinRTCRoomWork joinRTCRoomWork = new JoinRTCRoomWork(callId, callConfig, new IRCCallResultDataCallback<RCRTCRoom>() {
            @Override
            public void onSuccess(RCRTCRoom rtcRoom) {
                sendMessage(10010);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Failures pass the numeric error value, which joinRTCRoomFailed maps to a reason.
                sendMessage(10011, errorCode.getValue());
            }
        });
        TimeIntervalStrategy joinStrategy = TimeIntervalStrategy.Builder.create(joinRTCRoomWork)
                .setTag("JoinRTCRoomWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object o) {
                        // Retry completion and interruption also end as 10011. The work's failure,
                        // completion and interruption therefore all lead to the same hangup
                        // handling.
                        CallErrorCode errorCode = (CallErrorCode) o;
                        sendMessage(10011, errorCode.getValue());
                    }

                    @Override
                    public void onInterrupt() {
                        sendMessage(10011, CallErrorCode.EXECUTION_METHOD_INTERRUPTED.getValue());
                    }
                }).build();

        RetryClient.getInstance().enqueue(joinStrategy);
    }

}
