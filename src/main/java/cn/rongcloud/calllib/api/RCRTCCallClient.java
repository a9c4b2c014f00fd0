package cn.rongcloud.calllib.api;

import cn.rongcloud.calllib.api.callback.IRCCallListener;
import cn.rongcloud.calllib.api.callback.IRCCallRecordEventListener;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCInviteCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCReceivedCallListener;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.RCCallDurationListener;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.Map;

/**
 * Public call API as an abstract class. getInstance hands out the RCCallClientImpl implementation,
 * so every abstract method added here must also be implemented there. Almost every operation
 * returns void and reports back only through its callback argument. Each of those callback types
 * implements IRCCallFailedCallback, so failures always arrive through onFailed(CallErrorCode).
 * Several operations come in overload pairs that differ only in one parameter type. startMultiCall
 * and startSingleCall take either RCTargetInfo or RCStartCallConfig. inviteCall takes either a
 * list-returning data callback or IRCInviteCallResultDataCallback. Passing a bare null in that
 * differing position makes the call ambiguous at compile time, so callers must cast it to the
 * intended type.
 */
public abstract class RCRTCCallClient {

    /* 功能: 获取SDK版本号 */
    public static String getVersion() {
        // The version is a hard-coded literal, so it changes only when this line is edited.
        // Because the method is static, it can be read without calling getInstance first.
        return "0.0.4";
    }

    /**
     * This class has no fields of its own. Every call forwards to RCCallClientImpl.getInstance,
     * and whatever that returns is the object all callers work with.
     */
    public static RCRTCCallClient getInstance() {
        return RCCallClientImpl.getInstance();
    }
    //#region VoIPListener handle

    /******
    功能: 设置通话监听
    **/
    public abstract void setVoIPCallListener(IRCCallListener listener);
    //#endregion
    // ---------START Call Callback SETUP


    /******
    功能: 设置通话通知监听
    **/
    public abstract void setReceivedCallListener(IRCReceivedCallListener listener);


    /******
    功能: 设置通话时长监听
    **/
    public abstract void setCallDurationListener(RCCallDurationListener listener);


    // ---------END Call Callback SETUP
    //#region start call


    /******
    功能: 发起群组通话
    **/
    public abstract void startMultiCall(RCTargetInfo targetInfo, List<RCUserData> inviteUsers, RCCallConfig callconfig, IRCStartCallResultDataCallback callback);


    /******
    功能: 群发起通话
    **/
    public abstract void startMultiCall(RCStartCallConfig startCallConfig, List<RCUserData> inviteUsers,
                                        RCCallConfig callconfig, IRCStartCallResultDataCallback callback);


    /******
    功能: 发起单聊通话
    **/
    public abstract void startSingleCall(RCTargetInfo targetInfo, RCUserData inviteUser, RCCallConfig callconfig,
                                         RCSecretChat secretChat, IRCStartCallResultDataCallback callback);


    /******
    功能: 单人发起通话
    **/
    public abstract void startSingleCall(RCStartCallConfig startCallConfig, RCUserData inviteUser,
                                         RCCallConfig callconfig, RCSecretChat secretChat, IRCStartCallResultDataCallback callback);

    //#endregion
    //#region invite call


    /******
    功能: 群组通话邀请用户
    **/
    public abstract void inviteCall(List<RCUserData> inviteUsers, IRCCallResultDataCallback<List<RCCallUser>> inviteCallCallBack);


    /******
    功能: 邀请用户
    **/
    public abstract void inviteCall(List<RCUserData> inviteUsers, IRCInviteCallResultDataCallback inviteCallCallBack);

    //#endregion
    //#region accept call


    /******
    功能: 接收通话
    **/
    public abstract void acceptCall(String callId, RCCallConfig callconfig, IRCCallResultCallback callback);

    //#endregion
    //#region hung up call


    /******
    功能: 挂断电话
    **/
    public abstract void hangUpCall(IRCCallResultCallback callback);


    /******
    功能: 挂断指定的电话
    **/
    public abstract void hangUpCall(String callId, IRCCallResultCallback callback);


    /******
    功能: 挂断繁忙状态的通话
    **/
    public abstract void hangupForBusyRing(String callId, IRCCallResultCallback callback);

    //#endregion
    //#region join call


    /******
    功能: 加入已经存在的群组通话
    **/
    public abstract void joinCall(String callId, RCCallConfig callconfig, IRCCallResultCallback callback);

    //#endregion
    //#region update media type


    /******
    功能: 更新当前通话类型
    **/
    public abstract void requestChangeMediaType(List<String> userIds, RCRTCMediaType mediaType, IRCCallResultDataCallback<String> callback);


    /******
    功能: 同意或拒绝更新通话类型
    **/
    public abstract void responseChangeMediaType(String tId, boolean accept, IRCCallResultCallback callback);


    /******
    功能: 取消请求更改媒体类型
    **/
    public abstract void cancelChangeMediaType(String tId, IRCCallResultCallback callback);

    //#endregion
    //#region RTC


    /******
    功能: RTC模块的状态报告监听
    **/
    public abstract void registerStatusReportListener(IRCRTCStatusReportListener listener);


    /******
    功能: 取消监听
    **/
    public abstract void unregisterStatusReportListener();
    //#region call attributes
    //#region set attributes


    /******
    功能: 为当前通话设置属性
    **/
    public abstract void setCallAttribute(String key, String value, MessageContent extra,
                                          final IRCCallResultCallback resultCallback);


    /******
    功能: 删除由key属性数组指定的属性
    **/
    public abstract void deleteCallAttributes(List<String> keys, MessageContent content,
                                              final IRCCallResultCallback resultCallback);


    /******
    功能: 获取通话属性值
    **/
    public abstract void getCallAttributes(List<String> keys, final IRCCallResultDataCallback<Map<String, String>> resultCallback);

    //#endregion
    //#endregion
    //#region Audio Setting


    /******
    功能: 开启扬声器
    **/
    public abstract void enableSpeaker(boolean enable);


    /******
    功能: 查询已加入的房间信息
    **/
    public abstract void queryJoinedRoom(IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callback);

    //#endregion
    // #region first call Log interface


    /******
    功能: 获取指定通话的会话信息
    **/
    public abstract void getCallSession(String callId, final IRCCallResultDataCallback<RongCallSession> callback);
    // #endregion

    public abstract void subscribeStreams(List<? extends RCRTCInputStream> inputStreams, IRCCallResultCallback callback);

    /**
     * Single-stream form of subscribeStreams above; unsubscribe and publish come in the same
     * single and list pairs. unpublishStreams takes List<RCRTCOutputStream> rather than a wildcard
     * list. A List<RCRTCVideoOutputStream> that publishStreams accepts therefore will not compile
     * there unless it is copied into such a list. The list from getPublishedStreams already has
     * the exact type and can be passed straight to unpublishStreams.
     */
    public abstract void subscribeStream(RCRTCInputStream inputStream, IRCCallResultCallback callback);


    /******
     功能: 取消订阅音视频流数据
    **/
    public abstract void unsubscribeStreams(List<? extends RCRTCInputStream> inputStreams, IRCCallResultCallback callback);


    /******
     功能: 取消订阅音视频流数据
    **/
    public abstract void unsubscribeStream(RCRTCInputStream inputStream, IRCCallResultCallback callback);


    /******
     功能: 同时订阅和取消订阅音视频流数据。
    **/
    public abstract void subscribeAndUnsubscribeStreams(List<? extends RCRTCInputStream> subInputStream, List<? extends RCRTCInputStream> unSubInputStream, IRCCallResultCallback callback);


    /******
     功能: 创建本地音视频流
    **/
    public abstract RCCallAudioVideoStream createLocalAudioVideoStream(RCRTCConfig config);


    /******
     功能: 创建本地音视频流
    **/
    public abstract RCCallAudioVideoStream createLocalAudioVideoStream();

    /******
     功能: 获取屏幕共享流
    **/
    public abstract RCRTCScreenShareOutputStream getScreenShareVideoStream();


    /******
     功能: 创建本地文件视频流
    **/
    public abstract RCRTCFileVideoOutputStream createFileVideoOutputStream(String filePath, boolean repeat,
                                                                            boolean stream_only, String tag, RCRTCVideoStreamConfig videoConfig);


    /******
     功能: 创建本地视频流
    **/
    public abstract RCRTCVideoOutputStream createVideoOutputStream(String videoIndex, RCRTCVideoStreamConfig videoConfig);


    /******
     功能: 发布本地流数据
    **/
    public abstract void publishStreams(List<? extends RCRTCOutputStream> outputStream, IRCCallResultCallback callback);


    /******
     功能: 取消发布流数据
    **/
    public abstract void unpublishStreams(List<RCRTCOutputStream> outputStream, IRCCallResultCallback callback);


    /******
     功能: 获取已发布的流数据
    **/
    public abstract List<RCRTCOutputStream> getPublishedStreams();


    /******
     功能: 发布本地流数据
    **/
    public abstract void publishStream(RCRTCOutputStream outputStream, IRCCallResultCallback callback);


    /******
     功能: 取消发布音视频流数据
    **/
    public abstract void unpublishStream(RCRTCOutputStream outputStream, IRCCallResultCallback callback);
    // region Call Log query interface


    /******
    功能: 获取当前呼叫会话
    **/
    public abstract RongCallSession getCurrentCallSession();


    /******
    功能: 获取本地呼叫记录
     @param offset 分页用
     @param count  分页用
     @param callback 回复本地呼叫记录
    **/
    public abstract void getCallRecords(long offset, int count, IRCCallResultDataCallback<RCCallRecord> callback);


    /******
    功能: 根据callid删除呼叫记录
    **/
    public abstract void deleteCallRecords(List<String> callids, IRCCallResultCallback callback);


    /******
    功能: 获取当前用户是否有未读和未接听通话记录
     @param callback 回复结果
    **/
    public abstract void getCurrentUserHasCallStatus(final IRCCallResultDataCallback<RCHasCallStatus> callback);


    /******
    功能: 获取当前用户未完结得通话记录
    **/
    public abstract void getCurrentUserHasNotEndedCallRecords(final IRCCallResultDataCallback<List<RCNotEndedCallRecord>>
                                                                       callback);


    /******
    功能: 清除当前用户电话记录
     @param callback 回复结果
    **/
    public abstract void cleanCurrentUserCallRecords(IRCCallResultCallback callback);


    /******
    功能: 查询用户是否支持
     @param callback  结果回调
    **/
    public abstract void queryUserSupport(String userId, IRCCallResultDataCallback<Boolean> callback);

    //#endregion


    /****** 功能: 获取通话时长信息 **/
    public abstract void getCallTimeInfo(String callId, IRCCallResultDataCallback<Long>
            callback);


    /****** 功能: 获取通话时间信息 **/
    public abstract void getCallTimeData(String callId, IRCCallResultDataCallback<RCCallTimeInfo>
            callback);


    /******
     功能: 清理当前会话数据和资源，如果需要清除本地数据需要把clearAll = true
     @param clearAll 是否清除本地数据
     @param callback 回复结果
    **/
    public abstract void cleanCurrentUserCallSession(boolean clearAll, final IRCCallResultCallback
            callback);


    /******
     功能: 设置当前订阅的远端音频流是否全部静音
     @param mute 是否静音
    **/
    public abstract void muteAllRemoteAudio(boolean mute, IRCCallResultCallback callback);


    /******
     功能: 获取开始请求信令之前的参数值
    **/
    public abstract void querySingleCallPreParams(RCUserData inviteUser, IRCCallResultDataCallback<RCSingleCallPreParams>
            callback);


    /******
     功能: 上报最后已读的通话
     @param callId  电话Id
    **/
    public abstract void reportLastReadCall(String callId, IRCCallResultCallback callback);


    /******
     功能: 设置呼叫记录事件监听
    **/
    public abstract void setCallRecordEventListener(IRCCallRecordEventListener listener);


    /******
     功能: 预览时打开相机
     @param cameraId     相机id
     @param isMuted      采集是否静音
     @param callback     结果回调
    **/
    public abstract void startCamera(int cameraId, boolean isMuted, final IRCCallResultDataCallback<Boolean>
            callback);


    /******
     功能: 关闭相机
    **/
    public abstract void stopCamera(IRCCallResultCallback callback);


    /******
     功能: 检查IM连接状态
    **/
    public abstract void checkIMConnectStatus(String userId);


    /******
     功能: 获取服务器时间
    **/
    public abstract long[] getCurrentStandardTimeMillis();

    /******
     功能: 推送消息
    **/
    public abstract void receiveCallPush(String context);


    /******
     功能: 推送降级消息
    **/
    public abstract void receiveCallMissedPush(String context);

}
