/*
 * Holds the log tags that CallPlus code passes as the first argument to report calls such as
 * CallReportUtil.appError, with one String per listener callback or API method. Every value is the
 * text "(CallPlus)" followed by a callback or method name, so log lines from this module can be
 * filtered by that prefix. The constants fall into three groups: event-listener callbacks,
 * result-listener callbacks, and the public call methods. Interface fields are implicitly public
 * static final, and these are set from literals, so they are compile-time constants copied into
 * each caller's class file. A changed value only takes effect in callers after they are
 * recompiled.
 */
package cn.rongcloud.callplus.utils;

/**
 * 日志tag
 */
public interface CallPlusTag {

    // region=======================日志==========================
    // region=======================CallPlusListener==========================
    // CallPlusListener
    String CALL_PLUS_EVENT_LISTENER = "(CallPlus)ICallPlusEventListener"; // CallPlusListener
    /**
     * The tags from here to the onError tag name incoming callbacks, such as a received call, a
     * remote user state change or a first frame. The result tags in the next region instead answer
     * a call made by the app.
     */
    String RECEIVED_CALL = "(CallPlus)onReceivedCall"; //收到通话回调
    String ON_REMOTE_USER_INVITED = "(CallPlus)onRemoteUserInvited";//远端用户被邀请加入通话
    String ON_LOCAL_USER_JOINED = "(CallPlus)onLocalUserJoined"; //当前用户本地Join成功
    String ON_CALL_TYPE_CHANGED = "(CallPlus)onCallTypeChanged"; //通话类型变更回调
    String ON_CALL_CLOSED = "(CallPlus)onCallClosed"; //结束通话回调
    /**
     * The constant name says status change, but the logged text is onUserStateChanged, so log
     * searches must use the string value and not the field name.
     */
    String ON_REMOTE_USER_STATUS_CHANGE = "(CallPlus)onUserStateChanged"; //远端用户状态变化
    String ON_REMOTE_USER_PUBLISH_STREAM = "(CallPlus)onRemoteUserPublishStream";//远端用户成功发布了流
    String ON_REMOTE_USER_UN_PUBLISH_STREAM = "(CallPlus)onRemoteUserUnpublishStream";//远端用户取消流发布
    String ON_RECEIVED_CALL_RECORD = "(CallPlus)onReceivedCallRecord";
    String ON_RECEIVE_MESSAGE = "(CallPlus)onReceivedMessage";//接收自定义消息
    String ON_REMOTE_MICROPHONE_STATE_CHANGED = "(CallPlus)onRemoteMicrophoneStateChanged";//接收到远端用户麦克风状态变化通知
    String ON_REMOTE_CAMERA_STATE_CHANGED = "(CallPlus)onRemoteCameraStateChanged";//接收到远端用户摄像头状态变化通知
    String ON_FIRST_LOCAL_VIDEO_FRAME = "(CallPlus)onFirstLocalVideoFrame";//首帧视频数据编码成功回调
    String ON_FIRST_REMOTE_AUDIO_FRAME = "(CallPlus)onFirstRemoteAudioFrame"; //接收到首帧远端用户音频数据的回调
    String ON_FIRST_REMOTE_VIDEO_FRAME = "(CallPlus)onFirstRemoteVideoFrame"; //接收到首帧远端用户视频数据的回调
    /**
     * The request and response tags for a media-type change form a pair. The matching outgoing
     * actions are logged under REQUEST_CHANGE_TO_VIDEO, REPLY_CHANGE_MEDIA_TYPE and
     * CANCEL_CHANGE_MEDIA_TYPE.
     */
    String ON_RECEIVED_CHANGE_MEDIA_TYPE_REQ = "(CallPlus)onReceivedChangeMediaTypeReq"; //语音切换视频请求回调
    String ON_RECEIVED_CHANGE_MEDIA_TYPE_RES = "(CallPlus)onReceivedChangeMediaTypeRes"; //语音切换视频响应回调
    /**
     * This is logged as plain onError, so the ON_RECEIVED_ON_ERROR field name never appears in log
     * output.
     */
    String ON_RECEIVED_ON_ERROR = "(CallPlus)onError"; //SDK抛出的异常信息回调
    // endregion

    // region=======================IRCCallPlusResultListener==========================
    String RESULT_LISTENER = "(CallPlus)IRCCallPlusResultListener"; // RCCallPlusResultListener回调日志
    /**
     * The one-to-one and multi-party start tags are kept apart, so a failed single call can be
     * told from a failed multi-party join by its tag alone.
     */
    String RESULT_LISTENER_ON_START_CALL = "(CallPlus)onStartCall"; // 单人(开始通话 | 加入群组通话失败回调)
    String RESULT_LISTENER_ON_JOIN_MULTI_CALL = "(CallPlus)onJoinMultiCall"; // 多人(开始通话 | 加入群组通话失败回调)
    String RESULT_LISTENER_ON_INVITE = "(CallPlus)onInvite";//邀请别人加入通话的结果回调;
    String RESULT_LISTENER_ON_ACCEPT = "(CallPlus)onAccept";//接听电话的回调
    String RESULT_LISTENER_ON_HANGUP = "(CallPlus)onHangup"; //挂断通话的回调
    String RESULT_LISTENER_ON_PUBLISH_EXTRA_STREAM = "(CallPlus)onPublishExtraStream";
    String RESULT_LISTENER_ON_UNPUBLISH_EXTRA_STREAM = "(CallPlus)onUnPublishExtraStream";
    String RESULT_LISTENER_ON_SET_CALL_ATTRIBUTE = "(CallPlus)onSetCallAttribute";
    String RESULT_LISTENER_ON_DELETE_CALL_ATTRIBUTES = "(CallPlus)onDeleteCallAttributes";
    String RESULT_LISTENER_ON_GET_CALL_ATTRIBUTES = "(CallPlus)onGetCallAttributes";
    String RESULT_LISTENER_ON_OPEN_CAMERA = "(CallPlus)onOpenCamera";//打开摄像头回调
    String RESULT_LISTENER_ON_CLOSE_CAMERA = "(CallPlus)onCloseCamera";//关闭摄像头回调
    String RESULT_LISTENER_ON_SWITCH_CAMERA = "(CallPlus)onSwitchCamera";
    String RESULT_LISTENER_ON_OPEN_MICROPHONE = "(CallPlus)onOpenMicrophone";
    String RESULT_LISTENER_ON_CLOSE_MICROPHONE = "(CallPlus)onCloseMicrophone";
    String RESULT_LISTENER_ON_GET_CALL_RECORDS = "(CallPlus)onGetCallRecords";
    String RESULT_LISTENER_ON_DELETE_CALL_RECORDS = "(CallPlus)onDeleteCallRecords";
    String RESULT_LISTENER_ON_GET_CURRENT_USER_HAS_CALL_STATUS = "(CallPlus)onGetCurrentUserHasCallStatus";
    String RESULT_LISTENER_ON_GET_UNCLOSED_SESSIONS = "(CallPlus)onGetUnclosedSessions";
    /**
     * The field name speaks of cleaning the current user's records, while the value is
     * onDeleteAllCallRecords, matching the DELETE_ALL_CALL_RECORDS method tag further down.
     */
    String RESULT_LISTENER_ON_CLEAN_CURRENT_USER_CALL_RECORDS = "(CallPlus)onDeleteAllCallRecords";
    String RESULT_LISTENER_ON_MUTE_ALL_REMOTE_AUDIO = "(CallPlus)onMuteAllRemoteAudio";
    /**
     * Like the field above, these two names differ from their values: the request is logged as
     * onRequestChangeToVideo and the reply as onReplyChangeMediaType.
     */
    String RESULT_LISTENER_ON_REQUEST_UPGRADE_TO_VIDEO = "(CallPlus)onRequestChangeToVideo";
    String RESULT_LISTENER_ON_RESPONSE_CHANGE_MEDIA_TYPE = "(CallPlus)onReplyChangeMediaType";
    String RESULT_LISTENER_ON_CANCEL_CHANGE_MEDIA_TYPE = "(CallPlus)onCancelChangeMediaType";
    String RESULT_LISTENER_ON_GET_CALL_SESSION_DATA = "(CallPlus)onGetCallSessionData";
    String RESULT_LISTENER_ON_CHECK_MULTI_CLIENT_IN_BUSY = "(CallPlus)onCheckMultiClientInBusy";
    String RESULT_LISTENER_ON_UPDATE_SUBSCRIBE_LIST = "(CallPlus)onUpdateSubscribeList";
    String RESULT_LISTENER_ON_SUBSCRIBE_STREAMS = "(CallPlus)onSubscribeStreams";
    String RESULT_LISTENER_ON_UNSUBSCRIBE_STREAMS = "(CallPlus)onUnsubscribeStreams";
    String RESULT_LISTENER_ON_START_SCREEN_SHARE_CAPTURE = "(CallPlus)onStartScreenShareCapture";
    String RESULT_LISTENER_ON_PUBLISH_SCREEN_SHARE_STREAM = "(CallPlus)onPublishScreenShareStream";
    String RESULT_LISTENER_ON_UN_PUBLISH_SCREEN_SHARE_STREAM = "(CallPlus)onUnPublishScreenShareStream";
    String RESULT_LISTENER_ON_START_CAPTURE_AUDIO = "(CallPlus)onStartCaptureAudio";
    // endregion

    // region=======================CallPlus==========================
    String CREATE = "(CallPlus)create"; //create
    String DESTROY = "(CallPlus)destroy"; // destroy
    /**
     * setVideoView and the local-camera view setter and getter have separate tags, so view setup
     * and view lookup show up as different log entries.
     */
    String SET_VIDEO_VIEW = "(CallPlus)setVideoView"; //setVideoView
    String SET_LOCAL_CAMERA_VIDEO_VIEW = "(CallPlus)setLocalCameraVideoView";//setLocalVideoView
    String GET_LOCAL_CAMERA_VIDEO_VIEW = "(CallPlus)getLocalCameraVideoView";//获取本地的VideoView
    String START_CALL = "(CallPlus)startCall"; // 开始通话
    String JOIN_MULTI_CALL = "(CallPlus)joinMultiCall";//加入多人通话
    String INVITE = "(CallPlus)invite"; //邀请加入通话
    String ACCEPT = "(CallPlus)accept"; // 同意
    String HANGUP = "(CallPlus)hangup"; //结束通话
    /**
     * These three setter tags record the registration of the event, result and status-report
     * listeners. The callbacks those listeners later receive are logged under the tags in the two
     * regions above.
     */
    String SET_CALL_EVENT_LISTENER = "(CallPlus)setCallEventListener";//setCallEventHandler
    String SET_RCCALLPLUS_RESULT_LISTENER = "(CallPlus)setRCCallPlusResultListener";//设置RCCallPlusResultListener
    String SET_STATUS_REPORT_LISTENER = "(CallPlus)setStatusReportListener";//设置RCCallPlus获取通话状态的的回调
    String SET_VIDEO_FRAME_LISTENER = "(CallPlus)setVideoFrameListener";
    String SET_AUDIO_FRAME_LISTENER = "(CallPlus)setAudioFrameListener";
    String PUBLISH_EXTRA_STREAM = "(CallPlus)publishExtraStream";
    String UNPUBLISH_EXTRA_STREAM = "(CallPlus)unPublishExtraStream";
    String SET_CALL_ATTRIBUTE = "(CallPlus)setCallAttribute";
    String DELETE_CALL_ATTRIBUTES = "(CallPlus)deleteCallAttributes";
    String GET_CALL_ATTRIBUTES = "(CallPlus)getCallAttributes";
    String SET_VIDEO_CONFIG = "(CallPlus)setVideoConfig"; //setLocalVideoConfig
    String SET_AUDIO_CONFIG = "(CallPlus)setAudioConfig";//setLocalAudioConfig
    String OPEN_CAMERA = "(CallPlus)openCamera";//打开摄像头
    String SWITCH_CAMERA = "(CallPlus)switchCamera";//切换前后置摄像头
    String SET_MICROPHONE_ENABLE = "(CallPlus)setMicrophoneEnable";//开启关闭麦克风
    String IS_MICROPHONE_ENABLE = "(CallPlus)isMicrophoneEnable";// isMicrophoneEnable()
    String CLOSE_CAMERA = "(CallPlus)closeCamera";//关闭摄像头
    String GET_CALL_RECORDS = "(CallPlus)getCallRecords";//获取通话记录
    String DELETE_CALL_RECORDS = "(CallPlus)deleteCallRecords";// 删除当前用户指定的多条通话记录
    String GET_CURRENT_USER_HAS_CALL_STATUS = "(CallPlus)getCurrentUserHasCallStatus";// 获取当前用户是否有通话状态
    String GET_UNCLOSED_SESSIONS = "(CallPlus)getUnclosedSessions";//获取当前用户未结束的会话
    String DELETE_ALL_CALL_RECORDS = "(CallPlus)deleteAllCallRecords";// 清除用户通话记录
    String REPLY_CHANGE_MEDIA_TYPE = "(CallPlus)replyChangeMediaType";//回复切换音视频请求
    String CANCEL_CHANGE_MEDIA_TYPE = "(CallPlus)cancelChangeMediaType";// 取消发起切换音视频请求
    String GET_CALL_SESSION_DATA = "(CallPlus)getCallSessionData";
    String CHECK_MULTI_CLIENT_IN_BUSY = "(CallPlus)checkMultiClientInBusy";//判断是否是多端的忙线状态
    String REQUEST_CHANGE_TO_VIDEO = "(CallPlus)requestChangeToVideo";//视频通话与音频通话类型切换
    String GET_CALLING_SESSION = "(CallPlus)getCallingSession";//获取当前正在进行中的通话
    /**
     * Each of the four stream getters has its own tag, so a log line shows whether all remote
     * streams, only audio, only video, or every user's streams were queried.
     */
    String GET_REMOTE_STREAMS = "(CallPlus)getRemoteStreams";
    String GET_REMOTE_AUDIO_STREAMS = "(CallPlus)getRemoteAudioStreams";
    String GET_REMOTE_VIDEO_STREAMS = "(CallPlus)getRemoteVideoStreams";
    String GET_ALL_REMOTE_USER_STREAMS = "(CallPlus)getAllRemoteUserStreams";
    String GET_PUBLISHED_STREAMS = "(CallPlus)getPublishedStreams";
    String MUTE_ALL_REMOTE_AUDIO = "(CallPlus)muteAllRemoteAudio";//关闭/开启远端的音频数据播放
    /**
     * CallPlusUtils.checkCallServiceEnable uses this tag for each failure it reports: empty VoIP
     * info, a strategy of 0, or an exception while reading it.
     */
    String CHECK_CALL_SERVICE_ENABLE = "(CallPlus)checkCallServiceEnable";//检测是否支持音视频服务
    String SUBSCRIBE_STREAMS = "(CallPlus)subscribeStreams";
    String UN_SUBSCRIBE_STREAMS = "(CallPlus)unsubscribeStreams";
    String UPDATE_SUBSCRIBE_LIST = "(CallPlus)updateSubscribeList";
    /**
     * The combined subscribe-and-unsubscribe call gets its own tag, distinct from the two
     * single-direction tags above it.
     */
    String SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS = "(CallPlus)subscribeAndUnsubscribeStreams";
    String START_SCREEN_SHARE_CAPTURE = "(CallPlus)startScreenShareCapture";
    String STOP_CAPTURE_AUDIO = "(CallPlus)stopCaptureAudio";
    String SET_CAPTURE_AUDIO_VOLUME = "(CallPlus)setCaptureAudioVolume";
    String STOP_SCREEN_SHARE_CAPTURE = "(CallPlus)stopScreenShareCapture";
    String PUBLISH_SCREEN_SHARE_STREAM = "(CallPlus)publishScreenShareStream";
    String UN_PUBLISH_SCREEN_SHARE_STREAM = "(CallPlus)unPublishScreenShareStream";
    String START_CAPTURE_AUDIO = "(CallPlus)startCaptureAudio";
    /**
     * This is the last tag of the method group. New method tags belong in this region and keep the
     * "(CallPlus)" prefix so that filtering by prefix still finds them.
     */
    String GET_SCREEN_SHARE_VIDEO_STREAM = "(CallPlus)getScreenShareVideoStream";
    // endregion
    // endregion
}
