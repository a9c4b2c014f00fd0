/*
 * Typed result callback where onSuccess receives T. Subclasses must still implement
 * onFailed(code), while onFailed(data, code) does nothing unless overridden.
 */
package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.CallErrorCode;

public abstract class IRCCallResultDataCallback<T> implements IRCCallFailedCallback {
    /* 功能: 电话操作成功回调 T泛型*/
    public abstract void onSuccess(T data);
    /* 功能: 电话操作失败回调，附带数据*/
    public void onFailed(T data, CallErrorCode errorcode){}
}
