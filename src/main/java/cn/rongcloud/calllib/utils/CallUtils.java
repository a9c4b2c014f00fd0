/*
 * Static helpers that connect incoming call signals, user state and retries to the call engine.
 * Incoming events are checked, translated into numeric message codes and posted through
 * AbstractCallEngineImpl.sendMessage. Call ids that have not yet ended normally are kept in
 * SharedPreferences as a JSON array under a key built from the current IM user; saveCallId adds an
 * id and deleteCallId removes it. The three retry methods wrap a work item in a
 * TimeIntervalStrategy and hand it to RetryClient, unless ignoreIMStatus reports that the IM
 * connection was signed out, abandoned or blocked.
 */
package cn.rongcloud.calllib.utils;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.RCCallCameraOutputStream;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.work.HangupCallWork;
import cn.rongcloud.calllib.retry.work.SwitchMediaTypeWork;
import cn.rongcloud.calllib.retry.work.SysStatusUpWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.states.AbstractCallEngineImpl;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, and the only persisted state lives in
 * SharedPreferences.
 */
public class CallUtils {

    /**
     * The three thresholds rise in order, 200 < 500 < 1000, and are public so other classes can
     * read them.
     */
    public static final long MILLISECONDS_MIN = 200;
    public static final long MAX_LEGAL_ROUND_TRIP_TIME = 500;
    public static final long MILLISECONDS_MAX = 1000;
    /**
     * Eighteen entries: a leading 0, eight 2s, one 15, then eight more 2s, for a total of 47 in
     * whatever unit TimeIntervalStrategy uses; all three retry methods below get this schedule
     * through retryTimeInterval.
     */
    private static final int[] TIME_INTERVAL_ARRAY =
            new int[] {0, 2, 2, 2, 2, 2, 2, 2, 2, 15, 2, 2, 2, 2, 2, 2, 2, 2};
    /**
     * Nine entries, a leading 0 followed by eight 2s, for a total of 16.
     */
    private static final int[] TIME_INTERVAL_ARRAY_GET_SERVER_CURRENT_TIME_STAMP =
            new int[] {0, 2, 2, 2, 2, 2, 2, 2, 2};
    /**
     * Copy call session information
     *
     * @param callSession the information of call session
     * @return copied information of call session
     */
    public static RongCallSession copyCallSession(RongCallSession callSession) {
        if (callSession == null) {
            CallReportUtil.libError("getCallSession","desc","copyCallSession().session is empty");
            // A null source gives an empty default session rather than null, so callers can keep
            // dereferencing the result; the problem is only reported.
            return new CallSessionImpl();
        }
        RCCallUser copyRCCallUser = null;
        List<RCCallUser> copyRCCallUserList = new ArrayList<>();

        // A null user list on the source gives an empty list in the copy.
        if (callSession.getCallUsers() != null) {
            for (RCCallUser callUser : callSession.getCallUsers()) {
                // Each participant is rebuilt as a new RCCallUserImpl from its id, session status,
                // end reason and target info only.
                copyRCCallUser = new RCCallUserImpl(callUser.getUserId(),callUser.getUserSessionStatus(),
                        callUser.getEndCallReason(), callUser.getTargetInfo());
                copyRCCallUserList.add(copyRCCallUser);
            }
        }

        // Call and media types are passed as their int values, and the extra field is set to an
        // empty string rather than taken from the source.
        return new CallSessionImpl(callSession.getCallId(), callSession.getInviteUser(),
                callSession.getCallType().getValue(), callSession.getMediaType().getValue(),
                callSession.getSecretChat(), "" ,copyRCCallUserList,callSession.getCallingUserId(),callSession.isFromPush());
    }

    /**
     * Create call ID
     *
     * @return the call ID
     */
    public static String makeCallId() {
        // Call ids are simply random UUID strings, so two calls practically never share an id and
        // the id says nothing about the caller.
        return randomUUID();
    }

    /**
     * Create random UUID
     *
     * @return the random UUID
     */
    public static String randomUUID() {
        // Gives the standard 36-character hyphenated form of a random (version 4) UUID.
        return UUID.randomUUID().toString();
    }

    /**
     * Process to receive the notification of starting a call
     *
     * @param callEngine call engine
     * @param callId call id
     * @param inviteInfo the information of invite user
     * @param callType call type
     * @param mediaType media type in calls
     * @param secretChat the information of secret chat
     * @param extra extra data
     * @param userProfileList participants information
     * @param callerId caller id
     * @param isFromPush push notification or not
     *
     */
    public static void sendReceiveStartCallEvent(AbstractCallEngineImpl callEngine,
                                                 String callId,
                                                 InviteUserInfoImpl inviteInfo,
                                                 int callType,
                                                 int mediaType,
                                                 RCSecretChat secretChat,
                                                 String extra,
                                                 List<RCCallUser> userProfileList,
                                                 String callerId,
                                                 boolean isFromPush) {

        // With no engine there is nothing to post to, so the event is reported and dropped.
        if (callEngine == null) {
            CallReportUtil.libError("CallProcessLog", "desc","sendReceiveStartCallEvent().AbstractCallEngineImpl is empty");
            return;
        }

        // Example: a push-delivered start while IM is CONNECTED is dropped, because the live
        // connection is expected to deliver the same call; a non-push start is always posted.
        if (shouldNotifyCallSession(callEngine, isFromPush)) {
            callEngine.sendMessage(10019, callId, inviteInfo, callType,
                    mediaType, secretChat, extra, userProfileList, callerId, isFromPush);
        }
    }

    /**
     * Because && binds tighter than ||, this reads !isFromPush || (not CONNECTED && no current
     * session): a push event passes only when IM is not connected and no call is in progress.
     */
    private static boolean shouldNotifyCallSession(AbstractCallEngineImpl callEngine, boolean isFromPush) {
        return !isFromPush
                || IMManager.getInstance().getCurrentIMConnectionStatus()
                        != IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED
                && callEngine.getCurrentCallSession() == null;
    }

    /**
     * User status change broadcast and process
     *
     * @param callEngine call engine
     * @param callId call id
     * @param userId user id
     * @param userSessionStatus user session call status
     * @param endCallReason the reason for the end of the call
     * @param containsYourself contains yourself or not
     */
    public static void sendReceiveUserStatusChangeEvent(AbstractCallEngineImpl callEngine,
                                                        String callId,
                                                        String userId,
                                                        int userSessionStatus,
                                                        RCCallReason endCallReason,
                                                        boolean containsYourself) {
        if (callEngine == null) {
            CallReportUtil.libError("CallProcessLog", "desc","sendReceiveUserStatusChangeEvent().mCallClient is empty");
            return;
        }
        // Unlike the start event there is no filter here; every status change is forwarded as long
        // as the engine exists.
        callEngine.sendMessage(10022, callId, userId,
                userSessionStatus, endCallReason, containsYourself);
    }

    /**
     * Adds callId to the per-user JSON array of calls that have not ended normally, writing
     * nothing if the id is already listed.
     */
    public static void saveCallId(String callId){

        CallReportUtil.libTask("endUserAbnormalCalls","callId|desc",callId,"saveCallId");

        // An empty id is rejected before any read, so stored values never gain empty entries from
        // this path.
        if (TextUtils.isEmpty(callId)) {
            CallReportUtil.libError("endUserAbnormalCalls","desc","deleteCallId().callId is empty");
            return;
        }

        String didNotEndTheCallNormallyKey = getDidNotEndTheCallNormallyKey();
        String didNotEndNormally =
                SharedPreferencesUtils.getInstance().getString(didNotEndTheCallNormallyKey);

        CallReportUtil.libStatus("endUserAbnormalCalls","key|didNotEndNormally|desc",didNotEndTheCallNormallyKey,didNotEndNormally,"saveCallId");

        // Stays empty unless a new array is produced; an empty value below means there is nothing
        // to write.
        String didNotEndNormallyNewString = "";

        // No stored value yet: start a new array, for example saving "a" stores ["a"].
        if (TextUtils.isEmpty(didNotEndNormally)) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(callId);
            didNotEndNormallyNewString = jsonArray.toString();

        } else {

            try {
                JSONArray jsonArraySaved = new JSONArray(didNotEndNormally);

                int callIdIndexToBeDeleted = -1;
                for (int i = 0, count = jsonArraySaved.length(); i < count; i++) {
                    String savedCallId = jsonArraySaved.getString(i);
                    if (TextUtils.equals(savedCallId, callId)) {
                        callIdIndexToBeDeleted = i;
                        break;
                    }
                }

                // Only a new id is appended: stored ["a"] plus "b" becomes ["a","b"], while saving
                // "a" again leaves the new string empty and skips the write.
                if(callIdIndexToBeDeleted == -1){
                    jsonArraySaved.put(callId);
                    didNotEndNormallyNewString = jsonArraySaved.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CallReportUtil.libError("endUserAbnormalCalls","desc","saveCallId()" + e);
            }

        }

        CallReportUtil.libRes("endUserAbnormalCalls","key|value|desc",didNotEndTheCallNormallyKey,didNotEndNormallyNewString,"saveCallId");

        if (TextUtils.isEmpty(didNotEndNormallyNewString)) {
            return;
        }

        SharedPreferencesUtils.getInstance()
                .put(didNotEndTheCallNormallyKey, didNotEndNormallyNewString);

    }

    /**
     * Removes the first matching callId from the per-user array; an id that is not listed, or a
     * stored value that does not parse, leaves storage unchanged.
     */
    public static void deleteCallId(String callId){

        CallReportUtil.libTask("endUserAbnormalCalls","callId|desc",callId,"deleteCallId");

        if (TextUtils.isEmpty(callId)) {
            CallReportUtil.libError("endUserAbnormalCalls","desc","deleteCallId().callId is empty");
            return;
        }

        String didNotEndTheCallNormallyKey = getDidNotEndTheCallNormallyKey();
        String didNotEndNormally =
                SharedPreferencesUtils.getInstance().getString(didNotEndTheCallNormallyKey);

        CallReportUtil.libStatus("endUserAbnormalCalls","didNotEndNormally|key|desc",didNotEndNormally,didNotEndTheCallNormallyKey,"deleteCallId");

        // Nothing stored means there is nothing to remove.
        if (TextUtils.isEmpty(didNotEndNormally)) {
            CallReportUtil.libError("endUserAbnormalCalls","desc","deleteCallId().didNotEndNormally is empty");
            return;
        }

        String didNotEndNormallyNewString = "";

        try {
            JSONArray jsonArraySaved = new JSONArray(didNotEndNormally);
            int callIdIndexToBeDeleted = -1;
            for (int i = 0; i < jsonArraySaved.length(); i++) {
                String savedCallId = jsonArraySaved.getString(i);
                if (TextUtils.equals(savedCallId, callId)) {
                    callIdIndexToBeDeleted = i;
                    break;
                }
            }

            // Example: stored ["a","b"] minus "a" gives ["b"]; removing the only entry gives "[]",
            // which is not empty and is therefore written back.
            if(callIdIndexToBeDeleted != -1){
                jsonArraySaved.remove(callIdIndexToBeDeleted);
                didNotEndNormallyNewString = jsonArraySaved.toString();
            }
            CallReportUtil.libRes("endUserAbnormalCalls","key|value|desc",didNotEndTheCallNormallyKey,didNotEndNormallyNewString,"deleteCallId");
            // Reached with an empty string only when the id was not found, so storage is left as
            // it was.
            if (TextUtils.isEmpty(didNotEndNormallyNewString)) {
                return;
            }
            SharedPreferencesUtils.getInstance()
                    .put(didNotEndTheCallNormallyKey, didNotEndNormallyNewString);

        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("endUserAbnormalCalls","desc","deleteCallId()" + e);
        }
    }

    /**
     * The key is per user so accounts on one device keep separate lists; user "u1" gives
     * "didNotEndTheCallNormally_u1", and a null id becomes the text "null" through string
     * concatenation.
     */
    public static String getDidNotEndTheCallNormallyKey() {
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        return "didNotEndTheCallNormally" + "_" + currentUserId;
    }

    /**
     * Returns the shared static array itself, not a copy, so any caller that writes into it
     * changes the schedule for every later retry.
     */
    public static int[] retryTimeInterval() {

        return TIME_INTERVAL_ARRAY;
    }

    /**
     * Also returns the shared static array rather than a copy.
     */
    public static int[] retryGetServerTimeStampTimeInterval() {

        return TIME_INTERVAL_ARRAY_GET_SERVER_CURRENT_TIME_STAMP;

    }

    /**
     * Allocates a fresh four-entry array on each call: a leading 0 and then 2, 4 and 6.
     */
    public static int[] retryTimeInterval_3_times() {
        return new int[] {0, 2, 4, 6};
    }

    /**
     * True only for the listed IM and RTC network, socket, send and timeout codes plus the call
     * server's unknown-error code; any other code, including success, gives false.
     */
    public static boolean needRetry(int errorCode) {
        return (errorCode
                        == IRongCoreEnum.CoreErrorCode.RC_NET_CHANNEL_INVALID.getValue())
                || (errorCode == IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue())
                || (errorCode == IRongCoreEnum.CoreErrorCode.RC_MSG_RESP_TIMEOUT.getValue())
                || (errorCode
                        == IRongCoreEnum.CoreErrorCode.RC_SOCKET_DISCONNECTED.getValue())
                || (errorCode == IRongCoreEnum.CoreErrorCode.RC_MSG_SEND_FAIL.getValue())
                || (errorCode
                        == IRongCoreEnum.CoreErrorCode
                                .RC_NETWORK_IS_DOWN_OR_UNREACHABLE.getValue())
                || (errorCode == RTCErrorCode.RongRTCCodeHttpError.getValue())
                || (errorCode == RTCErrorCode.RongRTCCodeNetworkUnavailable.getValue())
                || (errorCode
                        == RTCErrorCode.RongRTCCodeSignalServerNotConnect.getValue())
                || (errorCode == RTCErrorCode.RongRTCCodeIMError.getValue())
                || (errorCode
                        == RTCErrorCode.RongRTCCodeHttpTimeoutError.getValue())
                || (errorCode == CallConsts.CALL_SERVER_UNKNOWN_ERROR);
    }

    /**
     * Applies the local user's new state to the engine, handling the end reason first and the
     * session status second.
     */
    public static void localUserStatusChange(AbstractCallEngineImpl callEngine, String callId, RCCallUserImpl currentCallUser) {
        if (currentCallUser == null) {
            CallReportUtil.libError("CallProcessLog", "desc","localUserStatusChange(). currentCallUser is empty");
            return;
        }

        // The user is logged before the engine check, so a missing engine still leaves a trace of
        // the state that was lost.
        CallReportUtil.libStatus("CallProcessLog", "currentCallUser|desc",currentCallUser.toString(),"localUserStatusChange()");

        if (callEngine == null) {
            CallReportUtil.libError("CallProcessLog", "desc","localUserStatusChange().AbstractCallEngineImpl is empty");
            return;
        }

        // Three end reasons take priority; when one matches, the session status is not looked at
        // at all.
        boolean processedEndCallReason = false;
        switch (currentCallUser.getEndCallReason()) {
            case OTHER_CLIENT_CALLING:
                callEngine.sendMessage(20038, callId);
                processedEndCallReason = true;
                break;
            case ACCEPT_BY_OTHER_CLIENT:
                // An accept on another device of the same user is posted with the local user's id
                // as the second argument.
                sendReceiveOtherClientAcceptEvent(
                        callEngine, callId, currentCallUser.getUserId());
                processedEndCallReason = true;
                break;
            case BOUNDARY_ENDED:
                callEngine.sendMessage(20067, callId);
                processedEndCallReason = true;
                break;
        }

        // Returning here keeps the status switch below from posting a second message for the same
        // change.
        if (processedEndCallReason) {
            CallReportUtil.libStatus("CallProcessLog","desc","the system status is processed");
            return;
        }

        RCCallUserSessionStatus userStatus = currentCallUser.getUserSessionStatus();
        // Only the idle, busy and finished statuses listed here post a message; any other status
        // is silently ignored.
        switch (userStatus) {
            case NONE:
            case IDLE:
            case BUSY_LINE_RINGING:
            case BUSY_LINE_WAIT:
            case ENDED:
            case NO_ANSWER:
            case MISSED:
            case CANCELED:
            case DECLINED:
            case ERROR:
                callEngine.sendMessage(
                        20055,
                        callId,
                        currentCallUser.getUserSessionStatus().getValue(),
                        currentCallUser.getEndCallReason());
                break;
            default:
        }
    }

    /**
     * Treats ENDED, ERROR, NONE and IDLE as "no call running"; every other session status counts
     * as still in progress.
     */
    public static boolean callEnded(RCCallSessionStatus callSessionStatus) {
        boolean isEnded = false;
        switch (callSessionStatus) {
            case ENDED:
            case ERROR:
            case NONE:
            case IDLE:
                isEnded = true;
                break;
            default:
                break;
        }
        return isEnded;
    }


    public static void sendReceiveOtherClientAcceptEvent(AbstractCallEngineImpl callEngine,
                                                         String callId, String callerId) {
        if (callEngine == null) {
            CallReportUtil.libError("CallProcessLog", "desc","sendReceiveOtherClientAcceptEvent().mCallClient is empty");
            return;
        }

        // Posted without any connection or session check, unlike the start-call event.
        callEngine.sendMessage(20048, callId, callerId);
    }

    /**
     * Handles a broadcast about switching media between audio and video during a call
     *
     * @param callEngine
     * @param jsonObject json data
     */
    private static void receivedSwitchMediaType(AbstractCallEngineImpl callEngine, JSONObject jsonObject) {
        // Parses the media-switch payload: callId, action, transactionId and promoterId at the top
        // level, and mediaType and reason inside extraKeyVal.
        if (callEngine == null) {
            CallReportUtil.libError("CallProcessLog", "desc","receivedSwitchMediaType().mCallClient is empty");
            return;
        }


        String callId = "";
        String action = "";
        String transactionId = "";
        String promoterId = "";
        int dialogType = -1;

        int mediaType = -1;
        String reason = "";

        // optString and optInt fall back to "" and 0 for missing keys rather than throwing.
        callId = jsonObject.optString("callId");
        dialogType = jsonObject.optInt("dialogType");
        action = jsonObject.optString("action");
        transactionId = jsonObject.optString("transactionId");
        promoterId = jsonObject.optString("promoterId");

        // Without extraKeyVal, mediaType stays -1 and reason stays "".
        JSONObject extraKeyVal = jsonObject.optJSONObject("extraKeyVal");
        if (extraKeyVal != null) {
            mediaType = extraKeyVal.optInt("mediaType");
            reason = extraKeyVal.optString("reason");
        }

        // dialog type 1 is a media switch
        if (CallConsts.SWITCH_MEDIA_TYPE != dialogType) {
            // The type is checked again here, so this method rejects other dialog types even when
            // called directly.
            CallReportUtil.libError("CallProcessLog", "desc","dialogDownCall(). dialogType is not a media switch");
            return;
        }

        // A request is forwarded to the engine with no check against the current user.
        if (TextUtils.equals("request", action)) {
            callEngine.sendMessage(
                    10039,
                    promoterId,
                    transactionId,
                    mediaType,
                    callId);
        } else {
            String currentUserId = IMManager.getInstance().getCurrentUserId();
            // Applies to any non-request action: a cancel whose promoter is the local user is the
            // echo of this device's own cancel.
            if (TextUtils.equals(currentUserId, promoterId)
                    && TextUtils.equals(reason, "cancel")) {
                // 本端取消了，忽略广播信息
                CallReportUtil.libError("CallProcessLog", "desc","dialogDownCall(). the local cancel action is not processed");
                return;
            }

            if (TextUtils.equals("notice", action)) {

                // For notices the reason chooses the message; accept, refuse and cancel each post
                // a different code to the engine.
                switch (reason) {
                    case "accept":
                        callEngine.sendMessage(
                                10040,
                                promoterId,
                                transactionId,
                                mediaType,
                                callId);
                        break;
                    case "refuse":
                        callEngine.sendMessage(
                                10041,
                                promoterId,
                                transactionId,
                                mediaType,
                                callId);
                        break;
                    case "cancel":
                        callEngine.sendMessage(
                                10037,
                                promoterId,
                                transactionId,
                                mediaType,
                                callId);

                        break;
                    // An unknown or empty reason, including a missing extraKeyVal, is posted with
                    // the same code as accept.
                    default:
                        callEngine.sendMessage(
                                10040,
                                promoterId,
                                transactionId,
                                mediaType,
                                callId);
                }

            } else {
                // Actions other than request and notice are only reported.
                CallReportUtil.libError("CallProcessLog", "desc","dialogDownCall(). action is not notice");
            }
        }
    }

    /**
     * Process the dialog_down_call
     *
     * @param callEngine CallEngine
     * @param content call data
     */
    public static void dialogDownCall(AbstractCallEngineImpl callEngine, String content) {
        // Starts at -1 so that unparseable content keeps a value that is not read from the
        // payload.
        int dialogType = -1;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
            dialogType = jsonObject.optInt("dialogType");
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog", "desc","dialogDownCall()." + e);
        }

        if (CallConsts.SWITCH_MEDIA_TYPE != dialogType) {
            CallReportUtil.libError("CallProcessLog", "desc","dialogDownCall(). dialogType is not a media switch");
            return;
        }
        receivedSwitchMediaType(callEngine, jsonObject);
    }


    /**
     * Returns a new list with the same size and order; camera-type entries are swapped as noted
     * below and every other stream is passed through as the same object.
     */
    public static List<RCRTCOutputStream> defaultStreamClassCast(List<? extends RCRTCOutputStream> rcrtcOutputStreams) {
        // camera streams are replaced by the default video stream
        List<RCRTCOutputStream> castStreams = new ArrayList<>(rcrtcOutputStreams.size());
        for (RCRTCOutputStream outputStream : rcrtcOutputStreams) {
            if (outputStream instanceof RCCallCameraOutputStream) {
                castStreams.add(RTCManager.getInstance().getDefaultVideoStream());
            } else {
                castStreams.add(outputStream);
            }
        }
        return castStreams;
    }


    /**
     * Maps each locally caused reason to its REMOTE_ counterpart for reporting a peer's end of
     * call, for example LOGOUT becomes REMOTE_LOGOUT; any other reason, including those already
     * REMOTE_, is returned unchanged.
     */
    public static RCCallReason convertCallReason(RCCallReason reason) {
        switch (reason) {

            case LOGOUT:
                return RCCallReason.REMOTE_LOGOUT;
            case OTHER_CLIENT_LOGIN:
               return RCCallReason.REMOTE_OTHER_CLIENT_LOGIN;
            case KICKED_BY_SERVER:
                return RCCallReason.REMOTE_KICKED_BY_SERVER;
            case CONNECTION_ERROR:
                return RCCallReason.REMOTE_CONNECTION_ERROR;

            case JOIN_RTC_ERROR:
                return RCCallReason.REMOTE_JOIN_RTC_ERROR;

            case PUBLISH_ERROR:
                return RCCallReason.REMOTE_PUBLISH_ERROR;
            case SUBSCRIBE_ERROR:
                return RCCallReason.REMOTE_SUBSCRIBE_ERROR;
            case OTHER_CLIENT_IN_RTC:
                return RCCallReason.REMOTE_OTHER_CLIENT_IN_RTC;
            case OTHER_JOINED_RTC:
                return RCCallReason.REMOTE_OTHER_JOINED_RTC;
            case ACCEPT_CARRIER:
                return RCCallReason.REMOTE_ACCEPT_CARRIER;
        }
        return reason;
    }

    public static void retrySysStatusUpWork(
            String sequenceId, String callId, RCCallReason endCallReason, boolean forward, String tag) {
        // When the IM connection was signed out, abandoned or blocked, no retry is scheduled and
        // the caller gets no signal that it was skipped.
        if (CallUtils.ignoreIMStatus()) {
            return;
        }

        SysStatusUpWork work =
                new SysStatusUpWork(sequenceId, callId, endCallReason, forward, tag);
        // The tag goes on both the work and the strategy, so the retry can be told apart in
        // RetryClient and in reports.
        TimeIntervalStrategy timeIntervalStrategy =
                TimeIntervalStrategy.Builder.create(work)
                        .setTag(tag)
                        .setTimeInterval(CallUtils.retryTimeInterval())
                        .build();
        RetryClient.getInstance().enqueue(timeIntervalStrategy);
    }

    public static void retryHangupWork(
            String sequenceId, String callId, RCCallReason hangupReason, String tag) {
        // Hangup retries are skipped under the same three connection states as the other works.
        if (CallUtils.ignoreIMStatus()) {
            return;
        }

        HangupCallWork work = new HangupCallWork(sequenceId, callId, hangupReason, tag);

        TimeIntervalStrategy timeIntervalStrategy =
                TimeIntervalStrategy.Builder.create(work)
                        .setTag(tag)
                        .setTimeInterval(CallUtils.retryTimeInterval())
                        .build();
        // Unlike the other two retries, a hangup is enqueued on a separately named thread,
        // "callEndTaskThread", rather than through the plain enqueue call.
        RetryClient.getInstance()
                .enqueueOnNewThread(timeIntervalStrategy, "callEndTaskThread", true);
    }


    public static void retrySwitchMediaType(String sequenceId,
                                            String callId,
                                            String signalInfo,
            String tag,
                                            IRCCallResultDataCallback<String> callback) {
        // When skipped here, the callback is never handed to a work item, so it is not invoked by
        // this path.
        if (CallUtils.ignoreIMStatus()) {
            return;
        }

        SwitchMediaTypeWork work = new SwitchMediaTypeWork(
                sequenceId,callId, signalInfo, tag, callback);

        TimeIntervalStrategy timeIntervalStrategy =
                TimeIntervalStrategy.Builder.create(work)
                        .setTag(tag)
                        .setTimeInterval(CallUtils.retryTimeInterval())
                        .build();
        // Uses the same 18-step schedule as the other two retries.
        RetryClient.getInstance().enqueue(timeIntervalStrategy);
    }

    /**
     * True only for SIGN_OUT, USER_ABANDON and CONN_USER_BLOCKED, in which case retries are
     * skipped; this reads RongCoreClient directly, whereas shouldNotifyCallSession asks IMManager.
     */
    public static boolean ignoreIMStatus() {
        IRongCoreListener.ConnectionStatusListener.ConnectionStatus currentConnectionStatus =
                RongCoreClient.getInstance().getCurrentConnectionStatus();
        // An unknown status is treated as retryable rather than blocked.
        if (currentConnectionStatus == null) {
            return false;
        }

        if (currentConnectionStatus
                        == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SIGN_OUT
                || currentConnectionStatus
                        == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.USER_ABANDON
                || currentConnectionStatus
                        == IRongCoreListener.ConnectionStatusListener.ConnectionStatus
                                .CONN_USER_BLOCKED) {
            CallReportUtil.libError("CallProcessLog",
                    "desc","ignoreIMStatus().getCurrentConnectionStatus : "
                            + currentConnectionStatus.name());
            return true;
        }
        return false;
    }
}
