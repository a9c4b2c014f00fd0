/*
 * Read-only view of one call, returned by getCurrentCallSession and getCallSession and passed to
 * the listener and start-call callbacks. It has no setters. getInviteUser returns a single
 * RCInviteUser, while getCallUsers returns the full list of RCCallUser entries.
 */
package cn.rongcloud.calllib.api;

import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

public abstract class RongCallSession {

    public abstract String getCallId();

    public abstract String getClientCallId();

    public abstract RCCallType getCallType();

    public abstract RCRTCMediaType getMediaType();

    public abstract RCInviteUser getInviteUser();

    public abstract String getCallingUserId();

    public abstract List<RCCallUser> getCallUsers();
    /* @return secretChat私信* */
    public abstract RCSecretChat getSecretChat();
    /* @return 是否来自推送* */
    public abstract boolean isFromPush();
}
