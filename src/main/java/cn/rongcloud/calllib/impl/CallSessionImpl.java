/*
 * Keeps the live state of one call: inviter, call type, media type, secret-chat settings, extra
 * text, call status, calling user and the list of participants. Participants enter the list
 * through the two addInviteSuccessRemoteUser overloads and updateUserInfo, and are read through
 * getCallUsers and getUserSessionStatus. Two resync methods parse a JSON snapshot, compare each
 * remote user's sessionStatus with the cached entry and forward differences to the
 * RCCallClientImpl through CallUtils. In both resync methods the local user's snapshot entry is
 * reported separately after the loop. The single participant list is the state that all of these
 * methods read and change.
 */
package cn.rongcloud.calllib.impl;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCInviteUser;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCTargetInfo;
import cn.rongcloud.calllib.api.RCTargetType;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallSessionImpl extends RongCallSession {

    /**
     * Final, and set to an empty string by the no-argument constructor.
     */
    private final String mCallId;

    private RCInviteUser mInviteUserInfo;

    private RCCallType mCallType;

    private RCRTCMediaType mMediaType;

    private RCSecretChat mSecretChat;

    private String mExtra;

    /**
     * The full constructor replaces this empty list with the caller's list reference. Later
     * additions therefore also appear in that caller's list.
     */
    private List<RCCallUser> mCallUserArrayList = new ArrayList<>();

    private String mCallingUserId;
    // 通话会话的状态
    private RCCallSessionStatus mCallSessionStatus = RCCallSessionStatus.NONE;

    /**
     * Only stored and returned here; needCompensateHangup and setNeedCompensateHangup are its sole
     * accessors in this class.
     */
    private boolean mNeedCompensateHangup = false;

    private String mClientCallId;

    /**
     * Public field that the isFromPush() override also returns, so it can be read or set directly.
     */
    public boolean isFromPush = false;

    // 通话初始化构造函数
    public CallSessionImpl(String callId,
                           RCInviteUser inviteUserInfo,
                           int callType,
                           int mediaType,
                           RCSecretChat secretChat,
                           String extra,
                           List<RCCallUser> callUserArrayList,
                           String callingUserId,
                           boolean isFromPush) {
        // The int call and media types are turned into enums through their lookup methods. The
        // user list is assigned as is, not copied.
        this.mCallId = callId;
        this.mInviteUserInfo = inviteUserInfo;
        this.mCallType = RCCallType.setValue(callType);
        this.mMediaType = RCRTCMediaType.getMediaType(mediaType);
        this.mSecretChat = secretChat;
        this.mExtra = extra;
        this.mCallUserArrayList = callUserArrayList;
        this.mCallingUserId = callingUserId;
        this.isFromPush = isFromPush;
    }

    // 空构造器
    public CallSessionImpl() {
        // Only the call id is set; the status stays NONE, the user list stays empty and the rest
        // stay null. getInviteUser and getSecretChat substitute placeholders for those nulls.
        mCallId = "";

    }

    @Override
    public RCInviteUser getInviteUser() {
        // A fresh empty placeholder is returned on each call and is never stored, so the field
        // stays null.
        if (mInviteUserInfo == null) {
            return new InviteUserInfoImpl("", "");
        }
        return mInviteUserInfo;
    }

    @Override
    public List<RCCallUser> getCallUsers() {

        // Returns a new list so callers cannot add or remove cached entries, but the RCCallUser
        // objects inside are the same instances.
        return new ArrayList<>(mCallUserArrayList);
    }

    @Override
    public RCCallType getCallType() {

        return mCallType;
    }

    public void setCallType(RCCallType callType) {
        this.mCallType = callType;
    }

    @Override
    public RCRTCMediaType getMediaType() {

        return mMediaType;
    }

    public void setMediaType(RCRTCMediaType mediaType) {
        this.mMediaType = mediaType;
    }

    public String getExtra() {
        return mExtra;
    }

    @Override
    public RCSecretChat getSecretChat() {
        // Like getInviteUser, returns an unstored default (false, empty string) when nothing was
        // set.
        if (mSecretChat == null) {
            return new RCSecretChat(false, "");
        }
        return mSecretChat;
    }

    @Override
    public boolean isFromPush() {
        return isFromPush;
    }

    @Override
    public String getCallId() {
        return mCallId;
    }

    /**
     * Replaces any cached entry whose userId appears in the received list with the received
     * object, then appends the whole received list. For example, cache [A, B, C] and received [B2,
     * D] give indices [1], remove B and end as [A, C, B2, D]. If either list is empty or null,
     * nothing changes, not even an append.
     */
    public void addInviteSuccessRemoteUser(List<RCCallUser> callUserList) {
        if (mCallUserArrayList == null || callUserList == null) {
            return;
        }
        int cacheUserListSize = mCallUserArrayList.size();
        int receivedUserListSize = callUserList.size();
        if (cacheUserListSize <= 0 || receivedUserListSize <= 0) {
            return;
        }
        // Indices are gathered in a first pass so the list is not altered while it is being
        // scanned.
        ArrayList<Integer> cacheIndexList = new ArrayList<>();
        for (int i = 0; i < cacheUserListSize; i++) {
            RCCallUser profile = mCallUserArrayList.get(i);
            String userId = profile.getUserId();
            if (containUser(callUserList, userId)) {
                cacheIndexList.add(i);
            }
        }
        int cacheIndexListSize = cacheIndexList.size();
        if (cacheIndexListSize > 0) {
            // Declared as a primitive int so that remove() resolves to the by-index overload, not
            // remove(Object).
            int deleteIndex;
            // remove from the highest index down so earlier removals don't shift later indices
            for (int i = cacheIndexListSize - 1; i >= 0; i--) {
                deleteIndex = cacheIndexList.get(i);
                mCallUserArrayList.remove(deleteIndex);
            }
        }
        mCallUserArrayList.addAll(callUserList);
    }

    /**
     * Linear match on userId. Every entry in callUserList must have a non-null id, or equals()
     * throws.
     */
    private boolean containUser(List<RCCallUser> callUserList, String userId) {
        for (RCCallUser callUser : callUserList) {
            if (callUser.getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the List overload, this one never replaces cached users. It only appends ids not yet
     * cached, each as INVITED with reason INVITED and the target info from its RCUserData.
     */
    public void addInviteSuccessRemoteUser(ArrayList<RCUserData> userIds) {
        // New users go into a temporary list and are appended after the scan, so
        // mCallUserArrayList is not changed while it is being iterated.
        List<RCCallUser> tmpCallUserList = new ArrayList<>(userIds.size());
        for (RCUserData rcUserData : userIds) {
            boolean contain = false;
            for (RCCallUser callUser : mCallUserArrayList) {
                if (TextUtils.equals(rcUserData.getUserId(), callUser.getUserId())) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                RCCallUserImpl callUser = new RCCallUserImpl(rcUserData.getUserId(),
                        RCCallUserSessionStatus.INVITED,
                        RCCallReason.INVITED,
                        rcUserData.getTargetInfo()
                );
                tmpCallUserList.add(callUser);
            }
        }
        mCallUserArrayList.addAll(tmpCallUserList);
    }

    @Override
    public String getCallingUserId() {
        return mCallingUserId;
    }

    @Override
    public String toString() {
        // Builds the participant part of the text. Every entry, the last included, is followed by
        // " , ".
        StringBuilder stringBuilder = new StringBuilder("[ ");
        for (RCCallUser callUser : mCallUserArrayList) {
            stringBuilder.append(callUser.toString())
                    .append(" , ");
        }
        stringBuilder.append(" ]");
        return "CallSessionImpl{" +
                "callId='" + mCallId + '\'' +
                ", InviteUser='" + (mInviteUserInfo == null ? "null" : mInviteUserInfo.toString()) + '\'' +
                ", callType=" + mCallType +
                ", mediaType=" + mMediaType +
                ", SecretChat=" + mSecretChat +
                ", extra='" + mExtra + '\'' +
                ", callUserProfileList=" + stringBuilder.toString() + '\'' +
                ", callingUserId=" + mCallingUserId + '\'' +
                ", ClientCallId=" + mClientCallId + '\'' +
                '}';
    }


    /**
     * Overwrites inviter, call type, media type, secret chat, call status, calling user and extra
     * from the JSON. It then reconciles remote users against the cache, reports the local user and
     * replays dialog entries.
     */
    public void pullKvMsgToUpdateCallSessionEvery30s(String callId, String json, RCCallClientImpl callClient) {
        CallReportUtil.libStatus("CallProcessLog", "desc", "pullKvMsgToUpdateCallSessionEvery30s()");
        try {
            final JSONObject jsonObject = new JSONObject(json);
            // parse invite user
            mInviteUserInfo = new InviteUserInfoImpl(jsonObject);
            // parse call type
            int callType = jsonObject.optInt("callType");
            // Any callType other than 0 maps to GROUP. The constructor instead uses
            // RCCallType.setValue.
            mCallType = callType == 0 ? RCCallType.PRIVATE : RCCallType.GROUP;
            // media type
            int mediaType = jsonObject.optInt("mediaType");
            // 0 maps to AUDIO and any other value to VIDEO; for example, mediaType 1 gives VIDEO.
            mMediaType = mediaType == 0 ? RCRTCMediaType.AUDIO : RCRTCMediaType.VIDEO;
            // secret chat
            mSecretChat = new RCSecretChat(jsonObject);
            // callSessionStatus
            int callStatus = jsonObject.optInt("callStatus");
            mCallSessionStatus = RCCallSessionStatus.getCallSessionStatus(callStatus);
            // callingUserId
            mCallingUserId = jsonObject.optString("callingUserId");
            mExtra = jsonObject.optString("extra");
            // callDialogEntitys
            JSONArray jsonArrayCallDialogEntity = jsonObject.optJSONArray("callDialogEntitys");
            // Is 0 when the array is absent, so the dialog loop at the end does nothing.
            int jsonArrayCallDialogEntityLength = jsonArrayCallDialogEntity != null ? jsonArrayCallDialogEntity.length() : 0;
            //Parse call sessions
            JSONArray jsonArray = jsonObject.optJSONArray("callSessionUsers");
            // An empty or missing user array is only logged. Processing continues, and the user
            // loops below run zero times.
            if (jsonArray == null || jsonArray.length() == 0) {
                CallReportUtil.libError("CallProcessLog",
                        "callId|value|desc",
                        callId,
                        json,
                        "pullKvMsgToUpdateCallSessionEvery30s(). callSessionUsers is empty");
            }
            JSONObject jsonObjectUserInfo = null, containsYourselfJsonObject;
            String userId = "";
            boolean containsYourself = false;
            RCCallUserImpl currentCallUser = null;
            int length = jsonArray != null ? jsonArray.length() : 0;
            // Determine if local data is included
            for (int j = 0; j < length; j++) {
                containsYourselfJsonObject = jsonArray.getJSONObject(j);
                userId = containsYourselfJsonObject.optString("userId");
                if (TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())) {
                    containsYourself = true;
                    break;
                }
            }
            for (int i = 0; i < length; i++) {
                jsonObjectUserInfo = jsonArray.getJSONObject(i);
                userId = jsonObjectUserInfo.optString("userId");
                if (TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())) {
                    // The local user's entry is not compared with the cache. It is rebuilt from
                    // the JSON and handed to localUserStatusChange after the loop.
                    currentCallUser = new RCCallUserImpl(jsonObjectUserInfo);
                } else {
                    // Parse the user information of other users.
                    RCCallUserSessionStatus serverUserStatus = RCCallUserSessionStatus.getCallUserSessionStatus(jsonObjectUserInfo.optInt("sessionStatus", -1));
                    boolean contain = false;
                    for (RCCallUser callUser : mCallUserArrayList) {
                        if (!TextUtils.equals(callUser.getUserId(), userId)) {
                            continue;
                        }
                        contain = true;
                        // Only an event is raised here; the cached entry's status is left
                        // unchanged. The event carries the cached end reason, not one taken from
                        // the snapshot.
                        if (serverUserStatus != callUser.getUserSessionStatus()) {

                            CallReportUtil.libStatus("CallProcessLog",
                                    "callId|userId|serverUserStatus|endCallReason|desc",
                                    callId,
                                    userId,
                                    serverUserStatus.getValue(),
                                    callUser.getEndCallReason().name(),
                                    "pullKvMsgToUpdateCallSessionEvery30s(). User status is inconsistent");

                            // Callback user status change
                            CallUtils.sendReceiveUserStatusChangeEvent(callClient,
                                    callId,
                                    userId,
                                    serverUserStatus.getValue(),
                                    callUser.getEndCallReason(),
                                    containsYourself);
                        }
                    }

                    // An unknown remote user is appended using the snapshot's top-level sysStatus
                    // (default -1) as end reason, and the top-level targetId and targetType rather
                    // than fields of that user's entry.
                    if (!contain) {
                        int sysStatus = jsonObject.optInt("sysStatus", -1);
                        RCCallReason endCallReason = RCCallReason.valueOf(sysStatus);
                        String targetId = jsonObject.optString("targetId");
                        int targetType = jsonObject.optInt("targetType");
                        RCCallUser userProfile = new RCCallUserImpl(userId, serverUserStatus, endCallReason, new RCTargetInfo(targetId, RCTargetType.setValue(targetType)));
                        mCallUserArrayList.add(userProfile);
                        CallReportUtil.libStatus("CallProcessLog",
                                "callId|userId|serverUserStatus|endCallReason|desc",
                                callId,
                                userId,
                                serverUserStatus.getValue(),
                                endCallReason.name(),
                                "pullKvMsgToUpdateCallSessionEvery30s(). user not found");
                        // Callback user status change
                        CallUtils.sendReceiveUserStatusChangeEvent(callClient,
                                callId,
                                userId,
                                serverUserStatus.getValue(),
                                endCallReason,
                                containsYourself);
                    }
                }
            }
            if (currentCallUser != null) {//To update the call dashboard.
                CallUtils.localUserStatusChange(callClient, callId, currentCallUser);
            }

            // Processing call Dialog data.
            JSONObject switchMediaTypeJSONObject = null;
            // Each non-null dialog entity is passed as JSON text to CallUtils.dialogDownCall, in
            // array order.
            for (int i = 0; i < jsonArrayCallDialogEntityLength; i++) {
                switchMediaTypeJSONObject = jsonArrayCallDialogEntity.optJSONObject(i);
                if (switchMediaTypeJSONObject != null) {
                    CallUtils.dialogDownCall(callClient, switchMediaTypeJSONObject.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog", "key|value|desc", "pullKvMsgEvery30s", json, e);
        }
    }

    /**
     * Returns the first matching user's status, or NONE when the id is not cached. Matching
     * entries are cast to RCCallUserImpl, so they must be of that class.
     */
    public RCCallUserSessionStatus getUserSessionStatus(String userId) {
        RCCallUserSessionStatus status = RCCallUserSessionStatus.NONE;
        for (RCCallUser callUser : mCallUserArrayList) {
            if (callUser != null && TextUtils.equals(callUser.getUserId(), userId)) {
                status = ((RCCallUserImpl) callUser).getUserSessionStatus();
                break;
            }
        }
        return status;
    }

    // 方法需要上层处理通知的 callback
    public boolean updateUserInfo(String userId,
                                  RCCallUserSessionStatus userSessionStatus,
                                  RCCallReason endCallReason) {
        boolean contain = false;
        boolean needNotice = false;
        for (RCCallUser callUser : mCallUserArrayList) {
            if (callUser != null && TextUtils.equals(callUser.getUserId(), userId)) {
                contain = true;
                RCCallUserSessionStatus currentSessionStatus = callUser.getUserSessionStatus();
                RCCallReason currentCallReason = callUser.getEndCallReason();
                if (currentSessionStatus.getValue() != userSessionStatus.getValue()
                        || currentCallReason.getValue() != endCallReason.getValue()) {
                    ((RCCallUserImpl) callUser).setUserSessionStatus(userSessionStatus);
                    ((RCCallUserImpl) callUser).setEndCallReason(endCallReason);
                    needNotice = true;

                    CallReportUtil.libStatus("CallProcessLog",
                            "desc|userId|currentSessionStatus|currentCallReason|newSessionStatus|newCallReason",
                            "updateUserCacheStatus",
                            userId,
                            currentSessionStatus,
                            currentCallReason,
                            userSessionStatus,
                            endCallReason);
                }
                // Stops at the first matching entry; later duplicates of the same id are not
                // touched.
                break;
            }
        }
        if (!contain) {
            // 添加新用户数据
            RCCallUser callUser = new RCCallUserImpl(userId, userSessionStatus, endCallReason, null);
            mCallUserArrayList.add(callUser);
        }
        return needNotice;
    }

    public RCCallSessionStatus getCallSessionStatus() {
        return mCallSessionStatus;
    }

    /**
     * callSessionStatus must not be null, since name() is called for the log line.
     */
    public void setCallSessionStatus(RCCallSessionStatus callSessionStatus) {
        this.mCallSessionStatus = callSessionStatus;
        CallReportUtil.libStatusPrint("CallProcessLog",
                "callId|desc",
                mCallId,
                "setCallSessionStatus : " + callSessionStatus.name());
    }

    public boolean needCompensateHangup() {
        return mNeedCompensateHangup;
    }

    public void setNeedCompensateHangup(boolean hangup) {
        this.mNeedCompensateHangup = hangup;
    }

    @Override
    public String getClientCallId() {
        return mClientCallId;
    }

    public void setClientCallId(String clientCallId) {
        this.mClientCallId = clientCallId;
    }

    // 网络补偿收到信令根据 CS用户列表进行更新用户状态
    public void receiveNetworkCompensationToUpdateCallSession(String callId, String value, RCCallClientImpl callClient) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            // getInt throws if callStatus is missing or not an integer, which aborts the update
            // before any state changes; the optInt below then reads the same value.
            jsonObject.getInt("callStatus");
            int callStatus = jsonObject.optInt("callStatus");
            mCallSessionStatus = RCCallSessionStatus.getCallSessionStatus(callStatus);
            JSONArray jsonArray = jsonObject.optJSONArray("callSessionUsers");
            if (jsonArray == null || jsonArray.length() == 0) {
                CallReportUtil.libError("networkCompensationData",
                        "callId|value|desc",
                        callId,
                        value,
                        "receiveNetworkCompensationMainLineProcess(). callSessionUsers is empty");
            }
            JSONObject jsonObjectUserInfo = null, containsYourselfJsonObject;
            String userId = "";
            boolean containsYourself = false;
            RCCallUserImpl currentCallUser = null;
            int length = jsonArray != null ? jsonArray.length() : 0;
            // Determine if local data is included
            for (int j = 0; j < length; j++) {
                containsYourselfJsonObject = jsonArray.getJSONObject(j);
                userId = containsYourselfJsonObject.optString("userId");
                if (TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())) {
                    containsYourself = true;
                    break;
                }
            }
            for (int i = 0; i < length; i++) {
                jsonObjectUserInfo = jsonArray.getJSONObject(i);
                userId = jsonObjectUserInfo.optString("userId");
                if (TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())) {
                    currentCallUser = new RCCallUserImpl(jsonObjectUserInfo);
                } else {
                    // Parse the user information of other users.
                    RCCallUserSessionStatus serverUserStatus = RCCallUserSessionStatus.getCallUserSessionStatus(jsonObjectUserInfo.optInt("sessionStatus", -1));
                    boolean contain = false;
                    for (RCCallUser callUser : mCallUserArrayList) {
                        if (!TextUtils.equals(callUser.getUserId(), userId)) {
                            continue;
                        }
                        contain = true;
                        if (serverUserStatus != callUser.getUserSessionStatus()) {
                            CallReportUtil.libStatus("networkCompensationData",
                                    "callId|userId|serverUserStatus|endCallReason|desc",
                                    callId,
                                    userId,
                                    serverUserStatus.getValue(),
                                    callUser.getEndCallReason().name(),
                                    "receiveNetworkCompensationToUpdateCallSession(). User status is inconsistent");

                            // Callback user status change
                            CallUtils.sendReceiveUserStatusChangeEvent(callClient,
                                    callId,
                                    userId,
                                    serverUserStatus.getValue(),
                                    callUser.getEndCallReason(),
                                    containsYourself);
                        }
                    }

                    // Unlike the periodic pull, an unknown remote user is only logged here. It is
                    // not added to the cache, and no event is sent.
                    if (!contain) {
                        int sysStatus = jsonObject.optInt("sysStatus", -1);
                        RCCallReason endCallReason = RCCallReason.valueOf(sysStatus);
                        CallReportUtil.libStatus("networkCompensationData",
                                "callId|userId|serverUserStatus|endCallReason|desc",
                                callId,
                                userId,
                                serverUserStatus.getValue(),
                                endCallReason.name(),
                                "receiveNetworkCompensationToUpdateCallSession(). user not found");

                    }
                }
            }
            if (currentCallUser != null) {//To update the call dashboard.
                CallUtils.localUserStatusChange(callClient, callId, currentCallUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CallReportUtil.libError("networkCompensationData",
                    "callId|json|desc",
                    callId,
                    value,
                    "receiveNetworkCompensationToUpdateCallSession()." + e);
        }
    }
}
