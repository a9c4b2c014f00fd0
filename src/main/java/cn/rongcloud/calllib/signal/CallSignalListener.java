/*
 * Each pushed signal is first handed raw, as a methodKey/payload map, to the call listener, and
 * also to the received-call listener when its name maps to an RCSignalRefer. Its JSON payload is
 * then dispatched by name: invites become a start-call event, status pushes become session, member
 * and own-user events, dialog pushes go to CallUtils, and call logs and read receipts become state
 * machine messages. After dispatch, a payload that carries a seqId is acknowledged through
 * CallSignalManager. A JSONException anywhere in parsing or dispatch is only logged, and it skips
 * the acknowledgement.
 */
package cn.rongcloud.calllib.signal;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCSignalRefer;
import cn.rongcloud.calllib.api.RCTargetInfo;
import cn.rongcloud.calllib.api.RCTargetType;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.calllib.impl.RCRecordImpl;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import io.rong.imlib.GroupCallListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the call server's pushes through the IM client and turns each into the state machine's
 * events. Call-scoped pushes carry a seqId and are acknowledged.
 */
public class CallSignalListener implements GroupCallListener.GroupCallSignalListener {
    private static final String TAG = "GroupCallSignal";

    private final RCCallClientImpl mCallClient;

    public CallSignalListener(RCCallClientImpl callClient) {
        mCallClient = callClient;
    }

    @Override
    public void onReceive(String signalName, String signalInfo) {
        CallReportUtil.libStatus(TAG, "signalName|signalInfo", signalName, signalInfo);
        // The raw listeners are called before any parsing, so they get the signal even when its
        // JSON is malformed.
        Map<String, String> signal = new HashMap<>();
        signal.put("methodKey", signalName);
        signal.put("payload", signalInfo);
        mCallClient.getCallListenerWrapper().onCallSignalReceived(signal);
        RCSignalRefer signalRefer = RCSignalRefer.fromSignalName(signalName);
        if (signalRefer != null) {
            // A new map copied from the signal is passed here, so this listener does not share the
            // map instance given to the call listener.
            mCallClient.getReceivedCallListenerWrapper().onDirectReceivedSignal(signalRefer, new HashMap<String, Object>(signal));
        }
        try {
            JSONObject jsonObject = new JSONObject(signalInfo);
            // optString yields an empty string when the key is missing, so callId is never null
            // here.
            String callId = jsonObject.optString("callId");
            switch (signalName) {
                case "pubInviteCall":
                    receivedInvite(callId, jsonObject);
                    break;
                case "statusDownCall":
                    receivedStatus(callId, jsonObject);
                    break;
                case "dialogDownCall":
                    CallUtils.dialogDownCall(mCallClient, signalInfo);
                    break;
                case "pubCallLog":
                    // The whole signal text is parsed by RCRecordImpl and sent as a one-element
                    // payload array.
                    mCallClient.sendMessage(10016, new Object[]{new RCRecordImpl(signalInfo)});
                    break;
                case "pubCallLogReaded":
                    // Payload is [callId, userId] for the read receipt.
                    mCallClient.sendMessage(20060, callId, jsonObject.optString("userId"));
                    break;
                // Other names reach only the raw listeners above, but they are still acknowledged
                // if they carry a seqId.
                default:
                    break;
            }
            // The acknowledgement comes after dispatch; it is reached only if dispatch threw no
            // JSONException.
            String seqId = jsonObject.optString("seqId");
            if (!TextUtils.isEmpty(seqId)) {
                reportDownDataAck(callId, seqId);
            }
        } catch (JSONException e) {
            // The invite-parse error code is logged for every signal name, not only for invites.
            CallReportUtil.libError(TAG, "signalName|code|desc", signalName,
                    CallErrorCode.PARSE_INVITE_CALL_SIGNAL_FAILED.getValue(), e.getMessage());
        }
    }

    /**
     * The members are everybody in the call but the current user, as for a queried session.
     */
    private void receivedInvite(String callId, JSONObject jsonObject) throws JSONException {
        JSONArray users = jsonObject.optJSONArray("callSessionUsers");
        // A missing or empty member list is logged and dropped, with no start-call event; the
        // signal is still acknowledged because this returns normally.
        if (users == null || users.length() == 0) {
            CallReportUtil.libError(TAG, "callId|code", callId, CallErrorCode.CALL_SESSION_USERS_IS_EMPTY.getValue());
            return;
        }
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        List<RCCallUser> callUsers = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            String userId = user.optString("userId");
            // Entries without a userId and the current user's own entry are skipped, so [A,
            // current user, empty id] yields only A; missing sessionStatus and sysStatus become
            // -1.
            if (!TextUtils.isEmpty(userId) && !TextUtils.equals(userId, currentUserId)) {
                callUsers.add(new RCCallUserImpl(userId,
                        RCCallUserSessionStatus.getCallUserSessionStatus(user.optInt("sessionStatus", -1)),
                        RCCallReason.valueOf(user.optInt("sysStatus", -1)),
                        new RCTargetInfo(user.optString("targetId"), RCTargetType.setValue(user.optInt("targetType")))));
            }
        }
        // Every field is read with opt*, so a missing callType or mediaType becomes 0 and a
        // missing string becomes empty.
        CallUtils.sendReceiveStartCallEvent(mCallClient, callId, new InviteUserInfoImpl(jsonObject),
                jsonObject.optInt("callType"), jsonObject.optInt("mediaType"), new RCSecretChat(jsonObject),
                jsonObject.optString("extra"), callUsers, jsonObject.optString("callingUserId"), false);
    }

    /**
     * The session status first, then the member whose status changed (with the server's reason),
     * then the current user's own entry.
     */
    private void receivedStatus(String callId, JSONObject jsonObject) throws JSONException {
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        int callStatus = jsonObject.optInt("callStatus");
        // The session status, as [callId, callStatus], is sent before any member event from the
        // same push.
        mCallClient.sendMessage(10017, callId, callStatus);
        JSONObject ownUser = null;
        JSONArray users = jsonObject.optJSONArray("callSessionUsers");
        // Finds the current user's entry; if that user is listed twice, the later entry wins.
        for (int i = 0; users != null && i < users.length(); i++) {
            if (TextUtils.equals(users.getJSONObject(i).optString("userId"), currentUserId)) {
                ownUser = users.getJSONObject(i);
            }
        }
        JSONObject changedUser = jsonObject.optJSONObject("changedUser");
        if (changedUser != null) {
            String userId = changedUser.optString("userId");
            if (TextUtils.equals(userId, currentUserId)) {
                // This user's call on another device.
                mCallClient.sendMessage(10015, callId, callStatus, new RCCallUserImpl(changedUser));
            } else {
                // The last argument says whether the current user appears in the member list.
                CallUtils.sendReceiveUserStatusChangeEvent(mCallClient, callId, userId,
                        changedUser.optInt("sessionStatus", -1), RCCallReason.valueOf(changedUser.optInt("sysStatus", -1)),
                        ownUser != null);
                // Only a change to INVITED also raises onUserInvited; a missing sessionStatus
                // reads as -1 and never matches.
                if (changedUser.optInt("sessionStatus", -1) == RCCallUserSessionStatus.INVITED.getValue()) {
                    receivedInvited(callId, jsonObject.optString("fromUserId"), changedUser);
                }
            }
        }
        // The user's own entry is handled last, after the changed-user events.
        if (ownUser != null) {
            CallUtils.localUserStatusChange(mCallClient, callId, new RCCallUserImpl(ownUser));
        }
    }

    /**
     * A member of the current call invited someone: who invited whom.
     */
    private void receivedInvited(String callId, String fromUserId, JSONObject invitedUser) {
        // Read once into a local, so the id check and the listener call refer to the same session.
        CallSessionImpl callSession = mCallClient.mCallSession;
        // Ignored when there is no current session or the push is for a different call.
        if (callSession != null && TextUtils.equals(callSession.getCallId(), callId)) {
            List<RCCallUser> invitedUsers = new ArrayList<>();
            invitedUsers.add(new RCCallUserImpl(invitedUser));
            mCallClient.getCallListenerWrapper().onUserInvited(callId, fromUserId, invitedUsers);
        }
    }

    private void reportDownDataAck(final String callId, final String seqId) {
        // The acknowledgement's outcome is only logged; a failure is not retried here.
        CallSignalManager.getInstance().reportDownDataAck(callId, seqId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                CallReportUtil.libRes("reportDownDataAck", "callId|seqId", callId, seqId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("reportDownDataAck", "callId|seqId|code", callId, seqId, errorCode.getValue());
            }
        });
    }
}
