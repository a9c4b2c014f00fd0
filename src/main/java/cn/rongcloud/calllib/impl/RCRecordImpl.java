/*
 * Turns one call record's JSON text into a read-only value object. All parsing happens in the
 * constructor and every field is final, so the getters only return what was read. Each key is read
 * with opt, so a missing key gives a default instead of an error, and the constructor throws only
 * when the text itself is not a JSON object. The user id list is filtered while it is built.
 */
package cn.rongcloud.calllib.impl;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.RCCallDirection;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.utils.CallConsts;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call record parsed from its JSON text, as sent in "callLogList" and with "pubCallLog".
 * Missing numbers read as 0, except sysStatus, which reads as -1 (no end reason).
 */
public final class RCRecordImpl extends RCRecord {

    private final String mCallId;
    private final String mUserId;
    private final RCCallType mCallType;
    private final RCRTCMediaType mMediaType;
    private final RCSecretChat mSecretChat;
    private final String mCallingUserId;
    private final long mStartTime;
    private final long mEndTime;
    private final int mDuration;
    private final long mSyncTime;
    /**
     * Filled only in the constructor; the getter returns this same list rather than a copy.
     */
    private final List<String> mCallUserIds = new ArrayList<>();
    private final RCCallSessionStatus mCallSessionStatus;
    private final RCCallUserSessionStatus mCallUserSessionStatus;
    private final RCCallDirection mCallDir;
    private final long mCrtTime;
    private final RCCallReason mEndCallReason;

    public RCRecordImpl(String json) throws JSONException {
        // The only step that can throw: malformed text or text that is not an object raises
        // JSONException, and no record is created.
        JSONObject jsonObject = new JSONObject(json);
        mCallId = jsonObject.optString(CallConsts.CALL_ID);
        mUserId = jsonObject.optString(CallConsts.USER_ID);
        // Ints from the JSON are mapped to enums; a missing key passes 0 to the lookup.
        mCallType = RCCallType.setValue(jsonObject.optInt(CallConsts.CALL_TYPE));
        mMediaType = RCRTCMediaType.getMediaType(jsonObject.optInt(CallConsts.MEDIA_TYPE));
        // RCSecretChat reads its own keys from the same parsed object.
        mSecretChat = new RCSecretChat(jsonObject);
        mCallingUserId = jsonObject.optString(CallConsts.CALLING_USERID);
        mStartTime = jsonObject.optLong(CallConsts.START_TIME);
        mEndTime = jsonObject.optLong(CallConsts.END_TIME);
        // Duration is read as an int, while the time fields are read as longs.
        mDuration = jsonObject.optInt(CallConsts.DURATION);
        mSyncTime = jsonObject.optLong(CallConsts.SYNC_TIME);
        mCallSessionStatus = RCCallSessionStatus.getCallSessionStatus(jsonObject.optInt(CallConsts.CALL_STATUS));
        mCallUserSessionStatus = RCCallUserSessionStatus.getCallUserSessionStatus(
                jsonObject.optInt(CallConsts.USER_SESSION_STATUS));
        mCallDir = RCCallDirection.getCallDirection(jsonObject.optInt(CallConsts.CALL_DIR));
        mCrtTime = jsonObject.optLong(CallConsts.CRT_TIME);
        // The explicit -1 default keeps a missing sysStatus from being read as code 0, as other
        // missing ints are.
        mEndCallReason = RCCallReason.valueOf(jsonObject.optInt(CallConsts.SYS_STATUS, -1));
        JSONArray userIds = jsonObject.optJSONArray(CallConsts.CALL_USERID_S);
        // The null check in the loop condition covers an absent or non-array key: the loop never
        // runs and the list stays empty.
        for (int i = 0; userIds != null && i < userIds.length(); i++) {
            String userId = userIds.optString(i);
            // Empty entries are skipped; for example, ["a","","b"] yields [a, b].
            if (!TextUtils.isEmpty(userId)) {
                mCallUserIds.add(userId);
            }
        }
    }

    @Override
    public String getCallId() {
        return mCallId;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public RCCallType getCallType() {
        return mCallType;
    }

    @Override
    public RCRTCMediaType getMediaType() {
        return mMediaType;
    }

    @Override
    public RCSecretChat getSecretChat() {
        return mSecretChat;
    }

    @Override
    public String getCallingUserId() {
        return mCallingUserId;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public long getEndTime() {
        return mEndTime;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public long getSyncTime() {
        return mSyncTime;
    }

    @Override
    public List<String> getCallUserIds() {
        return mCallUserIds;
    }

    @Override
    public RCCallSessionStatus getCallSessionStatus() {
        return mCallSessionStatus;
    }

    @Override
    public RCCallUserSessionStatus getCallUserSessionStatus() {
        return mCallUserSessionStatus;
    }

    @Override
    public RCCallDirection getCallDir() {
        return mCallDir;
    }

    @Override
    public long getSessionCreationTime() {
        return mCrtTime;
    }

    @Override
    public RCCallReason getEndCallReason() {
        return mEndCallReason;
    }

    @Override
    public String toString() {
        // When the media type lookup returns null, toString prints "null" for it instead of
        // calling name().
        return "RCRecordImpl{" +
                "callId='" + mCallId + '\'' +
                ", userId='" + mUserId + '\'' +
                ", callType=" + mCallType.name() +
                ", mediaType=" + (mMediaType != null ? mMediaType.name() : "null") +
                ", secretChat=" + mSecretChat +
                ", callingUserId='" + mCallingUserId + '\'' +
                ", startTime=" + mStartTime +
                ", endTime=" + mEndTime +
                ", duration=" + mDuration +
                ", syncTime=" + mSyncTime +
                ", callUserIds=" + mCallUserIds +
                ", callSessionStatus=" + mCallSessionStatus.name() +
                ", callUserSessionStatus=" + mCallUserSessionStatus.name() +
                ", callDir=" + mCallDir.name() +
                ", crtTime=" + mCrtTime +
                ", endCallReason=" + mEndCallReason.name() +
                '}';
    }
}
