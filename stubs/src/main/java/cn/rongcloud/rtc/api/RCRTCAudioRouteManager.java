// Stand-in for the media engine SDK's audio route manager, over a stand-in audio device: the route is the
// Bluetooth headset when connected, else the wired headset when plugged, else the speaker while the speaker
// is on, else the earpiece.
package cn.rongcloud.rtc.api;

import android.content.Context;

import cn.rongcloud.rtc.audioroute.IRCRTCAudioRouteListener;
import cn.rongcloud.rtc.audioroute.RCAudioRouteType;

public class RCRTCAudioRouteManager {

    private static final RCRTCAudioRouteManager INSTANCE = new RCRTCAudioRouteManager();

    private boolean mInit;
    private boolean mHeadset;
    private boolean mBluetooth;
    private boolean mSpeakerOn = true;
    private RCAudioRouteType mRoute = RCAudioRouteType.SPEAKER_PHONE;
    private IRCRTCAudioRouteListener mListener;

    public static RCRTCAudioRouteManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        mInit = true;
    }

    public synchronized boolean hasInit() {
        return mInit;
    }

    public synchronized void unInit() {
        mInit = false;
    }

    public synchronized boolean hasHeadSet() {
        return mHeadset;
    }

    public synchronized boolean hasBluetoothA2dpConnected() {
        return mBluetooth;
    }

    public synchronized void setOnAudioRouteChangedListener(IRCRTCAudioRouteListener listener) {
        mListener = listener;
    }

    /**
     * Null before init.
     */
    public synchronized RCAudioRouteType getCurrentRouteType() {
        return mInit ? mRoute : null;
    }

    /**
     * Turns the speaker back on and routes again from the connected devices.
     */
    public void resetAudioRouteState() {
        synchronized (this) {
            mSpeakerOn = true;
        }
        route();
    }

    /**
     * The engine's speaker switch.
     */
    public void setSpeakerOn(boolean on) {
        synchronized (this) {
            mSpeakerOn = on;
        }
        route();
    }

    /**
     * The device side: a wired headset (HEADSET) or Bluetooth headset (HEADSET_BLUETOOTH) plugged
     * in or out. The listener hears the resulting route when it changes.
     */
    public void onDeviceChanged(RCAudioRouteType device, boolean connected) {
        synchronized (this) {
            if (device == RCAudioRouteType.HEADSET) {
                mHeadset = connected;
            } else if (device == RCAudioRouteType.HEADSET_BLUETOOTH) {
                mBluetooth = connected;
            }
        }
        route();
    }

    private void route() {
        IRCRTCAudioRouteListener listener;
        RCAudioRouteType route;
        synchronized (this) {
            route = mBluetooth ? RCAudioRouteType.HEADSET_BLUETOOTH : mHeadset ? RCAudioRouteType.HEADSET
                    : mSpeakerOn ? RCAudioRouteType.SPEAKER_PHONE : RCAudioRouteType.EARPIECE;
            listener = route != mRoute ? mListener : null;
            mRoute = route;
        }
        if (listener != null) {
            listener.onRouteChanged(route);
        }
    }
}
