package cn.rongcloud.callplus.api.callback;

import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusBusyClientInfo;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusHasCallStatus;
import cn.rongcloud.callplus.api.RCCallPlusNotEndedCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusRecordInfo;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusUser;

import java.util.List;
import java.util.Map;

/**
 * 操作异步回调
 *
 * <p> SDK 执行完成后通过该接口通知执行结果
 *
 */
public interface IRCCallPlusResultListener {

    /**
     * 发起呼叫
     *
     * @param callPlusCode 状态码
     * @param callId         房间 id
     * @param userProfiles 呼叫的 user 列表
     */
    void onStartCall(RCCallPlusCode callPlusCode, String callId, List<RCCallPlusUser> userProfiles);

    /**
     * 加入多人会议
     *
     * @param callPlusCode 状态码
     * @param callId         房间 id
     */
    void onJoinMultiCall(RCCallPlusCode callPlusCode, String callId);

    /**
     * 呼叫邀请
     *
     * @param code     状态码
     * @param callId     房间 id
     * @param userProfiles 被邀请 user 对象列表
     */
    void onInvite(RCCallPlusCode code, String callId, List<RCCallPlusUser> userProfiles);

    /**
     * 发起接听通话操作回调
     *
     * @param code 状态码
     * @param callId 房间 Id
     */
    void onAccept(RCCallPlusCode code, String callId);

    /**
     * 发起挂断操作回调
     *
     * @param code 状态码
     * @param callId 房间 id
     */
    void onHangup(RCCallPlusCode code, String callId);

    /**
     * 摄像头打开
     *
     * @param code      状态码
     * @param isEnabled 摄像头是否启用
     */
    void onOpenCamera(RCCallPlusCode code, boolean isEnabled);

    /**
     * 摄像头打开
     *
     * @param code      状态码
     * @param cameraId  摄像头 id
     * @param isEnabled 摄像头是否启用
     */
    void onOpenCamera(RCCallPlusCode code, int cameraId, boolean isEnabled);

    /**
     * 关闭摄像头
     *
     * @param code 状态码
     */
    void onCloseCamera(RCCallPlusCode code);


    /**
     * 切换前后摄像头
     *
     * @param code      状态码
     * @param isEnabled 是否可用
     */
    void onSwitchCamera(RCCallPlusCode code, boolean isEnabled);

    /**
     * 切换前后摄像头
     *
     * @param code         状态码
     * @param usedCameraId 已使用的摄像头 Id
     * @param isFrontMirror      是否打开前置摄像头镜像
     * @param isEnabled    是否可用
     */
    void onSwitchCamera(RCCallPlusCode code, int usedCameraId, boolean isFrontMirror, boolean isEnabled);

    /**
     * 发布额外的流
     *
     * @param code  RCCallPlusCode
     * @param stream IRCCallPlusStream
     */
    void onPublishExtraStream(RCCallPlusCode code, IRCCallPlusStream stream);

    /**
     * 取消发布额外的流
     *
     * @param code  RCCallPlusCode
     * @param streams  IRCCallPlusStream
     */
    void onUnPublishExtraStream(RCCallPlusCode code, List<IRCCallPlusStream> streams);

    /**
     * 设置通话用户属性
     *
     * @param code     RCCallPlusCode
     * @param callId     房间 id
     * @param key 反馈信息
     * @param value    反馈信息
     */
    void onSetCallAttribute(RCCallPlusCode code, String callId, String key, String value);

    /**
     * 删除通话用户属性
     *
     * @param code   RCCallPlusCode
     * @param callId   房间 id
     * @param keys 反馈信息
     */
    void onDeleteCallAttributes(RCCallPlusCode code, String callId, List<String> keys);

    /**
     * 获取通话用户属性
     *
     * @param code     RCCallPlusCode
     * @param callId     房间 id
     * @param keys 反馈信息
     * @param extra    扩展信息
     */
    void onGetCallAttributes(RCCallPlusCode code, String callId, List<String> keys,
                             Map<String, String> extra);

    /**
     * 获取通话会话数据
     *
     * @param code        RCCallPlusCode
     * @param plusSession 会话对象
     */
    void onGetCallSessionData(RCCallPlusCode code, RCCallPlusSession plusSession);

    /**
     * 获取音视频呼叫记录
     *
     * @param callPlusCode RCCallPlusCode
     * @param callRecords  通话记录列表
     */
    void onGetCallRecords(RCCallPlusCode callPlusCode, RCCallPlusRecordInfo callRecords);

    /**
     * 删除音视频通话记录
     *
     * @param callPlusCode RCCallPlusCode
     * @param callIds        房间 id列表
     */
    void onDeleteCallRecords(RCCallPlusCode callPlusCode, List<String> callIds);

    /**
     * 删除所有音视频通话记录
     *
     * @param callPlusCode RCCallPlusCode
     */
    void onDeleteAllCallRecords(RCCallPlusCode callPlusCode);

    /**
     * 查询当前用户是否有未结束的会话
     *
     * @param callPlusCode       RCCallPlusCode
     * @param hasCallStatusInfos RCCallPlusHasCallStatus
     */
    void onGetCurrentUserHasCallStatus(RCCallPlusCode callPlusCode,
                                       RCCallPlusHasCallStatus hasCallStatusInfos);

    /**
     * 获取当前用户的所有未结束的会话
     *
     * @param callPlusCode          RCCallPlusCode
     * @param unclosedCallRecords List<RCCallPlusNotEndedCallRecord>
     */
    void onGetUnclosedSessions(RCCallPlusCode callPlusCode, List<RCCallPlusNotEndedCallRecord> unclosedCallRecords);

    /**
     * 请求音视频切换
     *
     * @param code     RCCallPlusCode
     * @param callId   房间 id
     * @param operator 操作人 ID
     */
    void onRequestChangeToVideo(RCCallPlusCode code, String callId, String operator);

    /**
     * 回复音视频切换请求
     *
     * @param code     RCCallPlusCode
     * @param callId   房间 id
     * @param operator 操作人 ID
     */
    void onReplyChangeMediaType(RCCallPlusCode code, String callId, String operator);

    /**
     * 取消音视频切换
     *
     * @param code     RCCallPlusCode
     * @param callId   房间 id
     * @param operator 操作人 ID
     */
    void onCancelChangeMediaType(RCCallPlusCode code, String callId, String operator);

    /**
     * 检查设备是否在通话中
     *
     * @param code RCCallPlusCode
     * @param clientInfos List<RCCallPlusBusyClientInfo>  不为空表示有设备占线
     */
    void onCheckMultiClientInBusy(RCCallPlusCode code, List<RCCallPlusBusyClientInfo> clientInfos);

    /**
     * 更新当前订阅列表
     */
    void onUpdateSubscribeList(RCCallPlusCode code, List<? extends IRCCallPlusStream> list);

    /**
     * 订阅资源
     */
    void onSubscribeStreams(RCCallPlusCode code, List<? extends IRCCallPlusStream> list);

    /**
     * 取消订阅资源
     */
    void onUnsubscribeStreams(RCCallPlusCode code, List<? extends IRCCallPlusStream> list);
}
