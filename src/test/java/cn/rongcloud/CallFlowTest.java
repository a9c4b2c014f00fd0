/*
 * Runs whole calls between this device's client and peers that act as other users through the
 * media room server. Each call is checked from three sides: the CallPlus results and events the
 * app gets, calllib's own listeners, and the status pushes the peers receive. Most tests drive the
 * CallPlus client and read RESULTS and EVENTS. Two tests point calllib's listeners at recorders
 * writing into calls, and call createClient in finally so that later tests start from a new
 * client. The statuses the peers see are compared as raw numbers.
 */
package cn.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSignalRefer;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.callback.IRCCallListener;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCInviteCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCReceivedCallListener;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusGlobalErrorCode;
import cn.rongcloud.callplus.api.RCCallPlusInviteConfig;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserData;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import standin.MediaRoomServer;

/**
 * Call flows: group calls, incoming calls, every way a call ends, invites, joins, call events and
 * signal diagnostics.
 */
public class CallFlowTest extends CallTestBase {

    /**
     * Also the call's start time, taken when the first member is on the call, which a later one
     * leaves as it is; the state code reads Robolectric's clock.
     */
    @Test
    @Config(instrumentedPackages = "cn.rongcloud.calllib.states.")
    public void groupCallJoinsTheCallerAndInvitesEveryone() {
        // A second invitee makes this a real group call; both invitees must get the same call id,
        // which is the one in onStartCall's second argument.
        Peer carol = peer("carol");
        client.startCall(startConfig(RCCallPlusType.GROUP, RCCallPlusMediaType.AUDIO, bob, carol));
        Object[] started = RESULTS.await("onStartCall");
        assertEquals(RCCallPlusCode.SUCCESS, started[0]);
        String callId = bob.awaitInvite();
        assertEquals(started[1], callId);
        assertEquals(started[1], carol.awaitInvite());
        // The caller joins the group call without waiting for an answer, so onLocalUserJoined
        // comes before any invitee accepts.
        RCCallPlusSession joined = (RCCallPlusSession) EVENTS.await("onLocalUserJoined")[0];
        assertEquals(started[1], joined.getCallId());
        assertEquals(RCCallPlusType.GROUP, joined.getCallType());

        // Bob's accept shows up here as his user state change, and only after it is the connected
        // state's start time read.
        bob.send(callId, "acceptCall", "callId", callId);
        assertEquals(bob.userId, EVENTS.await("onUserStateChanged")[1]);
        settle();
        // This value is set by the first member's accept, so it cannot be zero here.
        long startTime = RCCallClientImpl.getInstance().mConnectedState.getStartTime();
        assertNotEquals(0L, startTime);
        // Moving Robolectric's clock on by 5 seconds means a start time retaken at Carol's accept
        // would differ by 5000 ms, so the equality below proves the time was kept.
        ShadowSystemClock.advanceBy(5, TimeUnit.SECONDS);
        carol.send(callId, "acceptCall", "callId", callId);
        assertEquals(carol.userId, EVENTS.await("onUserStateChanged")[1]);
        settle();
        assertEquals(startTime, RCCallClientImpl.getInstance().mConnectedState.getStartTime());
    }

    @Test
    public void incomingCallRingsAndIsMissedOnBothSidesWhenTheTimerExpires() throws Exception {
        // Bob calls this user; onReceivedCall carries a PRIVATE session whose creator and only
        // remote user are Bob.
        String callId = bob.startCall("startSingleCall", "toUserId", ME);
        RCCallPlusSession session = (RCCallPlusSession) EVENTS.await("onReceivedCall")[0];
        assertEquals(callId, session.getCallId());
        assertEquals(bob.userId, session.getCreatorUserId());
        assertEquals(RCCallPlusType.PRIVATE, session.getCallType());
        assertEquals(bob.userId, session.getRemoteUserList().get(0).getUserId());
        // Bob's first status of this user at or above 102 must be exactly 102, reported while the
        // call still rings here.
        assertEquals(102, endOrStatusOf(bob, 102).getInt("sessionStatus"));

        settle();
        // Posts 10042 straight to calllib's state machine instead of waiting out the ring. The
        // push state shown handles this event by cancelling the timer and ending the call as
        // MISSED, and that is what this side must report while Bob sees 1002.
        RCCallClientImpl.getInstance().sendMessage(10042, new Object[0]);
        assertEquals(RCCallPlusReason.MISSED, EVENTS.await("onCallClosed")[1]);
        assertEquals(1002, endOrStatusOf(bob, 1000).getInt("sessionStatus"));
    }

    @Test
    public void secondCallDuringACallIsOfferedAndDeclinedWithoutEndingTheFirst() throws Exception {
        // connectedCallTo leaves a call with Bob in progress, so Carol's call arrives during that
        // call and still reaches the app as onReceivedCall.
        String callId = connectedCallTo(bob);
        Peer carol = peer("carol");
        String secondId = carol.startCall("startSingleCall", "toUserId", ME);
        assertEquals(secondId, ((RCCallPlusSession) EVENTS.await("onReceivedCall")[0]).getCallId());

        // Hanging up by the second call's id closes only that call, with DECLINED as for any
        // ringing call, and Carol sees sysStatus 1004.
        client.hangup(secondId);
        assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onHangup")[0]);
        Object[] closed = EVENTS.await("onCallClosed");
        assertEquals(secondId, ((RCCallPlusSession) closed[0]).getCallId());
        assertEquals(RCCallPlusReason.DECLINED, closed[1]);
        assertEquals(1004, endOrStatusOf(carol, 1000).getInt("sysStatus"));
        // After settle(), calllib's current session must still be the first call.
        settle();
        assertEquals(callId, RCRTCCallClient.getInstance().getCurrentCallSession().getCallId());
    }

    /**
     * Also the rule of the hang-up reason by state: Inviting gives CANCELED, Incoming DECLINED.
     */
    @Test
    public void everyWayACallEnds() throws Exception {
        // The caller cancels before an answer (calllib, current call).
        client.startCall(startConfig(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, bob));
        // Once the invite and onStartCall have arrived, the id-less hangUpCall acts on the current
        // call, which is the outgoing one still waiting for Bob.
        bob.awaitInvite();
        RESULTS.await("onStartCall");
        settle();
        RCRTCCallClient.getInstance().hangUpCall(done("cancel"));
        assertEquals("ok", calls.await("cancel")[0]);
        assertEquals(RCCallPlusReason.CANCELED, EVENTS.await("onCallClosed")[1]);
        // endOrStatusOf skips any earlier ringing status Bob saw and returns the first end status,
        // whose sysStatus must be 1003.
        assertEquals(1003, endOrStatusOf(bob, 1000).getInt("sysStatus"));

        // The callee declines (calllib, by call id).
        String callId = bob.startCall("startSingleCall", "toUserId", ME);
        EVENTS.await("onReceivedCall");
        settle();
        RCRTCCallClient.getInstance().hangUpCall(callId, done("decline"));
        assertEquals("ok", calls.await("decline")[0]);
        assertEquals(RCCallPlusReason.DECLINED, EVENTS.await("onCallClosed")[1]);
        assertEquals(1004, endOrStatusOf(bob, 1000).getInt("sysStatus"));

        // Busy on a ringing call.
        callId = bob.startCall("startSingleCall", "toUserId", ME);
        EVENTS.await("onReceivedCall");
        settle();
        // hangupForBusyRing ends the ringing call with its own reason, BUSY_LINE_RINGING, and Bob
        // receives sysStatus 103 instead of the 1004 of a plain decline.
        RCRTCCallClient.getInstance().hangupForBusyRing(callId, done("busy"));
        assertEquals("ok", calls.await("busy")[0]);
        assertEquals(RCCallPlusReason.BUSY_LINE_RINGING, EVENTS.await("onCallClosed")[1]);
        assertEquals(103, endOrStatusOf(bob, 1000).getInt("sysStatus"));

        // The other party hangs up during the call.
        callId = connectedCallTo(bob);
        // A remote hang-up carrying sysStatus 1000 arrives here as ENDED for the call with Bob.
        bob.send(callId, "hangupCall", "callId", callId, "sysStatus", 1000);
        Object[] closed = EVENTS.await("onCallClosed");
        assertEquals(callId, ((RCCallPlusSession) closed[0]).getCallId());
        assertEquals(RCCallPlusReason.ENDED, closed[1]);
    }

    @Test
    public void invitesTurnAOneToOneCallIntoAGroupCall() throws Exception {
        // One invite during a private call turns it into a group call: the invite result carries
        // the existing call id, the invitee receives that id, and onCallTypeChanged reports GROUP.
        String callId = connectedCallTo(bob);
        Peer carol = peer("carol");
        Peer dave = peer("dave");
        Peer erin = peer("erin");
        Peer frank = peer("frank");
        client.invite(RCCallPlusInviteConfig.Builder.create()
                .setCallUsers(Collections.singletonList(new RCCallPlusUserData(carol.userId))).build());
        Object[] invited = RESULTS.await("onInvite");
        assertEquals(RCCallPlusCode.SUCCESS, invited[0]);
        assertEquals(callId, invited[1]);
        assertEquals(callId, carol.awaitInvite());
        Object[] typeChanged = EVENTS.await("onCallTypeChanged");
        assertEquals(callId, typeChanged[0]);
        assertEquals(RCCallPlusType.GROUP, typeChanged[1]);

        // Both calllib forms take any List.
        RCRTCCallClient.getInstance().inviteCall(Arrays.asList(new RCUserData(dave.userId, null, "")),
                new IRCCallResultDataCallback<List<RCCallUser>>() {
                    @Override
                    public void onSuccess(List<RCCallUser> busyUsers) {
                        calls.record("invite", busyUsers);
                    }

                    @Override
                    public void onFailed(CallErrorCode code) {
                        calls.record("invite", code);
                    }
                });
        // The data callback's list holds the invitees who were busy; Dave is free, so the list is
        // empty.
        assertEquals(Collections.emptyList(), calls.await("invite")[0]);
        assertEquals(callId, dave.awaitInvite());
        // The other callback form reports busy users through OnBusyLineUsers, which does nothing
        // here, so only onSuccess is recorded.
        RCRTCCallClient.getInstance().inviteCall(Arrays.asList(new RCUserData(erin.userId, null, "")),
                new IRCInviteCallResultDataCallback() {
                    @Override
                    public void onSuccess() {
                        calls.record("invite", "ok");
                    }

                    @Override
                    public void OnBusyLineUsers(String id, List<RCCallUser> busyUsers) {
                    }

                    @Override
                    public void onFailed(CallErrorCode code) {
                        calls.record("invite", code);
                    }
                });
        assertEquals("ok", calls.await("invite")[0]);
        assertEquals(callId, erin.awaitInvite());

        // Another member invites: this side hears who invited whom.
        bob.send(callId, "inviteCall", "callId", callId,
                "toUsers", new JSONArray().put(new JSONObject().put("userId", frank.userId)));
        // The event gives the inviter, the list of invited ids and the call id, in that order.
        Object[] remote = EVENTS.await("onRemoteUserInvited");
        assertEquals(bob.userId, remote[0]);
        assertEquals(Collections.singletonList(frank.userId), remote[1]);
        assertEquals(callId, remote[2]);
    }

    @Test
    public void runningGroupCallIsJoinedById() throws Exception {
        Peer carol = peer("carol");
        // Carol never answers and this user was never invited; Bob enters the room before this
        // device joins the call by its id.
        String callId = bob.startCall("startGroupCall",
                "toUsers", new JSONArray().put(new JSONObject().put("userId", carol.userId)));
        bob.joinRoom(callId);
        client.joinMultiCall(callId);
        Object[] joined = RESULTS.await("onJoinMultiCall");
        assertEquals(RCCallPlusCode.SUCCESS, joined[0]);
        assertEquals(callId, joined[1]);
        assertEquals(callId, ((RCCallPlusSession) EVENTS.await("onLocalUserJoined")[0]).getCallId());
        // Bob learns of the join from a statusDownCall whose changedUser is this user, with
        // sessionStatus 300.
        JSONObject seen = bob.awaitPush("statusDownCall").getJSONObject("changedUser");
        assertEquals(ME, seen.getString("userId"));
        assertEquals(300, seen.getInt("sessionStatus"));
    }

    @Test
    public void memberChangesMessagesAndEngineErrorsReachTheApp() {
        Peer carol = peer("carol");
        client.startCall(startConfig(RCCallPlusType.GROUP, RCCallPlusMediaType.AUDIO, bob, carol));
        String callId = bob.awaitInvite();
        EVENTS.await("onLocalUserJoined");
        // Bob's accept must arrive as ON_CALL in the third argument; Carol's hang-up with
        // sysStatus 1004 puts DECLINED in the fourth.
        bob.send(callId, "acceptCall", "callId", callId);
        Object[] changed = EVENTS.await("onUserStateChanged");
        assertEquals(callId, changed[0]);
        assertEquals(bob.userId, changed[1]);
        assertEquals(RCCallPlusUserSessionStatus.ON_CALL, changed[2]);
        carol.send(callId, "hangupCall", "callId", callId, "sysStatus", 1004);
        changed = EVENTS.await("onUserStateChanged");
        assertEquals(carol.userId, changed[1]);
        assertEquals(RCCallPlusReason.DECLINED, changed[3]);

        // Bob enters the media room so that the server can send a room message from him, which
        // reaches the app with his id and the same content.
        bob.joinRoom(callId);
        MessageContent content = new MessageContent() {
        };
        MediaRoomServer.getInstance().sendMessage(callId, bob.userId, content);
        Message message = (Message) EVENTS.await("onReceivedMessage")[0];
        assertEquals(bob.userId, message.getSenderUserId());
        assertEquals(content, message.getContent());

        // Kicked once this device's microphone is published (a kick before that fails the publish).
        bob.room.await("onPublished");
        // The kick first gives onError for this call with code 53005, and then onCallClosed with
        // KICKED_BY_SERVER.
        MediaRoomServer.getInstance().kick(callId, ME);
        Object[] error = EVENTS.await("onError");
        assertEquals(callId, error[0]);
        assertEquals(RCCallPlusGlobalErrorCode.valueOf(53005), error[1]);
        assertEquals(RCCallPlusReason.KICKED_BY_SERVER, EVENTS.await("onCallClosed")[1]);
    }

    /**
     * Also an invite from a third user that comes while this device is calling someone, which the
     * current state cannot take, and accepting it afterwards from idle.
     */
    @Test
    public void signalsAreReportedToTheDiagnosticListeners() {
        // Points calllib's two listeners at recorders for this test, so from here on the calllib
        // callbacks land in calls.
        RCRTCCallClient.getInstance().setVoIPCallListener(callListener());
        RCRTCCallClient.getInstance().setReceivedCallListener(receivedCallListener());
        try {
            client.startCall(startConfig(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, bob));
            bob.awaitInvite();
            RESULTS.await("onStartCall");
            Peer carol = peer("carol");
            // Carol's invite arrives while this device's own call to Bob is still being placed. It
            // is reported to all three signal hooks as PUB_INVITE_CALL, and the received map names
            // the method pubInviteCall.
            String callId = carol.startCall("startSingleCall", "toUserId", ME);
            Map<?, ?> received = (Map<?, ?>) calls.await("onCallSignalReceived")[0];
            assertEquals("pubInviteCall", received.get("methodKey"));
            assertEquals(RCSignalRefer.PUB_INVITE_CALL, calls.await("onDirectReceivedSignal")[0]);
            assertEquals(RCSignalRefer.PUB_INVITE_CALL, calls.await("onInterceptSignal")[0]);

            // Ending the call to Bob and waiting for onCallDisconnected leaves the client idle
            // before Carol's call is accepted.
            RCRTCCallClient.getInstance().hangUpCall(done("hangup"));
            assertEquals("ok", calls.await("hangup")[0]);
            calls.await("onCallDisconnected");
            // Accepting from idle sends signal code 10003, the accept code the call states also
            // switch on, with a null error in the fifth argument; this comes before the result
            // callback and onCallConnected.
            RCRTCCallClient.getInstance().acceptCall(callId, null, done("accept"));
            Object[] sent = calls.await("onCallSignalSent");
            assertEquals(10003, sent[0]);
            assertNull(sent[4]);
            assertEquals("ok", calls.await("accept")[0]);
            calls.await("onCallConnected");
        } finally {
            // Runs even if an assertion failed, so later tests start from a newly created client.
            createClient();
        }
    }

    @Test
    public void thisUsersOtherDeviceTakesACallRingingHereAndItsOwnCallsAreReported() {
        RCRTCCallClient calllib = RCRTCCallClient.getInstance();
        calllib.setReceivedCallListener(receivedCallListener());
        // A second Peer with this user's own id acts as this user's other device.
        Peer tablet = new Peer(ME);
        try {
            String own = bob.startCall("startSingleCall", "toUserId", ME);
            calls.await("onReceivedCall");
            bob.joinRoom(own);
            // The first call is accepted through calllib and hung up only after Bob has published,
            // so it closes as ENDED.
            calllib.acceptCall(own, null, done("accept"));
            EVENTS.await("onLocalUserJoined");
            bob.room.await("onPublished");
            client.hangup(own);
            assertEquals(RCCallPlusReason.ENDED, EVENTS.await("onCallClosed")[1]);

            String ringing = bob.startCall("startSingleCall", "toUserId", ME);
            calls.await("onReceivedCall");
            // When the other device accepts a call ringing here, this side closes it with
            // ACCEPT_BY_OTHER_CLIENT; a later accept here fails, and no calling session remains.
            tablet.send(ringing, "acceptCall", "callId", ringing);
            assertEquals(RCCallPlusReason.ACCEPT_BY_OTHER_CLIENT, EVENTS.await("onCallClosed")[1]);
            client.accept(ringing);
            assertNotEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onAccept")[0]);
            assertNull(client.getCallingSession());
            // A call the other device places is reported to onReceivedOtherClientCallChange with
            // that call's id.
            String started = tablet.startCall("startSingleCall", "toUserId", bob.userId);
            assertEquals(started, calls.await("onReceivedOtherClientCallChange")[0]);
            // The other device ends both of its calls before it is closed.
            tablet.send(ringing, "hangupCall", "callId", ringing, "sysStatus", 1000);
            tablet.send(started, "hangupCall", "callId", started, "sysStatus", 1003);
        } finally {
            // The tablet is closed and the client rebuilt even if an assertion failed.
            tablet.close();
            createClient();
        }
    }

    @Test
    public void requestsOutsideACallOrWithoutUsersOrCallIdAreRefused() {
        // Outside any call, inviting Bob through calllib fails with CALL_ILLEGAL_STATE.
        List<RCUserData> bobOnly = Collections.singletonList(new RCUserData(bob.userId, null, ""));
        RCRTCCallClient.getInstance().inviteCall(bobOnly, data("outside"));
        assertEquals(CallErrorCode.CALL_ILLEGAL_STATE, calls.await("outside")[0]);
        // An empty user list gets its own code even though no call is in progress, so in both
        // CallPlus and calllib the empty-list check runs before the state check.
        client.invite(RCCallPlusInviteConfig.Builder.create().setCallUsers(new ArrayList<>()).build());
        assertEquals(RCCallPlusCode.INVITE_CONFIG_CANNOT_EMPTY, RESULTS.await("onInvite")[0]);
        RCRTCCallClient.getInstance().inviteCall(new ArrayList<>(), data("empty"));
        assertEquals(CallErrorCode.USER_LIST_CANNOT_BE_EMPTY, calls.await("empty")[0]);
        // An empty call id is refused with CALL_ID_CANNOT_BE_EMPTY by join, by hang-up and by the
        // busy-ring hang-up alike.
        client.joinMultiCall("");
        assertEquals(RCCallPlusCode.CALL_ID_CANNOT_BE_EMPTY, RESULTS.await("onJoinMultiCall")[0]);
        RCRTCCallClient.getInstance().hangUpCall("", done("noId"));
        assertEquals(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, calls.await("noId")[0]);
        RCRTCCallClient.getInstance().hangupForBusyRing("", done("noId"));
        assertEquals(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, calls.await("noId")[0]);
    }

    /**
     * The changedUser of the peer's next statusDownCall about this user with a status at least min.
     */
    private static JSONObject endOrStatusOf(Peer peer, int min) throws Exception {
        // Waits for the peer's next status of this user in a loop, skipping lower ones. With min
        // 1000, a 102 that arrives first is skipped and a following 1004 is returned, and the
        // caller then asserts that exact first value.
        JSONObject changed;
        do {
            changed = peer.awaitStatusOf(ME);
        } while (changed.getInt("sessionStatus") < min);
        return changed;
    }

    /**
     * Records only connection, disconnection and sent or received signals, which are what the
     * diagnostic test checks; the other callbacks do nothing.
     */
    private IRCCallListener callListener() {
        return new IRCCallListener() {
            @Override
            public void onCallConnected(RongCallSession session) {
                calls.record("onCallConnected", session);
            }

            @Override
            public void onReceivedCallDuration(String callId, long duration) {
            }

            @Override
            public void onUserInvited(String callId, String fromUserId, List<RCCallUser> users) {
            }

            @Override
            public void onRemoteUserStatusChange(String callId, String userId, RCCallUserSessionStatus status, RCCallReason reason) {
            }

            @Override
            public void onRemoteUserMuteAudio(String userId, RCRTCInputStream stream, boolean mute) {
            }

            @Override
            public void onRemoteUserMuteVideo(String userId, RCRTCInputStream stream, boolean mute) {
            }

            @Override
            public void onCallDisconnected(RongCallSession session, RCCallReason reason) {
                calls.record("onCallDisconnected", session, reason);
            }

            @Override
            public void onRemoteUserPublishResource(String userId, List<RCRTCInputStream> streams) {
            }

            @Override
            public void onRemoteUserUnpublishResource(String userId, List<RCRTCInputStream> streams) {
            }

            @Override
            public void onCallSignalSent(int code, String name, String info, String response, CallErrorCode error) {
                // The five arguments are kept in order, so sent[0] is the code and sent[4] the
                // error.
                calls.record("onCallSignalSent", code, name, info, response, error);
            }

            @Override
            public void onCallSignalReceived(Map<String, String> signal) {
                calls.record("onCallSignalReceived", signal);
            }
        };
    }

    /**
     * Records received calls, call changes on the other device and both signal hooks; call records
     * and session updates are ignored.
     */
    private IRCReceivedCallListener receivedCallListener() {
        return new IRCReceivedCallListener() {
            @Override
            public void onReceivedCall(RongCallSession session) {
                calls.record("onReceivedCall", session);
            }

            @Override
            public void onReceivedCallRecords(RCRecord record) {
            }

            @Override
            public void onReceivedOtherClientCallChange(String callId, RCCallSessionStatus status, RCCallUser user) {
                calls.record("onReceivedOtherClientCallChange", callId, status, user);
            }

            @Override
            public void onInterceptSignal(RCSignalRefer refer, Map<String, Object> signal) {
                calls.record("onInterceptSignal", refer, signal);
            }

            @Override
            public void onDirectReceivedSignal(RCSignalRefer refer, Map<String, Object> signal) {
                calls.record("onDirectReceivedSignal", refer, signal);
            }

            @Override
            public void onUpdateCallSession(RongCallSession session) {
            }
        };
    }
}
