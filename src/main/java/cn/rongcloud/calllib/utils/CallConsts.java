/*
 * Holds the string and number constants the call library shares: remote method names, keys for
 * request and response fields, signaling actions, two server error codes, thread names and a
 * limit. Because they are interface fields, each one is implicitly public, static and final.
 */
package cn.rongcloud.calllib.utils;

/**
 * Classes can implement this interface to use the constants without qualifying them, or read them
 * as CallConsts.NAME.
 */
public interface CallConsts {
    /*********
     * call-method-begin
     * ************/
    String ACCEPT_CALL_KEY = "acceptCall";
    /**
     * The string values, not the constant names, are what get compared, so a value must not change
     * without every place that sends or matches it.
     */
    String HANGUP_CALL_KEY = "hangupCall";
    String JOIN_CALL_KEY = "joinCall";
    String RING_CALL_KEY = "ringCall";
    String INVITE_CALL_KEY = "inviteCall";
    String GET_CALL_SESSION = "getCallSession";
    String SYS_STATUS_UP = "sysStatusUp";
    String STATUS_UP_CALL_KEY = "statusUpCall";
    String STATUS_DOWN_CALL_KEY = "statusDownCall";
    String SYNC_CALL_LOG = "syncCallLog";
    String PUB_INVITE_CALL = "pubInviteCall";
    String EVENT_UP_KEY = "eventUpCall";
    String EVENT_DOWN_KEY = "eventDownCall";
    String DIALOG_UP_KEY = "dialogUpCall";
    String DIALOG_DOWN_CALL = "dialogDownCall";
    String PUB_CALL_LOG_KEY = "pubCallLog";
    String DELETE_CALL_LOG = "deleteCallLog";
    String QUERY_USER_HAS_CALL = "queryUserHasCall";
    String GET_CALL_SRV_TIME_STAMP = "getCallSrvTimeStamp";
    String END_USER_ABNORMAL_CALLS = "endUserAbnormalCalls";
    String GET_USER_CALL_STATE_LIST = "getUserCallStateList";
    String CLEAN_CALL_LOG = "cleanCallLog";
    String QUERY_USER_SUPPORT = "queryUserSupport";
    String GET_CALL_TIME_INFO = "getCallTimeInfo";
    String QUERY_SINGLE_CALL_PRE_PARAMS = "querySingleCallPreParams";
    String UP_CALL_LOG_READED = "upCallLogReaded";
    String PUB_CALL_LOG_READED = "pubCallLogReaded";
    String REPORT_DOWN_DATA_ACK = "reportDownDataAck";
    String PUB_NACK_SEQ_ID = "pubNACKSeqId";
    String GET_DOWN_DATA_BY_SEQ_ID = "getDownDataBySeqId";
    String GET_CALL_STATUS = "getCallStatus";
    /*********
     * call-method-end
     * ************/

    /********
     * media type
     * ************/
    int SWITCH_MEDIA_TYPE = 1;

    /******
     * keys
     * **************/
    String REQUEST = "request";
    /**
     * REQUEST, ACCEPT, REFUSE, CANCEL and NOTICE are lower-case action words, kept apart from the
     * field keys below.
     */
    String ACCEPT = "accept";
    String REFUSE = "refuse";
    String CANCEL = "cancel";
    String NOTICE = "notice";

    /**
     * Several values differ in form from their constant names, such as BUSY_LINE_USERS as
     * "busylineUsers", CALL_USERID_S as "callUserIds" and C_SEQ_ID as "cseqId", so search by the
     * constant when tracing a key.
     */
    String CALL_ID = "callId";
    String CALL_IDS = "callIds";
    String CLIENT_CALL_ID = "clientCallId";
    String BUSY_LINE_USERS = "busylineUsers";
    String TO_USERS_SUPPORT = "toUsersSupport";
    String CALL_TYPE = "callType";
    String INVITE_USERID = "inviteUserId";
    String INVITE_USER_NICKNAME = "inviteUserNickName";
    String MEDIA_TYPE = "mediaType";
    String EXTRA = "extra";
    String CALL_STATUS = "callStatus";
    String CALL_SESSION_USERS = "callSessionUsers";
    String USER_ID = "userId";
    String NICKNAME = "nickName";
    String SESSION_STATUS = "sessionStatus";
    String SESSION_REASON = "sessionReason";
    String STATUS_TIME = "statusTime";
    String CHANGED = "changed";
    String TO_USERS = "toUsers";
    String CODE = "code";
    String DESC = "desc";
    String EXTRA_KEY_VAL = "extraKeyVal";
    String SECRET_CHAT = "secretChat";
    String SECRET_CHAT_KEY = "secretChatKey";
    String EVENT_TYPE = "eventType";
    String EVENT_ARGS = "eventArgs";
    String EVENT_TIME = "eventTime";
    String DATA = "data";
    String DIALOG_TYPE = "dialogType";
    String ACTION = "action";
    String SYNC_TIME = "syncTime";
    String PAGE_SIZE = "pageSize";
    String SYS_STATUS = "sysStatus";
    String FORWARD = "forward";
    String CALLING_USERID = "callingUserId";
    String START_TIME = "startTime";
    String END_TIME = "endTime";
    String DURATION = "duration";
    String CRT_TIME = "crtTime";
    String CALL_DIR = "callDir";
    String DEL_TAG = "delTag";
    String CALL_USERID_S = "callUserIds";
    String TRANSACTION_ID = "transactionId";
    String PROMOTER_ID = "promoterId";
    String TO_USER_ID_S = "toUserIds";
    String TO_USERID = "toUserId";
    String SUPPORTED = "supported";
    String TARGET_ID = "targetId";
    String TARGET_TYPE = "targetType";
    String REASON = "reason";
    String HAS_MORE = "hasMore";
    String CALL_LOG_LIST = "callLogList";
    String MAX_TIME = "maxTime";
    String DEL_LOG_LIST = "delLogList";
    String CAMERA_ON = "cameraOn";
    String ALL_DEVICE = "allDevice";
    String HAS_CALL_STAGE = "hasCallStage";
    String CALL_STATE_LIST = "callStateList";
    String DEVICE_ID = "deviceId";
    /**
     * Unlike the other keys, this value begins with a capital letter, and matching against it must
     * keep that case.
     */
    String STATISTICS = "Statistics";
    String TO_DEVICE_ID = "toDeviceId";
    /**
     * These three values keep the "Key" suffix inside the string itself, as in "roundTripTimeKey".
     */
    String DID_NOT_END_THE_CALL_NORMALLY_KEY = "didNotEndTheCallNormally";
    String GLOBAL_TIME_DIFFERENCE_KEY = "globalTimeDifferenceKey";
    String ROUND_TRIP_TIME_KEY = "roundTripTimeKey";
    String USER_SESSION_STATUS = "userSessionStatus";
    String STREAM_READY_TIME = "streamReadyTime";
    String OLD_ROOM_ID = "oldRoomId";
    String ORG_ID = "orgId";
    String TO_ORG_ID = "toOrgId";
    String CALL_DIALOG_ENTITYS = "callDialogEntitys";
    String START_SINGLE_CALL = "startSingleCall";
    String START_GROUP_CALL = "startGroupCall";
    String USER_CALL_STAGE = "userCallStage";
    String OLD_VERSION_CALL = "oldVersionCall";
    String ON_CALL_DEVICE_ID = "onCallDeviceId";
    String TO_USER_SUPPORT = "toUserSupport";
    String TO_USER_IN_BLOCK = "toUserInBlock";
    String SET_CALL_DURATION_LISTENER = "setCallDurationListener";
    String KICK_REASON_CODE = "kickReasonCode";
    String KICK_REASON_KEY = "kickReasonKey";
    String LAST_READED_CALL_ID = "lastReadedCallId";
    String C_SEQ_ID = "cseqId";
    String METHOD_KEY = "methodKey";
    String PAYLOAD = "payload";

    /**
     * 呼叫服务端错误
     */
    int CALL_SERVER_UNKNOWN_ERROR = 41000;
    /**
     * 通话已结束
     */
    int CALL_HAS_ENDED = 41010;

    /**
     * Names given to threads, useful for finding them in thread dumps and logs.
     */
    String CALL_END_TASK_THREAD = "callEndTaskThread";
    String RTC_THREAD_NAME = "rtcCallInvokeThread";

    /**
     * This interface gives the value 50 no unit; its meaning comes from the code that reads it.
     */
    int CONNECT_IM_TIME_LIMIT = 50;
}
