/*
 * Holds the tag strings for call-library log reports: outgoing operations, RTC stream work, record
 * queries, listener names and the on… callbacks. The interface has only constant fields, each
 * implicitly public static final. Their values are compile-time constants, so they are inlined
 * into callers. CallReportUtil builds a logged name as prefix + tag + suffix, so startCall passed
 * to its libRes is reported as L-startCall-R.
 */
package cn.rongcloud.calllib.utils;

/**
 * RCRTC 上报关键接口，类命名_结果/状态/任务/方法
 */
public interface CallReportTag {

    /**
     * The text that reaches the log is the value, not the constant name: SEND_EVENT_MESSAGE is
     * reported as sendMessage, and VOIP_INFO keeps its mixed case as VoIPInfo.
     */
    String START_CALL = "startCall";
    String JOIN_CALL = "joinCall";
    String INVITE_CALL = "inviteCall";
    String ACCEPT_CALL = "acceptCall";
    String SEND_EVENT_MESSAGE = "sendMessage";
    String HANGUP_CALL = "hangupCall";
    String VOIP_INFO = "VoIPInfo";
    String REPORT_MEDIA_DOWNGRADE_NOTICE = "reportMediaDowngradeNotice";

    //单人通话信令处理
    String CALL_PROCESS_LOG = "CallProcessLog";
    //多人呼叫,加入房间处理信令
    String GROUP_CALL_SIGNAL = "GroupCallSignal";

    /**
     * Most stream tags carry a call prefix in the value that their constant names lack, e.g.
     * SUBSCRIBE_STREAM is callSubscribeStreams, so log searches go by the value.
     */
    String GET_CALL_SESSION = "getCallSession";
    String SUBSCRIBE_STREAM = "callSubscribeStreams";
    String CALL_SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS = "CallSubscribeAndUnsubscribeStreams";
    String UNSUBSCRIBE_STREAM = "callUnsubscribeStreams";
    String PUBLISH_STREAMS = "callPublishStreams";
    String RTC_ENV_EXCEPTION = "rtcEnvException";
    String UNPUBLISH_STREAMS = "callUnpublishStreams";

    //查询历史记录
    String GET_CALL_RECORDS = "getCallRecords";
    //删除历史记录
    String DELETE_CALL_RECORDS = "deleteCallRecords";
    //如有自己的未结束通话详情
    String GET_CURRENT_USER_HAS_CALL_STATUS = "getCurrentUserHasCallStatus";
    //创建超时计时器
    String TIMER_TASK = "timerTask";
    /**
     * Request, response and cancel of a media-type change have separate values, so each step of
     * one change shows up under its own tag.
     */
    String REQUEST_CHANGE_MEDIA_TYPE = "requestChangeMediaType";
    String RESPONSE_CHANGE_MEDIA_TYPE = "responseChangeMediaType";
    String CANCEL_CHANGE_MEDIA_TYPE = "cancelChangeMediaType";
    String CALL_LISTENER = "IRCCallListener";
    String REPORT_FIRST_FRAME_WORK = "ReportFirstFrameWork";

    //强行结束连接异常通话
    String END_USER_ABNORMAL_CALLS = "endUserAbnormalCalls";
    //获取正在进行中的通话
    String GET_CURRENT_USER_HAS_NOT_ENDED_CALL_RECORDS = "getCurrentUserHasNotEndedCallRecords";
    //清除本地正在进行的通话
    String CLEAN_CURRENT_USER_CALL_RECORDS = "cleanCurrentUserCallRecords";
    String QUERY_USER_SUPPORT = "queryUserSupport";
    String GET_CALL_TIME_INFO = "getCallTimeInfo";

    String RTC_ENGINE_EVENT_LISTENER = "IRCRTCEngineEventListener";
    String RTC_ROOM_EVENTS_LISTENER = "IRCRTCRoomEventsListener";

    /**
     * Callback tags keep the on… method spelling as their value; RECEIVED_CALL alone drops ON_
     * from its constant name but not from its value onReceivedCall.
     */
    String RECEIVED_CALL = "onReceivedCall";
    String ON_CALL_CONNECTED = "onCallConnected";

    String ON_REMOTE_USER_STATUS_CHANGE = "onRemoteUserStatusChange";
    String ON_USER_INVITED = "onUserInvited";
    String ON_REMOTE_USER_MUTE_AUDIO = "onRemoteUserMuteAudio";
    String ON_REMOTE_USER_MUTE_VIDEO = "onRemoteUserMuteVideo";
    String ON_RECEIVE_MESSAGE = "onReceiveMessage";
    String ON_RECEIVED_CALL_DURATION = "onReceivedCallDuration";
    String ON_CALL_DISCONNECTED = "onCallDisconnected";
    String ON_RECEIVED_CALL_RECORDS = "onReceivedCallRecords";
    String ON_RECEIVED_OTHER_CLIENT_CALL_CHANGE = "onReceivedOtherClientCallChange";
    String ON_INTERCEPT_SIGNAL = "onInterceptSignal";
    String ON_DIRECT_RECEIVED_SIGNAL = "onDirectReceivedSignal";
    String ON_REMOTE_USER_PUBLISH_RESOURCE = "onRemoteUserPublishResource";
    String ON_REMOTE_USER_UN_PUBLISH_RESOURCE = "onRemoteUserUnpublishResource";
    String ON_LOCAL_AUDIO_EVENT_NOTIFY = "onLocalAudioEventNotify";
    String ON_LOCAL_VIDEO_EVENT_NOTIFY = "onLocalVideoEventNotify";
    String ON_REQUEST_CHANGE_MEDIA_TYPE = "onRequestChangeMediaType";
    String ON_REFUSE_CHANGE_MEDIA_TYPE = "onRefuseChangeMediaType";
    String ON_CANCEL_CHANGE_MEDIA_TYPE = "onCancelChangeMediaType";
    String ON_SERVER_ALLOW_MEDIA_CHANGE = "onServerAllowMediaChange";
    String ON_UPGRADE_GROUP_CALL = "onUpgradeGroupCall";

    /**
     * First-frame tags cover local video, remote video and remote audio; none is defined for a
     * first local audio frame.
     */
    String ON_FIRST_LOCAL_VIDEO_FRAME = "onFirstLocalVideoFrame";
    String ON_FIRST_REMOTE_VIDEO_FRAME = "onFirstRemoteVideoFrame";
    String ON_FIRST_REMOTE_AUDIO_FRAME = "onFirstRemoteAudioFrame";

    /**
     * 状态监听相关
     */
    String ON_CONNECTION_STATE_CHANGED = "onConnectionStateChanged";
    String ON_CALL_SIGNAL_SENT = "onCallSignalSent";
    String ON_CALL_SIGNAL_RECEIVED = "onCallSignalReceived";

    /**
     * Default-stream tags use a Call-qualified value such as getCallDefaultAudioStream, longer
     * than the constant name.
     */
    String GET_DEFAULT_AUDIO_STREAM = "getCallDefaultAudioStream";
    String GET_DEFAULT_VIDEO_STREAM = "getCallDefaultVideoStream";

    //通话上报运营商信息
    String CARRIER_PHONE = "carrierPhone";
    String ON_ERROR = "onError";

    String CREATE_LOCAL_AUDIO_VIDEO_STREAM = "createLocalAudioVideoStream";
    String SET_VIDEO_FRAME_LISTENER = "setVideoFrameListener";

    //通话时长
    String CALL_DURATION = "CallDuration";

    //查询单人房间前置参数
    String QUERY_SINGLE_CALL_PRE_PARAMS = "querySingleCallPreParams";
    /**
     * CallGetUserStream, like CallDuration and CallProcessLog, starts with a capital, so tag case
     * is not uniform and matching on it is case-sensitive.
     */
    String CALL_GET_USER_STREAM = "CallGetUserStream";

    //报备上次已读未读通话消息
    String REPORT_LAST_READ_CALL = "reportLastReadCall";

    String ON_CALL_RECORD_READ_STATUS = "onCallRecordReadStatus";

    /**
     * 补偿消息上报
     */
    String REPORT_DOWN_DATA_ACK = "reportDownDataAck";
    String GET_DOWN_DATA_BY_SEQ_ID = "getDownDataBySeqId";
    String NETWORK_COMPENSATION_DATA = "networkCompensationData";

    /**
     * SHARED_PREFERENCES_UTILS has a class-style value rather than a method-style one like its
     * neighbours.
     */
    String GET_CALL_STATUS = "getCallStatus";
    String RING_CALL = "ringCall";
    String TIMEOUT = "timeout";
    String CONNECT_IM = "connectIM";
    String SHARED_PREFERENCES_UTILS = "SharedPreferencesUtils";
}
