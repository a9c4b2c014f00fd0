/*
 * Singleton adapter that exposes the RTC audio-route manager as the CallPlus audio-route client.
 * Each method forwards to RCRTCAudioRouteManager.getInstance(), so state such as init status and
 * the registered listener lives in that manager. Listener registration wraps the CallPlus listener
 * in an RTCAudioRouteListenerImpl before handing it on. Route types are translated by their
 * integer value.
 */
package cn.rongcloud.callplus.impl;

import android.content.Context;

import cn.rongcloud.callplus.api.RCCallPlusAudioRouteClient;
import cn.rongcloud.callplus.api.RCCallPlusAudioRouteType;
import cn.rongcloud.callplus.api.callback.IRCCallPlusAudioRouteListener;
import cn.rongcloud.rtc.api.RCRTCAudioRouteManager;
import cn.rongcloud.rtc.audioroute.RCAudioRouteType;

public final class CallPlusAudioRouteImpl extends RCCallPlusAudioRouteClient {

    /**
     * Wrapper currently registered with the RTC manager; it is cleared whenever the listener is
     * unregistered.
     */
    private RTCAudioRouteListenerImpl mAudioRouteListenerImpl;

    /**
     * Lazy-holder idiom: the JVM initializes Holder, and so builds the instance, once, on the
     * first getInstance call.
     */
    private static class Holder {
        static CallPlusAudioRouteImpl instance = new CallPlusAudioRouteImpl();
    }

    public static CallPlusAudioRouteImpl getInstance() {
        return Holder.instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private CallPlusAudioRouteImpl() {
    }

    @Override
    public void init(Context context) {
        RCRTCAudioRouteManager.getInstance().init(context);
    }

    @Override
    public void resetAudioRouteState() {
        RCRTCAudioRouteManager.getInstance().resetAudioRouteState();
    }

    @Override
    public boolean hasHeadSet() {
        return RCRTCAudioRouteManager.getInstance().hasHeadSet();
    }

    @Override
    public boolean hasBluetoothA2dpConnected(){
        return RCRTCAudioRouteManager.getInstance().hasBluetoothA2dpConnected();
    }

    @Override
    public void setOnAudioRouteChangedListener(IRCCallPlusAudioRouteListener callPlusAudioRouteListener) {
        // A null listener unregisters: it passes null to the manager and drops the local wrapper.
        if (callPlusAudioRouteListener == null) {
            RCRTCAudioRouteManager.getInstance()
                    .setOnAudioRouteChangedListener(null);
            mAudioRouteListenerImpl = null;
        } else {
            // Each non-null call builds a new wrapper, which replaces the previously registered
            // one.
            mAudioRouteListenerImpl =
                    new RTCAudioRouteListenerImpl(
                            callPlusAudioRouteListener);
            RCRTCAudioRouteManager.getInstance()
                    .setOnAudioRouteChangedListener(mAudioRouteListenerImpl);
        }
    }

    @Override
    public boolean hasInit() {
        return RCRTCAudioRouteManager.getInstance().hasInit();
    }

    @Override
    public void unInit() {
        RCRTCAudioRouteManager.getInstance().unInit();
    }

    @Override
    public RCCallPlusAudioRouteType getCurrentRouteType() {
        // A null RTC route type maps to UNKNOWN; otherwise the CallPlus type is looked up from the
        // RTC type's integer value.
        RCAudioRouteType rtcAudioRouteType =
                RCRTCAudioRouteManager.getInstance().getCurrentRouteType();
        return rtcAudioRouteType == null
                ? RCCallPlusAudioRouteType.UNKNOWN
                : RCCallPlusAudioRouteType.getAudioRouteType(rtcAudioRouteType.getValue());
    }
}
