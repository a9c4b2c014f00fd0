/*
 * Forwards call signalling for the call library, such as starting, accepting, ringing, inviting,
 * hanging up and status reporting, plus queries on call logs, sessions and server time, to one
 * SignalWrapper owned by a process-wide singleton. Almost every public method passes its arguments
 * unchanged to the matching wrapper method and returns at once, and results arrive later through
 * the supplied callback. Only reportFirstFrame builds a payload of its own, and only
 * getServerCurrentTimeStamp fills in an argument, the current user id from IMManager. The listener
 * given to setCallSignalListener is stored on that same wrapper.
 */
package cn.rongcloud.calllib.signal;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCHasCallStatus;
import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCSingleCallPreParams;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.utils.CallReportUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallSignalManager {

    /**
     * Lazy holder: the JVM initialises this nested class, and so creates the single instance, on
     * the first getInstance call, and class initialisation runs once even under concurrent first
     * calls, so no locking is needed here.
     */
    private static class Holder {
        static CallSignalManager instance = new CallSignalManager();
    }

    public static CallSignalManager getInstance() {
        return Holder.instance;
    }

    /**
     * The one wrapper that receives every request and the listener; since the manager is a
     * singleton, all callers share this instance and its state.
     */
    private final SignalWrapper mSignalWrapper = new SignalWrapper();

    /**
     * 发起单人通话
     *
     * @param seqId           消息序列号
     * @param fromUserId      本端用户ID
     * @param startCallConfig 发起单人通话需要的配置项
     */
    public void startSingleCall(String seqId,
            String fromUserId,
            RCStartCallConfig startCallConfig,
            String callId,
            RCUserData userData,
            int mediaType,
            RCSecretChat secretChat,
            String callParams,
            final IRCCallResultDataCallback<String> callback) {
        // Arguments pass through in the same order, and the String delivered to the callback comes
        // from the wrapper, not from this class.
        mSignalWrapper.startSingleCall(
                seqId,
                fromUserId,
                startCallConfig,
                callId,
                userData,
                mediaType,
                secretChat,
                callParams,
                callback);
    }

    /**
     * 发起多人通话
     *
     * @param seqId           消息序列号
     * @param fromUserId      本端用户ID
     * @param startCallConfig 发起多人通话需要的配置项
     */
    public void startGroupCall(String seqId,
            String fromUserId,
            RCStartCallConfig startCallConfig,
            String callId,
            List<RCUserData> friendList,
            int mediaType,
            String callParams,
            final IRCCallResultDataCallback<String> callback) {
        // friendList is forwarded as given, so an empty or null list reaches the wrapper
        // unchanged.
        mSignalWrapper.startGroupCall(seqId,
                fromUserId,
                startCallConfig,
                callId,
                friendList,
                mediaType,
                callParams,
                callback);
    }

    /**
     * 接受通话
     *
     * @param seqId    消息序列
     * @param callId   通话id
     */
    public void acceptCall(String seqId,
            String callId,
            IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.acceptCall(seqId, callId, callback);
    }

    /**
     * 挂断通话
     *
     * @param seqId      消息序列
     * @param callId     业务ID
     * @param sysCallSts 系统状态数据
     */
    public void hangUpCall(String seqId,
            String callId,
            int sysCallSts,
            IRCCallResultDataCallback<String> callback) {
        // The wrapper method is named hangupCall, and sysCallSts is forwarded as given without any
        // check here.
        mSignalWrapper.hangupCall(seqId, callId, sysCallSts, callback);
    }

    /**
     * 加入通话
     *
     * @param seqId    消息序列
     * @param callId   业务ID
     */
    public void joinCall(String seqId,
            String callId,
            IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.joinCall(seqId, callId, callback);
    }

    /**
     * 振铃
     *
     * @param seqId    消息序列
     * @param callId   业务ID
     */
    public void ringCall(String seqId,
            String callId,
            IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.ringCall(seqId, callId, callback);
    }

    /**
     * 邀请入会
     *
     * @param seqId      消息序列
     * @param callId     业务ID
     * @param friendList 好友列表
     * @param callback   邀请入会后成功和失败的监听
     */
    public void inviteCall(String seqId,
            String callId,
            List<RCUserData> friendList,
            IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.inviteCall(seqId, callId, friendList, callback);
    }

    /**
     * 同步通话日志
     *
     * @param fromUserId 用户id
     * @param syncTime 分页同步时间戳
     * @param count    一页显示数量
     */
    public void syncCallLog(String fromUserId,
            long syncTime,
            int count,
            IRCCallResultDataCallback<RCCallRecord> callback) {
        // Paging is left to the wrapper: syncTime and count are forwarded untouched, so a zero or
        // negative count is not rejected here.
        mSignalWrapper.syncCallLog(fromUserId, syncTime, count, callback);
    }

    /**
     * 删除通话日志
     *
     * @param fromUserId 用户id
     * @param recordIds 需要删除的通话ID
     * @param callback  删除日志成功，失败的监听
     */
    public void deleteCallLog(String fromUserId,
            List<String> recordIds,
            IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.deleteCallLog(fromUserId, recordIds, callback);
    }

    /**
     * 通话状态更新
     *
     * @param seqId    消息序列ID
     * @param callId   通话ID
     * @param status   用户通话状态
     */
    public void statusUpCall(String seqId,
            String callId,
            RCCallUserSessionStatus status,
            IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.statusUpCall(seqId, callId, status, callback);
    }

    /**
     * 错误状态码透传给服务端
     *
     * @param seqId       消息序列号
     * @param callId      通话ID
     * @param rcCallError 状态码
     */
    public void sysStatusUp(String seqId,
            String callId,
            RCCallReason rcCallError,
            boolean isLocalHangup,
            final IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.sysStatusUp(seqId, callId, rcCallError, isLocalHangup, callback);
    }

    /**
     * 上报首帧
     */
    public void reportFirstFrame(String seqId, String callId, long streamReadyTime,
            IRCCallResultDataCallback<String> callback) {
        // Builds a one-field JSON payload, for example streamReadyTime 1500 gives
        // {"streamReadyTime":1500}.
        JSONObject content = new JSONObject();
        // Stays empty unless serialisation succeeds, which makes it the success flag checked
        // below.
        String contentString = "";
        try {
            content.putOpt("streamReadyTime", streamReadyTime);
            contentString = content.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // The failure is reported through CallReportUtil as well as printed, and execution
            // then falls through to the empty check.
            CallReportUtil.libError("GroupCallSignal",
                    "signalName|desc",
                    "eventUpCall",
                    e);
        }

        // On failure the callback gets JSON_EXCEPTION and nothing is sent; callback is called
        // directly here rather than through the wrapper, so a null one would throw in this branch.
        if (TextUtils.isEmpty(contentString)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        // The JSONObject itself, not its string form, is sent, tagged with the REPORT_FIRST_FRAME
        // event type and the local clock at send time as the event timestamp.
        mSignalWrapper.eventUpCall(seqId,
                callId,
                EventUpCallType.REPORT_FIRST_FRAME.getValue(),
                content,
                System.currentTimeMillis(),
                callback);
    }

    public void setCallSignalListener(CallSignalListener listener) {
        mSignalWrapper.setCallSignalListener(listener);
    }

    /**
     * 音视频切换
     *
     * @param seqId      消息id
     * @param callId     通话ID
     * @param extra      信令信息
     * @param rcCallBack 结果回调
     */
    public void switchMediaType(String seqId,
            String callId,
            String extra,
            IRCCallResultDataCallback<String> rcCallBack) {
        mSignalWrapper.switchMediaType(seqId, callId, extra, rcCallBack);
    }

    /**
     * 查询call session
     */
    public void getCallSession(String callId, final IRCCallResultDataCallback<RongCallSession> callback) {
        // The public name getCallSession maps to the wrapper's queryCallSession.
        mSignalWrapper.queryCallSession(callId, callback);
    }


    /**
     * 查询 userId 是否正在通话中
     *
     * @param userId   用户id
     * @param callback 回调
     */
    public void getCurrentUserHasCall(String userId,
            final IRCCallResultDataCallback<RCHasCallStatus> callback) {
        mSignalWrapper.queryUserHasCall(userId, callback);
    }

    /**
     * 查询服务器当前时间戳
     *
     * @param callback Long 服务器时间戳
     */
    public void getServerCurrentTimeStamp(final IRCCallResultDataCallback<Long> callback) {
        // The user id is read from IMManager when this runs rather than passed in by the caller.
        mSignalWrapper.getServerCurrentTimeStamp(IMManager.getInstance().getCurrentUserId(),
                callback);
    }

    /**
     * 异常通话主动挂断和上报
     *
     * @param userId      用户id
     * @param callIds     需要上报的通话id
     * @param isAllHangup 是否需要挂断所有设备上的通话
     * @param callback    异常通话挂断成功与否
     */
    public void endUserAbnormalCalls(String userId,
            List<String> callIds,
            boolean isAllHangup,
            final IRCCallResultCallback callback) {
        // The callback here carries no data, only success or failure, and isAllHangup is forwarded
        // as is.
        mSignalWrapper.endUserAbnormalCalls(userId, callIds, isAllHangup, callback);
    }

    /**
     * 获取未结束的通话记录
     *
     * @param userId   用户ID
     * @param callback 回调
     */
    public void getCurrentUserHasNotEndedCallRecords(String userId,
            final IRCCallResultDataCallback<List<RCNotEndedCallRecord>> callback) {
        mSignalWrapper.getCurrentUserHasNotEndedCallRecords(userId, callback);
    }

    /**
     * 清空未结束的通话记录
     *
     * @param userId   用户ID
     * @param callback 回调
     */
    public void cleanCurrentUserCallRecords(String userId,
            IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.cleanCurrentUserCallRecords(userId, callback);
    }


    /**
     * 查询当前用户是否支持其它用户的某些业务
     *
     * @param fromUserId 主叫，或者询问者
     * @param toUserId 被叫或者被询问者
     */
    public void queryUserSupport(final String fromUserId,
            String toUserId,
            IRCCallResultDataCallback<String> callback) {

        mSignalWrapper.queryUserSupport(fromUserId, toUserId, callback);
    }

    /**
     * 获取当前通话时间信息
     *
     * @param callId 通话id
     */
    public void getCallTimeInfo(String callId,
            IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.getCallTimeInfo(callId, callback);
    }

    /**
     * 查询单人通话发起前的预调用参数
     *
     * @param fromUserId 主叫
     */
    public void querySingleCallPreParams(
            String fromUserId,
            String toUserId,
            IRCCallResultDataCallback<RCSingleCallPreParams> callback) {
        mSignalWrapper.querySingleCallPreParams(fromUserId, toUserId, callback);
    }

    /**
     * 告知服务器消息已读
     * @param fromUserId 本端用户ID
     * @param callId 已读的通话ID
     */
    public void reportLastReadCall(String seqId, String fromUserId, String callId, IRCCallResultCallback callback) {
        // Forwards to the wrapper's upCallLogReaded, with seqId placed before fromUserId and
        // callId.
        mSignalWrapper.upCallLogReaded(seqId, fromUserId, callId, callback);
    }

    /**
     * 上报拉取数据成功
     *
     * @param callId 通话 id
     * @param seqId  SignalMsg中的seqId值
     */
    public void reportDownDataAck(String callId, String seqId, IRCCallResultCallback callback) {
        // Unlike most methods here, callId precedes seqId in both this signature and the forwarded
        // call; keep that order when calling.
        mSignalWrapper.reportDownDataAck(callId, seqId, callback);
    }

    /**
     * 拉取服务端备份本通通话信息
     *
     * @param callId 通话 id
     * @param seqId  SignalMsg中的seqId值
     */
    public void getDownDataBySeqId(String callId, String seqId, IRCCallResultDataCallback<String> callback) {
        // Same callId-then-seqId order as reportDownDataAck.
        mSignalWrapper.getDownDataBySeqId(callId, seqId, callback);
    }

    /**
     * 获取通话状态信息
     */
    public void getCallStatus(String callId, IRCCallResultDataCallback<String> callback) {
        // The status arrives as a raw String, and parsing it is left to the caller.
        mSignalWrapper.getCallStatus(callId, callback);
    }
}
