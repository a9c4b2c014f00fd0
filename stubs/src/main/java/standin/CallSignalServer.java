// Stand-in for the call signal server that the IM client's group-call signal channel talks to: in memory, one
// per process. Requests come in through handle(...), pushes go out to the listeners registered per user and device.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

public final class CallSignalServer {

    private static final CallSignalServer sInstance = new CallSignalServer();

    /**
     * The server clock runs this far ahead of the device clock (ms). With no offset the client never starts the
     * duration of a 1:1 call.
     */
    private static final long CLOCK_OFFSET = 5000;
    private static final int REFUSED = 40001;

    // User session statuses, call statuses and reasons share these values.
    private static final int CALLING = 100;
    private static final int INVITED = 101;
    private static final int RINGING = 102;
    private static final int BUSY_LINE_RINGING = 103;
    private static final int BUSY_LINE_WAIT = 104;
    private static final int CONNECTING = 200;
    private static final int ON_CALL = 300;
    private static final int ON_PHONE = 301;
    private static final int ENDED = 1000;
    private static final int DECLINED = 1004;
    private static final int ACCEPT_BY_OTHER_CLIENT = 1011;

    private static final Set<String> USER_SIGNALS = new HashSet<>(Arrays.asList("startSingleCall", "startGroupCall",
            "syncCallLog", "deleteCallLog", "getCallSrvTimeStamp", "endUserAbnormalCalls", "queryUserHasCall",
            "getUserCallStateList", "cleanCallLog", "queryUserSupport", "querySingleCallPreParams", "upCallLogReaded"));
    /**
     * sysStatusUp reasons that end the member, as a hangup with that reason would.
     */
    private static final Set<Integer> ENDING_SYS_STATUS = new HashSet<>(Arrays.asList(
            BUSY_LINE_RINGING, 1105, 1109, 1113, 1114));

    private static final class Member {
        final String userId;
        int status;
        int sysStatus;
        final String targetId;
        final int targetType;
        String deviceId = "";

        Member(String userId, int status, String targetId, int targetType) {
            this.userId = userId;
            this.status = status;
            this.sysStatus = status;
            this.targetId = targetId;
            this.targetType = targetType;
        }
    }

    private static final class Dialog {
        final String promoterId;
        final int mediaType;
        final List<String> toUserIds;

        Dialog(String promoterId, int mediaType, List<String> toUserIds) {
            this.promoterId = promoterId;
            this.mediaType = mediaType;
            this.toUserIds = toUserIds;
        }
    }

    private static final class Call {
        final String callId = UUID.randomUUID().toString();
        int callType;
        int mediaType;
        int status;
        String callingUserId;
        String inviteUserId;
        String extra;
        boolean secretChat;
        String secretChatKey;
        String targetId;
        int targetType;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, Dialog> dialogs = new LinkedHashMap<>();
        final Map<String, Long> firstFrames = new HashMap<>();
        long createdAt;
        long startAt;
        long endAt;
        int seq;
        final Map<Integer, JSONObject> sent = new HashMap<>();
    }

    /**
     * One entry of a user's call log: a record, or the trace of a deleted one.
     */
    private static final class LogEntry {
        final long syncTime;
        final JSONObject json;
        final boolean deleted;

        LogEntry(long syncTime, JSONObject json, boolean deleted) {
            this.syncTime = syncTime;
            this.json = json;
            this.deleted = deleted;
        }
    }

    private static final class UserLog {
        final List<LogEntry> entries = new ArrayList<>();
        String lastReadCallId = "";
        long lastSyncTime;

        long nextSyncTime() {
            lastSyncTime = Math.max(now(), lastSyncTime + 1);
            return lastSyncTime;
        }
    }

    private final Map<String, Map<String, BiConsumer<String, String>>> mListeners = new HashMap<>();
    private final Map<String, Call> mCalls = new LinkedHashMap<>();
    private final Map<String, UserLog> mLogs = new HashMap<>();
    private final Map<String, String> mReplies = new HashMap<>();
    /**
     * Pushes of the request being handled, as {userId, skipped deviceId or null, name, info}; sent once the state
     * is complete.
     */
    private List<String[]> mPending = new ArrayList<>();
    private String mFrom;
    private String mFromDevice;

    public static CallSignalServer getInstance() {
        return sInstance;
    }

    private static long now() {
        return System.currentTimeMillis() + CLOCK_OFFSET;
    }

    public void register(String userId, BiConsumer<String, String> listener) {
        register(userId, "", listener);
    }

    public synchronized void register(String userId, String deviceId, BiConsumer<String, String> listener) {
        mListeners.computeIfAbsent(userId, k -> new HashMap<>()).put(deviceId, listener);
    }

    public void unregister(String userId) {
        unregister(userId, "");
    }

    public synchronized void unregister(String userId, String deviceId) {
        Map<String, BiConsumer<String, String>> devices = mListeners.get(userId);
        if (devices != null) {
            devices.remove(deviceId);
        }
    }

    /**
     * Snapshot of a call as the pushes carry it, or null for an unknown call id.
     */
    public synchronized String getCallSnapshot(String callId) {
        Call call = mCalls.get(callId);
        try {
            return call == null ? null : snapshot(call).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String handle(String fromUserId, String targetId, String signalName, String signalInfo) {
        return handle(fromUserId, "", targetId, signalName, signalInfo);
    }

    /**
     * One request from a user's device; returns the reply envelope {"code","data","desc"}. The pushes it causes
     * are delivered before it returns, on the calling thread.
     */
    public synchronized String handle(String fromUserId, String fromDeviceId, String targetId, String signalName,
                                      String signalInfo) {
        mFrom = fromUserId;
        mFromDevice = fromDeviceId == null ? "" : fromDeviceId;
        String reply;
        try {
            JSONObject request = signalInfo == null || signalInfo.isEmpty() ? new JSONObject() : new JSONObject(signalInfo);
            // For these two the key carries a push's seq id, not a request id.
            String key = signalName.equals("reportDownDataAck") || signalName.equals("getDownDataBySeqId")
                    ? "" : request.optString("cseqId");
            key = key.isEmpty() ? null : fromUserId + "\n" + signalName + "\n" + key;
            if (key != null && mReplies.containsKey(key)) {
                return mReplies.get(key);
            }
            if (fromUserId == null || fromUserId.isEmpty() || targetId == null) {
                throw new IllegalArgumentException("no user or no target");
            }
            JSONObject data = USER_SIGNALS.contains(signalName)
                    ? userSignal(targetId, signalName, request) : callSignal(targetId, signalName, request);
            reply = envelope(0, data, "");
            if (key != null) {
                mReplies.put(key, reply);
            }
        } catch (JSONException | IllegalArgumentException e) {
            mPending.clear();
            reply = "{\"code\":" + REFUSED + ",\"data\":{},\"desc\":" + JSONObject.quote(signalName + ": " + e.getMessage()) + "}";
        }
        List<String[]> pushes = mPending;
        mPending = new ArrayList<>();
        for (String[] push : pushes) {
            Map<String, BiConsumer<String, String>> devices = mListeners.get(push[0]);
            if (devices == null) {
                continue;
            }
            for (Map.Entry<String, BiConsumer<String, String>> device : new ArrayList<>(devices.entrySet())) {
                if (!device.getKey().equals(push[1])) {
                    device.getValue().accept(push[2], push[3]);
                }
            }
        }
        return reply;
    }

    private static String envelope(int code, JSONObject data, String desc) throws JSONException {
        return new JSONObject().put("code", code).put("data", data).put("desc", desc).toString();
    }

    private JSONObject userSignal(String targetId, String name, JSONObject request) throws JSONException {
        if (!targetId.equals(mFrom)) {
            throw new IllegalArgumentException("user signal not routed to the sender");
        }
        UserLog log = mLogs.computeIfAbsent(mFrom, k -> new UserLog());
        JSONObject data = new JSONObject();
        switch (name) {
            case "startSingleCall":
            case "startGroupCall":
                return startCall(request, name.equals("startGroupCall"));
            case "syncCallLog": {
                long cursor = request.optLong("syncTime");
                int pageSize = request.optInt("pageSize");
                List<LogEntry> newer = new ArrayList<>();
                for (LogEntry entry : log.entries) {
                    if (entry.syncTime > cursor) {
                        newer.add(entry);
                    }
                }
                int count = pageSize > 0 ? Math.min(pageSize, newer.size()) : newer.size();
                JSONArray records = new JSONArray();
                JSONArray deleted = new JSONArray();
                long maxTime = cursor;
                for (LogEntry entry : newer.subList(0, count)) {
                    // Entries are JSON text: the client reads them with getString(i).
                    (entry.deleted ? deleted : records).put(entry.json.toString());
                    maxTime = entry.syncTime;
                }
                return data.put("hasMore", count < newer.size() ? 1 : 0).put("maxTime", maxTime)
                        .put("lastReadedCallId", log.lastReadCallId).put("callLogList", records)
                        .put("delLogList", deleted);
            }
            case "deleteCallLog": {
                JSONArray ids = request.getJSONArray("callIds");
                Set<String> callIds = new HashSet<>();
                for (int i = 0; i < ids.length(); i++) {
                    callIds.add(ids.getString(i));
                }
                deleteRecords(log, callIds);
                return data;
            }
            case "cleanCallLog":
                deleteRecords(log, null);
                return data;
            case "upCallLogReaded": {
                String callId = request.getString("callId");
                log.lastReadCallId = callId;
                JSONObject read = new JSONObject().put("callId", callId).put("userId", mFrom);
                mPending.add(new String[]{mFrom, mFromDevice, "pubCallLogReaded", read.toString()});
                return data;
            }
            case "getCallSrvTimeStamp":
                return data.put("syncTime", now());
            case "queryUserHasCall":
                return data.put("hasCallStage", stage(activeMember(mFrom, null)));
            case "getUserCallStateList": {
                JSONArray list = new JSONArray();
                for (Call call : mCalls.values()) {
                    Member member = call.members.get(mFrom);
                    if (member != null && !ended(member)) {
                        list.put(new JSONObject().put("callId", call.callId).put("callType", call.callType)
                                .put("callStatus", call.status).put("mediaType", call.mediaType)
                                .put("syncTime", now()).put("crtTime", call.createdAt)
                                .put("callingUserId", call.callingUserId).put("userSessionStatus", member.status)
                                .put("targetType", call.targetType).put("targetId", call.targetId)
                                .put("callUserIds", new JSONArray(call.members.keySet())));
                    }
                }
                return data.put("callStateList", list);
            }
            case "endUserAbnormalCalls": {
                JSONArray ids = request.getJSONArray("callIds");
                for (int i = 0; i < ids.length(); i++) {
                    Call call = mCalls.get(ids.optString(i));
                    Member member = call == null ? null : call.members.get(mFrom);
                    if (member != null && !ended(member)) {
                        endMember(call, member, ENDED, ENDED);
                    }
                }
                return data;
            }
            case "queryUserSupport":
                return data.put("supported", supported(request.optString("toUserId")));
            case "querySingleCallPreParams": {
                Member active = activeMember(request.getString("toUserId"), null);
                // oldVersionCall and toUserInBlock are fixed at 0 here, so no callee is ever
                // reported as on an old client or blocked.
                return data.put("userCallStage", stage(active)).put("oldVersionCall", 0)
                        .put("onCallDeviceId", stage(active) == 2 ? active.deviceId : "")
                        .put("toUserSupport", supported(request.getString("toUserId"))).put("toUserInBlock", 0);
            }
            default:
                throw new IllegalArgumentException("unknown signal");
        }
    }

    private JSONObject startCall(JSONObject request, boolean group) throws JSONException {
        Call call = new Call();
        call.callType = group ? 1 : 0;
        call.mediaType = request.optInt("mediaType");
        call.callingUserId = mFrom;
        call.inviteUserId = mFrom;
        call.extra = request.optString("extra");
        call.secretChat = request.optInt("secretChat") == 1;
        call.secretChatKey = request.optString("secretChatKey");
        call.targetId = request.optString("targetId");
        call.targetType = request.optInt("targetType");
        call.createdAt = now();
        JSONArray toUsers = group ? request.getJSONArray("toUsers")
                : new JSONArray().put(new JSONObject().put("userId", request.getString("toUserId")));
        // The group caller joins the media room at once and sends nothing more, so it is on the call already.
        call.status = group ? ON_CALL : CALLING;
        call.members.put(mFrom, new Member(mFrom, call.status, call.targetId, call.targetType));
        call.members.get(mFrom).deviceId = mFromDevice;
        List<String> invited = invite(call, toUsers);
        if (!group && invited.isEmpty()) {
            throw new IllegalArgumentException("no user to call");
        }
        mCalls.put(call.callId, call);
        JSONObject data = snapshot(call);
        putBusyAndSupport(data, call, invited);
        pushToMembers(call, invited, "pubInviteCall", snapshot(call), false);
        // The caller's other devices hear of the call.
        pushToMembers(call, Collections.singletonList(mFrom), "statusDownCall", status(call, call.members.get(mFrom)),
                false);
        return data;
    }

    /**
     * 1 for a user of whom some device registered here at some time, else 0.
     */
    private int supported(String userId) {
        return mListeners.containsKey(userId) ? 1 : 0;
    }

    /**
     * Adds the users of toUsers that are not active members as INVITED; returns their ids.
     */
    private List<String> invite(Call call, JSONArray toUsers) throws JSONException {
        List<String> invited = new ArrayList<>();
        for (int i = 0; i < toUsers.length(); i++) {
            JSONObject user = toUsers.getJSONObject(i);
            String userId = user.optString("userId");
            Member member = call.members.get(userId);
            if (userId.isEmpty() || (member != null && !ended(member))) {
                continue;
            }
            call.members.put(userId, new Member(userId, INVITED, user.optString("targetId", call.targetId),
                    user.optInt("targetType", call.targetType)));
            invited.add(userId);
        }
        return invited;
    }

    private void putBusyAndSupport(JSONObject data, Call call, List<String> invited) throws JSONException {
        JSONArray busy = new JSONArray();
        JSONObject support = new JSONObject();
        for (String userId : invited) {
            Member elsewhere = activeMember(userId, call);
            if (elsewhere != null) {
                busy.put(new JSONObject().put("userId", userId)
                        .put("sessionStatus", stage(elsewhere) == 2 ? BUSY_LINE_WAIT : BUSY_LINE_RINGING));
            }
            support.put(userId, supported(userId));
        }
        data.put("busylineUsers", busy).put("toUsersSupport", support);
    }

    private JSONObject callSignal(String targetId, String name, JSONObject request) throws JSONException {
        if (!targetId.equals(request.optString("callId"))) {
            throw new IllegalArgumentException("call signal not routed to its callId");
        }
        Call call = mCalls.get(targetId);
        if (call == null) {
            throw new IllegalArgumentException("unknown callId");
        }
        JSONObject data = new JSONObject();
        Member member = call.members.get(mFrom);
        switch (name) {
            case "getCallSession":
            case "getCallStatus":
                return snapshot(call);
            case "getCallTimeInfo": {
                long end = call.endAt > 0 ? call.endAt : now();
                return data.put("duration", call.startAt > 0 ? (end - call.startAt) / 1000 : 0)
                        .put("needToRequestAgain", call.startAt > 0 ? 0 : 1);
            }
            case "getDownDataBySeqId":
            case "reportDownDataAck": {
                JSONObject sent = call.sent.get(Integer.parseInt(request.getString("cseqId")));
                if (sent == null) {
                    throw new IllegalArgumentException("unknown seqId");
                }
                return name.equals("getDownDataBySeqId") ? sent : data;
            }
            case "joinCall":
                // A group call takes anyone who joins, also a member who left it before.
                if ((member == null || ended(member)) && call.callType != 0 && call.status != ENDED) {
                    member = new Member(mFrom, INVITED, call.targetId, call.targetType);
                    call.members.put(mFrom, member);
                }
                // fall through
            case "acceptCall": {
                requireMember(call, member);
                if (member.status == ON_CALL) {
                    if (name.equals("acceptCall") && !member.deviceId.equals(mFromDevice)) {
                        throw new IllegalArgumentException("accepted on another device");
                    }
                    return data;
                }
                if (name.equals("acceptCall") && member.status != INVITED && member.status != RINGING) {
                    throw new IllegalArgumentException("cannot accept in status " + member.status);
                }
                List<String> others = others(call);
                member.status = ON_CALL;
                member.sysStatus = ON_CALL;
                member.deviceId = mFromDevice;
                if (call.callType == 0) {
                    // In a 1:1 call the caller is on the call from the moment the callee is.
                    Member caller = call.members.get(call.callingUserId);
                    caller.status = ON_CALL;
                    caller.sysStatus = ON_CALL;
                }
                call.status = ON_CALL;
                if (call.startAt == 0) {
                    call.startAt = now();
                }
                pushStatus(call, member, others);
                // The user's other devices hear that this one took the call.
                member.sysStatus = ACCEPT_BY_OTHER_CLIENT;
                pushToMembers(call, Collections.singletonList(mFrom), "statusDownCall", status(call, member), false);
                member.sysStatus = ON_CALL;
                return data;
            }
            case "ringCall":
                requireMember(call, member);
                if (member.status == INVITED) {
                    member.status = RINGING;
                    member.sysStatus = RINGING;
                    pushStatus(call, member, others(call));
                }
                return data;
            case "inviteCall": {
                requireMember(call, member);
                List<String> others = others(call);
                List<String> invited = invite(call, request.getJSONArray("toUsers"));
                putBusyAndSupport(data, call, invited);
                if (!invited.isEmpty()) {
                    call.callType = 1;
                    call.inviteUserId = mFrom;
                    pushToMembers(call, invited, "pubInviteCall", snapshot(call), false);
                    for (String userId : invited) {
                        pushStatus(call, call.members.get(userId), others);
                    }
                }
                return data;
            }
            case "hangupCall": {
                int sysStatus = request.getInt("sysStatus");
                if (member == null) {
                    throw new IllegalArgumentException("not a member of the call");
                }
                // 0 is the client's compensation hangup; an ended member has nothing left to end.
                if (sysStatus != 0 && !ended(member)) {
                    endMember(call, member, sysStatus >= ENDED && sysStatus <= DECLINED ? sysStatus : ENDED, sysStatus);
                }
                return data;
            }
            case "statusUpCall": {
                int status = request.getInt("sessionStatus");
                if (member == null || status < ENDED || status > DECLINED) {
                    throw new IllegalArgumentException("not a member or not an end status");
                }
                if (!ended(member)) {
                    endMember(call, member, status, status);
                }
                return data;
            }
            case "sysStatusUp": {
                int sysStatus = request.getInt("sysStatus");
                if (member == null) {
                    throw new IllegalArgumentException("not a member of the call");
                }
                // Late reports (for example the end of a phone call) after the member ended change nothing.
                if (ended(member)) {
                    return data;
                }
                if (ENDING_SYS_STATUS.contains(sysStatus)) {
                    endMember(call, member, ENDED, sysStatus);
                } else {
                    member.sysStatus = sysStatus;
                    if (request.optInt("forward") == 1) {
                        pushStatus(call, member, others(call));
                    }
                }
                return data;
            }
            case "eventUpCall":
                if (member == null) {
                    throw new IllegalArgumentException("not a member of the call");
                }
                // The report of the first remote frame.
                if (request.optInt("eventType") == 1) {
                    JSONObject args = request.optJSONObject("eventArgs");
                    call.firstFrames.put(mFrom, args == null ? 0 : args.optLong("streamReadyTime"));
                }
                return data;
            case "dialogUpCall":
                requireMember(call, member);
                dialogUp(call, request);
                return data;
            default:
                throw new IllegalArgumentException("unknown signal");
        }
    }

    /**
     * A media type change: a request goes to its targets; an accept or refuse closes it with a notice to every
     * active member, sender included; a cancel by its promoter closes it with a notice to the targets.
     */
    private void dialogUp(Call call, JSONObject request) throws JSONException {
        String action = request.getString("action");
        String transactionId = request.getString("transactionId");
        if (request.optInt("dialogType") != 1) {
            throw new IllegalArgumentException("unknown dialogType");
        }
        if (action.equals("request")) {
            JSONArray to = request.optJSONArray("toUserIds");
            List<String> toUserIds = new ArrayList<>();
            for (int i = 0; to != null && i < to.length(); i++) {
                toUserIds.add(to.getString(i));
            }
            Dialog dialog = new Dialog(mFrom, request.getJSONObject("extraKeyVal").getInt("mediaType"),
                    toUserIds.isEmpty() ? others(call) : toUserIds);
            call.dialogs.put(transactionId, dialog);
            pushToMembers(call, dialog.toUserIds, "dialogDownCall", dialog(call, transactionId, dialog, null), false);
            return;
        }
        Dialog dialog = call.dialogs.get(transactionId);
        boolean answer = action.equals("accept") || action.equals("refuse");
        if (dialog == null || !(answer ? dialog.toUserIds.contains(mFrom)
                : action.equals("cancel") && dialog.promoterId.equals(mFrom))) {
            throw new IllegalArgumentException("no such open dialog for this user and action");
        }
        call.dialogs.remove(transactionId);
        if (action.equals("accept")) {
            call.mediaType = dialog.mediaType;
        }
        pushToMembers(call, answer ? active(call) : dialog.toUserIds, "dialogDownCall",
                dialog(call, transactionId, dialog, action), answer);
    }

    /**
     * A dialog as pushes and snapshots carry it: the open request, or (reason != null) the closing notice.
     */
    private static JSONObject dialog(Call call, String transactionId, Dialog dialog, String reason) throws JSONException {
        JSONObject extra = new JSONObject().put("mediaType", dialog.mediaType);
        if (reason != null) {
            extra.put("reason", reason);
        }
        return new JSONObject().put("callId", call.callId).put("dialogType", 1)
                .put("action", reason == null ? "request" : "notice").put("transactionId", transactionId)
                .put("promoterId", dialog.promoterId).put("extraKeyVal", extra);
    }

    /**
     * Ends one member with status and reason. A 1:1 call ends with it, a group call when nobody is connected any
     * more; members still in the call then end with the same reason. Everyone who had not ended hears of it.
     */
    private void endMember(Call call, Member member, int status, int reason) throws JSONException {
        List<String> others = others(call);
        member.status = status;
        member.sysStatus = reason;
        boolean callEnds = call.callType == 0;
        if (!callEnds) {
            callEnds = true;
            for (Member m : call.members.values()) {
                callEnds &= stage(m) != 2;
            }
        }
        if (callEnds) {
            for (Member m : call.members.values()) {
                if (!ended(m)) {
                    m.status = ENDED;
                    m.sysStatus = reason;
                }
            }
            call.status = ENDED;
            call.endAt = now();
            call.dialogs.clear();
        }
        pushStatus(call, member, others);
        if (callEnds) {
            writeRecords(call);
        }
    }

    private void writeRecords(Call call) throws JSONException {
        JSONArray userIds = new JSONArray(call.members.keySet());
        int duration = call.startAt > 0 ? (int) ((call.endAt - call.startAt) / 1000) : 0;
        for (Member member : call.members.values()) {
            UserLog log = mLogs.computeIfAbsent(member.userId, k -> new UserLog());
            int callDir = call.callType != 0 ? 0 : member.userId.equals(call.callingUserId) ? -1 : 1;
            JSONObject record = new JSONObject().put("callId", call.callId).put("userId", member.userId)
                    .put("callType", call.callType).put("mediaType", call.mediaType)
                    .put("secretChat", call.secretChat ? 1 : 0).put("secretChatKey", call.secretChatKey)
                    .put("callingUserId", call.callingUserId).put("startTime", call.startAt)
                    .put("endTime", call.endAt).put("duration", duration).put("syncTime", log.nextSyncTime())
                    .put("callUserIds", userIds).put("callStatus", ENDED).put("userSessionStatus", member.status)
                    .put("callDir", callDir).put("crtTime", call.createdAt).put("sysStatus", member.sysStatus);
            log.entries.add(new LogEntry(record.getLong("syncTime"), record, false));
            // A new record, not an echo: every device of its owner gets it, the sending one too.
            mPending.add(new String[]{member.userId, null, "pubCallLog", record.toString()});
        }
    }

    /**
     * Moves the user's records with these call ids (all when null) to the deleted list, each with a new syncTime.
     */
    private void deleteRecords(UserLog log, Set<String> callIds) throws JSONException {
        List<LogEntry> gone = new ArrayList<>();
        for (Iterator<LogEntry> it = log.entries.iterator(); it.hasNext(); ) {
            LogEntry entry = it.next();
            if (!entry.deleted && (callIds == null || callIds.contains(entry.json.optString("callId")))) {
                it.remove();
                gone.add(entry);
            }
        }
        for (LogEntry entry : gone) {
            JSONObject deleted = new JSONObject().put("callId", entry.json.optString("callId")).put("userId", mFrom);
            log.entries.add(new LogEntry(log.nextSyncTime(), deleted, true));
        }
    }

    private JSONObject snapshot(Call call) throws JSONException {
        JSONArray users = new JSONArray();
        for (Member member : call.members.values()) {
            users.put(new JSONObject().put("userId", member.userId).put("sessionStatus", member.status)
                    .put("sysStatus", member.sysStatus).put("targetId", member.targetId)
                    .put("targetType", member.targetType));
        }
        JSONArray dialogs = new JSONArray();
        for (Map.Entry<String, Dialog> entry : call.dialogs.entrySet()) {
            dialogs.put(dialog(call, entry.getKey(), entry.getValue(), null));
        }
        // inviteUserNickName is always empty here; no user names are kept.
        return new JSONObject().put("callId", call.callId).put("callType", call.callType)
                .put("mediaType", call.mediaType).put("callStatus", call.status)
                .put("callingUserId", call.callingUserId).put("inviteUserId", call.inviteUserId)
                .put("inviteUserNickName", "").put("secretChat", call.secretChat ? 1 : 0)
                .put("secretChatKey", call.secretChatKey).put("extra", call.extra).put("targetId", call.targetId)
                .put("targetType", call.targetType).put("callSessionUsers", users).put("callDialogEntitys", dialogs);
    }

    /**
     * statusDownCall: the snapshot plus the member that changed and the user whose request changed it.
     */
    private JSONObject status(Call call, Member changed) throws JSONException {
        return snapshot(call).put("changedUser", new JSONObject().put("userId", changed.userId)
                .put("sessionStatus", changed.status).put("sysStatus", changed.sysStatus)).put("fromUserId", mFrom);
    }

    /**
     * A member's change goes to the users in to and, when the member acted itself, first to its own devices: the
     * other ones, and the acting one while it stays in the call.
     */
    private void pushStatus(Call call, Member changed, List<String> to) throws JSONException {
        List<String> users = new ArrayList<>(to);
        boolean self = changed.userId.equals(mFrom);
        if (self) {
            users.add(0, mFrom);
        }
        pushToMembers(call, users, "statusDownCall", status(call, changed), self && !ended(changed));
    }

    /**
     * A call-scoped push: gets the call's next seq id and is kept for getDownDataBySeqId. The sending device is
     * left out unless toSender; the sender's other devices get it when to names the sender.
     */
    private void pushToMembers(Call call, List<String> to, String name, JSONObject payload, boolean toSender)
            throws JSONException {
        int seq = ++call.seq;
        payload.put("seqId", String.valueOf(seq));
        call.sent.put(seq, new JSONObject().put("methodKey", name).put("payload", payload));
        for (String userId : to) {
            mPending.add(new String[]{userId, toSender || !userId.equals(mFrom) ? null : mFromDevice, name,
                    payload.toString()});
        }
    }

    private static void requireMember(Call call, Member member) {
        if (call.status == ENDED) {
            throw new IllegalArgumentException("call has ended");
        }
        if (member == null || ended(member)) {
            throw new IllegalArgumentException("not in the call");
        }
    }

    private static boolean ended(Member member) {
        return member.status >= ENDED;
    }

    /**
     * 2 connecting or on the call, 1 calling, invited or ringing, 0 none (also for null).
     */
    private static int stage(Member member) {
        if (member == null || ended(member)) {
            return 0;
        }
        return member.status == CONNECTING || member.status == ON_CALL || member.status == ON_PHONE ? 2 : 1;
    }

    /**
     * The user's membership with the highest stage among calls other than except, or null.
     */
    private Member activeMember(String userId, Call except) {
        Member found = null;
        for (Call call : mCalls.values()) {
            Member member = call == except ? null : call.members.get(userId);
            if (stage(member) > stage(found)) {
                found = member;
            }
        }
        return found;
    }

    private static List<String> active(Call call) {
        List<String> userIds = new ArrayList<>();
        for (Member member : call.members.values()) {
            if (!ended(member)) {
                userIds.add(member.userId);
            }
        }
        return userIds;
    }

    /**
     * Members that have not ended, except the sender.
     */
    private List<String> others(Call call) {
        List<String> userIds = active(call);
        userIds.remove(mFrom);
        return userIds;
    }
}
