package cn.rongcloud.calllib.api;

import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

/**
 * getCallSessionStatus is the whole session's state, while getCurrentUserSessionStatus is the
 * local user's own state. getTargetType is a raw int and is a separate value from the RCCallType
 * returned by getCallType.
 */
public abstract class RCNotEndedCallRecord {

    /**
     *Call Session ID
     *
     * @return called id
     */
    public abstract String getCallId();

    /**
     * 取通话会话当前状态
     * get call status
     *
     * @return call session status
     */
    public abstract RCCallSessionStatus getCallSessionStatus();

    /**
     * time
     *
     * @return time
     */
    public abstract long getSyncTime();

    /**
     * get call type
     *
     * @return type
     */
    public abstract RCCallType getCallType();

    /**
     * 返回媒体类型
     *
     * @return media type
     */
    public abstract RCRTCMediaType getMediaType();

    /**
     * 此次通话的所有用户 ID
     * @return user id list
     */
    public abstract List<String> getCallUserIds();

    /**
     *time start
     *
     * @return Time start
     */
    public abstract long getSessionCreationTime();

    /**
     * 呼叫的发起方ID
     *
     * @return The initiator ID of the call
     */
    public abstract String getCallingUserId();

    /**
     * 当前用户的通话状态
     *
     * @return The type of call status
     */
    public abstract RCCallUserSessionStatus getCurrentUserSessionStatus();

    /**
     * 当前通话的会话类型
     * Current call session type
     *
     * @return type
     */
    public abstract int getTargetType();

    /**
     * 当前通话的会话目标id
     * Call session target id
     * @return id
     */
    public abstract String getTargetId();
}
