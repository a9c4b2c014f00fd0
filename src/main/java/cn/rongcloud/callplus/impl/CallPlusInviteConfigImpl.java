/*
 * Invite configuration whose Builder fills a single CallPlusInviteConfigImpl with the user data to
 * invite; build() returns that same instance.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusInviteConfig;
import cn.rongcloud.callplus.api.RCCallPlusUserData;

import java.util.ArrayList;
import java.util.List;

public final class CallPlusInviteConfigImpl extends RCCallPlusInviteConfig {

    /**
     * Returned as the live list, not a copy, so changes made by a caller appear in the config.
     */
    private final List<RCCallPlusUserData> userData = new ArrayList<>();
    @Override
    public List<RCCallPlusUserData> getUserData() {
        return userData;
    }

    public static class Builder extends RCCallPlusInviteConfig.Builder {
        private final CallPlusInviteConfigImpl config = new CallPlusInviteConfigImpl();
        @Override
        public RCCallPlusInviteConfig build() {
            // Every build() call returns the same object, so later setCallUsers calls also change
            // configs that were already built.
            return config;
        }

        @Override
        public RCCallPlusInviteConfig.Builder setCallUsers(List<RCCallPlusUserData> data) {
            // A null or empty list is ignored and keeps the users set by an earlier call. Any
            // other list replaces the previous users entirely.
            if (data == null || data.isEmpty()) {
                return this;
            }
            config.userData.clear();
            config.userData.addAll(data);
            return this;
        }
    }
}
