package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusInviteConfigImpl;

import java.util.List;

/**
 * 音视频融合呼叫邀请配置
 */
public abstract class RCCallPlusInviteConfig {

    /**
     * 邀请用户
     *
     * @return 被呼叫者 {@link RCCallPlusUserData }
     */
    public abstract List<RCCallPlusUserData> getUserData();

    /**
     * 音视频融合呼叫邀请配置 Buidler
     */
    public static abstract class Builder {

        /**
         * 创建新实例
         * @return 私有化实现 builder
         */
        public static Builder create() {
            // Every call returns a new CallPlusInviteConfigImpl.Builder, so separate invitations
            // never share user lists.
            return new CallPlusInviteConfigImpl.Builder();
        }

        /**
         * 配置邀请对象
         *
         * @param userDataList 邀请用户列表 {@link RCCallPlusUserData }
         * @return {@link Builder }
         */

        public abstract Builder setCallUsers(List<RCCallPlusUserData> userDataList);

        /**
         * 构建邀请对象
         *
         * @return {@link RCCallPlusInviteConfig }
         */
        public abstract RCCallPlusInviteConfig build();
    }
}
