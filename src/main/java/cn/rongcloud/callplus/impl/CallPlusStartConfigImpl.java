/*
 * Holds the media type, call type and user list for starting a call, filled in through
 * BuilderImpl. build creates a fresh instance and assigns the builder's three fields to it. The
 * list reference is shared, not copied, so later changes to the list passed to setCallUsers are
 * seen by every config built from it.
 */
package cn.rongcloud.callplus.impl;

import androidx.annotation.NonNull;

import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusStartConfig;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserData;

import java.util.List;

/**
 * Has no setters of its own. Its fields are written only by BuilderImpl.build, through access to
 * the enclosing class's private fields.
 */
public final class CallPlusStartConfigImpl implements RCCallPlusStartConfig {

    private RCCallPlusMediaType mediaType;
    private RCCallPlusType callType;
    /**
     * Marked non-null, but it stays null if build runs before setCallUsers.
     */
    @NonNull
    private List<RCCallPlusUserData> callUsers;

    @Override
    public RCCallPlusMediaType getMediaType() {
        return mediaType;
    }

    @Override
    public RCCallPlusType getCallType() {
        return callType;
    }

    @NonNull
    @Override
    public List<RCCallPlusUserData> getCallUsers() {
        return callUsers;
    }

    /**
     * Each setter returns the same builder for chaining. The builder can be reused, and later
     * setter calls do not change configs that were already built.
     */
    public static class BuilderImpl extends RCCallPlusStartConfig.Builder {

        private RCCallPlusMediaType mediaType;
        private RCCallPlusType callType;
        @NonNull
        private List<RCCallPlusUserData> callUsers;

        /**
         * Unset fields are carried over as null. No value is validated or defaulted here.
         */
        @Override
        public RCCallPlusStartConfig build() {
            CallPlusStartConfigImpl callPlusStartConfig = new CallPlusStartConfigImpl();
            callPlusStartConfig.mediaType = this.mediaType;
            callPlusStartConfig.callType = this.callType;
            callPlusStartConfig.callUsers = this.callUsers;
            return callPlusStartConfig;
        }

        @Override
        public Builder setCallUsers(@NonNull List<RCCallPlusUserData> callUsers) {
            this.callUsers = callUsers;
            return this;
        }

        @Override
        public Builder setMediaType(@NonNull RCCallPlusMediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        @Override
        public Builder setCallType(@NonNull RCCallPlusType callType) {
            this.callType = callType;
            return this;
        }
    }

    /**
     * Delegates to Object.toString, so the result is the class name and hash code, not the field
     * values.
     */
    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }
}
