// Stand-in for the media engine SDK's result callback: exactly one of the two is called.
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RTCErrorCode;

public abstract class IRCRTCResultCallback {

    public abstract void onSuccess();

    public abstract void onFailed(RTCErrorCode errorCode);
}
