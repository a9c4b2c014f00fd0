/*
 * Fronts the RTC engine singleton for the call library through a lazily created singleton of its
 * own, fetching RCRTCEngine.getInstance() on each call instead of holding the engine. Room-scoped
 * operations first go through room(), which reports the failure and fails the callback when there
 * is no current room, so callers get either an engine result or an immediate failure. toRTC and
 * the inline adapters turn engine callbacks into call-library ones, tolerating a null callback.
 * joinRoom records the room it entered, and needReleaseRTCEngine later compares the engine's
 * current room against that record.
 */
package cn.rongcloud.calllib.rtc;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The call library's door to the media engine. Engine errors reach call callbacks as
 * CallErrorCode.valueOf(code); without a room the room operations fail with CALL_NOT_ESTABLISHED.
 * Callbacks come on the engine thread, or at once when nothing reaches the engine.
 */
public final class RTCManager {

    /**
     * Report tag under which fail() logs every local failure, together with the operation name and
     * error code.
     */
    private static final String TAG = "rtcEnvException";

    /**
     * The room the last successful joinRoom entered.
     */
    private volatile String mJoinedRoomId;

    /**
     * Private, so the instance held by Holder is the only one.
     */
    private RTCManager() {
    }

    /**
     * Holder idiom: the instance is built when Holder is first loaded, on the first getInstance
     * call, and JVM class initialisation makes that thread-safe without locking.
     */
    private static class Holder {
        static RTCManager instance = new RTCManager();
    }

    public static RTCManager getInstance() {
        return Holder.instance;
    }

    /**
     * Looked up on every use rather than cached, so each call reaches whatever instance
     * RCRTCEngine.getInstance returns at that moment.
     */
    private static RCRTCEngine engine() {
        return RCRTCEngine.getInstance();
    }

    /**
     * A null config means the engine defaults.
     */
    public void init(Context context, RCRTCConfig config) {
        engine().init(context, config);
    }

    public void unInit() {
        engine().unInit();
    }

    public void registerEventListener(IRCRTCEngineEventListener listener) {
        engine().registerEventListener(listener);
    }

    public void unregisterEventListener() {
        // Unregistering passes null to the register method instead of calling a separate
        // unregister; the room and status report listeners follow the same pattern.
        engine().registerEventListener(null);
    }

    public void registerRoomListener(IRCRTCRoomEventsListener listener) {
        engine().registerRoomListener(listener);
    }

    public void unregisterRoomListener() {
        engine().registerRoomListener(null);
    }

    public void registerStatusReportListener(IRCRTCStatusReportListener listener) {
        engine().registerStatusReportListener(listener);
    }

    public void unregisterStatusReportListener() {
        engine().registerStatusReportListener(null);
    }

    public RCRTCRoom getRoom() {
        return engine().getRoom();
    }

    public void joinRoom(String roomId, RCRTCRoomConfig config, final IRCCallResultDataCallback<RCRTCRoom> callback) {
        engine().joinRoom(roomId, config, new IRCRTCResultDataCallback<RCRTCRoom>() {
            @Override
            public void onSuccess(RCRTCRoom room) {
                // Recorded before the callback runs, so code called from callback.onSuccess
                // already sees this room as the joined one in needReleaseRTCEngine.
                mJoinedRoomId = room.getRoomId();
                callback.onSuccess(room);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                // On failure mJoinedRoomId is left as it was, so a failed join keeps the id from
                // the last successful one.
                callback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
            }
        });
    }

    /**
     * The callback may be null.
     */
    public void leaveRoom(IRCCallResultCallback callback) {
        // toRTC always returns a non-null adapter, so the engine gets a callback object even when
        // the caller passed null.
        engine().leaveRoom(toRTC(callback));
    }

    /**
     * In a room at all.
     */
    public boolean needLeaveRoom() {
        // Broader than needReleaseRTCEngine: after joinRoom entered room "A", if the engine is now
        // in room "B", this returns true while needReleaseRTCEngine returns false.
        return getRoom() != null;
    }

    /**
     * In the room the call joined through joinRoom. Compared by room id, because the call session
     * may already be gone when this is asked.
     */
    public boolean needReleaseRTCEngine() {
        RCRTCRoom room = getRoom();
        return room != null && TextUtils.equals(room.getRoomId(), mJoinedRoomId);
    }

    public RCRTCCameraOutputStream getDefaultVideoStream() {
        return engine().getDefaultVideoStream();
    }

    public RCRTCMicOutputStream getDefaultAudioStream() {
        return engine().getDefaultAudioStream();
    }

    public RCRTCScreenShareOutputStream getScreenShareVideoStream() {
        return engine().getScreenShareVideoStream();
    }

    public RCRTCFileVideoOutputStream createFileVideoOutputStream(String path, boolean replace, boolean playback,
            String tag, RCRTCVideoStreamConfig config) {
        return engine().createFileVideoOutputStream(path, replace, playback, tag, config);
    }

    public RCRTCVideoOutputStream createVideoOutputStream(String tag, RCRTCVideoStreamConfig config) {
        return engine().createVideoOutputStream(tag, config);
    }

    /**
     * The streams this device has published; empty when not in a room.
     */
    public List<RCRTCOutputStream> getStreams() {
        RCRTCRoom room = getRoom();
        // A new empty list is created on each call when there is no room; otherwise the local
        // user's list comes from the engine.
        return room == null ? new ArrayList<RCRTCOutputStream>() : room.getLocalUser().getStreams();
    }

    /**
     * What the user has published in the room; empty when unknown.
     */
    public List<RCRTCInputStream> getStreams(String userId) {
        RCRTCRemoteUser user = remoteUser(userId);
        // Empty both when there is no room and when remoteUser finds nothing for the id.
        return user == null ? new ArrayList<RCRTCInputStream>() : user.getStreams();
    }

    public RCRTCInputStream getStream(String userId, String tag, RCRTCMediaType mediaType) {
        RCRTCRemoteUser user = remoteUser(userId);
        // Null when there is no room or no such user; otherwise the engine looks the stream up by
        // tag and media type.
        return user == null ? null : user.getStream(tag, mediaType);
    }

    private RCRTCRemoteUser remoteUser(String userId) {
        RCRTCRoom room = getRoom();
        // Null when not in a room; otherwise whatever the room's getRemoteUser returns for this
        // id.
        return room == null ? null : room.getRemoteUser(userId);
    }

    public void subscribeStreams(RCRTCLocalUser localUser, List<? extends RCRTCInputStream> streams,
            IRCRTCResultCallback callback) {
        // Takes the local user and an engine callback directly, with null as the unsubscribe list;
        // there is no room check and no error conversion on this path.
        localUser.subscribeStreams(streams, null, callback);
    }

    public void unsubscribeStreams(List<? extends RCRTCInputStream> streams, IRCCallResultCallback callback) {
        // When there is no room, room() has already failed the callback, so nothing more is done.
        RCRTCRoom room = room("unsubscribeStreams", callback);
        if (room != null) {
            room.getLocalUser().subscribeStreams(null, streams, toRTC(callback));
        }
    }

    /**
     * Either list may be null.
     */
    public void subscribeAndUnsubscribeStreams(RCRTCLocalUser localUser, List<? extends RCRTCInputStream> subscribe,
            List<? extends RCRTCInputStream> unsubscribe, IRCCallResultCallback callback) {
        // Subscribing and unsubscribing go out as one engine call; the caller supplies the local
        // user, so no room check happens here.
        localUser.subscribeStreams(subscribe, unsubscribe, toRTC(callback));
    }

    public void unpublishStreams(List<RCRTCOutputStream> streams, IRCCallResultCallback callback) {
        RCRTCRoom room = room("unpublishStreams", callback);
        if (room != null) {
            // Engine errors come back through toRTC as CallErrorCode; a missing room has already
            // been reported by room().
            room.getLocalUser().unpublishStreams(streams, toRTC(callback));
        }
    }

    public void muteAllRemoteAudio(boolean mute, IRCCallResultCallback callback) {
        RCRTCRoom room = room("muteAllRemoteAudio", callback);
        if (room != null) {
            // The room call takes no callback, so success is reported as soon as it returns; a
            // null callback is allowed.
            room.muteAllRemoteAudio(mute);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    public void enableSpeaker(boolean enable) {
        // Needs no room and reports nothing back.
        engine().enableSpeaker(enable);
    }

    /**
     * Applies the config to the microphone; a null config leaves it as it is. CALL_NOT_INIT
     * before the engine is initialised.
     */
    public void setAudioConfig(RCRTCAudioStreamConfig config, IRCCallResultCallback callback) {
        RCRTCMicOutputStream mic = getDefaultAudioStream();
        if (mic == null) {
            fail("setAudioConfig", CallErrorCode.CALL_NOT_INIT, callback);
            return;
        }
        // With a null config the callback still succeeds, as long as the default microphone stream
        // exists.
        if (config != null) {
            mic.setAudioConfig(config);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void setRoomAttribute(String key, String value, MessageContent message, IRCCallResultCallback callback) {
        RCRTCRoom room = room("setRoomAttribute", callback);
        if (room != null) {
            // The key, value and message go to the room unchanged; the result arrives through the
            // toRTC adapter.
            room.setRoomAttribute(key, value, message, toRTC(callback));
        }
    }

    public void deleteRoomAttributes(List<String> keys, MessageContent message, IRCCallResultCallback callback) {
        RCRTCRoom room = room("deleteRoomAttributes", callback);
        if (room != null) {
            room.deleteRoomAttributes(keys, message, toRTC(callback));
        }
    }

    public void getRoomAttributes(List<String> keys, final IRCCallResultDataCallback<Map<String, String>> callback) {
        RCRTCRoom room = room("getRoomAttributes", callback);
        // room() has already failed the callback, so returning is enough.
        if (room == null) {
            return;
        }
        room.getRoomAttributes(keys, new IRCRTCResultDataCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> attributes) {
                // Checked inside the adapter because a null callback is accepted here, as in
                // room().
                if (callback != null) {
                    callback.onSuccess(attributes);
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * Unlike the room operations above, this one takes the engine's callback type and needs no
     * current room.
     */
    public void queryJoinedRoom(IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callback) {
        engine().queryJoinedRoom(callback);
    }

    /**
     * The current room, or null after failing the callback with CALL_NOT_ESTABLISHED.
     */
    private RCRTCRoom room(String operation, IRCCallFailedCallback callback) {
        // Accepts the shared failure interface, so both result and data callbacks can be passed
        // in.
        RCRTCRoom room = getRoom();
        if (room == null) {
            fail(operation, CallErrorCode.CALL_NOT_ESTABLISHED, callback);
        }
        return room;
    }

    private static void fail(String operation, CallErrorCode code, IRCCallFailedCallback callback) {
        // Logged whether or not a callback is given, so a failure with a null callback still
        // leaves a report.
        CallReportUtil.libError(TAG, "operation|code", operation, code.getValue());
        if (callback != null) {
            callback.onFailed(code);
        }
    }

    /**
     * A new adapter is built on each call, even for a null callback; the null check sits inside
     * each method so the engine can invoke it unconditionally.
     */
    private static IRCRTCResultCallback toRTC(final IRCCallResultCallback callback) {
        return new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
            }
        };
    }
}
