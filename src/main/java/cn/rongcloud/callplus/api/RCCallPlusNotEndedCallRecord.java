package cn.rongcloud.callplus.api;

import java.util.List;

/**
 * 没有结束的通话记录
 * 在多端同时呼叫的情况下，先呼出的设备应该优先弹出
 */
public abstract class RCCallPlusNotEndedCallRecord {

    /**
     * 通话SessionId
     */
    public abstract String getCallId();

    /**
     * 通话会话当前状态
     */
    public abstract RCCallPlusSessionStatus getCallSessionStatus();

    /**
     * 同步时间
     */
    public abstract long getSyncTime();

    /**
     * 通话类型
     */
    public abstract RCCallPlusType getCallType();

    /**
     * 媒体类型
     */
    public abstract RCCallPlusMediaType getMediaType();

    /**
     * 通话参与成员（含被叫）
     */
    public abstract List<String> getCallUserIds();

    /**
     * 通话会话创建时间（未接通前用这个字段排序）
     */
    public abstract long getSessionCreationTime();

    /**
     * 通话邀请方id
     */
    public abstract String getCallingUserId();

    /**
     * 通话参与成员当前状态
     */
    public abstract RCCallPlusUserSessionStatus getCurrentUserSessionStatus();
}
