/*
 * Shared behaviour for the call client's concrete states, which all act on one RCCallClientImpl
 * and its current and temporary call sessions. Actions that end a call pack their arguments into
 * an Object[] payload, defer that message on the client and then move the client to the
 * disconnecting state. Incoming messages pass first through a common switch for events every state
 * treats the same; anything it does not claim goes to the subclass's handleMessage. Helpers look
 * up a call id in the current session first and in the temporary session second, and they keep
 * user statuses, the call start time, the stored call ids and the listener callbacks in step.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.calllib.impl.RCUserVersionSupportInfoImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.work.TimeoutWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallConsts;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.SharedPreferencesUtils;
import cn.rongcloud.calllib.utils.TimerUtils;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

import io.rong.imlib.IMLibRTCClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply handleMessage and inherit the common message routing, the session lookups and
 * the disconnect helpers, all of which act on the shared mCallClientImpl.
 */
public abstract class CallBaseState extends AbstractBaseState {

    private static final String TAG = "CallBaseState";

    public CallBaseState(RCCallClientImpl callClientImpl) {
        super(callClientImpl);
    }

    /**
     * 被踢操作
     *
     * @param callId
     * @param reason
     */
    protected void rtcKickActionTransitionToDisconnectingState(
            String callId, RCCallReason reason) {
        // The payload is laid out by position as callId then reason. It is deferred first and the
        // transition is requested after, so the arguments go with the state change instead of
        // being handled by this state.
        Message msg = Message.obtain();
        msg.what = 10034;
        ArrayList<Object> objectList = new ArrayList<>(2);
        objectList.add(callId);
        objectList.add(reason);
        msg.obj = objectList.toArray();
        mCallClientImpl.deferMessage(msg);
        mCallClientImpl.transitionTo(mCallClientImpl.mDisconnectingState);
    }

    /**
     * 挂断操作
     *
     * @param callId
     * @param callback
     */
    protected void hangupActionTransitionToDisconnectingState(
            String callId, RCCallReason reason, IRCCallResultCallback callback) {
        // Payload order here is callId, callback, reason. The callback sits in the middle, so any
        // reader of message 10035 must use these positions.
        Message msg = Message.obtain();
        msg.what = 10035;
        ArrayList<Object> objectList = new ArrayList<>(3);
        objectList.add(callId);
        objectList.add(callback);
        objectList.add(reason);
        msg.obj = objectList.toArray();
        mCallClientImpl.deferMessage(msg);
        mCallClientImpl.transitionTo(mCallClientImpl.mDisconnectingState);
    }

    /**
     * 超时挂断操作
     *
     * @param callId
     * @param reason
     */
    protected void timeOutTransitionToDisconnectingState(
            String callId, RCCallReason reason) {
        // Same defer-then-transition sequence as the kick path, with the same two-slot layout of
        // callId then reason under message 10033.
        Message msg = Message.obtain();
        msg.what = 10033;
        ArrayList<Object> objectList = new ArrayList<>(2);
        objectList.add(callId);
        objectList.add(reason);
        msg.obj = objectList.toArray();
        mCallClientImpl.deferMessage(msg);
        mCallClientImpl.transitionTo(mCallClientImpl.mDisconnectingState);
    }

    /**
     * 被挂断
     *
     * @param userId
     * @param reason
     */
    protected void  receiveHangupMsgTransitionToDisconnectingState(String userId, RCCallReason reason) {
        // Unlike the other disconnect helpers, reason is placed before userId in this payload.
        Message msg = Message.obtain();
        msg.what = 10036;
        ArrayList<Object> objectList = new ArrayList<>(2);
        objectList.add(reason);
        objectList.add(userId);
        msg.obj = objectList.toArray();
        mCallClientImpl.deferMessage(msg);
        mCallClientImpl.transitionTo(mCallClientImpl.mDisconnectingState);
    }

    @Override
    protected boolean processMessage(Message msg, MsgObjectWraper msgWrapper) {
        // Events claimed by the common switch are logged with this state's name and are never seen
        // by the subclass handler.
        if (commonMessage(msg, msgWrapper)) {
            CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
            return true;
        }

        // The subclass gets a fresh wrapper built from msg.obj, not the msgWrapper argument.
        return handleMessage(msg, new MsgObjectWraper(msg.obj));
    }

    protected abstract boolean handleMessage(Message msg, MsgObjectWraper msgWrapper);

    /**
     * Returns true only for the five message codes listed below. The default branch returns false,
     * which sends the message on to handleMessage.
     */
    private boolean commonMessage(Message msg, MsgObjectWraper msgWrapper) {
        boolean result = true;
        switch (msg.what) {
            // Payload slots are the call id, an int session status and a third value passed
            // straight to the listener. Only calls other than the current session are reported, so
            // a change to the session this client is running does not raise the other-client
            // callback.
            case 10015:
                String callId = msgWrapper.getData(0);
                if (!isCurrentCallSession(callId)) {
                    mCallClientImpl
                            .getReceivedCallListenerWrapper()
                            .onReceivedOtherClientCallChange(
                                    callId,
                                    RCCallSessionStatus.getCallSessionStatus(msgWrapper
                                            .getData(1)),
                                    msgWrapper.getData(2));
                }
                break;
            // Slot 0 is the call id and slot 1 is the int status.
            case 10017: {
                receivedCallStatusChange(msgWrapper.getData(0),
                        msgWrapper.getData(1));
            }
            break;
            // Slot 0 is the allDevice flag and slot 1 is the callback. The request itself runs
            // asynchronously, and its success comes back as message 20051.
            case 20050:
                endUserAbnormalCalls(
                        msgWrapper.getData(0),
                        msgWrapper.getData(1));
                break;
            // Posted by endUserAbnormalCalls once the server accepts the request. The callback is
            // fired here, and only after that is the stored list of unfinished call ids removed,
            // so a failed request keeps the list for a later attempt.
            case 20051: {
                onSuccessCallback(msgWrapper.getData());
                CallReportUtil.libStatus("endUserAbnormalCalls", "desc", "remove");
                String key = CallUtils.getDidNotEndTheCallNormallyKey();
                SharedPreferencesUtils.getInstance().remove(key);
            }
            break;
            // The two payload slots are forwarded unchanged to the call record listener.
            case 20060:
                mCallClientImpl.getCallRecordEventListener().onCallRecordReadStatus(msgWrapper.getData(0), msgWrapper.getData(1));
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * 收到当前用户通话状态改变
     *
     * @param callId
     * @param status
     */
    private void receivedCallStatusChange(String callId, int status) {
        // The current session is tried first and the temporary session second. A call id that
        // matches neither is silently ignored.
        RCCallSessionStatus callSessionStatus = RCCallSessionStatus.getCallSessionStatus(status);
        if (isCurrentCallSession(callId)) {
            mCallClientImpl.mCallSession.setCallSessionStatus(callSessionStatus);
        } else if (mCallClientImpl.getTemporaryCallSession() != null &&
                TextUtils.equals(mCallClientImpl.getTemporaryCallSession().getCallId(), callId)) {
            mCallClientImpl.getTemporaryCallSession().setCallSessionStatus(callSessionStatus);
        }
    }

    /**
     * 接听呼叫失败，统一处理方式
     *
     * @param errorCode
     * @param failedCallback
     */
    protected void onAcceptCallFailed(final CallErrorCode errorCode, final IRCCallFailedCallback failedCallback) {
        // A call that has already ended still goes through the disconnecting state. The deferred
        // 20036 payload carries the error code, RCCallReason.ENDED and the callback, in that
        // order. Any other error reports failure at once and goes straight to idle.
        if (errorCode.getValue() == CallConsts.CALL_HAS_ENDED) {
            Message msg = Message.obtain();
            msg.what = 20036;
            ArrayList<Object> objectList = new ArrayList<>(2);
            objectList.add(errorCode);
            objectList.add(RCCallReason.ENDED);
            objectList.add(failedCallback);
            msg.obj = objectList.toArray();
            mCallClientImpl.deferMessage(msg);
            mCallClientImpl.transitionTo(mCallClientImpl.mDisconnectingState);

        } else {
            onFailedCallback(errorCode, failedCallback);
            mCallClientImpl.transitionTo(mCallClientImpl.mIdleState);
        }
    }

    /**
     * 接收到通话记录
     *
     * @param callRecord
     */
    protected void receivedCallRecords(RCRecord callRecord) {
        mCallClientImpl.getReceivedCallListenerWrapper().onReceivedCallRecords(callRecord);
    }

    /**
     * 是否为1v1
     *
     * @return
     */
    protected boolean isPrivateChat() {
        // Requires mCallSession to be set. A null session throws here.
        return mCallClientImpl.mCallSession.getCallType() == RCCallType.PRIVATE;
    }

    /**
     * RTC 通知用户退出房间
     *
     * @param userId
     */
    protected void rtcUserLeft(String userId) {
        RCCallUserSessionStatus IDLE = RCCallUserSessionStatus.IDLE;
        final String callId = mCallClientImpl.mCallSession.getCallId();
        // Reads mCallSession's call id directly, so a current session must exist when this is
        // called.
        RCCallUserSessionStatus userCurrentStatus = getUserSessionStatus(callId, userId);
        CallReportUtil.libStatus("CallProcessLog", "userId|userCurrentStatus|desc", userId, userCurrentStatus.name(), "rtcUserLeft()");
        // A user who is already IDLE or ENDED has been handled before. Returning here keeps a
        // repeated RTC notice from firing the listener twice.
        if (userCurrentStatus == IDLE || userCurrentStatus == RCCallUserSessionStatus.ENDED) {
            CallReportUtil.libError("CallProcessLog", "callId|userId|userCurrentStatus|desc",
                    callId, userId, userCurrentStatus.name(), "rtcUserLeft().User exits the call, ignoring duplicate callbacks");
            return;
        }
        updateUserInfo(callId, userId, IDLE, RCCallReason.IDLE);
        // The reason is derived from the IDLE status's numeric value, so status and reason stay
        // paired through their shared number.
        RCCallReason callReason = RCCallReason.valueOf(IDLE.getValue());
        mCallClientImpl.getCallListenerWrapper().onRemoteUserStatusChange(callId, userId, IDLE, callReason);
        // In a 1v1 call the other side leaving ends the call, so the client moves to disconnecting
        // with reason ENDED. In a group call only the user's status changes.
        if (isPrivateChat()) receiveHangupMsgTransitionToDisconnectingState(userId, RCCallReason.ENDED);
    }

    /**
     * 获取用户状态
     *
     * @param callId
     * @param userId
     * @return
     */
    public RCCallUserSessionStatus getUserSessionStatus(String callId, String userId) {
        // Returns NONE when the call id matches neither the current nor the temporary session.
        RCCallUserSessionStatus status = RCCallUserSessionStatus.NONE;
        if (isCurrentCallSession(callId)) {
            status = mCallClientImpl.mCallSession
                    .getUserSessionStatus(userId);
        } else if (isTemporaryCallSession(callId)) {
            status = mCallClientImpl.getTemporaryCallSession().getUserSessionStatus(userId);
        }
        return status;
    }

    /**
     * 通过状态进行更新用户信息
     *
     * @param userId
     * @param userSessionStatus
     * @param endCallReason
     */
    protected boolean updateUserInfo(String callId, String userId,
                                     RCCallUserSessionStatus userSessionStatus, RCCallReason endCallReason) {
        boolean isUpdate = false;
        if (isCurrentCallSession(callId)) {
            // 记录通话开始时间
            if (mCallClientImpl.mConnectedState.getStartTime() <= 0L && (userSessionStatus == RCCallUserSessionStatus.CONNECTING
                    || userSessionStatus == RCCallUserSessionStatus.ON_CALL)) {
                mCallClientImpl.mConnectedState.setStartTime(System.currentTimeMillis());
            }
            // The boolean comes from the session and tells callers whether to notify listeners. It
            // stays false when no session matches.
            isUpdate = mCallClientImpl.mCallSession.updateUserInfo(userId, userSessionStatus, endCallReason);
        } else if (isTemporaryCallSession(callId)) {
            isUpdate = mCallClientImpl.getTemporaryCallSession().updateUserInfo(userId, userSessionStatus, endCallReason);
        }
        return isUpdate;
    }

    protected CallSessionImpl makeCallSession(
            String callId, InviteUserInfoImpl inviteUserInfo,
            int callType, int mediaType, RCSecretChat secretChat,
            String extra, List<RCCallUser> callUserProfileList,
            String callingUserId, Boolean isFromPush) {
        // isFromPush is unboxed here, so a null Boolean throws NullPointerException.
        return new CallSessionImpl
                (callId, inviteUserInfo, callType, mediaType, secretChat, extra, callUserProfileList, callingUserId, isFromPush.booleanValue());
    }

    /**
     * 1v1 中忽略主叫用户
     *
     * @param acceptUserId
     */
    protected boolean ignoreCallUser(String acceptUserId) {
        String callingUserId = mCallClientImpl.mCallSession.getCallingUserId();
        // 1v1，判断是否是当前会话的主叫用户
        if (isPrivateChat() && TextUtils.equals(acceptUserId, mCallClientImpl.mCallSession.getCallingUserId())) {
            CallReportUtil.libStatus("CallProcessLog", "userId|callingUserId|desc", acceptUserId, callingUserId, "1v1.ignore calling user");
            return true;
        }
        return false;
    }

    /**
     * 判断 RTC 服务是否不可用
     */
    protected boolean rtcServiceNotAvailable() {
        String info = IMLibRTCClient.getInstance().getVoIPInfo();
        CallReportUtil.libStatus("VoIPInfo", "info", info);
        // Null or empty VoIP info counts as unavailable. Any non-empty string counts as available.
        if (TextUtils.isEmpty(info)) return true;
        return false;
    }

    /**
     * 解析用户的支持信息
     *
     * @param jsonObj
     * @return
     */
    protected List<RCUserVersionSupportInfo> parseUserSupportListData(JSONObject jsonObj) {
        List<RCUserVersionSupportInfo> rcUserVersionSupportInfoList = new ArrayList<>();

        if (jsonObj == null) {
            CallReportUtil.libError("startCall", "desc", "parseUserSupportListData().JsonObject is empty");
            return rcUserVersionSupportInfoList;
        }

        // An object with no keys gives null names here, and that is logged and returned as an
        // empty list.
        JSONArray nameList = jsonObj.names();
        if (nameList == null) {
            CallReportUtil.libError("startCall", "desc", "parseUserSupportListData().JSONArray is empty");
            return rcUserVersionSupportInfoList;
        }

        String userId = "";
        int support = -1;
        int length = nameList.length();
        // Each key is a user id and its value is that user's support level. For example
        // {"u1":1,"u2":0} gives two entries, (u1,1) and (u2,0). optInt yields 0 for a value that
        // is not a number.
        for (int i = 0; i < length; i++) {
            userId = nameList.optString(i);
            support = jsonObj.optInt(nameList.optString(i));
            rcUserVersionSupportInfoList.add(new RCUserVersionSupportInfoImpl(userId, support));
        }

        return rcUserVersionSupportInfoList;
    }

    /**
     * 解析占线用户信息
     *
     * @param jsonArray
     * @return
     */
    protected List<RCCallUser> parseBusyUserListData(JSONArray jsonArray) {
        List<RCCallUser> busyLineUsers = new ArrayList<>();
        // A null or empty array gives an empty, non-null list.
        if (jsonArray == null || jsonArray.length() == 0) {
            return busyLineUsers;
        }
        JSONObject objectBusyLineUser = null;
        String userId = "";
        for (int i = 0; i < jsonArray.length(); i++) {
            objectBusyLineUser = jsonArray.optJSONObject(i);

            // Array entries that are not JSON objects are skipped without an error.
            if (objectBusyLineUser != null) {
                userId = objectBusyLineUser.optString("userId");

                RCCallUserSessionStatus busyStatus;
                // A missing sessionStatus defaults to -1. The same integer is then mapped both to
                // the user status and to the reason.
                int sessionStatus = objectBusyLineUser.optInt("sessionStatus", -1);
                busyStatus = RCCallUserSessionStatus.getCallUserSessionStatus(sessionStatus);

                RCCallReason callReason = RCCallReason.valueOf(sessionStatus);
                busyLineUsers.add(new RCCallUserImpl(userId, busyStatus, callReason, null));
            }
        }

        return busyLineUsers;
    }

    @Override
    public String getName() {
        return TAG;
    }

    protected void onReceivedCall(CallSessionImpl callSession) {
        // The call id is stored before the listener runs, so it is already recorded if the
        // listener's work ends abnormally. onCallDisconnected deletes it again.
        CallUtils.saveCallId(callSession.getCallId());
        mCallClientImpl
                .getReceivedCallListenerWrapper()
                .onReceivedCall(callSession);
    }

    /**
     * 通话断开回调
     *
     * @param callSession
     * @param callReason
     */
    protected void onCallDisconnected(CallSessionImpl callSession, RCCallReason callReason) {
        // 删除callId
        if (callSession != null) CallUtils.deleteCallId(callSession.getCallId());
        // The listener gets a copy of the session, not the live object. A null session skips the
        // id deletion but is still passed to copyCallSession.
        mCallClientImpl.getCallListenerWrapper().onCallDisconnected(
                CallUtils.copyCallSession(callSession), callReason);
    }

    /**
     * 结束用户异常的通话
     *
     * @param allDevice
     * @param callback
     */
    private void endUserAbnormalCalls(boolean allDevice, final IRCCallResultCallback callback) {

        // The stored value is a JSON array of call ids that were never cleanly ended.
        String key = CallUtils.getDidNotEndTheCallNormallyKey();
        String value = SharedPreferencesUtils.getInstance().getString(key);
        List<String> callIdList = new ArrayList<>();
        CallReportUtil.libTask("endUserAbnormalCalls", "key|value|allDevice",
                key, value, allDevice);

        // Starts as an empty string when there is no current session, so no stored id is excluded.
        String currentCallId = "";
        if (mCallClientImpl.mCallSession != null) {
            currentCallId = mCallClientImpl.mCallSession.getCallId();
        }

        try {
            // Ids are collected one by one, so a parse error partway through keeps the ids read
            // before it and skips the rest.
            if (!TextUtils.isEmpty(value)) {
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String callId = jsonArray.getString(i);
                    // The call now in progress is never sent for termination. For example, stored
                    // ["a","b"] with current call "b" yields ["a"].
                    if (TextUtils.equals(currentCallId, callId)) {
                        CallReportUtil.libError("endUserAbnormalCalls", "desc", "currentCallId");
                    } else {
                        callIdList.add(callId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With nothing to end the caller gets success right away. No server request is made and
        // the stored key is not removed.
        if (callIdList.size() == 0) {
            /* 没有异常通话 */
            CallReportUtil.libError("endUserAbnormalCalls", "code", CallErrorCode.PARAMETER_ERROR.getValue());
            onSuccessCallback(callback);
            return;
        }

        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSignalManager.getInstance().endUserAbnormalCalls(currentUserId, callIdList, allDevice,
                new IRCCallResultCallback() {
                    @Override
                    public void onSuccess() {
                        CallReportUtil.libRes("endUserAbnormalCalls", "", "");
                        // Success is routed back through the state machine as message 20051
                        // instead of calling the callback on this callback's thread. That is where
                        // the stored ids are cleared.
                        sendMessage(20051, callback);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        CallReportUtil.libError("endUserAbnormalCalls", "code", errorCode.getValue());
                        // On failure the stored call ids stay in place.
                        onFailedCallback(errorCode, callback);
                    }
                });
    }

    /**
     * False whenever no current session exists.
     */
    protected boolean isCurrentCallSession(String callId) {
        return mCallClientImpl.mCallSession != null
                && TextUtils.equals(callId, mCallClientImpl.mCallSession.getCallId());
    }

    /**
     * Mirrors isCurrentCallSession for the temporary session, which holds a call that is not the
     * active one.
     */
    protected boolean isTemporaryCallSession(String callId) {
        return mCallClientImpl.getTemporaryCallSession() != null && TextUtils.equals(callId, mCallClientImpl.getTemporaryCallSession().getCallId());
    }

    protected void receivedRemoteUserStatusChange(String callId,
                                                  String userId,
                                                  int userStatus,
                                                  RCCallReason endCallReason,
                                                  boolean containsYourself) {
        RCCallUserSessionStatus callUserSessionStatus = RCCallUserSessionStatus
                .getCallUserSessionStatus(userStatus);
        CallReportUtil.libStatus("CallProcessLog", "callId|userId|userStatus|endCallReason|containsYourself|desc",
                callId, userId, callUserSessionStatus.name(), endCallReason.name(), containsYourself, "receivedRemoteUserStatusChange");

        // Special case: a 1v1 call still inviting whose remote user reports CONNECTING or ON_CALL.
        // The request timer is cancelled, the listener is notified whether or not the update
        // changed anything, and the client moves to connecting without the end-of-call checks
        // below.
        final AbstractBaseState currentState = getCurrentState();
        // 单聊中，收到通话中状态时，状态变为Connecting
        if (isCurrentCallSession(callId)
                && mCallClientImpl.mCallSession.getCallType() == RCCallType.PRIVATE
                && currentState == mCallClientImpl.mInvitingState
                && (callUserSessionStatus == RCCallUserSessionStatus.CONNECTING || callUserSessionStatus == RCCallUserSessionStatus.ON_CALL)
        ) {
            updateUserInfo(callId, userId, callUserSessionStatus, endCallReason);
            // 取消请求超时
            TimerUtils.getInstance().cancelTimer();
            mCallClientImpl.getCallListenerWrapper().onRemoteUserStatusChange(callId, userId, callUserSessionStatus, endCallReason);
            transitionTo(mCallClientImpl.mConnectingState);
            return;
        }

        // In the general path listeners hear only about changes the session actually recorded, so
        // repeated statuses raise no callback.
        boolean needNotice = updateUserInfo(callId, userId, callUserSessionStatus, endCallReason);
        if (needNotice) {
            mCallClientImpl.getCallListenerWrapper().onRemoteUserStatusChange(
                    callId, userId, callUserSessionStatus, endCallReason);
        }

        // 本地状态的修改
        if (containsYourself) return;
        // Reached only when the change does not include the local user. An ended current session
        // goes through the disconnecting state. An ended temporary session only gets the
        // disconnected callback, and any other id is just logged.
        if (isCurrentCallSession(callId)
                && mCallClientImpl.mCallSession.getCallSessionStatus() == RCCallSessionStatus.ENDED) {
            // 取消请求超时
            TimerUtils.getInstance().cancelTimer();
            receivedCallingUserEnded(callId, CallUtils.convertCallReason(endCallReason));
        } else if (isTemporaryCallSession(callId) && CallUtils.callEnded(mCallClientImpl.getTemporaryCallSession().getCallSessionStatus())) {
            TimerUtils.getInstance().cancelTimer();
            onCallDisconnected(mCallClientImpl.getTemporaryCallSession(), CallUtils.convertCallReason(endCallReason));
        } else {
            CallReportUtil.libError("CallProcessLog", "callId|desc", callId, "receivedRemoteUserStatusChange().invalid callId");
        }
    }

    /**
     * Cancels the timer again even though the caller already did, so it is safe to call directly.
     * The deferred 20054 payload holds only the end reason.
     */
    private void receivedCallingUserEnded(String callId,
                                          RCCallReason endCallReason) {
        // 取消定时器
        TimerUtils.getInstance().cancelTimer();

        if (isCurrentCallSession(callId)) {
            // 状态切换到断开
            Message message = Message.obtain();
            message.what = 20054;
            ArrayList<Object> objectList = new ArrayList<>(1);
            objectList.add(endCallReason);
            message.obj = objectList.toArray();
            mCallClientImpl.deferMessage(message);
            mCallClientImpl.transitionTo(mCallClientImpl.mDisconnectingState);
        } else if (isTemporaryCallSession(callId)) {
            onCallDisconnected(mCallClientImpl.getTemporaryCallSession(), endCallReason);
        }
    }

    /**
     * RTC 通知用户已加入
     *
     * @param userId
     */
    protected void receivedRtcUserJoin(String userId) {

        // Expects a current session, because its call id and the user's status are read without a
        // null check. Users already ON_CALL are skipped so repeated RTC join notices give one
        // callback.
        final String rtcJoinCallId = mCallClientImpl.mCallSession.getCallId();
        RCCallUserSessionStatus userSessionStatus = mCallClientImpl.mCallSession.getUserSessionStatus(userId);
        CallReportUtil.libStatus("CallProcessLog", "userId|userStatus|desc", userId, userSessionStatus.name(), "receivedRtcUserJoin()");

        /* 已是通话中状态时忽略，避免重复回调 */
        if (userSessionStatus == RCCallUserSessionStatus.ON_CALL) return;

        // Passing through updateUserInfo can also record the call's start time if this is the
        // first connected user.
        updateUserInfo(rtcJoinCallId, userId, RCCallUserSessionStatus.ON_CALL, RCCallReason.ON_CALL);
        mCallClientImpl.getCallListenerWrapper().onRemoteUserStatusChange(
                rtcJoinCallId, userId, RCCallUserSessionStatus.ON_CALL, RCCallReason.ON_CALL);
    }

    /**
     * 发送超时的信令
     *
     * @param callId
     * @param userSessionStatus
     */
    protected void sendTimeoutSignaling(String callId, RCCallUserSessionStatus userSessionStatus) {

        CallReportUtil.libTask("timeout", "callId|userSessionStatus", callId, userSessionStatus.name());

        // The timeout work only logs its outcome. Nothing here changes session state or the
        // client's state.
        TimeoutWork timeoutWork = new TimeoutWork(callId, userSessionStatus, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CallReportUtil.libRes("timeout", "callId", callId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("timeout", "callId|code", callId, errorCode.getValue());
            }
        });

        // The retry interval comes from CallUtils.retryTimeInterval(). onComplete casts its result
        // to CallErrorCode, so the work must report that type.
        TimeIntervalStrategy intervalSt = TimeIntervalStrategy.Builder.create(timeoutWork)
                .setTag("TimeoutWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .setRetryListener(new IRetryListener() {

                    @Override
                    public void onComplete(Object retObject) {
                        CallErrorCode callErrorCode = (CallErrorCode) retObject;
                        CallReportUtil.libError("timeout", "callId|code", callId, callErrorCode.getValue());
                    }

                    @Override
                    public void onInterrupt() {
                        CallReportUtil.libError("timeout", "callId|code", callId, CallErrorCode.EXECUTION_METHOD_INTERRUPTED.getValue());
                    }
                }).build();

        // Runs on a new thread named "callEndTaskThread", so this method returns before any
        // signalling is sent.
        RetryClient.getInstance().enqueueOnNewThread(intervalSt, "callEndTaskThread", true);
    }

}
