// Stand-in for the media engine SDK's joined room.
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;

import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.Map;

public abstract class RCRTCRoom {

    public abstract String getRoomId();

    public abstract RCRTCLocalUser getLocalUser();

    /**
     * The other users now in the room, including those who were there before this device joined.
     */
    public abstract List<RCRTCRemoteUser> getRemoteUsers();

    public abstract RCRTCRemoteUser getRemoteUser(String userId);

    /**
     * Remote audio is not played while muted.
     */
    public abstract void muteAllRemoteAudio(boolean mute);

    public abstract boolean isAllRemoteAudioMuted();

    /**
     * The message (may be null) reaches the other members as a room message.
     */
    public abstract void setRoomAttribute(String key, String value, MessageContent message, IRCRTCResultCallback callback);

    public abstract void deleteRoomAttributes(List<String> keys, MessageContent message, IRCRTCResultCallback callback);

    /**
     * Null or empty keys give all attributes.
     */
    public abstract void getRoomAttributes(List<String> keys, IRCRTCResultDataCallback<Map<String, String>> callback);
}
