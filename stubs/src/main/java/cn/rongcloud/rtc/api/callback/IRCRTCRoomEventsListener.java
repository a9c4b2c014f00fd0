// Stand-in for the media engine SDK's room event listener: what other users do in the joined room, and the
// first frames. Called on the engine thread.
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import io.rong.imlib.model.Message;

import java.util.List;

public abstract class IRCRTCRoomEventsListener {

    public void onUserJoined(RCRTCRemoteUser user) {
    }

    public void onUserLeft(RCRTCRemoteUser user) {
    }

    /**
     * The room server dropped the user.
     */
    public void onUserOffline(RCRTCRemoteUser user) {
    }

    public void onRemoteUserPublishResource(RCRTCRemoteUser user, List<RCRTCInputStream> streams) {
    }

    public void onRemoteUserUnpublishResource(RCRTCRemoteUser user, List<RCRTCInputStream> streams) {
    }

    public void onRemoteUserMuteAudio(RCRTCRemoteUser user, RCRTCInputStream stream, boolean mute) {
    }

    public void onRemoteUserMuteVideo(RCRTCRemoteUser user, RCRTCInputStream stream, boolean mute) {
    }

    /**
     * A room message, or the message sent with a room attribute change.
     */
    public void onReceiveMessage(Message message) {
    }

    public void onFirstLocalVideoFrame(String tag, int width, int height) {
    }

    public void onFirstRemoteAudioFrame(String userId, String tag) {
    }

    public void onFirstRemoteVideoFrame(String userId, String tag, int width, int height) {
    }
}
