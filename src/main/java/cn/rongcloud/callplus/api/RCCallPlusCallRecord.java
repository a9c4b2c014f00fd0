/*
 * Abstract, read-only description of one past call, exposing ids, call and media types, timing,
 * participants, session and per-user status, direction and end reason through getters that
 * subclasses implement.
 */
package cn.rongcloud.callplus.api;

import java.util.List;

/**
 * 历史通话记录
 */
public abstract class RCCallPlusCallRecord {

    /**
     * 获取callId
     */
    public abstract String getCallId();

    /**
     * 获取userId
     */
    public abstract String getUserId();

    /**
     * 获取通话类型
     */
    public abstract RCCallPlusType getCallType();

    /**
     * 获取媒体类型
     */
    public abstract RCCallPlusMediaType getMediaType();

    /**
     * 通话邀请者Id
     */
    public abstract String getCallingUserId();

    /**
     * 通话开始时间
     */
    public abstract long getStartTime();

    /**
     * 通话结束时间
     */
    public abstract long getEndTime();

    /**
     * 通话时长
     */
    public abstract int getDuration();

    /**
     * 同步时间
     */
    public abstract long getSyncTime();

    /**
     * 获取通话参与成员（含被叫）
     */
    public abstract List<String> getCallUserIds();

    /**
     * 通话会话当前状态
     */
    public abstract RCCallPlusSessionStatus getCallSessionStatus();

    /**
     * 通话参与者当前的状态
     */
    public abstract RCCallPlusUserSessionStatus getCallUserSessionStatus();

    /**
     * 呼入、呼出方向的表示
     */
    public abstract RCCallPlusDirection getCallDir();

    /**
     * 通话会话创建时间（未接通前用这个字段排序）
     */
    public abstract long getSessionCreationTime();

    /**
     * 结束原因
     */
    public abstract RCCallPlusReason getEndCallReason();

    /**
     * Redeclaring toString as abstract forces every concrete subclass to supply its own text
     * instead of inheriting the one from Object.
     */
    @Override
    public abstract String toString();
}
