/*
 * Holds who sent an invitation, built either from two strings or from a JSON object, and returns
 * them unchanged through the RCInviteUser getters.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCInviteUser;
import cn.rongcloud.calllib.utils.CallConsts;

import org.json.JSONObject;

/**
 * The user who sent an invitation.
 */
public final class InviteUserInfoImpl extends RCInviteUser {

    private final String mInviteUserId;
    private final String mInviteUserNickName;

    /**
     * The strings are kept as given, so null stays null here, unlike the JSON constructor where a
     * missing key gives "".
     */
    public InviteUserInfoImpl(String inviteUserId, String inviteUserNickName) {
        mInviteUserId = inviteUserId;
        mInviteUserNickName = inviteUserNickName;
    }

    /**
     * Reads "inviteUserId" and "inviteUserNickName"; missing keys give "".
     */
    public InviteUserInfoImpl(JSONObject jsonObject) {
        this(jsonObject.optString(CallConsts.INVITE_USERID),
                jsonObject.optString(CallConsts.INVITE_USER_NICKNAME));
    }

    @Override
    public String getInviteUserId() {
        return mInviteUserId;
    }

    @Override
    public String getInviteUserNickName() {
        return mInviteUserNickName;
    }

    @Override
    public String toString() {
        return "InviteUserInfoImpl{" +
                "inviteUserId='" + mInviteUserId + '\'' +
                ", inviteUserNickName='" + mInviteUserNickName + '\'' +
                '}';
    }
}
