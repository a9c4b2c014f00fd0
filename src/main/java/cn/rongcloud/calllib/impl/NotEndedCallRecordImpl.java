/*
 * Builds a read-only record of a call that has not ended, taking every value once in the
 * constructor from a JSON object. Missing keys fall back to the optX defaults: an empty string for
 * text and 0 for numbers, before the enum lookups run. The getters return these stored values
 * unchanged.
 */
package cn.rongcloud.calllib.impl;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A not-ended call record parsed from a JSON object.
 */
public final class NotEndedCallRecordImpl extends RCNotEndedCallRecord {

    private final String callId;
    private final RCCallType mCallType;
    private final RCRTCMediaType mMediaType;
    private final RCCallSessionStatus callSessionStatus;
    private final long syncTime;
    private final long crtTime;
    private final String callingUserId;
    /**
     * Final only stops reassignment. getCallUserIds returns this same list, so callers can still
     * change its contents.
     */
    private final List<String> callUserIds = new ArrayList<>();
    private final RCCallUserSessionStatus mCurrentUserStatus;
    private final int targetType;
    private final String targetId;

    public NotEndedCallRecordImpl(JSONObject jsonObject) {
        this.callId = jsonObject.optString("callId");
        int callType = jsonObject.optInt("callType");
        mCallType = RCCallType.setValue(callType);
        int callStatus = jsonObject.optInt("callStatus");
        callSessionStatus = RCCallSessionStatus.getCallSessionStatus(callStatus);
        int mediaType = jsonObject.optInt("mediaType");
        mMediaType = RCRTCMediaType.getMediaType(mediaType);
        // Both times are 0 when their keys are absent.
        syncTime = jsonObject.optLong("syncTime");
        crtTime = jsonObject.optLong("crtTime");
        callingUserId = jsonObject.optString("callingUserId");
        // Status of the current user in this call, read from userSessionStatus, not from the user
        // id list.
        int status = jsonObject.optInt("userSessionStatus");
        mCurrentUserStatus = RCCallUserSessionStatus.getCallUserSessionStatus(status);
        targetType = jsonObject.optInt("targetType");
        targetId = jsonObject.optString("targetId");

        // An absent or empty array leaves the list empty. Empty strings are skipped, so the list
        // can be shorter than the JSON array.
        JSONArray jsonArray = jsonObject.optJSONArray("callUserIds");
        if (jsonArray != null && jsonArray.length() > 0) {
            String userId = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                userId = jsonArray.optString(i);
                if (!TextUtils.isEmpty(userId)) {
                    callUserIds.add(userId);
                }
            }
        }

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
    public List<String> getCallUserIds() {
        return callUserIds;
    }
    @Override
    public long getSessionCreationTime() {
        return crtTime;
    }
    @Override
    public String getCallingUserId() {
        return callingUserId;
    }
    @Override
    public String getCallId() {
        return callId;
    }

    @Override
    public RCCallSessionStatus getCallSessionStatus() {
        return callSessionStatus;
    }
    @Override
    public long getSyncTime() {
        return syncTime;
    }
    @Override
    public RCCallUserSessionStatus getCurrentUserSessionStatus() {
        return mCurrentUserStatus;
    }

    @Override
    public int getTargetType() {
        return targetType;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    public String toString() {
        // The enum fields are printed through name() only when they are non-null, so toString does
        // not throw on them.
        return "NotEndedCallRecordImpl{" +
                "callId='" + callId + '\'' +
                ", mCallType=" + (mCallType != null ? mCallType.name() : "null") +
                ", mMediaType=" + (mMediaType != null ? mMediaType.name() : "null") +
                ", callSessionStatus=" + (callSessionStatus != null ? callSessionStatus.name() : "null") +
                ", syncTime=" + syncTime +
                ", callUserIds=" + callUserIds.toString() +
                ", crtTime=" + crtTime +
                ", callingUserId=" + callingUserId +
                ", targetType=" + targetType +
                ", targetId=" + targetId +
                '}';
    }
}
