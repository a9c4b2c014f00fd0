/*
 * Runs the connected phase of a call as one state of the call client's state machine.
 * handleMessage sorts each event code: RTC events go to the listener wrapper, a second incoming
 * call gets a temporary session and a ringing timer, and requests to invite, switch media type,
 * publish or subscribe start work. Stream and invite work runs through RetryClient on a thread
 * named "rtcCallInvokeThread". Stream results come back as new codes through sendMessage, and
 * handleMessage turns those into the caller's callbacks. The state shares mCallSession, the
 * temporary call session and startTime with the client. Losing the default stream (any failed
 * publish of one, or a failed subscribe to one in a private chat) moves the client to the
 * disconnecting state.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCInviteCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.work.InviteCallWork;
import cn.rongcloud.calllib.retry.work.PublishStreamWork;
import cn.rongcloud.calllib.retry.work.SubscribeAndUnSubscribeWork;
import cn.rongcloud.calllib.retry.work.SubscribeWork;
import cn.rongcloud.calllib.retry.work.UnsubscribeWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.utils.CallConsts;
import cn.rongcloud.calllib.utils.CallDurationManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallStatisticsUtils;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.TimerUtils;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话已连接状态
 */
public class ConnectedState extends CallBaseState {
    /**
     * Returned by getName, so it is the state name written into every event log line in
     * handleMessage.
     */
    private static final String TAG = "ConnectedState";

    public ConnectedState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void enter() {
        // The duration timer starts here only for calls that are not private chats. A private chat
        // starts it later, when reportFirstFrame completes and posts 10044, or when 20073 arrives.
        super.enter();
        if (!isPrivateChat()) {
            CallDurationManager.getInstance().start(mCallClientImpl.mCallSession.getCallId());
        }
        // Clears the parent state's start-call session now that the call has reached this state.
        mCallClientImpl.mParentState.setStartCallSession(null);
        mCallClientImpl.mCallTimer.releaseFirstFrame();
    }

    @Override
    public void exit() {
        super.exit();
        // Resets the first-frame reference time, so a later connected phase measures from the
        // value given to setStartTime and not from this call's value.
        startTime = 0;
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        // Logs every event code with this state's name before the switch, including codes that end
        // up unhandled.
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        switch (msg.what) {
            // 主动操作底层容器的操作
            case 10019:// 收到其他 App 端起呼
                // A call that arrives while one is already connected does not replace
                // mCallSession. It is held as the client's temporary session until it times out.
                receivedStartCall(obj);
                break;
            case 10042:// 响铃计时时间到
                // Ends the ringing of the temporary session only; the connected call is left
                // running.
                timeOut();
                break;
            case 10016:// 收到通话记录
                receivedCallRecords((RCRecord) obj.getData(0));
                break;
            // RTC WS
            case 20026:// 远端用户加入，心跳回调
                // Slot 0 holds the remote user id reported by the RTC heartbeat.
                receivedRtcUserJoin((String) obj.getData(0));
                break;
            case 20024:// 远端用户离开，心跳回调
            case 20025:
                // Both leave codes are handled the same way: only the user id in slot 0 is passed
                // on.
                rtcUserLeft((String) obj.getData(0));
                break;
            // 流变化
            case 20014:// 远端用户有流发布。
                // Stream publish and unpublish events are forwarded without change; subscribing to
                // the new streams is left to later 10053 or 10056 requests.
                mCallClientImpl.getCallListenerWrapper().onRemoteUserPublishResource(
                        (String) obj.getData(0),
                        (List<RCRTCInputStream>) obj.getData(1)
                );
                break;
            case 20015:// 远端用户有流取消发布。
                mCallClientImpl.getCallListenerWrapper().onRemoteUserUnpublishResource(
                        (String) obj.getData(0),
                        (List<RCRTCInputStream>) obj.getData(1)
                );
                break;
            case 20009:// 音频状态
                mCallClientImpl.getCallListenerWrapper().onRemoteUserMuteAudio(
                        (String) obj.getData(0),
                        (RCRTCInputStream) obj.getData(1),
                        (boolean) obj.getData(2)
                );
                break;
            case 20010:// 视频状态
                mCallClientImpl.getCallListenerWrapper().onRemoteUserMuteVideo(
                        (String) obj.getData(0),
                        (RCRTCInputStream) obj.getData(1),
                        (boolean) obj.getData(2)
                );
                break;
            case 20013:
                mCallClientImpl.getCallListenerWrapper().onReceiveMessage(
                        (io.rong.imlib.model.Message) obj.getData(0)
                );
                break;
            case 10022:// 远端状态变化
                // Slots hold two strings, an int status, the reason and a flag, in that order, as
                // receivedRemoteUserStatusChange expects them.
                receivedRemoteUserStatusChange((String) obj.getData(0), (String) obj.getData(1), (int) obj.getData(2),
                        (RCCallReason) obj.getData(3), (boolean) obj.getData(4));
                break;
            case 20018:// 本地视频流的第一帧
                mCallClientImpl.getCallListenerWrapper().onFirstLocalVideoFrame(
                        (String) obj.getData(0),
                        (int) obj.getData(1),
                        (int) obj.getData(2)
                );
                break;
            case 20019:// 远端音频流的第一帧
                // Type 0 marks audio in the first-frame statistic, and the video case uses 1. The
                // statistic is uploaded before the listener is told.
                uploadRemoteFirstFrameSt(0);
                mCallClientImpl.getCallListenerWrapper().onFirstRemoteAudioFrame(
                        (String) obj.getData(0),
                        (String) obj.getData(1)
                );
                // Each remote first frame calls reportFirstFrame, whose completion posts 10044 and
                // so starts the duration timer for private chats.
                reportFirstFrame(mCallClientImpl.mCallSession.getCallId(), isPrivateChat());
                break;
            case 20020:// 远端视频流的第一帧
                uploadRemoteFirstFrameSt(1);
                mCallClientImpl.getCallListenerWrapper().onFirstRemoteVideoFrame(
                        (String) obj.getData(0),
                        (String) obj.getData(1),
                        (int) obj.getData(2),
                        (int) obj.getData(3)
                );
                reportFirstFrame(mCallClientImpl.mCallSession.getCallId(), isPrivateChat());
                break;
            // 控制层回调
            case 10031:
                // 10031 is posted by inviteCall's success path: slot 0 the invited users, slot 1
                // the busy users, slot 2 the callback. The invitees are recorded and the caller is
                // answered first. After that, a private chat is turned into a group call, and both
                // onUpgradeGroupCall overloads are fired.
                mCallClientImpl.mCallSession.addInviteSuccessRemoteUser((ArrayList<RCUserData>) obj.getData(0));
                onSuccessCallback(obj.getData(1), (IRCCallResultDataCallback<List<RCCallUser>>) obj.getData(2));
                if (isPrivateChat()) {
                    mCallClientImpl.mCallSession.setCallType(RCCallType.GROUP);
                    mCallClientImpl.getCallListenerWrapper().onUpgradeGroupCall();
                    mCallClientImpl.getCallListenerWrapper().onUpgradeGroupCall(mCallClientImpl.mCallSession.getCallId());
                }
                break;
            // 切换媒体的操作
            case 10013:
                // The request always targets the current session's call id. The transaction id
                // made inside is handed to the callback on success.
                requestChangeMediaType(mCallClientImpl.mCallSession.getCallId(),
                        (List<String>) obj.getData(0),
                        (RCRTCMediaType) obj.getData(1),
                        (IRCCallResultDataCallback<String>) obj.getData(2));
                break;
            case 10014:
                cancelChangeMediaType(mCallClientImpl.mCallSession.getCallId(),
                        (String) obj.getData(0),
                        (IRCCallResultCallback) obj.getData(1));
                break;
            case 10032:
                // Slot order differs from the parameter order: the accept flag is in slot 1 and
                // the transaction id in slot 0.
                responseChangeMediaType(mCallClientImpl.mCallSession.getCallId(),
                        (Boolean) obj.getData(1),
                        (String) obj.getData(0),
                        (IRCCallResultCallback) obj.getData(2));
                break;
            // 底层容器切换媒体回调
            case 10040:
            case 10037:
            case 10039:
            case 10041:
                // The four switch-media notifications share one handler that branches again on
                // msg.what after checking which session the call id belongs to.
                receivedChangeMediaTypeMsg(msg.what, obj);
                break;
            case 10052:
                // 10052 comes from publishStream: slot 0 the error, slot 1 whether a mic or camera
                // stream was among those published, slot 2 the callback. The caller is told first;
                // only then is the call ended.
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(2));
                if (((Boolean) (obj.getData(1)))) {
                    publishDefaultStreamFailed();
                }
                break;
            case 10051:
                // Success codes carry the callback as the single payload, read with the no-index
                // getData.
                onSuccessCallback((IRCCallResultCallback) obj.getData());
                break;
            case 10044:
                // Posted by reportFirstFrame on both success and failure, so the first remote
                // frame always starts the duration timer.
                CallDurationManager.getInstance().start(mCallClientImpl.mCallSession.getCallId());
                break;
            case 10053:
                // Slot 0 lists the streams to subscribe, slot 1 holds the callback; results return
                // as 10054 or 10055.
                subscribeStream((List<? extends RCRTCInputStream>) obj.getData(0), (IRCCallResultCallback) obj.getData(1));
                break;
            case 10054:
                onSuccessCallback((IRCCallResultCallback) obj.getData());
                break;
            case 10059:
                // Results of this request return as 10060 or 10061.
                unsubscribeStream((List<? extends RCRTCInputStream>) obj.getData(0), (IRCCallResultCallback) obj.getData(1));
                break;
            case 10060:
                onSuccessCallback((IRCCallResultCallback) obj.getData());
                break;
            case 10056:
                // Slot 0 subscribes and slot 1 unsubscribes in one work item; results return as
                // 10057 or 10058.
                subscribeAndUnSubscribeWork((List<? extends RCRTCInputStream>) obj.getData(0), (List<? extends RCRTCInputStream>) obj.getData(1), (IRCCallResultCallback) obj.getData(2));
                break;
            case 10057:
                onSuccessCallback((IRCCallResultCallback) obj.getData());
                break;
            case 10058:
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                break;
            case 10055:
                // Slot 2 is the flag set by subscribeStream when a DEFAULT stream was in the
                // request.
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                // 私聊中默认资源订阅失败则断开通话
                if (isPrivateChat() && ((Boolean) (obj.getData(2)))) {
                    subscribeDefaultStreamFailed();
                }
                break;
            case 10061:
                // An unsubscribe failure only reaches the caller; the default-stream flag posted
                // in slot 2 is not read here.
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                break;
            case 10030:
                // The list is copied into a new ArrayList because inviteCall posts it back in
                // 10031, and that handler casts slot 0 to ArrayList.
                inviteCall(mCallClientImpl.mCallSession.getCallId(),
                        new ArrayList<>((List<RCUserData>) obj.getData(0)),
                        (IRCCallResultDataCallback<List<RCCallUser>>) obj.getData(1));
                break;
            case 20071:
                // Copied for the same reason: the 20072 handler casts slot 1 to ArrayList.
                inviteCallWithSupportInfo(mCallClientImpl.mCallSession.getCallId(),
                        new ArrayList<>((List<RCUserData>) obj.getData(0)),
                        (IRCInviteCallResultDataCallback) obj.getData(1));
                break;
            case 20072:
                // 20072 comes from inviteCallWithSupportInfo: callId, invitees, busy users,
                // version support list and callback in slots 0 to 4. Here the private chat is
                // upgraded to a group call before the caller's success callback runs, the reverse
                // of the 10031 order.
                mCallClientImpl.mCallSession.addInviteSuccessRemoteUser((ArrayList<RCUserData>) obj.getData(1));
                List<RCCallUser> busyLineUsers = obj.getData(2);
                List<RCUserVersionSupportInfo> userVersionSupportInfoList = obj.getData(3);
                IRCInviteCallResultDataCallback inviteCallResultDataCallback = obj.getData(4);
                if (isPrivateChat()) {
                    mCallClientImpl.mCallSession.setCallType(RCCallType.GROUP);
                    mCallClientImpl.getCallListenerWrapper().onUpgradeGroupCall();
                    mCallClientImpl.getCallListenerWrapper().onUpgradeGroupCall(mCallClientImpl.mCallSession.getCallId());
                }
                onSuccessCallback((String) obj.getData(0),//callId
                        busyLineUsers, userVersionSupportInfoList,
                        inviteCallResultDataCallback);
                break;
            case 10050:
                // Results return as 10051 or 10052.
                publishStream((List<RCRTCOutputStream>) obj.getData(0),
                        (IRCCallResultCallback) obj.getData(1));
                break;
            case 20073:
                // Starts the duration timer for the current call id, as 10044 does.
                CallDurationManager.getInstance().start(mCallClientImpl.mCallSession.getCallId());
                break;
            default:
                // Any code not listed is reported as unhandled by returning false.
                return false;
        }
        return true;
    }

    /**
     * Wall-clock milliseconds set from outside through setStartTime. It is the reference for
     * first-frame durations and is reset to 0 in exit.
     */
    private long startTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Measures the time from startTime to now and uploads it under a caller or callee event name.
     * For example, startTime 10000 and now 12500 give a duration of 2500 ms. If startTime was
     * never set, the value is the raw current time.
     */
    private void uploadRemoteFirstFrameSt(int type) {

        long dur = System.currentTimeMillis() - startTime;
        CallSessionImpl callSession = mCallClientImpl.mCallSession;
        // The local user counts as caller when the session's calling user id equals the IM current
        // user id. TextUtils.equals makes two nulls equal and one null unequal.
        String eventName = TextUtils.equals(callSession.getCallingUserId(), IMManager.getInstance().getCurrentUserId())
                ? "Call-callerFirstFrame-S"
                : "Call-calleeFirstFrame-S";
        CallStatisticsUtils.upload_duration(
                eventName,
                0,
                dur,
                type,
                callSession.getCallType().getValue(),
                callSession.getCallId(),
                callSession.getClientCallId()
        );
    }

    /**
     * Checks that the RTC room and its local user exist. If either is missing, the method fails at
     * once with CALL_NOT_ESTABLISHED on the calling thread, with no retry. Otherwise one work item
     * subscribes and unsubscribes in a single run. Success posts 10057; failure, retry completion
     * and interruption all post 10058, with the work's error, UNKNOWN or
     * EXECUTION_METHOD_INTERRUPTED respectively.
     */
    private void subscribeAndUnSubscribeWork(List<? extends RCRTCInputStream> subscribeStreams, List<? extends RCRTCInputStream> unsubscribeStreams, IRCCallResultCallback callResultCallback) {
        RCRTCRoom room = RTCManager.getInstance().getRoom();
        if (room == null) {
            CallReportUtil.libError("CallSubscribeAndUnsubscribeStreams", "desc", "RCRTCRoom is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callResultCallback);
            return;
        }
        RCRTCLocalUser localUser = room.getLocalUser();
        if (localUser == null) {
            CallReportUtil.libError("CallSubscribeAndUnsubscribeStreams", "desc", "RCRTCLocalUser is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callResultCallback);
            return;
        }
        SubscribeAndUnSubscribeWork work = new SubscribeAndUnSubscribeWork(localUser, subscribeStreams,
                unsubscribeStreams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                sendMessage(10057, callResultCallback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(10058, errorCode, callResultCallback);
            }
        });
        TimeIntervalStrategy strategy = TimeIntervalStrategy.Builder.create(work)
                .setTag("subscribeAndUnSubscribeWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object o) {
                        sendMessage(10058, CallErrorCode.UNKNOWN, callResultCallback);
                    }

                    @Override
                    public void onInterrupt() {
                        sendMessage(10058, CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callResultCallback);
                    }
                }).build();
        // Runs the strategy through RetryClient on a thread named "rtcCallInvokeThread" instead of
        // on the state machine's thread.
        RetryClient.getInstance().enqueueOnNewThread(strategy, "rtcCallInvokeThread", false);
    }

    /**
     * Needs only the room; unlike subscribeStream it does not check the local user. Success posts
     * 10060. Every failure path posts 10061 with the error, the callback and whether a DEFAULT
     * stream was in the list.
     */
    private void unsubscribeStream(List<? extends RCRTCInputStream> unsubscribeStreams, IRCCallResultCallback callback) {
        RCRTCRoom room = RTCManager.getInstance().getRoom();
        if (room == null) {
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCRoom is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callback);
            return;
        }
        /** 取消订阅的资源中是否包含默认资源 */
        boolean unsubscribeDefaultStream = false;
        // Null entries are skipped; the loop stops at the first stream whose type is DEFAULT.
        for (RCRTCInputStream rcrtcInputStream : unsubscribeStreams) {
            if (rcrtcInputStream != null && rcrtcInputStream.getType() == RCRTCStream.RCRTCType.DEFAULT) {
                unsubscribeDefaultStream = true;
                break;
            }
        }
        // Copied into an effectively final local so the anonymous callbacks below can capture it.
        boolean finalUnsubscribeDefaultStream = unsubscribeDefaultStream;
        UnsubscribeWork unsubscribeWork = new UnsubscribeWork(unsubscribeStreams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                sendMessage(10060, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(10061, errorCode, callback, finalUnsubscribeDefaultStream);
            }
        });
        // Uses a single zero interval here, where the other stream operations use
        // CallUtils.retryTimeInterval().
        TimeIntervalStrategy unsubscribeStrategy = TimeIntervalStrategy.Builder.create(unsubscribeWork)
                .setTag("unsubscribeWork")
                .setTimeInterval(new int[]{0})
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object o) {
                        sendMessage(10061, CallErrorCode.UNKNOWN, callback, finalUnsubscribeDefaultStream);
                    }

                    @Override
                    public void onInterrupt() {
                        sendMessage(10061, CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callback, finalUnsubscribeDefaultStream);
                    }
                }).build();
        RetryClient.getInstance().enqueueOnNewThread(unsubscribeStrategy, "rtcCallInvokeThread", false);
    }

    /**
     * Fails at once with CALL_NOT_ESTABLISHED when the room or local user is missing. Otherwise it
     * notes whether any DEFAULT stream is requested and runs SubscribeWork with retry. Success
     * posts 10054; work failure, retry completion and interruption post 10055 with that flag. In a
     * private chat, that message ends the call.
     */
    private void subscribeStream(List<? extends RCRTCInputStream> subscribeStreams, IRCCallResultCallback callResultCallback) {
        RCRTCRoom room = RTCManager.getInstance().getRoom();
        if (room == null) {
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCRoom is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callResultCallback);
            return;
        }
        RCRTCLocalUser localUser = room.getLocalUser();
        if (localUser == null) {
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCLocalUser is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callResultCallback);
            return;
        }
        /** 订阅大流失败影响的逻辑（订阅失败的资源为默认资源） */
        boolean subscribeDefaultStream = false;
        for (RCRTCInputStream rcrtcInputStream : subscribeStreams) {
            if (rcrtcInputStream != null && rcrtcInputStream.getType() == RCRTCStream.RCRTCType.DEFAULT) {
                subscribeDefaultStream = true;
                break;
            }
        }
        boolean finalSubscribeDefaultStream = subscribeDefaultStream;
        // The flag posted with each failure lets 10055 decide whether to disconnect; it is
        // computed once, before the work runs.
        SubscribeWork subscribeWork = new SubscribeWork(localUser, subscribeStreams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                sendMessage(10054, callResultCallback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(10055, errorCode, callResultCallback, finalSubscribeDefaultStream);
            }
        });
        TimeIntervalStrategy subscribeStrategy = TimeIntervalStrategy.Builder.create(subscribeWork)
                .setTag("SubscribeWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object o) {
                        sendMessage(10055, CallErrorCode.UNKNOWN, callResultCallback, finalSubscribeDefaultStream);
                    }

                    @Override
                    public void onInterrupt() {
                        sendMessage(10055, CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callResultCallback, finalSubscribeDefaultStream);
                    }
                }).build();
        RetryClient.getInstance().enqueueOnNewThread(subscribeStrategy, "rtcCallInvokeThread", false);
    }

    /**
     * Message 20052 is queued with deferMessage before the transition, so it is left for the state
     * entered next rather than being handled here.
     */
    private void publishDefaultStreamFailed() {
        Message message = Message.obtain();
        message.what = 20052;
        mCallClientImpl.deferMessage(message);
        mCallClientImpl.transitionTo(mCallClientImpl.mDisconnectingState);
    }

    /**
     * Same pattern as publishDefaultStreamFailed, but with 20053 for a failed subscription to the
     * default stream.
     */
    private void subscribeDefaultStreamFailed() {
        Message message = Message.obtain();
        message.what = 20053;
        mCallClientImpl.deferMessage(message);
        mCallClientImpl.transitionTo(mCallClientImpl.mDisconnectingState);
    }

    /**
     * Cancels the ringing timer that receivedStartCall started. When there is no temporary
     * session, it only logs a warning. Otherwise it ends that session with reason MISSED, sends
     * timeout signaling with status MISSED for its call id, and clears it. mCallSession is not
     * touched.
     */
    private void timeOut() {
        TimerUtils.getInstance().cancelTimer();
        CallSessionImpl temporaryCallSession = mCallClientImpl.getTemporaryCallSession();
        if (temporaryCallSession == null) {
            CallReportUtil.libWarn("CallProcessLog", "desc", "ConnectedState#timeOut().temporaryCallSession is empty");
            return;
        }
        final RCCallUserSessionStatus status = RCCallUserSessionStatus.MISSED;
        final RCCallReason reason = RCCallReason.MISSED;
        onCallDisconnected(temporaryCallSession, reason);
        sendTimeoutSignaling(temporaryCallSession.getCallId(), status);
        mCallClientImpl.setTemporaryCallSession(null);
    }

    private void receivedStartCall(MsgObjectWraper obj) {
        // Nine payload slots, in order, feed makeCallSession. The result becomes the temporary
        // session, not the current one.
        CallSessionImpl callSession = makeCallSession(
                (String) obj.getData(0),
                (InviteUserInfoImpl) obj.getData(1),
                (int) obj.getData(2),
                (int) obj.getData(3),
                (RCSecretChat) obj.getData(4),
                (String) obj.getData(5),
                (List<RCCallUser>) obj.getData(6),
                (String) obj.getData(7),
                (boolean) obj.getData(8)
        );
        mCallClientImpl.setTemporaryCallSession(callSession);
        // The timer is started with the client; timeOut is where it is cancelled.
        TimerUtils.getInstance().startTimer(mCallClientImpl);
        onReceivedCall(callSession);
    }

    /**
     * Reads the promoter, transaction id, media type value and call id from slots 0 to 3 and logs
     * them with the current call id. An allow message (10040) for the temporary session only
     * updates that session's media type, with no listener call. Any other message must match the
     * current session, or it is logged and dropped.
     */
    private void receivedChangeMediaTypeMsg(int what, MsgObjectWraper obj) {
        String promoterId = obj.getData(0);
        String transactionId = obj.getData(1);
        int mediaTypeValue = obj.getData(2);
        String callId = obj.getData(3);
        // Converts the int carried in the message into an RCRTCMediaType before the session
        // checks.
        final RCRTCMediaType mediaType = RCRTCMediaType.getMediaType(mediaTypeValue);
        // Stays "" when there is no current session, so the log line still has a value.
        String currentCallId = "";
        if (mCallClientImpl.mCallSession != null) {
            currentCallId = mCallClientImpl.mCallSession.getCallId();
        }
        CallReportUtil.libStatus("CallProcessLog",
                "event|promoterId|transactionId|callId|currentCallId",
                CallEvent.eventToString(what),
                promoterId,
                transactionId,
                callId,
                currentCallId
        );
        if (isTemporaryCallSession(callId) && what == 10040) {
            mCallClientImpl.getTemporaryCallSession().setMediaType(mediaType);
            String temporaryCallSessionCallId = "";
            if (mCallClientImpl.getTemporaryCallSession() != null) {
                temporaryCallSessionCallId = mCallClientImpl.getTemporaryCallSession().getCallId();
            }
            CallReportUtil.libStatus(
                    "CallProcessLog",
                    "temporaryCallSessionCallId|desc",
                    temporaryCallSessionCallId,
                    "receivedChangeMediaTypeMsg"
            );
            return;
        }
        if (!isCurrentCallSession(callId)) {
            CallReportUtil.libError("CallProcessLog",
                    "desc",
                    "receivedChangeMediaTypeMsg().not current call"
            );
            return;
        }
        // There is no default branch; handleMessage routes only these four codes here.
        switch (what) {
            case 10039:
                mCallClientImpl.getCallListenerWrapper().onRequestChangeMediaType(transactionId, promoterId, mediaType);
                break;
            case 10040:
                // 更改媒体类型
                mCallClientImpl.mCallSession.setMediaType(mediaType);
                mCallClientImpl.getCallListenerWrapper().onServerAllowMediaChange(transactionId, promoterId, mediaType);
                break;
            case 10037:
                mCallClientImpl.getCallListenerWrapper().onCancelChangeMediaType(transactionId, promoterId, mediaType);
                break;
            case 10041:
                mCallClientImpl.getCallListenerWrapper().onRefuseChangeMediaType(transactionId, promoterId, mediaType);
                break;
        }
    }

    /**
     * 邀请加入通话
     */
    public void inviteCallWithSupportInfo(final String callId, final List<RCUserData> userIds, final IRCInviteCallResultDataCallback callback) {
        // Invites users and returns busy users plus each invitee's version support. On success the
        // response JSON is parsed and posted as 20072. The handler records the invitees, upgrades
        // a private chat, and answers the callback. Work failure, retry completion and
        // interruption call onFailedCallback directly on the retry thread. For completion, the
        // retry result is cast to CallErrorCode.
        InviteCallWork inviteCallWork = new InviteCallWork(callId, userIds, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                List<RCCallUser> busyLineUsers = new ArrayList<>();
                List<RCUserVersionSupportInfo> userVersionSupportInfoList = new ArrayList<>();
                // A parse failure is logged with JSON_EXCEPTION and still posts 20072. The lists
                // then hold only what was parsed before the exception, for example busy users but
                // no support info.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    busyLineUsers.addAll(parseBusyUserListData(jsonObject.optJSONArray("busylineUsers")));
                    userVersionSupportInfoList.addAll(parseUserSupportListData(jsonObject.optJSONObject("toUsersSupport")));
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libError("inviteCall", "code", CallErrorCode.JSON_EXCEPTION.getValue());
                }
                // Slot 0 carries the callId that the 20072 handler hands to the success callback.
                sendMessage(20072, callId, userIds, busyLineUsers, userVersionSupportInfoList, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                onFailedCallback(errorCode, callback);
            }
        });
        TimeIntervalStrategy inviteCallStrategy = TimeIntervalStrategy.Builder.create(inviteCallWork)
                .setTag("InviteCallWork2")
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object o) {
                        onFailedCallback((CallErrorCode) o, callback);
                    }

                    @Override
                    public void onInterrupt() {
                        onFailedCallback(CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callback);
                    }
                })
                .setTimeInterval(CallUtils.retryTimeInterval())
                .build();
        RetryClient.getInstance().enqueueOnNewThread(inviteCallStrategy, "rtcCallInvokeThread", false);
    }

    /**
     * 邀请加入通话
     */
    public void inviteCall(final String callId, final List<RCUserData> userIds, final IRCCallResultDataCallback<List<RCCallUser>> callback) {
        // Same flow as inviteCallWithSupportInfo, but only busy users are parsed, and success is
        // posted as 10031 without the call id.
        InviteCallWork inviteCallWork = new InviteCallWork(callId, userIds, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                List<RCCallUser> busyLineUsers = new ArrayList<>();
                // As in inviteCallWithSupportInfo, a parse failure still reports success, with an
                // empty busy-user list.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    busyLineUsers.addAll(parseBusyUserListData(jsonObject.optJSONArray("busylineUsers")));
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libError("inviteCall", "code", CallErrorCode.JSON_EXCEPTION.getValue());
                }
                // userIds is the ArrayList copy made in handleMessage, which the 10031 handler
                // casts back.
                sendMessage(10031, userIds, busyLineUsers, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Failures skip the message queue and reach the callback on the retry thread.
                onFailedCallback(errorCode, callback);
            }
        });
        TimeIntervalStrategy inviteCallStrategy = TimeIntervalStrategy.Builder.create(inviteCallWork)
                .setTag("InviteCallWork")
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object o) {
                        onFailedCallback((CallErrorCode) o, callback);
                    }

                    @Override
                    public void onInterrupt() {
                        onFailedCallback(CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callback);
                    }
                })
                .setTimeInterval(CallUtils.retryTimeInterval())
                .build();
        RetryClient.getInstance().enqueueOnNewThread(inviteCallStrategy, "rtcCallInvokeThread", false);
    }

    /**
     * Answers a peer's media-type switch request with action "accept" or "refuse". putOpt leaves a
     * key out when its value is null, so a null transaction id gives a payload without it. The
     * signal goes through CallUtils.retrySwitchMediaType with a fresh random sequence id, and its
     * outcome maps to the caller's callback.
     */
    private void responseChangeMediaType(String callId, boolean accept, String transactionId, final IRCCallResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("transactionId", transactionId);
            jsonObject.putOpt("callId", callId);
            jsonObject.putOpt("dialogType", CallConsts.SWITCH_MEDIA_TYPE);
            jsonObject.putOpt("action", accept ? "accept" : "refuse");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String signalInfo = jsonObject.toString();
        if (TextUtils.isEmpty(signalInfo)) {
            onFailedCallback(CallErrorCode.JSON_EXCEPTION, callback);
            return;
        }
        String seqId = CallUtils.randomUUID();
        CallUtils.retrySwitchMediaType(seqId, callId, signalInfo, "responseChangeMediaType", new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                onSuccessCallback(callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                onFailedCallback(errorCode, callback);
            }
        });
    }

    /**
     * Builds a switch request carrying a newly made transaction id, the target users and the
     * wanted media type under extraKeyVal. The transaction id is returned on success so the caller
     * can later cancel with it through 10014. For userIds ["a","b"], toUserIds becomes ["a","b"],
     * and extraKeyVal holds mediaType.getValue().
     */
    private void requestChangeMediaType(String callId, List<String> userIds, final RCRTCMediaType mediaType, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        final String transactionId = CallUtils.makeCallId();
        try {
            jsonObject.put("transactionId", transactionId);
            jsonObject.put("callId", callId);
            JSONArray array = new JSONArray();
            // The loop copies the ids in order into a JSON array; an empty list gives [].
            for (int i = 0; i < userIds.size(); i++) {
                array.put(userIds.get(i));
            }
            jsonObject.put("toUserIds", array);
            jsonObject.put("dialogType", CallConsts.SWITCH_MEDIA_TYPE);
            jsonObject.put("action", "request");
            JSONObject extraKeyVal = new JSONObject();
            extraKeyVal.put("mediaType", mediaType.getValue());
            jsonObject.put("extraKeyVal", extraKeyVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String signalInfo = jsonObject.toString();
        if (TextUtils.isEmpty(signalInfo)) {
            onFailedCallback(CallErrorCode.JSON_EXCEPTION, callback);
            return;
        }
        String seqId = CallUtils.randomUUID();
        CallUtils.retrySwitchMediaType(seqId, callId, signalInfo, "requestChangeMediaType", new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                onSuccessCallback(transactionId, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                onFailedCallback(errorCode, callback);
            }
        });
    }

    /**
     * Sends action "cancel" for an earlier request's transaction id through the same retrying
     * switch-media path.
     */
    private void cancelChangeMediaType(String callId, String transactionId, final IRCCallResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transactionId", transactionId);
            jsonObject.put("callId", callId);
            jsonObject.put("dialogType", CallConsts.SWITCH_MEDIA_TYPE);
            jsonObject.put("action", "cancel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String signalInfo = jsonObject.toString();
        if (TextUtils.isEmpty(signalInfo)) {
            onFailedCallback(CallErrorCode.JSON_EXCEPTION, callback);
            return;
        }
        String seqId = CallUtils.randomUUID();
        CallUtils.retrySwitchMediaType(seqId, callId, signalInfo, "cancelChangeMediaType", new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                onSuccessCallback(callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                onFailedCallback(errorCode, callback);
            }
        });
    }

    /**
     * Fails at once with CALL_NOT_ESTABLISHED when the room or local user is missing. Otherwise it
     * publishes through PublishStreamWork with retry. Success posts 10051. Failures post 10052
     * with a flag set when any stream is a mic or camera output; that flag makes 10052 end the
     * call, whether or not it is a private chat.
     */
    private void publishStream(List<RCRTCOutputStream> outputStreams, IRCCallResultCallback callback) {
        RCRTCRoom room = RTCManager.getInstance().getRoom();
        if (room == null) {
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCRoom is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callback);
            return;
        }
        RCRTCLocalUser localUser = room.getLocalUser();
        if (localUser == null) {
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCLocalUser is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callback);
            return;
        }
        /** 发布大流失败影响的逻辑（发布失败的资源为默认资源） */
        boolean publishDefaultStream = false;
        // Unlike the subscribe scans, this loop does not stop early; one mic or camera stream is
        // enough to set the flag.
        for (RCRTCOutputStream rcrtcOutputStream : outputStreams) {
            if (rcrtcOutputStream instanceof RCRTCMicOutputStream || rcrtcOutputStream instanceof RCRTCCameraOutputStream) {
                publishDefaultStream = true;
            }
        }
        boolean finalPublishDefaultStream = publishDefaultStream;
        PublishStreamWork publishStreamWork = new PublishStreamWork(localUser, outputStreams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                sendMessage(10051, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(10052, errorCode, finalPublishDefaultStream, callback);
            }
        });
        TimeIntervalStrategy publishStreamStrategy = TimeIntervalStrategy.Builder.create(publishStreamWork)
                .setTag("PublishStreamWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object o) {
                        sendMessage(10052, CallErrorCode.UNKNOWN, finalPublishDefaultStream, callback);
                    }

                    @Override
                    public void onInterrupt() {
                        sendMessage(10052, CallErrorCode.EXECUTION_METHOD_INTERRUPTED, finalPublishDefaultStream, callback);
                    }
                }).build();
        RetryClient.getInstance().enqueueOnNewThread(publishStreamStrategy, "rtcCallInvokeThread", false);
    }

    /**
     * Both outcomes post 10044, so the duration timer starts whether or not the first-frame report
     * succeeds.
     */
    private void reportFirstFrame(String callId, boolean isPrivateChat) {
        mCallClientImpl.mCallTimer.reportFirstFrame(callId, isPrivateChat, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                sendMessage(10044);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(10044);
            }
        });
    }

}
