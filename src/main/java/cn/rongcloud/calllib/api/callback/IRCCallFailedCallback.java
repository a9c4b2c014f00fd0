/*
 * Failure hook shared by the call result callback classes, each reporting a CallErrorCode.
 */
package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.CallErrorCode;

public interface IRCCallFailedCallback {
    /* 功能: 电话操作失败回调*/
    void onFailed(CallErrorCode errorcode);
}
