/*
 * Holds one user id and the raw support int exactly as the caller passes them; nothing is parsed
 * or checked here.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;

/**
 * One entry of the server's "toUsersSupport" object.
 */
public final class RCUserVersionSupportInfoImpl extends RCUserVersionSupportInfo {

    private final String mUserId;
    private final int mSupport;

    public RCUserVersionSupportInfoImpl(String userId, int support) {
        mUserId = userId;
        mSupport = support;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public int getSupport() {
        return mSupport;
    }

    @Override
    public String toString() {
        return "RCUserVersionSupportInfoImpl{" +
                "userId='" + mUserId + '\'' +
                ", support=" + mSupport +
                '}';
    }
}
