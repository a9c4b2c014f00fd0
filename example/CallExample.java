/*
 * Runs one one-to-one audio call end to end under Robolectric. Alice connects to IM and starts the
 * call through RCCallPlusClient, while bob's side is driven by hand through CallSignalServer and
 * MediaRoomServer. Two printing proxies act as the client's event and result listeners and push
 * "event name" or "result name" keys into mArrived. await blocks on that queue, so each of bob's
 * steps waits for the callbacks alice's client should raise first.
 */
import android.content.Context;

import cn.rongcloud.callplus.api.RCCallPlusClient;
import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusStartConfig;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserData;
import cn.rongcloud.callplus.api.callback.ICallPlusEventListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CallSignalServer;
import standin.MediaRoomServer;

/**
 * The start, as an app on an Android host does it: IM init and connect as alice, the call listeners,
 * the client; then a one-to-one audio call to bob, who is played through the server stand-ins, and
 * the hang-up. Every result and event is printed as it arrives. Run with: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class CallExample {
    /**
     * Keys such as "event onCallClosed", filled by the printing proxies from whatever thread calls
     * them and drained by await; the blocking queue lets those threads and the test thread share
     * it.
     */
    private final BlockingQueue<String> mArrived = new LinkedBlockingQueue<>();

    @Test
    public void oneToOneAudioCall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RongCoreClient.init(context, "example-app-key");
        RongCoreClient.connect("alice", 10, new IRongCoreCallback.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                System.out.println("IM connected as " + userId);
            }

            @Override
            public void onError(IRongCoreEnum.ConnectionErrorCode errorCode) {
                System.out.println("IM connect failed: " + errorCode);
            }

            @Override
            public void onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus status) {
            }
        });

        // bob, on the other side, hears the call server's pushes
        final BlockingQueue<String> bobInvites = new LinkedBlockingQueue<>();
        // Bob's handler prints every signal pushed to him but queues only the info of
        // "pubInviteCall", which is where the call id comes from.
        CallSignalServer.getInstance().register("bob", (signalName, signalInfo) -> {
            System.out.println("  bob <- " + signalName);
            if (signalName.equals("pubInviteCall")) {
                bobInvites.add(signalInfo);
            }
        });

        // The event listener is set on the class and the result listener on the instance; both
        // write keys that await later matches by these "event" and "result" prefixes.
        RCCallPlusClient.setCallPlusEventListener(printing(ICallPlusEventListener.class, "event"));
        RCCallPlusClient client = RCCallPlusClient.create(RCCallPlusConfig.Builder.create().build());
        client.setCallPlusResultListener(printing(IRCCallPlusResultListener.class, "result"));
        System.out.println("client " + RCCallPlusClient.getVersion() + " created");

        client.startCall(RCCallPlusStartConfig.Builder.create()
                .setCallType(RCCallPlusType.PRIVATE)
                .setMediaType(RCCallPlusMediaType.AUDIO)
                .setCallUsers(Collections.singletonList(new RCCallPlusUserData("bob")))
                .build());
        // Waits up to 20 seconds for bob's invitation and reads the call id from its JSON, which
        // every later step on both sides needs.
        String callId = new JSONObject(bobInvites.poll(20, TimeUnit.SECONDS)).getString("callId");
        // A key that arrived before this call is still queued, so await does not miss callbacks
        // raised while the invitation was being read.
        await("result onStartCall");

        System.out.println("  bob rings, joins the media room and accepts");
        String body = new JSONObject().put("callId", callId).toString();
        // Bob's ring goes in as a signal from bob with a body holding just the call id; the same
        // body is reused for the accept.
        CallSignalServer.getInstance().handle("bob", callId, "ringCall", body);
        await("event onUserStateChanged");
        // Bob joins and publishes in the media room before he accepts, so the room already holds
        // his stream when the accept reaches the server.
        MediaRoomServer.getInstance().join(callId, "bob", "bob-phone", null, false);
        MediaRoomServer.getInstance().publish(callId, "bob", Arrays.asList(
                new MediaRoomServer.Stream("RongCloudRTC", 0, "DEFAULT", false, 0, 0)));
        CallSignalServer.getInstance().handle("bob", callId, "acceptCall", body);
        await("event onLocalUserJoined");

        client.hangup(callId);
        // The two keys may come in either order; await only needs both.
        await("event onCallClosed", "event onReceivedCallRecord");
        System.out.println("server: " + CallSignalServer.getInstance().getCallSnapshot(callId));
        RCCallPlusClient.destroy();
    }

    /**
     * Waits until each of these has arrived, in any order; others are passed over.
     */
    private void await(String... what) throws InterruptedException {
        Set<String> left = new HashSet<>(Arrays.asList(what));
        while (!left.isEmpty()) {
            // Each poll restarts the 20 second wait, so the whole wait can run longer as long as
            // something keeps arriving.
            String arrived = mArrived.poll(20, TimeUnit.SECONDS);
            if (arrived == null) {
                throw new AssertionError("no " + left);
            }
            // Keys not asked for are taken off the queue and lost. For example, if "event
            // onLocalUserJoined" came during await("event onUserStateChanged"), the later await
            // for it would time out.
            left.remove(arrived);
        }
    }

    /**
     * A listener that prints every call made on it.
     */
    private <T> T printing(Class<T> type, String kind) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // equals compares proxy identity, while hashCode and toString run on this
                // CallExample instead.
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
            }
            System.out.println(kind + " " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
            mArrived.add(kind + " " + method.getName());
            // Returning null suits the listeners' void methods.
            return null;
        }));
    }
}
