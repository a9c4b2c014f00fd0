// Stand-in for the media engine SDK's room: the other members as the media room server announces them
// (kept on the engine thread), and the local user's publications and subscriptions.
package cn.rongcloud.rtc.engine;

import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import standin.MediaRoomServer;

public class RTCRoomImpl extends RCRTCRoom implements MediaRoomServer.Listener {

    private final RTCEngineImpl mEngine;
    private final String mRoomId;
    private final LocalUserImpl mLocalUser;
    // guarded by this
    private final Map<String, RemoteUserImpl> mRemoteUsers = new LinkedHashMap<>();
    private volatile boolean mAllRemoteAudioMuted;

    RTCRoomImpl(RTCEngineImpl engine, String roomId, String userId) {
        mEngine = engine;
        mRoomId = roomId;
        mLocalUser = new LocalUserImpl(userId);
    }

    synchronized void addMembers(List<MediaRoomServer.Member> members) {
        for (MediaRoomServer.Member member : members) {
            user(member.userId, true).put(member.getStreams());
        }
    }

    /**
     * The local streams are no longer published once the room is left.
     */
    void release() {
        for (RTCLocalStreamImpl stream : mLocalUser.mPublished) {
            stream.setPublishedIn(null);
        }
        mLocalUser.mPublished.clear();
    }

    @Override
    public String getRoomId() {
        return mRoomId;
    }

    @Override
    public RCRTCLocalUser getLocalUser() {
        return mLocalUser;
    }

    @Override
    public synchronized List<RCRTCRemoteUser> getRemoteUsers() {
        return new ArrayList<RCRTCRemoteUser>(mRemoteUsers.values());
    }

    @Override
    public synchronized RCRTCRemoteUser getRemoteUser(String userId) {
        return mRemoteUsers.get(userId);
    }

    private synchronized RemoteUserImpl user(String userId, boolean create) {
        RemoteUserImpl user = mRemoteUsers.get(userId);
        if (user == null && create) {
            user = new RemoteUserImpl(userId);
            mRemoteUsers.put(userId, user);
        }
        return user;
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        // In this stub only a flag, read by the status report and the first-frame check; the real
        // SDK stops playing the remote users' audio.
        mAllRemoteAudioMuted = mute;
        if (!mute) {
            event(() -> {
                for (RCRTCRemoteUser user : getRemoteUsers()) {
                    for (RTCInputStreamImpl stream : ((RemoteUserImpl) user).mStreams) {
                        firstFrame(stream);
                    }
                }
            });
        }
    }

    @Override
    public boolean isAllRemoteAudioMuted() {
        return mAllRemoteAudioMuted;
    }

    @Override
    public void setRoomAttribute(String key, String value, MessageContent message, IRCRTCResultCallback callback) {
        whileIn(callback::onFailed, () -> {
            if (MediaRoomServer.getInstance().setAttribute(mRoomId, mLocalUser.mUserId, key, value, message)) {
                callback.onSuccess();
            } else {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
        });
    }

    @Override
    public void deleteRoomAttributes(List<String> keys, MessageContent message, IRCRTCResultCallback callback) {
        whileIn(callback::onFailed, () -> {
            if (MediaRoomServer.getInstance().deleteAttributes(mRoomId, mLocalUser.mUserId, keys, message)) {
                callback.onSuccess();
            } else {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
        });
    }

    @Override
    public void getRoomAttributes(List<String> keys, IRCRTCResultDataCallback<Map<String, String>> callback) {
        whileIn(callback::onFailed,
                () -> callback.onSuccess(MediaRoomServer.getInstance().getAttributes(mRoomId, keys)));
    }

    StatusReport report() {
        List<StatusReport.StatusBean> sends = new ArrayList<>();
        for (RTCLocalStreamImpl s : mLocalUser.mPublished) {
            sends.add(new StatusReport.StatusBean(s.getStreamId(), s.getUserId(), s.getTag(), s.getMediaType(),
                    s.isMuted(), s.getSentFrameCount(), s.frameWidth(), s.frameHeight()));
        }
        List<StatusReport.StatusBean> rcvs = new ArrayList<>();
        for (RCRTCRemoteUser user : getRemoteUsers()) {
            for (MediaRoomServer.Stream s : MediaRoomServer.getInstance().getStreams(mRoomId, user.getUserId())) {
                RCRTCMediaType type = RCRTCMediaType.getMediaType(s.mediaType);
                RTCInputStreamImpl in = ((RemoteUserImpl) user).find(s.tag, type);
                if (in != null && in.isSubscribed()) {
                    boolean muted = s.muted || (type == RCRTCMediaType.AUDIO && mAllRemoteAudioMuted);
                    rcvs.add(new StatusReport.StatusBean(in.getStreamId(), user.getUserId(), s.tag, type, muted,
                            s.frames, s.width, s.height));
                }
            }
        }
        return new StatusReport(mRoomId, System.currentTimeMillis(), sends, rcvs);
    }

    // ---- what the room server tells this member; applied on the engine thread while this is the room

    @Override
    public void onJoined(String userId) {
        event(() -> {
            RemoteUserImpl user = user(userId, true);
            tell(l -> l.onUserJoined(user));
        });
    }

    @Override
    public void onLeft(String userId, boolean offline) {
        event(() -> {
            RemoteUserImpl user;
            synchronized (this) {
                user = mRemoteUsers.remove(userId);
            }
            if (user != null) {
                tell(l -> {
                    if (offline) {
                        l.onUserOffline(user);
                    } else {
                        l.onUserLeft(user);
                    }
                });
            }
        });
    }

    @Override
    public void onPublished(String userId, List<MediaRoomServer.Stream> streams) {
        event(() -> {
            RemoteUserImpl user = user(userId, true);
            List<RCRTCInputStream> added = user.put(streams);
            tell(l -> l.onRemoteUserPublishResource(user, added));
        });
    }

    @Override
    public void onUnpublished(String userId, List<MediaRoomServer.Stream> streams) {
        event(() -> {
            RemoteUserImpl user = user(userId, false);
            List<RCRTCInputStream> removed = user == null ? new ArrayList<>() : user.remove(streams);
            if (!removed.isEmpty()) {
                tell(l -> l.onRemoteUserUnpublishResource(user, removed));
            }
        });
    }

    @Override
    public void onMuted(String userId, MediaRoomServer.Stream stream) {
        event(() -> {
            RemoteUserImpl user = user(userId, false);
            RTCInputStreamImpl in = user == null ? null
                    : user.find(stream.tag, RCRTCMediaType.getMediaType(stream.mediaType));
            if (in == null) {
                return;
            }
            in.setMuted(stream.muted);
            tell(l -> {
                if (in.getMediaType() == RCRTCMediaType.AUDIO) {
                    l.onRemoteUserMuteAudio(user, in, stream.muted);
                } else {
                    l.onRemoteUserMuteVideo(user, in, stream.muted);
                }
            });
            firstFrame(in);
        });
    }

    /**
     * Content other than a MessageContent cannot be a room message and is dropped.
     */
    @Override
    public void onMessage(String fromUserId, Object content) {
        if (content instanceof MessageContent) {
            Message message = new Message(mRoomId, fromUserId, (MessageContent) content);
            event(() -> tell(l -> l.onReceiveMessage(message)));
        }
    }

    @Override
    public void onKicked(String roomId, boolean joinedElsewhere) {
        mEngine.post(() -> mEngine.kicked(this, joinedElsewhere));
    }

    /**
     * A received stream reports its first frame once, when it is subscribed and its media flows (not
     * muted by the publisher, and for audio not muted here).
     */
    private void firstFrame(RTCInputStreamImpl in) {
        if (!in.isSubscribed() || in.mFirstFrameReported || in.getResourceState() != RCRTCResourceState.NORMAL) {
            return;
        }
        String userId = in.getUserId();
        String tag = in.getTag();
        if (in.getMediaType() == RCRTCMediaType.AUDIO) {
            if (!mAllRemoteAudioMuted) {
                in.mFirstFrameReported = true;
                tell(l -> l.onFirstRemoteAudioFrame(userId, tag));
            }
            return;
        }
        int width = 0;
        int height = 0;
        for (MediaRoomServer.Stream s : MediaRoomServer.getInstance().getStreams(mRoomId, userId)) {
            if (s.tag.equals(tag) && s.mediaType == RCRTCMediaType.VIDEO.getValue()) {
                width = s.width;
                height = s.height;
            }
        }
        in.mFirstFrameReported = true;
        int w = width;
        int h = height;
        tell(l -> l.onFirstRemoteVideoFrame(userId, tag, w, h));
    }

    private void event(Runnable event) {
        mEngine.post(() -> {
            if (mEngine.getRoom() == this) {
                event.run();
            }
        });
    }

    private void whileIn(Consumer<RTCErrorCode> failure, Runnable action) {
        mEngine.post(() -> {
            if (mEngine.getRoom() == this) {
                action.run();
            } else {
                failure.accept(RTCErrorCode.RongRTCCodeNotInRoom);
            }
        });
    }

    private void tell(Consumer<IRCRTCRoomEventsListener> event) {
        IRCRTCRoomEventsListener listener = mEngine.roomListener();
        if (listener != null) {
            event.accept(listener);
        }
    }

    private RTCInputStreamImpl find(RCRTCInputStream stream) {
        RemoteUserImpl user = user(stream.getUserId(), false);
        return user == null ? null : user.find(stream.getTag(), stream.getMediaType());
    }

    private class LocalUserImpl extends RCRTCLocalUser {
        private final String mUserId;
        private final List<RTCLocalStreamImpl> mPublished = new CopyOnWriteArrayList<>();

        LocalUserImpl(String userId) {
            mUserId = userId;
        }

        @Override
        public String getUserId() {
            return mUserId;
        }

        @Override
        public List<RCRTCOutputStream> getStreams() {
            return new ArrayList<RCRTCOutputStream>(mPublished);
        }

        @Override
        public void publishStreams(List<? extends RCRTCOutputStream> streams, IRCRTCResultCallback callback) {
            whileIn(callback::onFailed, () -> {
                List<RTCLocalStreamImpl> own = own(streams);
                if (own == null) {
                    callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
                    return;
                }
                if (!MediaRoomServer.getInstance().publish(mRoomId, mUserId, serverStreams(own))) {
                    mEngine.error(RTCErrorCode.RongRTCCodePublishRefused);
                    callback.onFailed(RTCErrorCode.RongRTCCodePublishRefused);
                    return;
                }
                for (RTCLocalStreamImpl stream : own) {
                    stream.setPublishedIn(mRoomId);
                    mPublished.remove(stream);
                    mPublished.add(stream);
                }
                callback.onSuccess();
            });
        }

        @Override
        public void unpublishStreams(List<? extends RCRTCOutputStream> streams, IRCRTCResultCallback callback) {
            whileIn(callback::onFailed, () -> {
                List<RTCLocalStreamImpl> own = own(streams);
                if (own == null) {
                    callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
                    return;
                }
                MediaRoomServer.getInstance().unpublish(mRoomId, mUserId, serverStreams(own));
                for (RTCLocalStreamImpl stream : own) {
                    stream.setPublishedIn(null);
                    mPublished.remove(stream);
                }
                callback.onSuccess();
            });
        }

        @Override
        public void subscribeStreams(List<? extends RCRTCInputStream> subscribe,
                List<? extends RCRTCInputStream> unsubscribe, IRCRTCResultCallback callback) {
            whileIn(callback::onFailed, () -> {
                List<RTCInputStreamImpl> receive = new ArrayList<>();
                for (RCRTCInputStream stream : subscribe == null ? new ArrayList<RCRTCInputStream>() : subscribe) {
                    RTCInputStreamImpl found = stream == null ? null : find(stream);
                    if (stream != null && found == null) {
                        callback.onFailed(RTCErrorCode.RongRTCCodeResourceNotFoundError);
                        return;
                    }
                    if (found != null) {
                        receive.add(found);
                    }
                }
                for (RCRTCInputStream stream : unsubscribe == null ? new ArrayList<RCRTCInputStream>() : unsubscribe) {
                    RTCInputStreamImpl found = stream == null ? null : find(stream);
                    if (found != null) {
                        found.setSubscribed(false);
                        found.mFirstFrameReported = false;
                    }
                }
                for (RTCInputStreamImpl stream : receive) {
                    stream.setSubscribed(true);
                }
                callback.onSuccess();
                for (RTCInputStreamImpl stream : receive) {
                    firstFrame(stream);
                }
            });
        }

        /**
         * Null unless every stream is one of this engine's.
         */
        private List<RTCLocalStreamImpl> own(List<? extends RCRTCOutputStream> streams) {
            if (streams == null || streams.isEmpty()) {
                return null;
            }
            List<RTCLocalStreamImpl> own = new ArrayList<>();
            for (RCRTCOutputStream stream : streams) {
                if (!(stream instanceof RTCLocalStreamImpl)) {
                    return null;
                }
                own.add((RTCLocalStreamImpl) stream);
            }
            return own;
        }

        private List<MediaRoomServer.Stream> serverStreams(List<RTCLocalStreamImpl> streams) {
            List<MediaRoomServer.Stream> result = new ArrayList<>();
            for (RTCLocalStreamImpl stream : streams) {
                result.add(stream.toServerStream());
            }
            return result;
        }
    }

    private static class RemoteUserImpl extends RCRTCRemoteUser {
        private final String mUserId;
        private final List<RTCInputStreamImpl> mStreams = new CopyOnWriteArrayList<>();

        RemoteUserImpl(String userId) {
            mUserId = userId;
        }

        @Override
        public String getUserId() {
            return mUserId;
        }

        @Override
        public List<RCRTCInputStream> getStreams() {
            return new ArrayList<RCRTCInputStream>(mStreams);
        }

        @Override
        public RCRTCInputStream getStream(String tag, RCRTCMediaType mediaType) {
            return find(tag, mediaType);
        }

        RTCInputStreamImpl find(String tag, RCRTCMediaType mediaType) {
            for (RTCInputStreamImpl stream : mStreams) {
                if (stream.matches(tag, mediaType)) {
                    return stream;
                }
            }
            return null;
        }

        /**
         * A stream published again under the same tag and media type replaces the old one.
         */
        List<RCRTCInputStream> put(List<MediaRoomServer.Stream> streams) {
            List<RCRTCInputStream> added = new ArrayList<>();
            for (MediaRoomServer.Stream s : streams) {
                RTCInputStreamImpl old = find(s.tag, RCRTCMediaType.getMediaType(s.mediaType));
                if (old != null) {
                    mStreams.remove(old);
                }
                RTCInputStreamImpl in = RTCInputStreamImpl.of(mUserId, s);
                mStreams.add(in);
                added.add(in);
            }
            return added;
        }

        List<RCRTCInputStream> remove(List<MediaRoomServer.Stream> streams) {
            List<RCRTCInputStream> removed = new ArrayList<>();
            for (MediaRoomServer.Stream s : streams) {
                RTCInputStreamImpl old = find(s.tag, RCRTCMediaType.getMediaType(s.mediaType));
                if (old != null) {
                    mStreams.remove(old);
                    removed.add(old);
                }
            }
            return removed;
        }

        @Override
        public String toString() {
            return "RCRTCRemoteUser{" + mUserId + ", " + mStreams + "}";
        }
    }
}
