// Stand-in for the media engine SDK's engine event listener. Called on the engine thread.
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCConnectionState;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;

public abstract class IRCRTCEngineEventListener {

    public void onError(RTCErrorCode errorCode) {
    }

    /**
     * This device was dropped from the room: by the room server, or because the same user joined the
     * room on another device (joinedElsewhere).
     */
    public void onKicked(String roomId, boolean joinedElsewhere) {
    }

    public void onConnectionStateChanged(RCRTCConnectionState state) {
    }

    public void onLocalAudioEventNotify(RCRTCAudioEventCode event) {
    }

    public void onLocalVideoEventNotify(RCRTCVideoEventCode event) {
    }
}
