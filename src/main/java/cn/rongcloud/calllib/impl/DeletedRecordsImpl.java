/*
 * Parses a deleted call record's JSON text once, in the constructor, and keeps the two strings for
 * the getters. Text that is not a JSON object throws JSONException, while missing keys give empty
 * strings through optString.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCDeletedRecords;
import cn.rongcloud.calllib.utils.CallConsts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A deleted call record, parsed from the JSON text {callId, userId}.
 */
public final class DeletedRecordsImpl extends RCDeletedRecords {

    private final String mCallId;
    private final String mUserId;

    public DeletedRecordsImpl(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        mCallId = jsonObject.optString(CallConsts.CALL_ID);
        mUserId = jsonObject.optString(CallConsts.USER_ID);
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
    public String toString() {
        return "DeletedRecordsImpl{" +
                "callId='" + mCallId + '\'' +
                ", userId='" + mUserId + '\'' +
                '}';
    }
}
