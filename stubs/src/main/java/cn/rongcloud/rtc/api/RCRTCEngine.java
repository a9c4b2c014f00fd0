// Stand-in for the media engine SDK's engine: one per process, an RTCEngineImpl.
package cn.rongcloud.rtc.api;

import android.content.Context;

import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.engine.RTCEngineImpl;

public abstract class RCRTCEngine {

    public static RCRTCEngine getInstance() {
        return RTCEngineImpl.INSTANCE;
    }

    /**
     * A null config means the defaults. The default streams exist from here until unInit.
     */
    public abstract void init(Context context, RCRTCConfig config);

    /**
     * Leaves the room, stops capture and releases the default streams.
     */
    public abstract void unInit();

    public abstract RCRTCCameraOutputStream getDefaultVideoStream();

    public abstract RCRTCMicOutputStream getDefaultAudioStream();

    public abstract RCRTCScreenShareOutputStream getScreenShareVideoStream();

    /**
     * Null before init or for an empty tag.
     */
    public abstract RCRTCVideoOutputStream createVideoOutputStream(String tag, RCRTCVideoStreamConfig config);

    public abstract RCRTCFileVideoOutputStream createFileVideoOutputStream(String path, boolean replace,
            boolean playback, String tag, RCRTCVideoStreamConfig config);

    /**
     * Null when not in a room.
     */
    public abstract RCRTCRoom getRoom();

    /**
     * Joining another room leaves the current one first. getRoom() is set before the callback.
     */
    public abstract void joinRoom(String roomId, RCRTCRoomConfig config, IRCRTCResultDataCallback<RCRTCRoom> callback);

    public abstract void leaveRoom(IRCRTCResultCallback callback);

    /**
     * The rooms the current user is in on any device, as the room server knows them.
     */
    public abstract void queryJoinedRoom(IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callback);

    public abstract void enableSpeaker(boolean enable);

    /**
     * Null unregisters; likewise for the other two.
     */
    public abstract void registerEventListener(IRCRTCEngineEventListener listener);

    public abstract void registerRoomListener(IRCRTCRoomEventsListener listener);

    /**
     * While set and in a room, reports arrive at the config's status report interval.
     */
    public abstract void registerStatusReportListener(IRCRTCStatusReportListener listener);
}
