/*
 * Builds JSON signal payloads for call operations and sends them through a send method of the IM
 * core client that is reached by reflection. The operations cover starting, accepting, hanging up,
 * joining, inviting, status and event updates, call-log sync, and queries. Each public method
 * assembles a JSONObject and fails with JSON_EXCEPTION if serialization leaves the payload empty;
 * otherwise it passes a routing id, a signal name and the payload to sendGroupCallSignalInfo. That
 * helper unwraps the server envelope, treats code 0 as success and hands the "data" object, as a
 * string, to the callback. Several methods wrap the callback to parse that string into typed
 * results. The reflective send handle is looked up in the constructor and shared by every send,
 * and setCallSignalListener registers the inbound listener by the same reflective route.
 */
package cn.rongcloud.calllib.signal;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCDeletedRecords;
import cn.rongcloud.calllib.api.RCHasCallStatus;
import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCSingleCallPreParams;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCTargetInfo;
import cn.rongcloud.calllib.api.RCTargetType;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallRecordImpl;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.DeletedRecordsImpl;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.NotEndedCallRecordImpl;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.calllib.impl.RCRecordImpl;
import cn.rongcloud.calllib.impl.RCSingleCallPreParamsImpl;
import cn.rongcloud.calllib.utils.CallReportUtil;

import io.rong.imlib.GroupCallListener;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.RongCoreClientImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignalWrapper{

    /**
     * Name of the core client implementation class whose declared methods are looked up by
     * reflection, both in the constructor and in setCallSignalListener.
     */
    private final String className = RongCoreClientImpl.class.getName();
    /**
     * Reflective handle to sendGroupCallSignalInfo(String, String, String,
     * GroupCallSignalCallBack). It stays null if the constructor's lookup failed; each send then
     * throws inside the invoke call and ends in the catch that reports
     * INVALID_SERVER_RESPONSE_DATA.
     */
    private Method sendMessageMethod;
    /**
     * Receiver object passed to every reflective invoke in this class.
     */
    private final RongCoreClient rongCoreClient = RongCoreClient.getInstance();
    /**
     * Value of the envelope's "code" field that marks success; any other value, including the
     * default below, goes to onFailed.
     */
    private final int RESPONSE_SUCCESS_CODE = 0;
    /**
     * Used when the envelope has no integer "code", so a response without a code counts as a
     * failure.
     */
    private final int DEFAULT_RESPONSE_CODE = -1;
    private static class Holder{
        static SignalWrapper instance = new SignalWrapper();
    }

    public static SignalWrapper getInstance(){
        return Holder.instance = new SignalWrapper();
    }

    /**
     * Pipe-separated key names for the report calls; the values passed after it (signal name, then
     * the error) line up with these names in order.
     */
    private static final String CALL_SIGNAL_REPORT_KEY = "signalName|desc";
    /**
     * Looks up the reflective send method and reports code 0 when the lookup works. On any
     * exception it only logs and reports, so construction still succeeds and sendMessageMethod
     * stays null.
     */
    public SignalWrapper(){
        CallReportUtil.libTask("GroupCallSignal", "", "");
        try {
            Class<?> clazz = Class.forName(className);
            String sendMessageMethodName = "sendGroupCallSignalInfo";
            sendMessageMethod = clazz.getDeclaredMethod(sendMessageMethodName, String.class
                    , String.class, String.class, GroupCallListener.GroupCallSignalCallBack.class);
            // Lets invoke reach the method even if it is not public; without it the invoke below
            // could throw IllegalAccessException.
            sendMessageMethod.setAccessible(true);
            CallReportUtil.libResNotSplit("GroupCallSignal", "code", "0");
        } catch (Exception e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", "exception", e);
        }
    }

    /**
     * Shared transport for every signal. targetId is the routing id: the current user id for
     * user-level signals and the call id for call-level ones. signalName selects the server
     * operation, and signalInfo is the JSON payload or "". Outcomes: an empty body fails with
     * INVALID_SERVER_RESPONSE_DATA; a parsed code of 0 passes the "data" object as a string (or ""
     * if absent) to onSuccess; other codes and parse errors fail with
     * INVALID_SERVER_RESPONSE_DATA. The callback may be null.
     */
    private void sendGroupCallSignalInfo(final String targetId, final String signalName, String signalInfo
            , final IRCCallResultDataCallback<String> callback){
        CallReportUtil.libTask("GroupCallSignal", "targetId|signalName|signalInfo", targetId, signalName, signalInfo);
        try {
            sendMessageMethod.invoke(rongCoreClient
                    , targetId, signalName, signalInfo, new GroupCallListener.GroupCallSignalCallBack() {
                        @Override
                        public void onSuccess(String key, String result) {
                            // Success results of getCallStatus are not logged; every other signal
                            // logs its raw result.
                            if (!TextUtils.equals(signalName, "getCallStatus")){
                                CallReportUtil.libRes("GroupCallSignal", "targetId|signalName|signalInfo", targetId, signalName, result);
                            }
                            // An empty body has no envelope to read, so it is reported as a
                            // failure rather than as an empty success.
                            if (TextUtils.isEmpty(result)){
                                if (callback != null){
                                    callback.onFailed(CallErrorCode.INVALID_SERVER_RESPONSE_DATA);
                                }
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Example: {"code":0,"data":{"callId":"c1"}} gives
                                // onSuccess("{\"callId\":\"c1\"}"); {"code":0} gives
                                // onSuccess(""); {"code":5,"desc":"x"} logs "x" and fails.
                                int code = jsonObject.optInt("code", DEFAULT_RESPONSE_CODE);
                                if (code == RESPONSE_SUCCESS_CODE){
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    if (callback != null){
                                        // Callers that parse this string must allow for "". The
                                        // wrappers below differ: some treat "" as a JSON error,
                                        // others as an empty or "no call" answer.
                                        callback.onSuccess(data == null ? "" : data.toString());
                                    }
                                }else {
                                    // The server's desc and code are only logged; the caller
                                    // always sees INVALID_SERVER_RESPONSE_DATA here.
                                    String desc = jsonObject.optString("desc");
                                    CallReportUtil.libErrorNotSplit("GroupCallSignal", "targetId|signalName|signalInfo|desc"
                                            , targetId, signalName, result, desc);
                                    if (callback != null){
                                        callback.onFailed(CallErrorCode.INVALID_SERVER_RESPONSE_DATA);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CallReportUtil.libErrorNotSplit("GroupCallSignal", "targetId|signalName|signalInfo|desc"
                                        , targetId, signalName, result, e);
                                if (callback != null){
                                    callback.onFailed(CallErrorCode.INVALID_SERVER_RESPONSE_DATA);
                                }
                            }
                        }

                        @Override
                        public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                            // Transport-level failure from the core client: its integer value is
                            // converted with CallErrorCode.valueOf, so the caller gets a code
                            // derived from the core error instead of the generic one.
                            CallReportUtil.libErrorNotSplit("GroupCallSignal", "targetId|signalName|signalInfo|code"
                                    , targetId, signalName, signalInfo, errorCode.getValue());
                            if (callback != null){
                                callback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached on any reflection failure, including a null sendMessageMethod or an
            // exception thrown by the invoked method, and reported to the caller as
            // INVALID_SERVER_RESPONSE_DATA.
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", "targetId|signalName|signalInfo|desc"
                    , targetId, signalName, signalInfo, e);
            if (callback != null){
                callback.onFailed(CallErrorCode.INVALID_SERVER_RESPONSE_DATA);
            }
        }
    }

    /**
     * Builds the startSingleCall payload for one callee and routes it by currentUserId.
     * startCallConfig may be null; targetId, targetType and oldRoomId are then left out. userData
     * and secretChat must be non-null. putOpt skips null values, so a null callId or sequenceId is
     * omitted rather than sent as null.
     */
    public void startSingleCall(String sequenceId, String currentUserId, RCStartCallConfig startCallConfig, String callId, RCUserData userData
            , int mediaType, RCSecretChat secretChat, String extra, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        RCTargetInfo targetInfo = null;
        String oldVersionRoomId = "";
        if (startCallConfig != null){
            targetInfo = startCallConfig.getTargetInfo();
            oldVersionRoomId = startCallConfig.getOldVersionRoomId();
        }
        try {
            jsonObject.putOpt("clientCallId", callId);
            jsonObject.putOpt("toUserId", userData.getUserId());
            String orgId = userData.getOrgId();
            // toOrgId is added only when the callee has a non-empty org id.
            if (!TextUtils.isEmpty(orgId)){
                jsonObject.putOpt("toOrgId", orgId);
            }
            jsonObject.putOpt("mediaType", mediaType);
            if (targetInfo != null){
                jsonObject.putOpt("targetId", targetInfo.getTargetId());
                // targetType is written as its integer value and only when set, so targetId may be
                // sent on its own.
                if (targetInfo.getTargetType() != null){
                    jsonObject.putOpt("targetType", targetInfo.getTargetType().getValue());
                }
            }
            // The secret-chat flag travels as 1 or 0; a null key is dropped by putOpt.
            jsonObject.putOpt("secretChat", secretChat.isSecretChat() ? 1 : 0);
            jsonObject.putOpt("secretChatKey", secretChat.getSecretChatKey());
            if (!TextUtils.isEmpty(oldVersionRoomId)){
                jsonObject.putOpt("oldRoomId", oldVersionRoomId);
            }
            if (!TextUtils.isEmpty(extra)){
                jsonObject.putOpt("extra", extra);
            }
            // cseqId carries the caller's sequence id; every call-level signal below adds it the
            // same way.
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "startSingleCall", e);
        }
        // signalInfo stays "" only when the try block threw before toString, so the caller gets
        // JSON_EXCEPTION and nothing is sent.
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(currentUserId, "startSingleCall", signalInfo, callback);
    }

    /**
     * Same shape as startSingleCall, but the payload has a toUsers array built from each
     * RCUserData's own JSON form, and there are no secret-chat fields. It routes by currentUserId.
     */
    public void startGroupCall(String sequenceId, String currentUserId, RCStartCallConfig startCallConfig, String callId, List<RCUserData> userDataArrayList
            , int mediaType, String extra, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        RCTargetInfo targetInfo = null;
        String oldVersionRoomId = "";
        if (startCallConfig != null){
            targetInfo = startCallConfig.getTargetInfo();
            oldVersionRoomId = startCallConfig.getOldVersionRoomId();
        }
        try {
            jsonObject.putOpt("clientCallId", callId);
            JSONArray jsonArray = new JSONArray();
            // userDataArrayList must be non-null. Entries with an empty user id are skipped and
            // the order of the rest is kept, so a list of only empty ids sends an empty array.
            for (RCUserData userData : userDataArrayList){
                if (TextUtils.isEmpty(userData.getUserId())){
                    continue;
                }
                jsonArray.put(userData.getJsonObject());
            }
            jsonObject.putOpt("toUsers", jsonArray);
            if (targetInfo != null){
                jsonObject.putOpt("targetId", targetInfo.getTargetId());
                if (targetInfo.getTargetType() != null){
                    jsonObject.putOpt("targetType", targetInfo.getTargetType().getValue());
                }
            }
            jsonObject.putOpt("mediaType", mediaType);
            if (!TextUtils.isEmpty(oldVersionRoomId)){
                jsonObject.putOpt("oldRoomId", oldVersionRoomId);
            }
            if (!TextUtils.isEmpty(extra)){
                jsonObject.putOpt("extra", extra);
            }
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "startGroupCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(currentUserId, "startGroupCall", signalInfo, callback);
    }

    /**
     * Sends acceptCall routed by callId. With Android's JSONObject, put with a null value removes
     * the key, so a null callId also leaves the field out.
     */
    public void acceptCall(String sequenceId, String callId, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.put("callId", callId);
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "acceptCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, "acceptCall", signalInfo, callback);
    }

    public void hangupCall(String sequenceId, String callId, int sysStatus, final IRCCallResultDataCallback<String> callback) {
        // An empty or null callId is rejected before any JSON work with CALL_ID_CANNOT_BE_EMPTY,
        // since it is also the routing id.
        if (TextUtils.isEmpty(callId)){
            if (callback != null){
                callback.onFailed(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
            }
            return;
        }
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            // sysStatus is sent as the raw integer given by the caller.
            jsonObject.putOpt("sysStatus", sysStatus);
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "hangupCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            // The callback may be null here; failures are then silently dropped.
            if (callback != null) {
                callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            }
            return;
        }
        sendGroupCallSignalInfo(callId, "hangupCall", signalInfo, callback);
    }

    /**
     * Same payload shape as acceptCall, sent as joinCall and routed by callId.
     */
    public void joinCall(String sequenceId, String callId, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.put("callId", callId);
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "joinCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, "joinCall", signalInfo, callback);
    }

    /**
     * Same payload as acceptCall, sent as ringCall; the callback may be null.
     */
    public void ringCall(String sequenceId, String callId, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.put("callId", callId);
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "ringCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            if (callback != null) {
                callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            }
            return;
        }
        sendGroupCallSignalInfo(callId, "ringCall", signalInfo, callback);
    }

    /**
     * Adds users to an existing call. toUsers is built as in startGroupCall, with empty user ids
     * skipped, and the signal is routed by callId.
     */
    public void inviteCall(String sequenceId, String callId, List<RCUserData> userDataArrayList, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (RCUserData userData : userDataArrayList){
                if (TextUtils.isEmpty(userData.getUserId())){
                    continue;
                }
                jsonArray.put(userData.getJsonObject());
            }
            jsonObject.put("toUsers", jsonArray);
            jsonObject.put("callId", callId);
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "inviteCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        // The payload is serialized again from jsonObject here; it has the same content as
        // signalInfo.
        sendGroupCallSignalInfo(callId, "inviteCall", jsonObject.toString(), callback);
    }

    /**
     * Reports a system status for a call: reason's integer value becomes sysStatus and forward
     * becomes 1 or 0. reason must be non-null; the callback may be null.
     */
    public void sysStatusUp(String sequenceId, String callId, RCCallReason reason, boolean forward, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            jsonObject.putOpt("sysStatus", reason.getValue());
            jsonObject.putOpt("forward", forward ? 1 : 0);
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "sysStatusUp", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            if (callback != null) {
                callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            }
            return;
        }
        sendGroupCallSignalInfo(callId, "sysStatusUp", signalInfo, callback);
    }

    public void statusUpCall(String sequenceId, String callId, RCCallUserSessionStatus userSessionStatus, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.put("callId", callId);
            // sessionStatus is the integer value of userSessionStatus, which must be non-null.
            jsonObject.put("sessionStatus", userSessionStatus.getValue());
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "statusUpCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            if (callback != null) {
                callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            }
            return;
        }
        sendGroupCallSignalInfo(callId, "statusUpCall", signalInfo, callback);
    }

    /**
     * Requests one page of the call log from syncTime with at most pageSize entries, with no
     * cseqId, routed by currentUserId. The wrapper parses the data into a CallRecordImpl.
     */
    public void syncCallLog(String currentUserId, long syncTime, int pageSize, final IRCCallResultDataCallback<RCCallRecord> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.put("syncTime", syncTime);
            jsonObject.put("pageSize", pageSize);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "syncCallLog", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(currentUserId, "syncCallLog", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Missing data, which arrives as "", fails with JSON_EXCEPTION here, unlike
                // queryUserHasCall where "" is a valid answer.
                if (TextUtils.isEmpty(data)){
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                            , "syncCallLog", "data is empty");
                    callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(data);
                    // hasMore is true only for exactly 1; a missing field gives -1, so it is
                    // false, as is 0.
                    boolean hasMore = object.optInt("hasMore", -1) == 1;
                    // maxTime defaults to 0 and lastReadedCallId to "" when absent.
                    long maxTime = object.optLong("maxTime");
                    String lastReadCallId = object.optString("lastReadedCallId");
                    JSONArray jsonArrayCallLog = object.optJSONArray("callLogList");
                    ArrayList<RCRecord> recordArrayList = new ArrayList<>();
                    if (jsonArrayCallLog != null && jsonArrayCallLog.length() > 0){
                        for (int i = 0; i < jsonArrayCallLog.length(); i++){
                            // Each element is read with getString, so a nested object reaches
                            // RCRecordImpl in its string form for that class to parse.
                            recordArrayList.add(new RCRecordImpl(jsonArrayCallLog.getString(i)));
                        }
                    }
                    ArrayList<RCDeletedRecords> deletedRecords = new ArrayList<>();
                    JSONArray jsonArrayDeletedCallLog = object.optJSONArray("delLogList");
                    // Deletion entries are read the same way; a missing or empty delLogList gives
                    // an empty list, never null.
                    if (jsonArrayDeletedCallLog != null && jsonArrayDeletedCallLog.length() > 0){
                        for (int i = 0; i < jsonArrayDeletedCallLog.length(); i++){
                            deletedRecords.add(new DeletedRecordsImpl(jsonArrayDeletedCallLog.getString(i)));
                        }
                    }
                    CallRecordImpl info = new CallRecordImpl(recordArrayList
                            , deletedRecords, hasMore, maxTime, lastReadCallId);
                    callback.onSuccess(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                            , "syncCallLog", e);
                    callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Transport and envelope failures are passed on unchanged.
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * Reports a call event with its type, argument object and time. A null eventArgs is omitted by
     * putOpt; otherwise it is nested as an object, not as a string. Routed by callId.
     */
    public void eventUpCall(String sequenceId, String callId, int eventType, JSONObject eventArgs, long eventTime
            , final IRCCallResultDataCallback<String> callback)  {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            jsonObject.putOpt("eventType", eventType);
            jsonObject.putOpt("eventArgs", eventArgs);
            jsonObject.putOpt("eventTime", eventTime);
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "eventUpCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, "eventUpCall", signalInfo, callback);
    }

    /**
     * Deletes call-log entries, routed by userId. callIds must be non-null; empty ids are dropped,
     * and if none remain an empty callIds array is still sent.
     */
    public void deleteCallLog(String userId, List<String> callIds, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (String id : callIds){
                if (!TextUtils.isEmpty(id)){
                    jsonArray.put(id);
                }
            }
            jsonObject.putOpt("callIds", jsonArray);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "deleteCallLog", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(userId, "deleteCallLog", signalInfo, callback);
    }

    /**
     * Looks up setGroupCallSignalListener on each call and invokes it with the listener to receive
     * inbound signals. A failure is only logged and reported, with no way for the caller to see
     * it.
     */
    public void setCallSignalListener(CallSignalListener listener) {
        CallReportUtil.libTask("GroupCallSignal", "listener", listener);
        try {
            Class<?> clazz = Class.forName(className);
            String setReceiverMethodName = "setGroupCallSignalListener";
            Method setReceiverMethod = clazz.getDeclaredMethod(setReceiverMethodName, GroupCallListener.GroupCallSignalListener.class);
            setReceiverMethod.setAccessible(true);
            setReceiverMethod.invoke(rongCoreClient, listener);
            CallReportUtil.libRes("GroupCallSignal", "listener", listener);
        } catch (Exception e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", "listener|desc"
                    , listener, e);
        }
    }

    /**
     * Takes a prebuilt payload string, adds cseqId and sends it as dialogUpCall, routed by callId.
     * If signalInfo does not parse as a JSON object, jsonObject stays null and the raw string is
     * sent unchanged, without cseqId.
     */
    public void switchMediaType(String sequenceId, String callId, String signalInfo, IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(signalInfo);
            jsonObject.putOpt("cseqId", sequenceId);
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "dialogUpCall", e.getMessage());
        }
        sendGroupCallSignalInfo(callId, "dialogUpCall", jsonObject == null ? signalInfo : jsonObject.toString(), callback);
    }

    /**
     * Fetches a call session with the getCallSession signal, routed by callId. The wrapper turns
     * the data into a CallSessionImpl whose user list holds only the other participants.
     */
    public void queryCallSession(String callId, final IRCCallResultDataCallback<RongCallSession> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.put("callId", callId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "getCallSession", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, "getCallSession", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                String callingUserId = "";
                String callId = "";
                String extra = "";
                int callType = -1;
                int mediaType = -1;
                List<RCCallUser> callUserProfileList = new ArrayList<>();
                InviteUserInfoImpl inviteUserInfo = null;
                try {
                    // Empty data makes this constructor throw, so a response without data ends in
                    // JSON_EXCEPTION.
                    JSONObject jsonObject = new JSONObject(data);
                    callId = jsonObject.optString("callId");
                    // InviteUserInfoImpl and RCSecretChat read their fields from the same
                    // top-level object.
                    inviteUserInfo = new InviteUserInfoImpl(jsonObject);
                    // callType and mediaType default to 0 when absent, because optInt is used
                    // without a default.
                    callType = jsonObject.optInt("callType");
                    mediaType = jsonObject.optInt("mediaType");
                    RCSecretChat secretChat = new RCSecretChat(jsonObject);
                    callingUserId = jsonObject.optString("callingUserId");
                    extra = jsonObject.optString("extra");
                    JSONArray jsonArray = jsonObject.optJSONArray("callSessionUsers");
                    if ( jsonArray != null && jsonArray.length() > 0){
                        JSONObject jsonObjectUserInfo = null;
                        String userId = "";
                        for (int i = 0; i < jsonArray.length(); i++){
                            // getJSONObject throws if an element is not an object, which fails the
                            // whole query.
                            jsonObjectUserInfo = jsonArray.getJSONObject(i);
                            userId = jsonObjectUserInfo.optString("userId");
                            // Skips entries with no userId and the entry of the current user; the
                            // current id is read from IMManager when the response is parsed.
                            if (!TextUtils.isEmpty(userId) && !TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())){
                                // sessionStatus and sysStatus default to -1 and targetType to 0
                                // when absent, before the static lookups convert them.
                                int sessionUserStatus = jsonObjectUserInfo.optInt("sessionStatus", -1);
                                int sysStatus = jsonObjectUserInfo.optInt("sysStatus", -1);
                                String targetId = jsonObjectUserInfo.optString("targetId");
                                int targetType = jsonObjectUserInfo.optInt("targetType");
                                callUserProfileList.add(new RCCallUserImpl(userId, RCCallUserSessionStatus.getCallUserSessionStatus(sessionUserStatus), RCCallReason.valueOf(sysStatus), new RCTargetInfo(targetId, RCTargetType.setValue(targetType))));
                            }
                        }
                    }
                    CallSessionImpl callSession = new CallSessionImpl(callId, inviteUserInfo, callType
                            , mediaType, secretChat, extra, callUserProfileList, callingUserId, false);
                    // callStatus defaults to 0 when absent before it is converted to
                    // RCCallSessionStatus.
                    callSession.setCallSessionStatus(RCCallSessionStatus.getCallSessionStatus(jsonObject.optInt("callStatus")));
                    callback.onSuccess(callSession);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libErrorNotSplit("getCallSession", "callId|desc", callId, e);
                    callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * Sends getCallSrvTimeStamp with an empty payload and returns the server's syncTime, which is
     * 0 if the field is absent. Empty data fails with JSON_EXCEPTION. The callback may be null.
     */
    public void getServerCurrentTimeStamp(String currentUserId, final IRCCallResultDataCallback<Long> callback) {
        sendGroupCallSignalInfo(currentUserId, "getCallSrvTimeStamp", "", new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    long syncTime = jsonObject.optLong("syncTime");
                    if (callback != null){
                        callback.onSuccess(syncTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                            , "getCallSrvTimeStamp", e);
                    if (callback != null){
                        callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                    }
                }
            }
            @Override
            public void onFailed(CallErrorCode errorCode) {
                if (callback != null){
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Asks the server to end the listed calls for userId, on all devices when allDevice is true
     * (sent as 1 or 0). Ids are copied without filtering, so empty or null ids are sent as given.
     * The data returned on success is discarded.
     */
    public void endUserAbnormalCalls(String userId, List<String> callIds, boolean allDevice, final IRCCallResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (String callId : callIds){
                jsonArray.put(callId);
            }
            jsonObject.putOpt("callIds", jsonArray);
            jsonObject.putOpt("allDevice", allDevice ? 1 : 0);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "endUserAbnormalCalls", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(userId, "endUserAbnormalCalls", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * Asks whether userId has a call, with an empty payload. Empty data means NO_EXISTING_CALL;
     * otherwise hasCallStage, which is 0 when absent, is converted by getHasCallStatus.
     */
    public void queryUserHasCall(String userId, final IRCCallResultDataCallback<RCHasCallStatus> callback) {
        sendGroupCallSignalInfo(userId, "queryUserHasCall", "", new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (TextUtils.isEmpty(data)){
                    callback.onSuccess(RCHasCallStatus.NO_EXISTING_CALL);
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    int hasCallStage = jsonObject.optInt("hasCallStage");
                    callback.onSuccess(RCHasCallStatus.getHasCallStatus(hasCallStage));
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                            , "queryUserHasCall", e);
                    callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * Lists the user's calls that have not ended, using the getUserCallStateList signal. Empty
     * data or a missing callStateList gives an empty list, and elements that are not objects are
     * skipped. A parse error fails the whole call with JSON_EXCEPTION.
     */
    public void getCurrentUserHasNotEndedCallRecords(String userId, final IRCCallResultDataCallback<List<RCNotEndedCallRecord>> callback) {
        sendGroupCallSignalInfo(userId, "getUserCallStateList", "", new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                List<RCNotEndedCallRecord> notEndedCallRecordList = new ArrayList<>();
                if (TextUtils.isEmpty(data)){
                    callback.onSuccess(notEndedCallRecordList);
                    return;
                }
                JSONObject callStateListObject = null;
                try {
                    callStateListObject = new JSONObject(data);
                    JSONArray jsonArray = callStateListObject.optJSONArray("callStateList");
                    if (jsonArray != null){
                        JSONObject jsonObject = null;
                        for (int i = 0; i < jsonArray.length(); i++){
                            jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject == null){
                                continue;
                            }
                            NotEndedCallRecordImpl notEndedCallRecord = new NotEndedCallRecordImpl(jsonObject);
                            notEndedCallRecordList.add(notEndedCallRecord);
                        }
                    }
                    callback.onSuccess(notEndedCallRecordList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                            , "getUserCallStateList", e);
                    callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * Sends cleanCallLog with an empty payload and passes the raw result straight to the callback.
     */
    public void cleanCurrentUserCallRecords(String userId, IRCCallResultDataCallback<String> callback) {
        sendGroupCallSignalInfo(userId, "cleanCallLog", "", callback);
    }

    /**
     * Queries the server about toUserId, routed by currentUserId; the raw data string, possibly
     * "", is returned unparsed.
     */
    public void queryUserSupport(String currentUserId, String toUserId, IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("toUserId", toUserId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "queryUserSupport", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(currentUserId, "queryUserSupport", signalInfo, callback);
    }

    /**
     * Fetches timing data for a call, routed by callId, and returns the raw data string unparsed.
     */
    public void getCallTimeInfo(String callId, IRCCallResultDataCallback<String> callback){
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "getCallTimeInfo", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, "getCallTimeInfo", signalInfo, callback);
    }

    /**
     * Fetches the parameters for a single call to toUserId and parses them into
     * RCSingleCallPreParamsImpl. Empty data fails with JSON_EXCEPTION because the JSONObject
     * constructor throws on "".
     */
    public void querySingleCallPreParams(String currentUserId, String toUserId, IRCCallResultDataCallback<RCSingleCallPreParams> callback){
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("toUserId", toUserId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                    , "querySingleCallPreParams", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(currentUserId, "querySingleCallPreParams"
                , signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObjectResponse = new JSONObject(data);
                    RCSingleCallPreParamsImpl singleCallPreParams = new RCSingleCallPreParamsImpl(jsonObjectResponse);
                    callback.onSuccess(singleCallPreParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY
                            , "querySingleCallPreParams", e);
                    callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * Marks a call-log entry as read, routed by currentUserId. The data returned on success is
     * discarded and the no-argument onSuccess is called.
     */
    public void upCallLogReaded(String sequenceId, String currentUserId, String callId, IRCCallResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "upCallLogReaded", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(currentUserId, "upCallLogReaded", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * Acknowledges the downstream data with sequence id seqId for a call; the id goes in the same
     * cseqId field used elsewhere. The response data is discarded.
     */
    public void reportDownDataAck(String callId, String seqId, IRCCallResultCallback callback){
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            jsonObject.putOpt("cseqId", seqId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "reportDownDataAck", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, "reportDownDataAck", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * Fetches the downstream data stored under seqId for a call and returns the data string as-is,
     * which is "" when the envelope has no data.
     */
    public void getDownDataBySeqId(String callId, String seqId, IRCCallResultDataCallback<String> callback){
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            jsonObject.putOpt("cseqId", seqId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "getDownDataBySeqId", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, "getDownDataBySeqId", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * Queries a call's status, routed by callId, and returns the raw data string;
     * sendGroupCallSignalInfo does not log this signal's success results.
     */
    public void getCallStatus(String callId, IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "getCallStatus", e);
        }
        if (TextUtils.isEmpty(signalInfo)){
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, "getCallStatus", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });

    }

}
