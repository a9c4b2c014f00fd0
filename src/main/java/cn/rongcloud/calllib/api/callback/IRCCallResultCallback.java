/*
 * Result callback without data: onSuccess on success, inherited onFailed on failure.
 */
package cn.rongcloud.calllib.api.callback;

public abstract class IRCCallResultCallback implements IRCCallFailedCallback {
    /* 功能: 电话操作成功回调*/
    public abstract void onSuccess();
}
