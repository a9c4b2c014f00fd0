// Stand-in for the media room server that the media engine joins: rooms in memory, one server per process.
// Every entry takes any user id, so a test can play the other party; each member hears what the others do.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class MediaRoomServer {

    /**
     * What a member hears, on the thread of the request that caused it (outside the server's lock).
     */
    public interface Listener {
        void onJoined(String userId);

        /**
         * offline: the server dropped the user; otherwise the user left.
         */
        void onLeft(String userId, boolean offline);

        void onPublished(String userId, List<Stream> streams);

        void onUnpublished(String userId, List<Stream> streams);

        void onMuted(String userId, Stream stream);

        void onMessage(String fromUserId, Object content);

        /**
         * This member was dropped: kicked, or the same user joined on another device (joinedElsewhere).
         */
        void onKicked(String roomId, boolean joinedElsewhere);
    }

    /**
     * A published stream. mediaType 0 is audio, 1 video; kind is the publisher's stream type name
     * (DEFAULT for the default mic and camera).
     */
    public static final class Stream {
        public final String tag;
        public final int mediaType;
        public final String kind;
        public boolean muted;
        public int width;
        public int height;
        /**
         * Frames the server has received on the stream.
         */
        public long frames;

        public Stream(String tag, int mediaType, String kind, boolean muted, int width, int height) {
            this.tag = tag;
            this.mediaType = mediaType;
            this.kind = kind;
            this.muted = muted;
            this.width = width;
            this.height = height;
        }

        Stream copy() {
            Stream copy = new Stream(tag, mediaType, kind, muted, width, height);
            copy.frames = frames;
            return copy;
        }

        @Override
        public String toString() {
            return tag + "/" + mediaType + "/" + kind + (muted ? " muted" : "") + " frames=" + frames;
        }
    }

    public static final class Member {
        public final String roomId;
        public final String userId;
        public final String deviceId;
        public final long joinTime;
        final Listener listener;
        final Map<String, Stream> streams = new LinkedHashMap<>();

        Member(String roomId, String userId, String deviceId, long joinTime, Listener listener) {
            this.roomId = roomId;
            this.userId = userId;
            this.deviceId = deviceId;
            this.joinTime = joinTime;
            this.listener = listener;
        }

        public List<Stream> getStreams() {
            return copies(streams.values());
        }

        Member copy() {
            Member copy = new Member(roomId, userId, deviceId, joinTime, null);
            for (Map.Entry<String, Stream> e : streams.entrySet()) {
                copy.streams.put(e.getKey(), e.getValue().copy());
            }
            return copy;
        }
    }

    private static final MediaRoomServer INSTANCE = new MediaRoomServer();

    // roomId -> userId -> member, in join order
    private final Map<String, Map<String, Member>> mRooms = new HashMap<>();
    private final Map<String, Map<String, String>> mAttributes = new HashMap<>();

    public static MediaRoomServer getInstance() {
        return INSTANCE;
    }

    /**
     * Joins userId from deviceId (the listener may be null). When the user is in the room on another
     * device, takeOver drops that device (it is told, and the others see its streams unpublished);
     * without takeOver the join is refused with null. Returns the other members as they are now.
     */
    public List<Member> join(String roomId, String userId, String deviceId, Listener listener, boolean takeOver) {
        if (isEmpty(roomId) || isEmpty(userId)) {
            return null;
        }
        final Member old;
        final boolean sameDevice;
        final List<Listener> others;
        final List<Member> present = new ArrayList<>();
        synchronized (this) {
            Map<String, Member> room = mRooms.get(roomId);
            old = room == null ? null : room.get(userId);
            sameDevice = old != null && old.deviceId.equals(deviceId);
            if (old != null && !sameDevice && !takeOver) {
                return null;
            }
            if (room == null) {
                room = new LinkedHashMap<>();
                mRooms.put(roomId, room);
            }
            Member member = new Member(roomId, userId, deviceId, sameDevice ? old.joinTime : System.currentTimeMillis(),
                    listener);
            if (sameDevice) {
                member.streams.putAll(old.streams);
            }
            room.put(userId, member);
            for (Member m : room.values()) {
                if (m != member) {
                    present.add(m.copy());
                }
            }
            others = listeners(room, userId);
        }
        if (old == null) {
            tell(others, l -> l.onJoined(userId));
        } else if (!sameDevice) {
            if (old.listener != null) {
                old.listener.onKicked(roomId, true);
            }
            List<Stream> gone = old.getStreams();
            if (!gone.isEmpty()) {
                tell(others, l -> l.onUnpublished(userId, gone));
            }
        }
        return present;
    }

    public boolean leave(String roomId, String userId) {
        return drop(roomId, userId, false);
    }

    /**
     * Drops a member, who is told; the others see the user go offline.
     */
    public boolean kick(String roomId, String userId) {
        return drop(roomId, userId, true);
    }

    /**
     * Refused (false) for a user not in the room or a stream without a tag. A stream already
     * published under the same tag and media type is replaced.
     */
    public boolean publish(String roomId, String userId, List<Stream> streams) {
        final List<Listener> others;
        final List<Stream> published = copies(streams);
        synchronized (this) {
            Member member = member(roomId, userId);
            if (member == null) {
                return false;
            }
            for (Stream s : published) {
                if (isEmpty(s.tag)) {
                    return false;
                }
            }
            for (Stream s : published) {
                member.streams.put(key(s.tag, s.mediaType), s.copy());
            }
            others = listeners(mRooms.get(roomId), userId);
        }
        tell(others, l -> l.onPublished(userId, published));
        return true;
    }

    /**
     * Streams not published are skipped; false only for a user not in the room.
     */
    public boolean unpublish(String roomId, String userId, List<Stream> streams) {
        final List<Listener> others;
        final List<Stream> removed = new ArrayList<>();
        synchronized (this) {
            Member member = member(roomId, userId);
            if (member == null) {
                return false;
            }
            for (Stream s : streams) {
                Stream gone = member.streams.remove(key(s.tag, s.mediaType));
                if (gone != null) {
                    removed.add(gone.copy());
                }
            }
            others = listeners(mRooms.get(roomId), userId);
        }
        if (!removed.isEmpty()) {
            tell(others, l -> l.onUnpublished(userId, removed));
        }
        return true;
    }

    /**
     * False when the stream is not published.
     */
    public boolean mute(String roomId, String userId, String tag, int mediaType, boolean muted) {
        final List<Listener> others;
        final Stream changed;
        synchronized (this) {
            Stream stream = stream(roomId, userId, tag, mediaType);
            if (stream == null) {
                return false;
            }
            if (stream.muted == muted) {
                return true;
            }
            stream.muted = muted;
            changed = stream.copy();
            others = listeners(mRooms.get(roomId), userId);
        }
        tell(others, l -> l.onMuted(userId, changed));
        return true;
    }

    /**
     * A frame of a published stream reaches the server. False when the stream is not published.
     */
    public synchronized boolean frame(String roomId, String userId, String tag, int mediaType, int width, int height) {
        Stream stream = stream(roomId, userId, tag, mediaType);
        if (stream == null) {
            return false;
        }
        stream.frames++;
        if (width > 0 && height > 0) {
            stream.width = width;
            stream.height = height;
        }
        return true;
    }

    /**
     * The content goes unchanged to the other members. False for a sender not in the room.
     */
    public boolean sendMessage(String roomId, String fromUserId, Object content) {
        final List<Listener> others;
        synchronized (this) {
            if (member(roomId, fromUserId) == null) {
                return false;
            }
            others = listeners(mRooms.get(roomId), fromUserId);
        }
        tell(others, l -> l.onMessage(fromUserId, content));
        return true;
    }

    /**
     * A non-null message reaches the other members. False for a user not in the room or no key.
     */
    public boolean setAttribute(String roomId, String userId, String key, String value, Object message) {
        synchronized (this) {
            if (member(roomId, userId) == null || isEmpty(key)) {
                return false;
            }
            Map<String, String> attributes = mAttributes.get(roomId);
            if (attributes == null) {
                attributes = new LinkedHashMap<>();
                mAttributes.put(roomId, attributes);
            }
            attributes.put(key, value);
        }
        return message == null || sendMessage(roomId, userId, message);
    }

    public boolean deleteAttributes(String roomId, String userId, List<String> keys, Object message) {
        synchronized (this) {
            if (member(roomId, userId) == null || keys == null) {
                return false;
            }
            Map<String, String> attributes = mAttributes.get(roomId);
            if (attributes != null) {
                attributes.keySet().removeAll(keys);
            }
        }
        return message == null || sendMessage(roomId, userId, message);
    }

    /**
     * Null or empty keys give all of the room's attributes; unknown keys are left out.
     */
    public synchronized Map<String, String> getAttributes(String roomId, List<String> keys) {
        Map<String, String> attributes = mAttributes.get(roomId);
        Map<String, String> result = new LinkedHashMap<>();
        if (attributes != null) {
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                if (keys == null || keys.isEmpty() || keys.contains(e.getKey())) {
                    result.put(e.getKey(), e.getValue());
                }
            }
        }
        return result;
    }

    /**
     * The user's memberships in every room, on any device.
     */
    public synchronized List<Member> joinedRooms(String userId) {
        List<Member> joined = new ArrayList<>();
        for (Map<String, Member> room : mRooms.values()) {
            Member member = room.get(userId);
            if (member != null) {
                joined.add(member.copy());
            }
        }
        return joined;
    }

    /**
     * What the user has published in the room now (copies); empty when not in it.
     */
    public synchronized List<Stream> getStreams(String roomId, String userId) {
        Member member = member(roomId, userId);
        return member == null ? new ArrayList<>() : member.getStreams();
    }

    private boolean drop(String roomId, String userId, boolean kicked) {
        final Member gone;
        final List<Listener> others;
        synchronized (this) {
            Map<String, Member> room = mRooms.get(roomId);
            gone = room == null ? null : room.remove(userId);
            if (gone == null) {
                return false;
            }
            if (room.isEmpty()) {
                mRooms.remove(roomId);
                mAttributes.remove(roomId);
            }
            others = listeners(room, userId);
        }
        if (kicked && gone.listener != null) {
            gone.listener.onKicked(roomId, false);
        }
        tell(others, l -> l.onLeft(userId, kicked));
        return true;
    }

    private Member member(String roomId, String userId) {
        Map<String, Member> room = mRooms.get(roomId);
        return room == null ? null : room.get(userId);
    }

    private Stream stream(String roomId, String userId, String tag, int mediaType) {
        Member member = member(roomId, userId);
        return member == null ? null : member.streams.get(key(tag, mediaType));
    }

    private static List<Listener> listeners(Map<String, Member> room, String exceptUserId) {
        List<Listener> listeners = new ArrayList<>();
        for (Member m : room.values()) {
            if (m.listener != null && !m.userId.equals(exceptUserId)) {
                listeners.add(m.listener);
            }
        }
        return listeners;
    }

    private static void tell(List<Listener> listeners, Consumer<Listener> event) {
        for (Listener l : listeners) {
            event.accept(l);
        }
    }

    private static List<Stream> copies(Collection<Stream> streams) {
        List<Stream> copies = new ArrayList<>(streams.size());
        for (Stream s : streams) {
            copies.add(s.copy());
        }
        return copies;
    }

    private static String key(String tag, int mediaType) {
        return tag + "_" + mediaType;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
