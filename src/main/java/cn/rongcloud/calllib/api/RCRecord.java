package cn.rongcloud.calllib.api;

import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

/**
 * Read-only call record with getters only, so callers consume records and never build them. Start,
 * end, sync and creation times are long, while getDuration is an int, so keep the two kinds apart
 * when computing durations.
 */
public abstract class RCRecord {
    /* @return 返回会话id* */
    public abstract String getCallId();
    /* @return 返回 接收呼叫的用户id* */
    public abstract String getUserId();

    /* @return 返回callType* */
    public abstract RCCallType getCallType();
    /* @return MediaType返回呼叫类型* */
    public abstract RCRTCMediaType getMediaType();
    /* @return 私信返回信息* */
    public abstract RCSecretChat getSecretChat();

    /* @return callingUserId返回发起呼叫的用户 ID* */
    public abstract String getCallingUserId();
    /* @return 开始时间* */
    public abstract long getStartTime();
    /* @return结束时间* */
    public abstract long getEndTime();
    /* @return duration持续时间* */
    public abstract int getDuration();
    /* @return syncTime同步记录时间* */
    public abstract long getSyncTime();
    /* @return 返回列表 返回通话中的所有用户* */
    public abstract List<String> getCallUserIds();


    /* @return 获取通话状态*/
    public abstract RCCallSessionStatus getCallSessionStatus();
    /* @return 获取当前用户的通话状态*/
    public abstract RCCallUserSessionStatus getCallUserSessionStatus();
    /* @return 呼叫方向*/
    public abstract RCCallDirection getCallDir();
    /* @return 获取呼叫创建时间*/
    public abstract long getSessionCreationTime();
    /* @return 获取终止电话的原因*/
    public abstract RCCallReason getEndCallReason();
}
