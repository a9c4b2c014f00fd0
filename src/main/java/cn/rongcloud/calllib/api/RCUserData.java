package cn.rongcloud.calllib.api;

import android.text.TextUtils;

import cn.rongcloud.calllib.utils.CallConsts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user to call or invite.
 */
public class RCUserData {

    private final String mUserId;
    private final RCTargetInfo mTargetInfo;
    private final String mOrgId;

    /**
     * @param userId     user id
     * @param targetInfo the user's target, may be null
     * @param orgId      the user's organisation id, may be empty
     */
    public RCUserData(String userId, RCTargetInfo targetInfo, String orgId) {
        mUserId = userId;
        mTargetInfo = targetInfo;
        mOrgId = orgId;
    }

    public String getUserId() {
        return mUserId;
    }

    public RCTargetInfo getTargetInfo() {
        return mTargetInfo;
    }

    public String getOrgId() {
        return mOrgId;
    }

    /**
     * The user's entry in the "toUsers" array of a start or invite request: userId, plus orgId
     * when set, plus targetId and targetType when a target is set.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(CallConsts.USER_ID, mUserId);
        if (!TextUtils.isEmpty(mOrgId)) {
            json.put(CallConsts.ORG_ID, mOrgId);
        }
        if (mTargetInfo != null) {
            json.put(CallConsts.TARGET_ID, mTargetInfo.getTargetId());
            if (mTargetInfo.getTargetType() != null) {
                json.put(CallConsts.TARGET_TYPE, mTargetInfo.getTargetType().getValue());
            }
        }
        return json;
    }

    @Override
    public String toString() {
        return "RCUserData{" +
                "mUserId='" + mUserId + '\'' +
                ", mTargetInfo=" + mTargetInfo +
                ", mOrgId='" + mOrgId + '\'' +
                '}';
    }
}
