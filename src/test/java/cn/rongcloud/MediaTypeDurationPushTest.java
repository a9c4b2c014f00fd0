package cn.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallTimeInfo;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusMediaTypeChangeResult;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import io.rong.imlib.RongCoreClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import standin.MediaRoomServer;

/**
 * Media type change (audio to video), call duration, and calls known only from an OS push.
 * The duration tests instrument the duration code and the servers, which then read Robolectric's
 * clock: moving it is time passing for them and for the duration thread's delayed ticks alike
 * (the retry engine's waits stay in real time).
 */
public class MediaTypeDurationPushTest extends CallTestBase {
    /**
     * Holds each duration value the listener hands over, in arrival order. It is filled only while
     * a duration test has set mTicks::add as the listener, and it is drained one value at a time
     * by tick().
     */
    private final BlockingQueue<Long> mTicks = new LinkedBlockingQueue<>();

    /**
     * Sends the peer's dialogUpCall signal as one flat array of key/value pairs. The eight fixed
     * entries (callId, transactionId, dialogType, action) come first and any extra pairs in more
     * follow; for example, four extra values give a 12-element array with them at indexes 8 to 11.
     */
    private static void dialog(Peer peer, String callId, Object transactionId, String action, Object... more) {
        // Arrays.copyOf pads the fixed eight entries with nulls up to the final length, and the
        // arraycopy below overwrites those nulls with the extra pairs.
        Object[] request = Arrays.copyOf(new Object[]{"callId", callId, "transactionId", transactionId,
                "dialogType", 1, "action", action}, 8 + more.length);
        System.arraycopy(more, 0, request, 8, more.length);
        peer.send(callId, "dialogUpCall", request);
    }

    /**
     * Waits for the peer's next dialogDownCall push and returns the reason inside its extraKeyVal.
     * optString returns a default instead of throwing when the key is absent, so a push without a
     * reason fails the caller's assertEquals rather than this helper.
     */
    private static String reason(Peer peer) throws Exception {
        return peer.awaitPush("dialogDownCall").getJSONObject("extraKeyVal").optString("reason");
    }

    /**
     * Waits up to Recorder.TIMEOUT_SECONDS for the next value. A missing tick fails the test with
     * a message instead of unboxing null, so callers can compare the result with a long directly.
     */
    private long tick() throws InterruptedException {
        Long tick = mTicks.poll(Recorder.TIMEOUT_SECONDS, TimeUnit.SECONDS);
        assertNotNull("no duration tick", tick);
        return tick;
    }

    /**
     * Waits until a duration thread still running has handled what is due by the clock (a tick
     * schedules the next one after handing itself over), and the callback thread its ticks.
     */
    private static void settleDuration() throws InterruptedException {
        // Only the looper of the thread named CallDurationThread is idled. That runs the messages
        // already due by the shadow clock; ticks scheduled for later stay queued until the clock
        // is moved again.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("CallDurationThread")) {
                shadowOf(looper).idle();
            }
        }
        // A marker posted after the idle completes only once the callback thread reaches it. The
        // test relies on that thread running its posts in order, so every tick handed over before
        // the marker is in mTicks when this returns.
        CountDownLatch delivered = new CountDownLatch(1);
        RCCallClientImpl.getInstance().postCallback(delivered::countDown);
        assertTrue(delivered.await(Recorder.TIMEOUT_SECONDS, TimeUnit.SECONDS));
    }

    /**
     * A one-to-one call from the peer, known here only from an OS push while IM is down.
     */
    private static String pushedCallFrom(Peer peer) throws Exception {
        // The peer starts a single call through the server, while this client learns of it only
        // from the push JSON, the way an OS push would deliver it. The session in the
        // onReceivedCall event must carry the same callId.
        String callId = peer.startCall("startSingleCall", "toUserId", ME);
        RCRTCCallClient.getInstance().receiveCallPush(new JSONObject().put("callId", callId).put("callType", 0)
                .put("mediaType", 0).put("memberCount", 2).put("inviteUserId", peer.userId)
                .put("inviteUserNickName", "").toString());
        assertEquals(callId, ((RCCallPlusSession) EVENTS.await("onReceivedCall")[0]).getCallId());
        return callId;
    }

    /**
     * Settles pending work before reading, so the state name reflects every signal handled so far.
     */
    private static String state() {
        settle();
        return RCCallClientImpl.getInstance().getCurrentState().getName();
    }

    /**
     * Waits for the peer's next statusDownCall push and returns the sessionStatus of the user
     * whose status changed.
     */
    private static int changedStatus(Peer peer) throws Exception {
        return peer.awaitPush("statusDownCall").getJSONObject("changedUser").getInt("sessionStatus");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void audioCallChangesToVideoWhenThePeerAccepts() throws Exception {
        // The change request's result carries the code, the callId and a transaction id. That same
        // id must appear in the request the peer receives, with this user named as the promoter.
        String callId = connectedCallTo(bob);
        client.requestChangeToVideo();
        Object[] requested = RESULTS.await("onRequestChangeToVideo");
        assertEquals(RCCallPlusCode.SUCCESS, requested[0]);
        assertEquals(callId, requested[1]);
        JSONObject request = bob.awaitPush("dialogDownCall");
        assertEquals("request", request.getString("action"));
        assertEquals(requested[2], request.getString("transactionId"));
        assertEquals(ME, request.getString("promoterId"));

        // The peer accepts under the same transaction id. The server echoes the accept back to the
        // peer, and this side reports the result with the session already on video.
        dialog(bob, callId, requested[2], "accept");
        assertEquals("accept", reason(bob));
        Object[] res = EVENTS.await("onReceivedChangeMediaTypeRes");
        assertEquals(requested[2], res[0]);
        assertEquals(ME, res[1]);
        assertEquals(RCCallPlusMediaType.VIDEO, res[2]);
        assertEquals(RCCallPlusMediaTypeChangeResult.SERVER_ALLOW_MEDIA_TYPE, res[3]);
        assertEquals(RCCallPlusMediaType.VIDEO, ((RCCallPlusSession) res[4]).getMediaType());
        // The camera stream is published: the peer's device in the room hears of it.
        Object[] published = bob.room.await("onPublished");
        assertEquals(ME, published[0]);
        assertEquals(1, ((List<MediaRoomServer.Stream>) published[1]).get(0).mediaType);
    }

    @Test
    public void changeIsRefusedCancelledAndAnsweredHere() throws Exception {
        String callId = connectedCallTo(bob);
        RCRTCCallClient lib = RCRTCCallClient.getInstance();
        lib.requestChangeMediaType(Collections.singletonList(bob.userId), RCRTCMediaType.VIDEO, data("request"));
        // The calllib callback yields the transaction id, and the peer must receive a request
        // carrying the same id. After the peer refuses, the session stays on audio.
        Object refused = calls.await("request")[0];
        assertEquals(refused, bob.awaitPush("dialogDownCall").getString("transactionId"));
        dialog(bob, callId, refused, "refuse");
        assertEquals("refuse", reason(bob));
        Object[] res = EVENTS.await("onReceivedChangeMediaTypeRes");
        assertEquals(refused, res[0]);
        assertEquals(RCCallPlusMediaTypeChangeResult.REFUSE_CHANGE_MEDIA_TYPE, res[3]);
        assertEquals(RCCallPlusMediaType.AUDIO, ((RCCallPlusSession) res[4]).getMediaType());

        // The peer's request push is consumed first, so reason() below reads the cancel push and
        // not the request.
        lib.requestChangeMediaType(Collections.singletonList(bob.userId), RCRTCMediaType.VIDEO, data("request"));
        Object cancelled = calls.await("request")[0];
        bob.awaitPush("dialogDownCall");
        client.cancelChangeMediaType((String) cancelled);
        assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onCancelChangeMediaType")[0]);
        assertEquals("cancel", reason(bob));

        // Asked by the peer, who cancels once; this side refuses once (calllib) and accepts once.
        RCCallPlusMediaTypeChangeResult[] results = {RCCallPlusMediaTypeChangeResult.CANCEL_CHANGE_MEDIA_TYPE,
                RCCallPlusMediaTypeChangeResult.REFUSE_CHANGE_MEDIA_TYPE, RCCallPlusMediaTypeChangeResult.SERVER_ALLOW_MEDIA_TYPE};
        for (RCCallPlusMediaTypeChangeResult result : results) {
            // Each round builds its own transaction id from the expected result, so an event left
            // over from an earlier round would fail the tId check.
            String tId = "t-" + result;
            // The peer's request names this user as its only target and carries the requested
            // media type in extraKeyVal.
            dialog(bob, callId, tId, "request", "toUserIds", new JSONArray().put(ME),
                    "extraKeyVal", new JSONObject().put("mediaType", 1));
            Object[] req = EVENTS.await("onReceivedChangeMediaTypeReq");
            assertEquals(tId, req[0]);
            assertEquals(bob.userId, req[1]);
            assertEquals(RCCallPlusMediaType.VIDEO, req[2]);
            if (result == RCCallPlusMediaTypeChangeResult.CANCEL_CHANGE_MEDIA_TYPE) {
                // When the peer cancels, this side sends no reply, yet the result event below
                // still arrives with the cancel result.
                dialog(bob, callId, tId, "cancel");
            } else if (result == RCCallPlusMediaTypeChangeResult.REFUSE_CHANGE_MEDIA_TYPE) {
                lib.responseChangeMediaType(tId, false, done("response"));
                assertEquals("ok", calls.await("response")[0]);
                assertEquals("refuse", reason(bob));
            } else {
                client.replyChangeMediaType(tId, true);
                assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onReplyChangeMediaType")[0]);
                assertEquals("accept", reason(bob));
            }
            // All three branches end in one result event that names the peer as requester and
            // carries the expected outcome.
            res = EVENTS.await("onReceivedChangeMediaTypeRes");
            assertEquals(tId, res[0]);
            assertEquals(bob.userId, res[1]);
            assertEquals(result, res[3]);
        }
        // Only the last round was accepted, so the session ends on video.
        assertEquals(RCCallPlusMediaType.VIDEO, client.getCallingSession().getMediaType());
    }

    @Test
    @Config(instrumentedPackages = {"cn.rongcloud.calllib.utils.", "cn.rongcloud.calllib.retry.work.", "standin."})
    public void durationTicksOnceTheFirstRemoteFrameIsReportedAndStopsAtTheEnd() throws Exception {
        // Ticks go into mTicks until finally clears the listener, so later tests do not feed this
        // queue.
        client.setDurationListener(mTicks::add);
        try {
            String callId = connectedCallTo(bob);
            // Ten simulated seconds pass before any remote frame is reported, and they must
            // produce no tick.
            ShadowSystemClock.advanceBy(10, TimeUnit.SECONDS);
            settleDuration();
            assertTrue(mTicks.isEmpty());
            // As an app does: the peer's default stream is subscribed, its first frame reported.
            client.subscribeStreams(client.getRemoteStreams(bob.userId));
            assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onSubscribeStreams")[0]);
            // The first tick counts from the frame locally and reads 0. The next one takes the
            // server's count, which includes the ten seconds that passed earlier.
            assertEquals(0L, tick());
            // The server's answer counts from the call's start there.
            assertEquals(10L, tick());
            // Each round first settles so the duration thread schedules its next tick from the
            // current clock, then moves the clock one second, giving 11, 12 and 13.
            for (long second = 11; second <= 13; second++) {
                settleDuration();
                ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
                assertEquals(second, tick());
            }
            client.hangup(callId);
            EVENTS.await("onCallClosed");
            // Settling after the close event lets the stop of the duration thread run before the
            // clock is moved again.
            settle();
            // Time goes on after the call, and no tick comes with it.
            ShadowSystemClock.advanceBy(3, TimeUnit.SECONDS);
            settleDuration();
            assertTrue(mTicks.isEmpty());
        } finally {
            client.setDurationListener(null);
        }
    }

    @Test
    @Config(instrumentedPackages = {"cn.rongcloud.calllib.utils.", "cn.rongcloud.calllib.retry.work.", "standin."})
    public void groupCallDurationComesFromTheServersStartTime() throws Exception {
        // Ticks go into mTicks until finally clears the listener.
        client.setDurationListener(mTicks::add);
        try {
            Peer carol = peer("carol");
            // Bob calls this user and carol, and carol accepts at once, so the call is already
            // under way on the server when this device joins.
            String callId = bob.startCall("startGroupCall", "toUsers", new JSONArray()
                    .put(new JSONObject().put("userId", ME)).put(new JSONObject().put("userId", carol.userId)));
            carol.send(callId, "acceptCall", "callId", callId);
            EVENTS.await("onReceivedCall");
            // The call has been on for five seconds when this device joins it.
            ShadowSystemClock.advanceBy(5, TimeUnit.SECONDS);
            bob.joinRoom(callId);
            client.accept(callId);
            EVENTS.await("onLocalUserJoined");
            // A group call ticks only once the server's call time has come, and counts from its start.
            assertEquals(5L, tick());
            // Settling and moving one second produces the next tick, 6.
            settleDuration();
            ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
            assertEquals(6L, tick());
            // Both time queries agree with the last tick, and getCallTimeData reports that no
            // further request is needed.
            RCRTCCallClient.getInstance().getCallTimeData(callId, data("data"));
            RCCallTimeInfo info = (RCCallTimeInfo) calls.await("data")[0];
            assertFalse(info.getNeedToRequestAgain());
            assertEquals(6, info.getDuration());
            RCRTCCallClient.getInstance().getCallTimeInfo(callId, data("info"));
            assertEquals(6L, calls.await("info")[0]);
            // An empty callId is answered through the same callback with an error code instead of
            // a duration.
            RCRTCCallClient.getInstance().getCallTimeInfo("", data("info"));
            assertEquals(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, calls.await("info")[0]);
        } finally {
            client.setDurationListener(null);
        }
    }

    @Test
    public void pushKnownCallIsAcceptedOnceIMConnects() throws Exception {
        // With IM down, the call is known here only from the push. finally reconnects IM even if
        // an assertion fails.
        RongCoreClient.getInstance().disconnect();
        try {
            String callId = pushedCallFrom(bob);
            // The pushed call puts the client in PushInComingState rather than the state used for
            // calls signalled through IM.
            assertEquals("PushInComingState", state());
            bob.joinRoom(callId);
            // Accepting while disconnected moves the client to PushConnectingState and holds back
            // the onAccept result until IM connects.
            client.accept(callId);
            assertEquals("PushConnectingState", state());
            assertFalse(RESULTS.has("onAccept"));
            // Once IM is connected, the accept completes: the peer sees this user's status change
            // and then the published stream.
            connectIM();
            assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onAccept")[0]);
            EVENTS.await("onLocalUserJoined");
            assertEquals(300, changedStatus(bob));
            bob.room.await("onPublished");
        } finally {
            connectIM();
        }
    }

    @Test
    public void pushKnownCallIsHungUpOnceIMConnectsOrEndedByTheMissedPush() throws Exception {
        RongCoreClient.getInstance().disconnect();
        try {
            String callId = pushedCallFrom(bob);
            // An accept followed by a hangup before IM returns answers the pending accept with the
            // hung-up code. The client stays in PushConnectingState until connecting closes the
            // call as DECLINED.
            client.accept(callId);
            client.hangup(callId);
            assertEquals(RCCallPlusCode.THE_CALL_HAS_BEEN_ACTIVELY_HUNG_UP, RESULTS.await("onAccept")[0]);
            assertEquals("PushConnectingState", state());
            connectIM();
            assertEquals(RCCallPlusReason.DECLINED, EVENTS.await("onCallClosed")[1]);
            assertEquals(1004, changedStatus(bob));

            assertEquals("CallIdleState", state());
            // The second case is a missed-call push for another pushed call, which ends it here
            // with PUSH_CALL_ENDED while IM is still down.
            RongCoreClient.getInstance().disconnect();
            Peer carol = peer("carol");
            String missed = pushedCallFrom(carol);
            RCRTCCallClient.getInstance().receiveCallMissedPush(new JSONObject().put("callId", missed).toString());
            assertEquals(RCCallPlusReason.PUSH_CALL_ENDED, EVENTS.await("onCallClosed")[1]);
            assertEquals("CallIdleState", state());
        } finally {
            connectIM();
        }
    }

    @Test
    public void pushKnownCallRingsOnceIMConnectsUnlessItEndedMeanwhile() throws Exception {
        RongCoreClient.getInstance().disconnect();
        try {
            String callId = pushedCallFrom(bob);
            // Reconnecting turns the pushed call into an ordinary incoming call: the peer sees
            // this user's status change and the state becomes IncomingState.
            connectIM();
            assertEquals(102, changedStatus(bob));
            assertEquals("IncomingState", state());
            client.hangup(callId);
            EVENTS.await("onCallClosed");

            // The caller gave up while IM was down: the call is brought up to the server's view.
            assertEquals("CallIdleState", state());
            RongCoreClient.getInstance().disconnect();
            Peer carol = peer("carol");
            String cancelled = pushedCallFrom(carol);
            // Carol hangs up while IM is down, so on connecting the client brings its call up to
            // the server's view and closes it as CANCELED.
            carol.send(cancelled, "hangupCall", "callId", cancelled, "sysStatus", 1003);
            connectIM();
            assertEquals(RCCallPlusReason.CANCELED, EVENTS.await("onCallClosed")[1]);
            assertEquals("CallIdleState", state());
        } finally {
            connectIM();
        }
    }
}
