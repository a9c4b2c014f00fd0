// Stand-in for the media engine SDK's result-with-data callback: exactly one of the two is called.
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RTCErrorCode;

public abstract class IRCRTCResultDataCallback<T> {

    public abstract void onSuccess(T data);

    public abstract void onFailed(RTCErrorCode errorCode);
}
