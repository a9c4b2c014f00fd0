/*
 * Receives the RTC engine's audio route changes and passes each one on to the app's CallPlus
 * listener as an RCCallPlusAudioRouteType, matched by its numeric value.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusAudioRouteType;
import cn.rongcloud.callplus.api.callback.IRCCallPlusAudioRouteListener;
import cn.rongcloud.rtc.audioroute.IRCRTCAudioRouteListener;
import cn.rongcloud.rtc.audioroute.RCAudioRouteType;

/**
 * 音频路由回调适配器
 */
public final class RTCAudioRouteListenerImpl implements IRCRTCAudioRouteListener {
    /**
     * May be null; route changes are then dropped.
     */
    private final IRCCallPlusAudioRouteListener mListener;

    public RTCAudioRouteListenerImpl(IRCCallPlusAudioRouteListener listener) {
        mListener = listener;
    }

    @Override
    public void onRouteChanged(RCAudioRouteType type) {
        // Converted by numeric value, like CallPlusAudioRouteImpl.getCurrentRouteType.
        if (mListener != null) {
            // A null RTC type is reported as UNKNOWN instead of being looked up.
            mListener.onRouteChanged(type == null ? RCCallPlusAudioRouteType.UNKNOWN
                    : RCCallPlusAudioRouteType.getAudioRouteType(type.getValue()));
        }
    }
}
