/*
 * Outcome of startSingleCall and startMultiCall. onSuccess hands back the new RongCallSession,
 * OnBusyLineUsers gives a message and the busy users, and onUserVersionSupport, a no-op unless
 * overridden, lists version support info for the call. Failures use the inherited onFailed.
 */
package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;
import cn.rongcloud.calllib.api.RongCallSession;

import java.util.List;

public abstract class IRCStartCallResultDataCallback implements IRCCallFailedCallback {
    /* 功能: 电话操作成功回调*/
    public abstract void onSuccess(RongCallSession callSession);

    /**
     * 功能：忙线用户回调
     * @param failedMsg 失败消息
     * @param failedMsgBusyLineList 忙线用户列表
     */
    public abstract void OnBusyLineUsers(String failedMsg, List<RCCallUser> failedMsgBusyLineList);

    /**
     * 功能：用户版本 电话通话支持回调
     * @param callId 通话id
     */
    public void onUserVersionSupport(String callId,List<RCUserVersionSupportInfo> failedMsgUserInfoList){};
}
