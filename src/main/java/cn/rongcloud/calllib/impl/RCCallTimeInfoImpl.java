package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCCallTimeInfo;
import cn.rongcloud.calllib.utils.CallConsts;

import org.json.JSONObject;

/**
 * The server's reply to getCallTimeInfo: {"duration": whole seconds since the call started,
 * "needToRequestAgain": 1 or 0}.
 */
public final class RCCallTimeInfoImpl extends RCCallTimeInfo {

    private final long mDuration;
    private final boolean mNeedToRequestAgain;

    public RCCallTimeInfoImpl(JSONObject jsonObject) {
        mDuration = jsonObject.optLong(CallConsts.DURATION);
        mNeedToRequestAgain = jsonObject.optInt("needToRequestAgain") == 1;
    }

    /**
     * @return seconds since the call started
     */
    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public boolean getNeedToRequestAgain() {
        return mNeedToRequestAgain;
    }

    @Override
    public String toString() {
        return "RCCallTimeInfoImpl{" +
                "duration=" + mDuration +
                ", needToRequestAgain=" + mNeedToRequestAgain +
                '}';
    }
}
