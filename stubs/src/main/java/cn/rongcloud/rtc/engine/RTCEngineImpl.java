// Stand-in for the media engine SDK's engine, one per process. Rooms live on the media room server
// stand-in; callbacks and events come on the engine's own thread ("RTCEngine"), which also ticks the
// capturing streams and the status report.
package cn.rongcloud.rtc.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.api.RCRTCAudioRouteManager;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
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
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCConnectionState;
import cn.rongcloud.rtc.base.RCRTCJoinType;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;

import io.rong.imlib.RongCoreClient;
import io.rong.imlib.common.DeviceUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.MediaRoomServer;

public class RTCEngineImpl extends RCRTCEngine {

    public static final String DEFAULT_TAG = "RongCloudRTC";
    public static final RTCEngineImpl INSTANCE = new RTCEngineImpl();
    private static final String TAG = "RTCEngine";
    private static final long TICK_MS = 20;

    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    // the default streams are kept across unInit/init and handed out only while initialised
    private final RTCMicStreamImpl mMic = new RTCMicStreamImpl();
    private final RTCCameraStreamImpl mCamera = new RTCCameraStreamImpl();
    private final RTCScreenShareStreamImpl mScreen = new RTCScreenShareStreamImpl();
    private volatile boolean mInit;
    private volatile Context mContext;
    private volatile RCRTCConfigImpl mConfig = (RCRTCConfigImpl) RCRTCConfig.Builder.create().build();
    private volatile RTCRoomImpl mRoom;
    private volatile IRCRTCEngineEventListener mEventListener;
    private volatile IRCRTCRoomEventsListener mRoomListener;
    private volatile IRCRTCStatusReportListener mStatusListener;
    private ScheduledFuture<?> mTick;
    private long mLastReportMs;

    private RTCEngineImpl() {
    }

    @Override
    public synchronized void init(Context context, RCRTCConfig config) {
        mContext = context;
        mConfig = (RCRTCConfigImpl) (config != null ? config : RCRTCConfig.Builder.create().build());
        String userId = currentUserId();
        mMic.setUserId(userId);
        mCamera.setUserId(userId);
        mScreen.setUserId(userId);
        mInit = true;
        if (mTick == null) {
            mTick = mExecutor.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void unInit() {
        mInit = false;
        RTCRoomImpl room = mRoom;
        if (room != null) {
            closeRoom(room);
        }
        mCamera.stop(false);
        mScreen.stopCaptureScreen();
        mScreen.stopCaptureAudio();
        mMic.setMuted(false);
        mCamera.setMuted(false);
        if (mTick != null) {
            mTick.cancel(false);
            mTick = null;
        }
    }

    @Override
    public RCRTCCameraOutputStream getDefaultVideoStream() {
        return mInit ? mCamera : null;
    }

    @Override
    public RCRTCMicOutputStream getDefaultAudioStream() {
        return mInit ? mMic : null;
    }

    @Override
    public RCRTCScreenShareOutputStream getScreenShareVideoStream() {
        return mInit ? mScreen : null;
    }

    @Override
    public RCRTCVideoOutputStream createVideoOutputStream(String tag, RCRTCVideoStreamConfig config) {
        return mInit && !TextUtils.isEmpty(tag)
                ? new RTCVideoOutputStreamImpl(currentUserId(), tag, RCRTCStream.RCRTCType.CUSTOM, config) : null;
    }

    @Override
    public RCRTCFileVideoOutputStream createFileVideoOutputStream(String path, boolean replace, boolean playback,
            String tag, RCRTCVideoStreamConfig config) {
        // In this stub path is only checked for being non-empty, and replace and playback are
        // ignored, so the stream sends no frames read from the file; the real SDK decodes the
        // video file at path into the stream's frames.
        return mInit && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(path)
                ? new RTCVideoOutputStreamImpl.FileStream(currentUserId(), tag, config) : null;
    }

    @Override
    public RCRTCRoom getRoom() {
        return mRoom;
    }

    @Override
    public void joinRoom(String roomId, RCRTCRoomConfig config, IRCRTCResultDataCallback<RCRTCRoom> callback) {
        post(() -> {
            String userId = currentUserId();
            if (!mInit) {
                callback.onFailed(RTCErrorCode.RongRTCCodeEngineNotInit);
                return;
            }
            if (TextUtils.isEmpty(roomId)) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
                return;
            }
            if (TextUtils.isEmpty(userId)) {
                callback.onFailed(RTCErrorCode.RongRTCCodeSignalServerNotConnect);
                return;
            }
            RTCRoomImpl current = mRoom;
            if (current != null && current.getRoomId().equals(roomId)
                    && current.getLocalUser().getUserId().equals(userId)) {
                callback.onSuccess(current);
                return;
            }
            if (current != null) {
                closeRoom(current);
            }
            RTCRoomImpl room = new RTCRoomImpl(this, roomId, userId);
            boolean takeOver = config == null || config.getJoinType() == RCRTCJoinType.KICK;
            List<MediaRoomServer.Member> present = MediaRoomServer.getInstance()
                    .join(roomId, userId, DeviceUtils.getDeviceId(mContext), room, takeOver);
            if (present == null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeJoinRefused);
                return;
            }
            room.addMembers(present);
            mRoom = room;
            callback.onSuccess(room);
            engineEvent(l -> l.onConnectionStateChanged(RCRTCConnectionState.CONNECTED));
        });
    }

    @Override
    public void leaveRoom(IRCRTCResultCallback callback) {
        post(() -> {
            RTCRoomImpl room = mRoom;
            if (room == null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNotInRoom);
                return;
            }
            closeRoom(room);
            callback.onSuccess();
        });
    }

    @Override
    public void queryJoinedRoom(IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callback) {
        post(() -> {
            String userId = currentUserId();
            if (TextUtils.isEmpty(userId)) {
                callback.onFailed(RTCErrorCode.RongRTCCodeSignalServerNotConnect);
                return;
            }
            List<MediaRoomServer.Member> joined = MediaRoomServer.getInstance().joinedRooms(userId);
            RCRTCJoinedRoomInfo[] infos = new RCRTCJoinedRoomInfo[joined.size()];
            for (int i = 0; i < infos.length; i++) {
                MediaRoomServer.Member member = joined.get(i);
                infos[i] = new RCRTCJoinedRoomInfo(member.roomId, member.deviceId, member.joinTime);
            }
            callback.onSuccess(infos);
        });
    }

    @Override
    public void enableSpeaker(boolean enable) {
        RCRTCAudioRouteManager.getInstance().setSpeakerOn(enable);
    }

    @Override
    public void registerEventListener(IRCRTCEngineEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void registerRoomListener(IRCRTCRoomEventsListener listener) {
        mRoomListener = listener;
    }

    @Override
    public void registerStatusReportListener(IRCRTCStatusReportListener listener) {
        mStatusListener = listener;
    }

    /**
     * Nothing to warm up here.
     */
    public void preheatQUICProtocol(Object unused) {
    }

    // ---- for the streams and the room

    void post(Runnable task) {
        mExecutor.execute(task);
    }

    IRCRTCRoomEventsListener roomListener() {
        return mRoomListener;
    }

    void localAudioEvent(RCRTCAudioEventCode code) {
        engineEvent(l -> l.onLocalAudioEventNotify(code));
    }

    void localVideoEvent(RCRTCVideoEventCode code) {
        engineEvent(l -> l.onLocalVideoEventNotify(code));
    }

    void error(RTCErrorCode code) {
        engineEvent(l -> l.onError(code));
    }

    void firstLocalVideoFrame(String tag, int width, int height) {
        post(() -> {
            IRCRTCRoomEventsListener listener = mRoomListener;
            if (mRoom != null && listener != null) {
                listener.onFirstLocalVideoFrame(tag, width, height);
            }
        });
    }

    /**
     * On the engine thread: the room server dropped this device from the room.
     */
    void kicked(RTCRoomImpl room, boolean joinedElsewhere) {
        if (mRoom != room) {
            return;
        }
        mRoom = null;
        room.release();
        error(RTCErrorCode.RongRTCCodeKickedFromRoom);
        engineEvent(l -> l.onKicked(room.getRoomId(), joinedElsewhere));
        engineEvent(l -> l.onConnectionStateChanged(RCRTCConnectionState.DISCONNECTED));
    }

    private void closeRoom(RTCRoomImpl room) {
        if (mRoom == room) {
            mRoom = null;
        }
        room.release();
        MediaRoomServer.getInstance().leave(room.getRoomId(), room.getLocalUser().getUserId());
        engineEvent(l -> l.onConnectionStateChanged(RCRTCConnectionState.DISCONNECTED));
    }

    private void engineEvent(Consumer<IRCRTCEngineEventListener> event) {
        post(() -> {
            IRCRTCEngineEventListener listener = mEventListener;
            if (listener != null) {
                event.accept(listener);
            }
        });
    }

    private void tick() {
        try {
            long nowMs = System.nanoTime() / 1000000;
            RCRTCConfigImpl config = mConfig;
            mCamera.tick(nowMs);
            mScreen.tick(nowMs);
            mMic.tick(config.getAudioSampleRate(), config.isStereo() ? 2 : 1, TICK_MS);
            RTCRoomImpl room = mRoom;
            IRCRTCStatusReportListener listener = mStatusListener;
            if (room != null && listener != null && nowMs - mLastReportMs >= config.getStatusReportInterval()) {
                mLastReportMs = nowMs;
                listener.onConnectionStats(room.report());
            }
        } catch (RuntimeException e) {
            // a failing listener must not stop the engine's clock
            Log.e(TAG, "tick", e);
        }
    }

    private static String currentUserId() {
        return RongCoreClient.getInstance().getCurrentUserId();
    }
}
