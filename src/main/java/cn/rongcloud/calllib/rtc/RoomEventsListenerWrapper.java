/*
 * Forwards each engine room event to the call client's state machine as a numbered message, after
 * logging the event name and payload under the room-events tag. The payload lists the event's
 * values in order, and remote users are reduced to their user id, so handlers receive ids rather
 * than engine user objects.
 */
package cn.rongcloud.calllib.rtc;

import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.utils.CallReportTag;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import io.rong.imlib.model.Message;

import java.util.List;

/**
 * Room events become state machine events. Payloads read with getData(0) alone are sent as an
 * explicit one-element array.
 */
public class RoomEventsListenerWrapper extends IRCRTCRoomEventsListener {

    private final RCCallClientImpl mClient;

    public RoomEventsListenerWrapper(RCCallClientImpl client) {
        mClient = client;
    }

    /**
     * The same payload array is both logged and sent, so the log shows exactly what the handler
     * receives.
     */
    private void send(int what, String event, Object... payload) {
        CallReportUtil.libStatus(CallReportTag.RTC_ROOM_EVENTS_LISTENER, "event|payload", event, payload);
        mClient.sendMessage(what, payload);
    }

    @Override
    public void onUserJoined(RCRTCRemoteUser user) {
        send(20026, "onUserJoined", new Object[]{user.getUserId()});
    }

    @Override
    public void onUserLeft(RCRTCRemoteUser user) {
        send(20024, "onUserLeft", new Object[]{user.getUserId()});
    }

    @Override
    public void onUserOffline(RCRTCRemoteUser user) {
        send(20025, "onUserOffline", new Object[]{user.getUserId()});
    }

    @Override
    public void onRemoteUserPublishResource(RCRTCRemoteUser user, List<RCRTCInputStream> streams) {
        // Payload is [userId, streams], with the engine's stream list passed as received;
        // unpublishing uses the same layout.
        send(20014, CallReportTag.ON_REMOTE_USER_PUBLISH_RESOURCE, user.getUserId(), streams);
    }

    @Override
    public void onRemoteUserUnpublishResource(RCRTCRemoteUser user, List<RCRTCInputStream> streams) {
        send(20015, CallReportTag.ON_REMOTE_USER_UN_PUBLISH_RESOURCE, user.getUserId(), streams);
    }

    @Override
    public void onRemoteUserMuteAudio(RCRTCRemoteUser user, RCRTCInputStream stream, boolean mute) {
        // Payload is [userId, stream, mute], with mute boxed to Boolean; the video variant uses
        // the same layout.
        send(20009, CallReportTag.ON_REMOTE_USER_MUTE_AUDIO, user.getUserId(), stream, mute);
    }

    @Override
    public void onRemoteUserMuteVideo(RCRTCRemoteUser user, RCRTCInputStream stream, boolean mute) {
        send(20010, CallReportTag.ON_REMOTE_USER_MUTE_VIDEO, user.getUserId(), stream, mute);
    }

    @Override
    public void onReceiveMessage(Message message) {
        send(20013, CallReportTag.ON_RECEIVE_MESSAGE, new Object[]{message});
    }

    @Override
    public void onFirstLocalVideoFrame(String tag, int width, int height) {
        // Payload is [tag, width, height], with the sizes boxed to Integer; the remote video frame
        // event adds the userId in front.
        send(20018, CallReportTag.ON_FIRST_LOCAL_VIDEO_FRAME, tag, width, height);
    }

    @Override
    public void onFirstRemoteAudioFrame(String userId, String tag) {
        send(20019, CallReportTag.ON_FIRST_REMOTE_AUDIO_FRAME, userId, tag);
    }

    @Override
    public void onFirstRemoteVideoFrame(String userId, String tag, int width, int height) {
        send(20020, CallReportTag.ON_FIRST_REMOTE_VIDEO_FRAME, userId, tag, width, height);
    }
}
