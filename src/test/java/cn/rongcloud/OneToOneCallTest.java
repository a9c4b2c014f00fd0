package cn.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.rongcloud.calllib.api.RCCallAudioVideoStream;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.callplus.api.RCCallPlusClient;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.CallSignalServer;

/**
 * The start and a one-to-one call: start, ring, accept, hang up.
 */
public class OneToOneCallTest extends CallTestBase {

    @Test
    public void clientIsCreatedDestroyedAndCreatedAgain() {
        assertEquals("0.0.0.0.5", RCCallPlusClient.getVersion());
        assertEquals("0.0.4", RCRTCCallClient.getVersion());
        // The combined local stream exposes both a microphone and a camera output stream.
        RCCallAudioVideoStream stream = RCRTCCallClient.getInstance().createLocalAudioVideoStream();
        assertNotNull(stream.getMicOutputStream());
        assertNotNull(stream.getCameraOutputStream());

        // After destroy, createClient must return a new instance. The field is replaced so that
        // calls later in this test use the new client.
        RCCallPlusClient.destroy();
        RCCallPlusClient again = createClient();
        assertNotSame(client, again);
        client = again;
        // An incoming call still reaches the app's event listener through the new client.
        String callId = bob.startCall("startSingleCall", "toUserId", ME);
        RCCallPlusSession session = (RCCallPlusSession) EVENTS.await("onReceivedCall")[0];
        assertEquals(callId, session.getCallId());
        assertEquals(bob.userId, session.getCreatorUserId());
    }

    @Test
    public void startedCallRingsAtTheCallee() {
        client.startCall(startConfig(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, bob));
        String callId = bob.awaitInvite();
        Object[] started = RESULTS.await("onStartCall");
        assertEquals(RCCallPlusCode.SUCCESS, started[0]);
        assertEquals(callId, started[1]);

        // The peer's ringCall signal reaches this client as a RINGING state change for the peer.
        bob.send(callId, "ringCall", "callId", callId);
        Object[] changed = EVENTS.await("onUserStateChanged");
        assertEquals(callId, changed[0]);
        assertEquals(bob.userId, changed[1]);
        assertEquals(RCCallPlusUserSessionStatus.RINGING, changed[2]);
    }

    @Test
    public void incomingCallIsAccepted() throws Exception {
        String callId = acceptedCallFrom(bob);
        // The peer receives two statusDownCall pushes for this user, in order: the first carries
        // 102 and the second carries 300.
        JSONObject ringing = bob.awaitPush("statusDownCall").getJSONObject("changedUser");
        assertEquals(ME, ringing.getString("userId"));
        assertEquals(102, ringing.getInt("sessionStatus"));
        assertEquals(300, bob.awaitPush("statusDownCall").getJSONObject("changedUser").getInt("sessionStatus"));
        assertEquals(callId, RCRTCCallClient.getInstance().getCurrentCallSession().getCallId());
    }

    @Test
    public void hangupClosesTheCallOnBothSides() throws Exception {
        String callId = connectedCallTo(bob);
        client.hangup(callId);
        assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onHangup")[0]);
        assertEquals(RCCallPlusReason.ENDED, EVENTS.await("onCallClosed")[1]);

        // The server snapshot shows the call and every member with the same status code, 1000.
        JSONObject snapshot = new JSONObject(CallSignalServer.getInstance().getCallSnapshot(callId));
        assertEquals(1000, snapshot.getInt("callStatus"));
        JSONArray users = snapshot.getJSONArray("callSessionUsers");
        for (int i = 0; i < users.length(); i++) {
            assertEquals(1000, users.getJSONObject(i).getInt("sysStatus"));
        }
    }

    @Test
    public void requestsWithoutUserOrCallIdAreRefused() {
        // A private call started with no callee and an accept with an empty callId are each
        // refused with their own code.
        client.startCall(startConfig(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO));
        assertEquals(RCCallPlusCode.SINGLE_CALL_MUST_OUTPUT_A_USER, RESULTS.await("onStartCall")[0]);
        client.accept("");
        assertEquals(RCCallPlusCode.CALL_ID_CANNOT_BE_EMPTY, RESULTS.await("onAccept")[0]);
    }

    @Test
    public void carrierPhoneCallDuringTheCallIsReportedToTheOthers() throws Exception {
        String callId = connectedCallTo(bob);
        // A ringing carrier call sets this user's sysStatus to 301, both in the peer's push and on
        // the server, and returning to idle sets it to 302. After hangup, a new ringing broadcast
        // leaves the closed call at 1000.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(301, bob.awaitStatusOf(ME).getInt("sysStatus"));
        assertEquals(301, mySysStatus(callId));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(302, bob.awaitStatusOf(ME).getInt("sysStatus"));
        assertEquals(302, mySysStatus(callId));
        client.hangup(callId);
        EVENTS.await("onCallClosed");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(1000, mySysStatus(callId));
    }

    /**
     * The host's broadcast of a carrier phone state, sent as the OS does and delivered on the main looper.
     */
    private static void phoneState(String state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling the main looper runs the registered receivers now, so the status checks that
        // follow see the effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans the snapshot's members for this user and returns their sysStatus, or -1 when this user
     * is not listed.
     */
    private static int mySysStatus(String callId) throws Exception {
        JSONArray users = new JSONObject(CallSignalServer.getInstance().getCallSnapshot(callId)).getJSONArray("callSessionUsers");
        for (int i = 0; i < users.length(); i++) {
            if (ME.equals(users.getJSONObject(i).getString("userId"))) {
                return users.getJSONObject(i).getInt("sysStatus");
            }
        }
        return -1;
    }
}
