/*
 * Parses the server's reply before a one-to-one call into final fields. Each flag is true only
 * when its value is exactly 1, so 0, 2 or a missing key all give false. The call stage is kept as
 * the raw int, and a missing device id reads as "".
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCSingleCallPreParams;
import cn.rongcloud.calllib.utils.CallConsts;

import org.json.JSONObject;

/**
 * The server's reply to querySingleCallPreParams. Flags travel as 1 or 0; missing keys give 0 / "".
 */
public final class RCSingleCallPreParamsImpl extends RCSingleCallPreParams {

    private final int mUserCallStage;
    private final boolean mOldVersionCall;
    private final String mOnCallDeviceId;
    private final boolean mToUserSupport;
    private final boolean mToUserInBlock;

    public RCSingleCallPreParamsImpl(JSONObject jsonObject) {
        mUserCallStage = jsonObject.optInt(CallConsts.USER_CALL_STAGE);
        // For example, {"oldVersionCall": 2} yields false, just as a missing key does.
        mOldVersionCall = jsonObject.optInt(CallConsts.OLD_VERSION_CALL) == 1;
        mOnCallDeviceId = jsonObject.optString(CallConsts.ON_CALL_DEVICE_ID);
        mToUserSupport = jsonObject.optInt(CallConsts.TO_USER_SUPPORT) == 1;
        mToUserInBlock = jsonObject.optInt(CallConsts.TO_USER_IN_BLOCK) == 1;
    }

    @Override
    public int getUserCallStage() {
        return mUserCallStage;
    }

    @Override
    public boolean isOldVersionCall() {
        return mOldVersionCall;
    }

    @Override
    public String getOnCallDeviceId() {
        return mOnCallDeviceId;
    }

    @Override
    public boolean isToUserSupport() {
        return mToUserSupport;
    }

    @Override
    public boolean isToUserInBlock() {
        return mToUserInBlock;
    }

    @Override
    public String toString() {
        return "RCSingleCallPreParamsImpl{" +
                "userCallStage=" + mUserCallStage +
                ", oldVersionCall=" + mOldVersionCall +
                ", onCallDeviceId='" + mOnCallDeviceId + '\'' +
                ", toUserSupport=" + mToUserSupport +
                ", toUserInBlock=" + mToUserInBlock +
                '}';
    }
}
