package cn.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.callplus.api.RCCallPlusClient;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusStartConfig;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserData;
import cn.rongcloud.callplus.api.callback.ICallPlusEventListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CallSignalServer;
import standin.MediaRoomServer;

/**
 * The shared fixture: the host's start as an app does it (IM init and connect as {@link #ME}, the
 * event listener, the client and its result listener), one device per process, and the other party
 * ({@link Peer}) played through the server stand-ins. Each test leaves no call behind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CallTestBase {
    public static final String ME = "alice";
    public static final String APP_KEY = "test-app-key";
    protected static final Recorder EVENTS = new Recorder(false);
    protected static final Recorder RESULTS = new Recorder(false);
    private static final AtomicInteger PEERS = new AtomicInteger();
    private static boolean sStarted;

    /**
     * Outcomes of calllib callbacks by name: the success data ("ok" when there is none) or the error code.
     */
    protected final Recorder calls = new Recorder(false);
    protected RCCallPlusClient client;
    protected Peer bob;
    private final List<Peer> mPeers = new ArrayList<>();

    @Before
    public void startClient() {
        synchronized (CallTestBase.class) {
            if (!sStarted) {
                RongCoreClient.init(RuntimeEnvironment.getApplication(), APP_KEY);
                sStarted = true;
            }
        }
        connectIM();
        client = createClient();
        EVENTS.clear();
        RESULTS.clear();
        bob = peer("bob");
    }

    @After
    public void endCall() {
        settle();
        RongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (session != null) {
            client.hangup(session.getCallId());
            EVENTS.await("onCallClosed");
        }
        for (Peer peer : mPeers) {
            peer.close();
        }
    }

    protected static void connectIM() {
        if (RongCoreClient.getInstance().getCurrentConnectionStatus()
                != IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            RongCoreClient.connect(ME, 10, new IRongCoreCallback.ConnectCallback() {
                @Override
                public void onSuccess(String userId) {
                }

                @Override
                public void onError(IRongCoreEnum.ConnectionErrorCode errorCode) {
                    throw new AssertionError(errorCode);
                }

                @Override
                public void onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus status) {
                }
            });
        }
    }

    /**
     * The client with both listeners; create returns the existing one until destroy.
     */
    protected static RCCallPlusClient createClient() {
        RCCallPlusClient client = RCCallPlusClient.create(RCCallPlusConfig.Builder.create().build());
        RCCallPlusClient.setCallPlusEventListener(EVENTS.as(ICallPlusEventListener.class));
        client.setCallPlusResultListener(RESULTS.as(IRCCallPlusResultListener.class));
        return client;
    }

    protected IRCCallResultCallback done(final String name) {
        return new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                calls.record(name, "ok");
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                calls.record(name, errorCode);
            }
        };
    }

    protected <T> IRCCallResultDataCallback<T> data(final String name) {
        return new IRCCallResultDataCallback<T>() {
            @Override
            public void onSuccess(T data) {
                calls.record(name, data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                calls.record(name, errorCode);
            }
        };
    }

    /**
     * Another user, new to the servers in each test.
     */
    protected Peer peer(String name) {
        Peer peer = new Peer(name + PEERS.incrementAndGet());
        mPeers.add(peer);
        return peer;
    }

    protected static RCCallPlusStartConfig startConfig(RCCallPlusType type, RCCallPlusMediaType mediaType, Peer... peers) {
        List<RCCallPlusUserData> users = new ArrayList<>();
        for (Peer peer : peers) {
            users.add(new RCCallPlusUserData(peer.userId));
        }
        return RCCallPlusStartConfig.Builder.create().setCallType(type).setMediaType(mediaType).setCallUsers(users).build();
    }

    /**
     * A one-to-one audio call from this device to the peer, connected on both sides with this
     * device's microphone published; its call id.
     */
    protected String connectedCallTo(Peer peer) {
        client.startCall(startConfig(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, peer));
        String callId = peer.awaitInvite();
        RESULTS.await("onStartCall");
        peer.joinRoom(callId);
        peer.send(callId, "acceptCall", "callId", callId);
        EVENTS.await("onLocalUserJoined");
        peer.room.await("onPublished");
        settle();
        return callId;
    }

    /**
     * A one-to-one audio call from the peer to this device, accepted here with this device's
     * microphone published; its call id.
     */
    protected String acceptedCallFrom(Peer peer) {
        String callId = peer.startCall("startSingleCall", "toUserId", ME);
        EVENTS.await("onReceivedCall");
        peer.joinRoom(callId);
        client.accept(callId);
        assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onAccept")[0]);
        EVENTS.await("onLocalUserJoined");
        peer.room.await("onPublished");
        settle();
        return callId;
    }

    /**
     * Waits until the state machine has handled everything queued so far: a listener hears of the
     * call before the engine finishes the transition that goes with it.
     */
    protected static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        RCCallClientImpl.getInstance().getHandler().post(done::countDown);
        try {
            assertTrue(done.await(Recorder.TIMEOUT_SECONDS, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The other party: its pushes from the call server are recorded, and it acts through the call
     * server's and the media room server's own entries.
     */
    public static final class Peer {
        public final String userId;
        public final Recorder pushes = new Recorder(false);
        /**
         * What this peer's device hears in the media rooms it joined; streams published before the
         * join are recorded as published on joining.
         */
        public final Recorder room = new Recorder(false);
        private final List<String> mRooms = new ArrayList<>();

        Peer(String userId) {
            this.userId = userId;
            CallSignalServer.getInstance().register(userId, (signalName, signalInfo) -> pushes.record(signalName, signalInfo));
        }

        /**
         * Sends a signal as this user; the reply's data, which must come with code 0.
         */
        public JSONObject send(String targetId, String signalName, Object... keysAndValues) {
            try {
                JSONObject request = new JSONObject();
                for (int i = 0; i < keysAndValues.length; i += 2) {
                    request.put((String) keysAndValues[i], keysAndValues[i + 1]);
                }
                JSONObject reply = new JSONObject(CallSignalServer.getInstance().handle(userId, targetId, signalName, request.toString()));
                assertEquals(reply.toString(), 0, reply.getInt("code"));
                return reply.getJSONObject("data");
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Starts a call as this user (startSingleCall or startGroupCall); the server's call id.
         */
        public String startCall(String signalName, Object... keysAndValues) {
            Object[] request = Arrays.copyOf(keysAndValues, keysAndValues.length + 4);
            request[keysAndValues.length] = "clientCallId";
            request[keysAndValues.length + 1] = userId + System.nanoTime();
            request[keysAndValues.length + 2] = "mediaType";
            request[keysAndValues.length + 3] = 0;
            return send(userId, signalName, request).optString("callId");
        }

        /**
         * The next push of that signal, as JSON.
         */
        public JSONObject awaitPush(String signalName) {
            try {
                return new JSONObject((String) pushes.await(signalName)[0]);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * The changedUser of the next statusDownCall about that user.
         */
        public JSONObject awaitStatusOf(String userId) {
            JSONObject changed;
            do {
                changed = awaitPush("statusDownCall").optJSONObject("changedUser");
            } while (!userId.equals(changed.optString("userId")));
            return changed;
        }

        public String awaitInvite() {
            return awaitPush("pubInviteCall").optString("callId");
        }

        /**
         * Joins the call's media room and publishes a default microphone stream.
         */
        public void joinRoom(String callId) {
            for (MediaRoomServer.Member member : MediaRoomServer.getInstance().join(callId, userId, userId + "-device",
                    room.as(MediaRoomServer.Listener.class), false)) {
                if (!member.getStreams().isEmpty()) {
                    room.record("onPublished", member.userId, member.getStreams());
                }
            }
            MediaRoomServer.getInstance().publish(callId, userId,
                    Arrays.asList(new MediaRoomServer.Stream("RongCloudRTC", 0, "DEFAULT", false, 0, 0)));
            mRooms.add(callId);
        }

        void close() {
            CallSignalServer.getInstance().unregister(userId);
            for (String roomId : mRooms) {
                MediaRoomServer.getInstance().leave(roomId, userId);
            }
        }
    }
}
