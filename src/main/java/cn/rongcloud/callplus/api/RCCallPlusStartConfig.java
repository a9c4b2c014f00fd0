/*
 * Declares the settings for starting a call: media type, call type and the list of users. The
 * nested abstract Builder's setters each return the builder, so calls can be chained before
 * build() produces the config.
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusStartConfigImpl;

import java.util.List;

public interface RCCallPlusStartConfig {

    public RCCallPlusMediaType getMediaType();

    public RCCallPlusType getCallType();

    public List<RCCallPlusUserData> getCallUsers();

    public abstract class Builder {

        /**
         * Hands back the nested builder of CallPlusStartConfigImpl, so the setters and build()
         * below run in that class.
         */
        public static Builder create() {
            return new CallPlusStartConfigImpl.BuilderImpl();
        }

        public abstract RCCallPlusStartConfig build();

        /**
         * 呼叫媒体类型配置函数
         */
        public abstract Builder setMediaType(RCCallPlusMediaType mediaType);

        /**
         * 呼叫类型配置函数
         */
        public abstract Builder setCallType(RCCallPlusType callType);

        /**
         * 呼叫参与成员
         */
        public abstract Builder setCallUsers(List<RCCallPlusUserData> users);
    }
}
