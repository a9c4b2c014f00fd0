package cn.rongcloud.callplus.api.callback;

import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusGlobalErrorCode;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusMediaTypeChangeResult;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * RCCallPlus 事件监听器
 */
public interface ICallPlusEventListener {

    /**
     * 收到呼叫
     *
     * @param session 会话对象
     */
    void onReceivedCall(RCCallPlusSession session);

    /**
     * 本地进入房间通知
     *
     * @param session 会话对象
     */
    void onLocalUserJoined(RCCallPlusSession session);

    /**
     * 远端用户邀请通知
     *
     * @param operator       邀请者
     * @param invitees       被邀请 users
     * @param callId         通话 Id
     */
    void onRemoteUserInvited(String operator, ArrayList<String> invitees, String callId);

    /**
     * 通话状态改变
     *
     * @param callId      房间 id
     * @param userId      触发该状态的用户 id
     * @param sessionStatus RCCallPlusUserSessionStatus
     * @param reason        RCCallPlusReason
     */
    void onUserStateChanged(String callId, String userId, RCCallPlusUserSessionStatus sessionStatus, RCCallPlusReason reason);

    /**
     * 呼叫关闭通知
     *
     * @param session 会话对象
     * @param reason RCCallPlusReason
     */
    void onCallClosed(RCCallPlusSession session, RCCallPlusReason reason);

    /**
     * 收到历史记录
     *
     * @param record 通话记录
     */
    void onReceivedCallRecord(RCCallPlusCallRecord record);

    /**
     * 远端用户发布流通知
     *
     * @param streams 远端用户发布的流列表
     */
    void onRemoteUserPublishStream(List<IRCCallPlusStream> streams);

    /**
     * 远端用户取消发布流通知
     *
     * @param streams 远端用户取消发布的流列表
     */
    void onRemoteUserUnpublishStream(List<IRCCallPlusStream> streams);

    /**
     * 远端麦克风状态改变通知
     *
     * @param callId   房间 id
     * @param operator 操作人
     * @param mic      麦克风状态
     */
    void onRemoteMicrophoneStateChanged(String callId, String operator, boolean mic);

    /**
     * 远端摄像头状态改变通知
     *
     * @param callId   房间 id
     * @param operator 操作人
     * @param camera   摄像头状态
     */
    void onRemoteCameraStateChanged(String callId, String operator, boolean camera);

    /**
     * 通知首帧视频采集完成
     * @param myStream 本地流
     */
    void onFirstLocalVideoFrame(IRCCallPlusStream myStream);

    /**
     * 远端音频流首帧回调
     * @param remoteStream 远端流
     */
    void onFirstRemoteAudioFrame(IRCCallPlusStream remoteStream);

    /**
     * 远端视频流首帧回调
     * @param remoteStream 远端流
     */
    void onFirstRemoteVideoFrame(IRCCallPlusStream remoteStream);

    /**
     * 收到音视频切换请求
     *
     * @param callId    房间 id
     * @param sender    消息发送者 userId
     * @param mediaType {@link RCCallPlusMediaType}
     */
    void onReceivedChangeMediaTypeReq(String callId, String sender,
                                      RCCallPlusMediaType mediaType);

    /**
     * 音视频切换响应结果
     *
     * @param callId    房间 id
     * @param sender    消息发送者 userId
     * @param mediaType {@link RCCallPlusMediaType}
     * @param result     {@link RCCallPlusMediaTypeChangeResult}
     * @param session 会话对象
     */
    void onReceivedChangeMediaTypeRes(String callId, String sender,
                                      RCCallPlusMediaType mediaType, RCCallPlusMediaTypeChangeResult result, RCCallPlusSession session);

    /**
     * 呼叫类型改变
     *
     * @param callId   房间 id
     * @param callType {@link RCCallPlusType}
     */
    void onCallTypeChanged(String callId, RCCallPlusType callType);

    /**
     * 呼叫关联消息回调
     *
     * @param message 消息对象
     */
    void onReceivedMessage(Message message);

    /**
     * 呼叫事件异常回调
     *
     * @param callId    房间 id
     * @param callPlusErrorCode 错误
     */
    void onError(String callId, RCCallPlusGlobalErrorCode callPlusErrorCode);

}
