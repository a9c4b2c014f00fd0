package cn.rongcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCDeletedRecords;
import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCSingleCallPreParams;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallRecordEventListener;
import cn.rongcloud.callplus.api.RCCallPlusBusyClientInfo;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusHasCallStatus;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusNotEndedCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusRecordInfo;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusSessionStatus;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;

import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.MessageContent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import standin.CallSignalServer;
import standin.MediaRoomServer;
import standin.NavigationServer;

/**
 * Attributes, records, status queries, busy check, service check, clean-up, pre-call queries and
 * server time, answered from the server stand-ins' state built earlier in each test.
 */
public class QueriesTest extends CallTestBase {

    /**
     * Waits for the named entry in calls and returns its first argument as whatever type the
     * caller expects. Because of erasure, a wrong type shows up only as a ClassCastException at
     * the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private <T> T result(String name) {
        return (T) calls.await(name)[0];
    }

    /**
     * An empty message content. A fresh instance is created for each use, so assertSame can tell
     * which message bob's device received.
     */
    private static final class Note extends MessageContent {
    }

    @Test
    public void callAttributesAreSetReadAndDeletedAndTheOtherMemberHearsTheMessage() {
        // Records bob's room listener calls. Bob joins the media room directly with this recorder,
        // so the test can see the attribute messages his device receives.
        Recorder heard = new Recorder(false);
        client.startCall(startConfig(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, bob));
        String callId = bob.awaitInvite();
        MediaRoomServer.getInstance().join(callId, bob.userId, "bob-device", heard.as(MediaRoomServer.Listener.class), false);
        bob.send(callId, "acceptCall", "callId", callId);
        EVENTS.await("onLocalUserJoined");
        // Waiting for this side's publish and then settling makes sure the attributes are set only
        // after this client is in the room.
        heard.await("onPublished");
        settle();

        Note set = new Note();
        // Setting an attribute with a message stores the value on the room and delivers that exact
        // message object to bob. The second attribute is set with no message.
        client.setCallAttribute("topic", "hello", set);
        assertArrayEquals(new Object[]{RCCallPlusCode.SUCCESS, callId, "topic", "hello"}, RESULTS.await("onSetCallAttribute"));
        assertEquals("hello", MediaRoomServer.getInstance().getAttributes(callId, null).get("topic"));
        assertSame(set, heard.await("onMessage")[1]);
        client.setCallAttribute("mood", "calm", null);
        RESULTS.await("onSetCallAttribute");

        // Asking for one key returns only that key, even though mood is stored as well.
        client.getCallAttributes(Arrays.asList("topic"));
        Object[] got = RESULTS.await("onGetCallAttributes");
        assertEquals(RCCallPlusCode.SUCCESS, got[0]);
        assertEquals(Collections.singletonMap("topic", "hello"), got[3]);

        Note deleted = new Note();
        client.deleteCallAttributes(Arrays.asList("topic"), deleted);
        assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onDeleteCallAttributes")[0]);
        assertSame(deleted, heard.await("onMessage")[1]);
        // A null key list asks for all attributes, and after topic was deleted only mood remains.
        client.getCallAttributes(null);
        assertEquals(Collections.singletonMap("mood", "calm"), RESULTS.await("onGetCallAttributes")[3]);
        // Hanging up and taking bob out of the room keep this call from affecting later tests.
        client.hangup(callId);
        EVENTS.await("onCallClosed");
        settle();
        MediaRoomServer.getInstance().leave(callId, bob.userId);
    }

    @Test
    public void callRecordsArePagedDeletedAndRead() throws Exception {
        RCRTCCallClient calllib = RCRTCCallClient.getInstance();
        // The sync time returned by this first sync becomes the cursor, so the pages below start
        // after any earlier records.
        calllib.getCallRecords(0, 0, data("sync"));
        long cursor = this.<RCCallRecord>result("sync").getSyncTime();

        // The first call is ended by this side and the second by carol. Each end produces its own
        // pushed record, checked before paging.
        String first = connectedCallTo(bob);
        client.hangup(first);
        EVENTS.await("onCallClosed");
        settle();
        assertEquals(first, ((RCCallPlusCallRecord) EVENTS.await("onReceivedCallRecord")[0]).getCallId());
        Peer carol = peer("carol");
        String second = acceptedCallFrom(carol);
        carol.send(second, "hangupCall", "callId", second, "sysStatus", 1000);
        EVENTS.await("onCallClosed");
        settle();
        RCCallPlusCallRecord pushed = (RCCallPlusCallRecord) EVENTS.await("onReceivedCallRecord")[0];
        assertEquals(second, pushed.getCallId());
        assertEquals(carol.userId, pushed.getCallingUserId());

        // Paging one record at a time from the cursor: the first page holds the first call and
        // reports more, and the page read from its sync time holds the second call and reports
        // none.
        client.getCallRecords(cursor, 1);
        Object[] page = RESULTS.await("onGetCallRecords");
        assertEquals(RCCallPlusCode.SUCCESS, page[0]);
        RCCallPlusRecordInfo info = (RCCallPlusRecordInfo) page[1];
        assertTrue(info.isHasMore());
        assertEquals(first, info.getCompletedCallRecords().get(0).getCallId());
        client.getCallRecords(info.getSyncTime(), 1);
        info = (RCCallPlusRecordInfo) RESULTS.await("onGetCallRecords")[1];
        assertFalse(info.isHasMore());
        assertEquals(second, info.getCompletedCallRecords().get(0).getCallId());
        // The cursor now points past both records, so the next sync returns only the changes made
        // below.
        cursor = info.getSyncTime();

        // Deleting first and then deleting everything must both succeed. The sync that follows
        // lists no new records, only deletions, with first at the head.
        client.deleteCallRecords(Arrays.asList(first));
        assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onDeleteCallRecords")[0]);
        client.deleteAllCallRecords();
        assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onDeleteAllCallRecords")[0]);
        calllib.getCallRecords(cursor, 0, data("sync"));
        RCCallRecord changes = result("sync");
        assertTrue(changes.getRecordArrayList().isEmpty());
        List<String> deleted = new ArrayList<>();
        for (RCDeletedRecords record : changes.getDeletedRecords()) {
            deleted.add(record.getCallId());
        }
        // Deleted in that order; deleting all also removed the records of earlier tests.
        assertEquals(first, deleted.get(0));
        assertTrue(deleted.contains(second));

        // Collects read-status events, so the report from another device can be awaited below.
        Recorder read = new Recorder(false);
        calllib.setCallRecordEventListener(new IRCCallRecordEventListener() {
            @Override
            public void onCallRecordReadStatus(String callId, String userId) {
                read.record("read", callId, userId);
            }
        });
        // Reporting first as the last read call is stored on the server and returned by the next
        // sync as getLastReadCallId.
        calllib.reportLastReadCall(first, done("reported"));
        assertEquals("ok", result("reported"));
        calllib.getCallRecords(cursor, 10, data("sync"));
        assertEquals(first, this.<RCCallRecord>result("sync").getLastReadCallId());
        // Read on another device of this user: this device hears of it.
        CallSignalServer.getInstance().handle(ME, "tablet", ME, "upCallLogReaded", new JSONObject().put("callId", second).toString());
        assertArrayEquals(new Object[]{second, ME}, read.await("read"));
    }

    @Test
    public void statusQueriesFollowTheCall() {
        RCRTCCallClient calllib = RCRTCCallClient.getInstance();
        // Before any call, the status query reports NO_EXISTING_CALL and there is no calling
        // session.
        client.getCurrentUserHasCallStatus();
        assertArrayEquals(new Object[]{RCCallPlusCode.SUCCESS, RCCallPlusHasCallStatus.NO_EXISTING_CALL},
                RESULTS.await("onGetCurrentUserHasCallStatus"));
        assertNull(client.getCallingSession());

        // While the call is ringing, the status is CALLING and exactly one unclosed session is
        // listed, with this user's id before bob's.
        client.startCall(startConfig(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, bob));
        String callId = bob.awaitInvite();
        RESULTS.await("onStartCall");
        client.getCurrentUserHasCallStatus();
        assertEquals(RCCallPlusHasCallStatus.CALLING, RESULTS.await("onGetCurrentUserHasCallStatus")[1]);
        client.getUnclosedSessions();
        List<RCCallPlusNotEndedCallRecord> unclosed = (List<RCCallPlusNotEndedCallRecord>) RESULTS.await("onGetUnclosedSessions")[1];
        assertEquals(1, unclosed.size());
        assertEquals(callId, unclosed.get(0).getCallId());
        assertEquals(RCCallPlusUserSessionStatus.CALLING, unclosed.get(0).getCurrentUserSessionStatus());
        assertEquals(Arrays.asList(ME, bob.userId), unclosed.get(0).getCallUserIds());

        // After bob accepts and the client settles, every query agrees on ON_CALL and on the same
        // callId, including calllib's list of unended records.
        bob.joinRoom(callId);
        bob.send(callId, "acceptCall", "callId", callId);
        EVENTS.await("onLocalUserJoined");
        bob.room.await("onPublished");
        settle();
        client.getCurrentUserHasCallStatus();
        assertEquals(RCCallPlusHasCallStatus.ON_CALL, RESULTS.await("onGetCurrentUserHasCallStatus")[1]);
        assertEquals(callId, client.getCallingSession().getCallId());
        assertEquals(RCCallPlusSessionStatus.ON_CALL, client.getCallingSession().getState());
        assertEquals(callId, calllib.getCurrentCallSession().getCallId());
        calllib.getCurrentUserHasNotEndedCallRecords(data("notEnded"));
        List<RCNotEndedCallRecord> notEnded = result("notEnded");
        assertEquals(callId, notEnded.get(0).getCallId());

        // The session data names this user as creator and bob as the first remote user, also
        // ON_CALL; calllib's raw session lists bob first among its call users.
        client.getCallSessionData(callId);
        Object[] data = RESULTS.await("onGetCallSessionData");
        assertEquals(RCCallPlusCode.SUCCESS, data[0]);
        RCCallPlusSession session = (RCCallPlusSession) data[1];
        assertEquals(callId, session.getCallId());
        assertEquals(ME, session.getCreatorUserId());
        assertEquals(RCCallPlusSessionStatus.ON_CALL, session.getState());
        assertEquals(bob.userId, session.getRemoteUserList().get(0).getUserId());
        assertEquals(RCCallPlusUserSessionStatus.ON_CALL, session.getRemoteUserList().get(0).getUserSessionStatus());
        calllib.getCallSession(callId, data("session"));
        RongCallSession raw = result("session");
        assertEquals(callId, raw.getCallId());
        assertEquals(bob.userId, raw.getCallUsers().get(0).getUserId());
    }

    @Test
    public void sessionHereFollowsTheServerWhileRingingAndOnceAccepted() {
        // The session read here follows the call: CALLING while it rings and ON_CALL once
        // accepted, each read through settledSession.
        String callId = bob.startCall("startSingleCall", "toUserId", ME);
        EVENTS.await("onReceivedCall");
        bob.awaitPush("statusDownCall");
        assertEquals(RCCallPlusSessionStatus.CALLING, settledSession().getState());
        bob.joinRoom(callId);
        client.accept(callId);
        EVENTS.await("onLocalUserJoined");
        assertEquals(RCCallPlusSessionStatus.ON_CALL, settledSession().getState());
    }

    @Test
    public void sessionIsPulledEvery30sAndCatchesUpWithMissedPushes() throws Exception {
        String callId = acceptedCallFrom(bob);
        // From here on this device misses the call server's pushes.
        CallSignalServer.getInstance().register(ME, DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication()),
                (signalName, signalInfo) -> { });
        try {
            Peer carol = peer("carol");
            // Bob invites carol into the call, and the resulting push is dropped.
            bob.send(callId, "inviteCall", "callId", callId,
                    "toUsers", new JSONArray().put(new JSONObject().put("userId", carol.userId)));
            // Thirty simulated seconds let the pull run, after which the session is a group call
            // with carol as the second remote user.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
            RCCallPlusSession session = settledSession();
            assertEquals(RCCallPlusType.GROUP, session.getCallType());
            assertEquals(carol.userId, session.getRemoteUserList().get(1).getUserId());
        } finally {
            // IM is disconnected and reconnected, even on failure, to leave the push-dropping
            // registration behind.
            RongCoreClient.getInstance().disconnect();
            connectIM();
        }
    }

    /**
     * The calling session once what reached this device's IM client and state machine so far is handled.
     */
    private RCCallPlusSession settledSession() {
        // The status query sits between two settles, so its round trip and anything it brings in
        // are handled before the session is read.
        settle();
        client.getCurrentUserHasCallStatus();
        RESULTS.await("onGetCurrentUserHasCallStatus");
        settle();
        return client.getCallingSession();
    }

    @Test
    public void busyCheckListsTheRoomsThisUserIsInOnAnyDevice() {
        // With no call anywhere, the busy check succeeds with an empty list.
        client.checkMultiClientInBusy();
        Object[] busy = RESULTS.await("onCheckMultiClientInBusy");
        assertEquals(RCCallPlusCode.SUCCESS, busy[0]);
        assertTrue(((List<?>) busy[1]).isEmpty());

        String callId = connectedCallTo(bob);
        // This user joins another room under a second device id, so the busy check must list two
        // entries: that room and the current call under this device's id, each with a positive
        // join time.
        MediaRoomServer.getInstance().join("elsewhere", ME, "tablet", null, false);
        try {
            client.checkMultiClientInBusy();
            List<RCCallPlusBusyClientInfo> clients = (List<RCCallPlusBusyClientInfo>) RESULTS.await("onCheckMultiClientInBusy")[1];
            assertEquals(2, clients.size());
            List<String> rooms = new ArrayList<>();
            for (RCCallPlusBusyClientInfo info : clients) {
                rooms.add(info.getCallId() + "@" + info.getDeviceId());
                assertTrue(info.getJoinTime() > 0);
            }
            assertTrue(rooms.toString(), rooms.contains("elsewhere@tablet"));
            assertTrue(rooms.toString(), rooms.contains(callId + "@" + DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication())));
        } finally {
            MediaRoomServer.getInstance().leave("elsewhere", ME);
        }
    }

    @Test
    public void callServiceOffRefusesStartAcceptAndJoin() {
        assertTrue(client.checkCallServiceEnable());
        String callId = bob.startCall("startSingleCall", "toUserId", ME);
        EVENTS.await("onReceivedCall");
        // Turning the call service off for this app key makes start, accept and join fail with the
        // same code. finally turns the service back on, even if an assertion fails.
        NavigationServer.getInstance().setCallService(APP_KEY, false);
        try {
            assertFalse(client.checkCallServiceEnable());
            RCCallPlusCode refused = RCCallPlusCode.AUDIO_AND_VIDEO_SERVICES_ARE_NOT_SUPPORTED;
            client.startCall(startConfig(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, bob));
            assertEquals(refused, RESULTS.await("onStartCall")[0]);
            client.accept(callId);
            assertEquals(refused, RESULTS.await("onAccept")[0]);
            client.joinMultiCall(callId);
            assertEquals(refused, RESULTS.await("onJoinMultiCall")[0]);
        } finally {
            NavigationServer.getInstance().setCallService(APP_KEY, true);
        }
        assertTrue(client.checkCallServiceEnable());
    }

    @Test
    public void cleanUpEndsCallsThatDidNotEndNormallyButKeepsTheCurrentCall() throws Exception {
        String first = connectedCallTo(bob);
        Peer carol = peer("carol");
        // A second call rings during the first: this device records it, and is left with it
        // unended when the first call is hung up.
        String waiting = carol.startCall("startSingleCall", "toUserId", ME);
        EVENTS.await("onReceivedCall");
        client.hangup(first);
        EVENTS.await("onCallClosed");
        settle();
        String current = connectedCallTo(peer("dave"));

        // After clean-up, the waiting call's member status for this user reads 1000, while the
        // current call keeps 300 and stays this client's current session.
        RCRTCCallClient.getInstance().cleanCurrentUserCallSession(false, done("clean"));
        assertEquals("ok", result("clean"));
        assertEquals(1000, memberStatus(waiting, ME));
        assertEquals(300, memberStatus(current, ME));
        assertEquals(current, RCRTCCallClient.getInstance().getCurrentCallSession().getCallId());
    }

    /**
     * Returns the member's sessionStatus from the server snapshot, or -1 when the user is not
     * listed. This differs from mySysStatus in the other test class, which reads sysStatus
     * instead.
     */
    private static int memberStatus(String callId, String userId) throws Exception {
        JSONArray users = new JSONObject(CallSignalServer.getInstance().getCallSnapshot(callId)).getJSONArray("callSessionUsers");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("userId").equals(userId)) {
                return users.getJSONObject(i).getInt("sessionStatus");
            }
        }
        return -1;
    }

    @Test
    public void preCallQueriesAnswerFromTheServer() {
        RCRTCCallClient calllib = RCRTCCallClient.getInstance();
        // A registered peer is reported as supported and an unknown id is not. With bob idle, his
        // call stage reads 0.
        calllib.queryUserSupport(bob.userId, data("support"));
        assertEquals(Boolean.TRUE, result("support"));
        calllib.queryUserSupport("nobody", data("support"));
        assertEquals(Boolean.FALSE, result("support"));
        calllib.querySingleCallPreParams(new RCUserData(bob.userId, null, ""), data("pre"));
        assertEquals(0, this.<RCSingleCallPreParams>result("pre").getUserCallStage());

        Peer carol = peer("carol");
        // Once carol calls bob and he accepts, his stage reads 2 and he is still reported as
        // supported.
        String callId = carol.startCall("startSingleCall", "toUserId", bob.userId);
        bob.send(callId, "acceptCall", "callId", callId);
        calllib.querySingleCallPreParams(new RCUserData(bob.userId, null, ""), data("pre"));
        RCSingleCallPreParams busy = result("pre");
        assertEquals(2, busy.getUserCallStage());
        assertTrue(busy.isToUserSupport());
    }

    @Test
    public void imIsConnectedOnDemandAndServerTimeIsKnownAfterConnecting() throws Exception {
        RongCoreClient.getInstance().disconnect();
        RCRTCCallClient calllib = RCRTCCallClient.getInstance();
        // Asked for this user while disconnected, the check connects IM, after which the
        // connection status and current user id are checked.
        calllib.checkIMConnectStatus(ME);
        assertEquals(ConnectionStatus.CONNECTED, RongCoreClient.getInstance().getCurrentConnectionStatus());
        assertEquals(ME, RongCoreClient.getInstance().getCurrentUserId());
        // time starts as {0, -1}, so the loop keeps querying until its second element turns
        // non-negative, for at most 50 rounds.
        long[] time = {0, -1};
        // The sync runs on the retry thread; each query through the IM channel lets it get further.
        for (int i = 0; i < 50 && time[1] < 0; i++) {
            calllib.queryUserSupport(bob.userId, data("tick"));
            result("tick");
            time = calllib.getCurrentStandardTimeMillis();
        }
        long serverNow = bob.send(bob.userId, "getCallSrvTimeStamp").getLong("syncTime");
        // The second element must fall between 0 and 500, and the first must lie within 500 of the
        // timestamp the server gives the peer.
        assertTrue(time[1] >= 0 && time[1] < 500);
        assertTrue(Math.abs(time[0] - serverNow) < 500);
    }
}
