/*
 * Outcome of the second inviteCall overload. It reports plain success, busy invitees with a
 * message, and, through an optional no-op hook, per-user version support info for the call.
 * Failures come through the inherited onFailed.
 */
package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;

import java.util.List;

public abstract class IRCInviteCallResultDataCallback implements IRCCallFailedCallback {

    /* 功能: 电话操作成功回调*/
    public abstract void onSuccess();

    /* 功能: 忙线用户回调*/
    public abstract void OnBusyLineUsers(String failedMsg, List<RCCallUser> failedMsgBusyLineList);

     /**
     * 功能：用户版本 电话通话支持回调
     * @param callId 通话id
     */
    public void onUserVersionSupport(String callId, List<RCUserVersionSupportInfo> failedMsgUserInfoList){};
}
