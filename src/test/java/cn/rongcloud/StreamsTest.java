/*
 * Tests how remote streams, extra and file streams, screen share, the audio route and the status
 * report reach the app and the peer. Most tests first set up a connected call with a peer through
 * connectedCallTo. They then drive either MediaRoomServer or the client and wait for the callbacks
 * on the shared recorders: EVENTS for event listener calls, RESULTS for result listener calls,
 * calls for completion callbacks, and the peer's room recorder for what the peer's device hears.
 * Since each await takes one call for good, every test awaits callbacks in the order it triggers
 * them.
 */
package cn.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusAudioRouteClient;
import cn.rongcloud.callplus.api.RCCallPlusAudioRouteType;
import cn.rongcloud.callplus.api.RCCallPlusClient;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusVideoConfig;
import cn.rongcloud.callplus.api.RCCallPlusVideoResolution;
import cn.rongcloud.callplus.api.callback.ICallPlusEventListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusAudioRouteListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;
import cn.rongcloud.callplus.impl.CallPlusClientImpl;
import cn.rongcloud.callplus.impl.stream.CPStreamImpl;
import cn.rongcloud.rtc.api.RCRTCAudioRouteManager;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.audioroute.RCAudioRouteType;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.engine.RTCInputStreamImpl;
import cn.rongcloud.rtc.engine.RTCScreenShareStreamImpl;
import cn.rongcloud.rtc.engine.RTCVideoOutputStreamImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import standin.MediaRoomServer;

/**
 * Remote streams, the extra stream, screen share, the audio route and the status report.
 */
public class StreamsTest extends CallTestBase {
    /**
     * The tag given to the peer's streams published directly on the server.
     */
    private static final String TAG = "RongCloudRTC";

    @Test
    public void remoteStreamsAreListedAndSubscribed() {
        String callId = connectedCallTo(bob);
        // The peer publishes one 640x480 video stream straight on the server, so the client learns
        // of it as a remote publish.
        publish(callId, bob, new MediaRoomServer.Stream(TAG, 1, "DEFAULT", false, 640, 480));
        List<?> published = (List<?>) EVENTS.await("onRemoteUserPublishStream")[0];
        // The event lists only the newly published video stream.
        assertEquals(1, published.size());
        assertEquals(RCCallPlusMediaType.VIDEO, ((IRCCallPlusStream) published.get(0)).getMediaType());

        // There are two remote streams although the event listed one, so the peer's audio is
        // already present; the peer is the only remote user, so the all-users list also has two.
        assertEquals(2, client.getRemoteStreams(bob.userId).size());
        assertEquals(2, client.getAllRemoteUserStreams().size());
        List<IRCCallPlusStream> audio = client.getRemoteAudioStreams(bob.userId);
        List<IRCCallPlusStream> video = client.getRemoteVideoStreams(bob.userId);
        assertEquals(RCCallPlusMediaType.AUDIO, audio.get(0).getMediaType());
        assertEquals(RCCallPlusMediaType.VIDEO, video.get(0).getMediaType());
        assertEquals(bob.userId, video.get(0).getUserId());

        // Both of the peer's streams are subscribed in one request; the engine input streams then
        // report being subscribed.
        client.subscribeStreams(client.getRemoteStreams(bob.userId));
        assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onSubscribeStreams")[0]);
        assertTrue(subscribed(audio.get(0)) && subscribed(video.get(0)));
        // Keeping the audio alone drops the video.
        client.updateSubscribeList(audio);
        assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onUpdateSubscribeList")[0]);
        assertTrue(subscribed(audio.get(0)));
        assertFalse(subscribed(video.get(0)));
        // Unsubscribing the remaining audio leaves the peer with no subscribed stream.
        client.unsubscribeStreams(audio);
        assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onUnsubscribeStreams")[0]);
        assertFalse(subscribed(audio.get(0)));
    }

    @Test
    public void remoteMuteFirstFramesAndUnpublishReachTheApp() {
        String callId = connectedCallTo(bob);
        publish(callId, bob, new MediaRoomServer.Stream(TAG, 1, "DEFAULT", false, 640, 480));
        EVENTS.await("onRemoteUserPublishStream");
        // This subscribes through the calllib client rather than the call client. Its completion
        // arrives through done("subscribe") and is read from calls, while the first-frame events
        // still reach EVENTS.
        RCRTCCallClient.getInstance().subscribeStreams(
                RCRTCEngine.getInstance().getRoom().getRemoteUser(bob.userId).getStreams(), done("subscribe"));
        assertEquals("ok", calls.await("subscribe")[0]);
        assertEquals(bob.userId, ((IRCCallPlusStream) EVENTS.await("onFirstRemoteAudioFrame")[0]).getUserId());
        assertEquals(RCCallPlusMediaType.VIDEO,
                ((IRCCallPlusStream) EVENTS.await("onFirstRemoteVideoFrame")[0]).getMediaType());

        // In this test, muting index 0 on the server comes back as a microphone change, and index
        // 1 as a camera change. Each event carries the call id, the peer and the muted flag.
        MediaRoomServer.getInstance().mute(callId, bob.userId, TAG, 0, true);
        assertEquals(Arrays.asList(callId, bob.userId, true),
                Arrays.asList(EVENTS.await("onRemoteMicrophoneStateChanged")));
        MediaRoomServer.getInstance().mute(callId, bob.userId, TAG, 1, true);
        assertEquals(Arrays.asList(callId, bob.userId, true),
                Arrays.asList(EVENTS.await("onRemoteCameraStateChanged")));
        // Unpublishing matches on tag and index, so the sizes given here are zero; the event lists
        // the video stream that was removed.
        MediaRoomServer.getInstance().unpublish(callId, bob.userId,
                Collections.singletonList(new MediaRoomServer.Stream(TAG, 1, "DEFAULT", false, 0, 0)));
        List<?> gone = (List<?>) EVENTS.await("onRemoteUserUnpublishStream")[0];
        assertEquals(RCCallPlusMediaType.VIDEO, ((IRCCallPlusStream) gone.get(0)).getMediaType());

        // The local camera's first frame once it is published and capturing.
        RCRTCCallClient.getInstance().publishStream(RCRTCEngine.getInstance().getDefaultVideoStream(),
                done("publish"));
        assertEquals("ok", calls.await("publish")[0]);
        // The first local video frame only arrives after the default video stream has been
        // published and the camera opened.
        client.openCamera();
        assertEquals(ME, ((IRCCallPlusStream) EVENTS.await("onFirstLocalVideoFrame")[0]).getUserId());
        client.closeCamera();
        RESULTS.await("onCloseCamera");
    }

    @Test
    public void extraStreamIsPublishedFedAndTakenAway() {
        String callId = connectedCallTo(bob);
        Recorder room = bob.room;
        // The extra stream is published with the tag "extra" and no video config; the result
        // carries the code and the new stream.
        client.publishExtraStream("extra", null);
        Object[] result = RESULTS.await("onPublishExtraStream");
        assertEquals(RCCallPlusCode.SUCCESS, result[0]);
        IRCCallPlusStream extra = (IRCCallPlusStream) result[1];
        // The peer's device must hear a publish from this user that includes the "extra" tag.
        heard(room, "onPublished", "extra");
        assertTrue(RCRTCCallClient.getInstance().getPublishedStreams().contains(((CPStreamImpl) extra).getStream()));

        // The buffer holds 4*4*3/2 = 24 bytes for the 4x4 frame, pushed with rotation 180; a
        // return of 0 means the frame was taken.
        assertEquals(0, client.pushExtraVideoFrame(extra, new byte[4 * 4 * 3 / 2], 4, 4, 180));
        float[] matrix = new float[16];
        // The texture form: a 4x4 frame with rotation 90, texture id 7 and timestamp 123. The last
        // frame sent by the engine stream keeps the rotation and texture id, and the server has
        // counted both pushes as 2 frames.
        assertEquals(0, client.pushExtraVideoFrame(extra, 4, 4, 90, matrix, 7, 123L));
        RCRTCVideoFrame sent = ((RTCVideoOutputStreamImpl) ((CPStreamImpl) extra).getStream()).getLastSentFrame();
        assertEquals(90, sent.getRotation());
        assertEquals(7, sent.getTextureId());
        assertEquals(2, serverStream(callId, "extra").frames);

        client.unPublishExtraStream(Collections.singletonList(extra));
        assertEquals(RCCallPlusCode.SUCCESS, RESULTS.await("onUnPublishExtraStream")[0]);
        heard(room, "onUnpublished", "extra");
        // once unpublished it takes no frames and cannot be unpublished again
        assertEquals(-2, client.pushExtraVideoFrame(extra, new byte[4 * 4 * 3 / 2], 4, 4, 180));
        // A second unpublish of the same stream completes with UNKNOWN rather than SUCCESS.
        client.unPublishExtraStream(Collections.singletonList(extra));
        assertEquals(RCCallPlusCode.UNKNOWN, RESULTS.await("onUnPublishExtraStream")[0]);

        // calllib: a file stream published and unpublished as a list.
        RCRTCVideoOutputStream file = RCRTCCallClient.getInstance().createFileVideoOutputStream("/sdcard/a.mp4",
                false, true, "file", null);
        // A list publish also completes through done; the peer hears the stream with kind "FILE".
        RCRTCCallClient.getInstance().publishStreams(Collections.singletonList(file), done("publish"));
        assertEquals("ok", calls.await("publish")[0]);
        assertEquals("FILE", heard(room, "onPublished", "file").kind);
        RCRTCCallClient.getInstance().unpublishStreams(new ArrayList<RCRTCOutputStream>(Collections.singletonList(file)),
                done("unpublish"));
        assertEquals("ok", calls.await("unpublish")[0]);
        // After the list unpublish the server holds no stream tagged "file" for this user, so the
        // lookup gives null.
        assertNull(serverStream(callId, "file"));
    }

    @Test
    public void streamRequestsOutsideTheRulesAreRefused() {
        // No call exists yet: an empty subscribe list is refused as empty, while an empty update
        // is refused because no call is established.
        client.subscribeStreams(new ArrayList<IRCCallPlusStream>());
        assertEquals(RCCallPlusCode.STREAMS_CANNOT_BE_EMPTY, RESULTS.await("onSubscribeStreams")[0]);
        client.updateSubscribeList(new ArrayList<IRCCallPlusStream>());
        assertEquals(RCCallPlusCode.CURRENT_CALL_NOT_ESTABLISHED, RESULTS.await("onUpdateSubscribeList")[0]);
        // Without a call, the peer has no remote streams.
        assertTrue(client.getRemoteStreams(bob.userId).isEmpty());

        connectedCallTo(bob);
        IRCCallPlusStream remote = client.getRemoteStreams(bob.userId).get(0);
        // A null stream gives -1, and a remote stream, which is not a published extra stream,
        // gives -2.
        assertEquals(-1, client.pushExtraVideoFrame(null, new byte[6], 2, 2, 0));
        assertEquals(-2, client.pushExtraVideoFrame(remote, new byte[6], 2, 2, 0));
        // Unpublishing a remote stream as an extra stream fails with UNKNOWN.
        client.unPublishExtraStream(Collections.singletonList(remote));
        assertEquals(RCCallPlusCode.UNKNOWN, RESULTS.await("onUnPublishExtraStream")[0]);
        // An empty tag is refused as a parameter error.
        client.publishExtraStream("", null);
        assertEquals(RCCallPlusCode.PARAMETER_ERROR, RESULTS.await("onPublishExtraStream")[0]);
    }

    @Test
    public void screenShareIsCapturedAndPublished() {
        String callId = connectedCallTo(bob);
        Recorder room = bob.room;
        CallPlusClientImpl impl = (CallPlusClientImpl) client;
        IRCCallPlusStream screen = impl.getScreenShareVideoStream();
        // The call client's screen share stream wraps the very object the calllib client returns.
        assertSame(RCRTCCallClient.getInstance().getScreenShareVideoStream(), ((CPStreamImpl) screen).getStream());
        RTCScreenShareStreamImpl engineStream = (RTCScreenShareStreamImpl) ((CPStreamImpl) screen).getStream();

        // Capture starts before publishing, and the engine stream reports it is capturing.
        impl.startScreenShareCapture();
        assertTrue(engineStream.isCapturingScreen());
        // Publishing with the 720x1280 resolution leaves 1280 as the engine stream's configured
        // height; the peer hears the stream with kind SCREEN_SHARE.
        impl.publishScreenShareStream(RCCallPlusVideoConfig.Builder.create()
                .setVideoResolution(RCCallPlusVideoResolution.RESOLUTION_720_1280).build());
        assertEquals("SCREEN_SHARE", heard(room, "onPublished", screen.getTag()).kind);
        assertEquals(1280, ((RTCVideoOutputStreamImpl) engineStream).getVideoConfig().getVideoResolution().getHeight());

        // Audio capture is started with null, and the volume of 30 is stored on the same engine
        // stream.
        impl.startCaptureAudio(null);
        impl.setCaptureAudioVolume(30);
        assertTrue(engineStream.isCapturingAudio());
        assertEquals(30, engineStream.getCaptureAudioVolume());
        impl.stopCaptureAudio();
        // After both stops, neither audio nor screen capture is active.
        impl.stopScreenShareCapture();
        assertFalse(engineStream.isCapturingAudio() || engineStream.isCapturingScreen());

        // Unpublishing is checked only through what the peer's device hears.
        impl.unPublishScreenShareStream();
        heard(room, "onUnpublished", screen.getTag());
    }

    @Test
    public void audioRouteFollowsTheDevice() {
        RCCallPlusAudioRouteClient route = RCCallPlusAudioRouteClient.getInstance();
        // The route client has to be initialised with the application before it reports device
        // changes.
        route.init(RuntimeEnvironment.getApplication());
        assertTrue(route.hasInit());
        // A non-printing recorder stands as the route listener, so each route change can be
        // awaited in turn.
        Recorder changes = new Recorder(false);
        route.setOnAudioRouteChangedListener(changes.as(IRCCallPlusAudioRouteListener.class));

        // A device change sent to the engine's route manager reaches the listener as the matching
        // call-level route type.
        RCRTCAudioRouteManager.getInstance().onDeviceChanged(RCAudioRouteType.HEADSET, true);
        assertEquals(RCCallPlusAudioRouteType.HEADSET, changes.await("onRouteChanged")[0]);
        assertTrue(route.hasHeadSet());
        RCRTCAudioRouteManager.getInstance().onDeviceChanged(RCAudioRouteType.HEADSET_BLUETOOTH, true);
        assertEquals(RCCallPlusAudioRouteType.HEADSET_BLUETOOTH, changes.await("onRouteChanged")[0]);
        assertTrue(route.hasBluetoothA2dpConnected());
        assertEquals(RCCallPlusAudioRouteType.HEADSET_BLUETOOTH, route.getCurrentRouteType());

        // With both devices removed and the speaker turned off through the call client, the route
        // falls back to the earpiece; resetting the route state then gives the speaker phone.
        RCRTCAudioRouteManager.getInstance().onDeviceChanged(RCAudioRouteType.HEADSET_BLUETOOTH, false);
        RCRTCAudioRouteManager.getInstance().onDeviceChanged(RCAudioRouteType.HEADSET, false);
        client.setSpeakerphoneEnable(false);
        assertEquals(RCCallPlusAudioRouteType.EARPIECE, route.getCurrentRouteType());
        route.resetAudioRouteState();
        assertEquals(RCCallPlusAudioRouteType.SPEAKER_PHONE, route.getCurrentRouteType());

        // Once the listener is cleared and the client uninitialised, the route client no longer
        // reports being initialised and its route type reads UNKNOWN.
        route.setOnAudioRouteChangedListener(null);
        route.unInit();
        assertFalse(route.hasInit());
        assertEquals(RCCallPlusAudioRouteType.UNKNOWN, route.getCurrentRouteType());
    }

    /**
     * The media engine's clock is Robolectric's here: a report is due each time it has moved by the
     * configured interval (the default is ten times as long).
     */
    @Test
    @Config(instrumentedPackages = "cn.rongcloud.rtc.engine.")
    public void statusReportComesAtTheConfiguredIntervalUntilCleared() throws Exception {
        // The shared client is replaced by one with a 100 ms report interval, and the listeners
        // are registered again because they belong to the old client.
        RCCallPlusClient.destroy();
        client = RCCallPlusClient.create(RCCallPlusConfig.Builder.create().setStatusReportInterval(100).build());
        RCCallPlusClient.setCallPlusEventListener(EVENTS.as(ICallPlusEventListener.class));
        client.setCallPlusResultListener(RESULTS.as(IRCCallPlusResultListener.class));
        LinkedBlockingQueue<StatusReport> reports = new LinkedBlockingQueue<>();
        // Reports and audio frames are queued so the test can poll them with a timeout.
        client.setStatusReportListener(reports::add);
        LinkedBlockingQueue<Object> frames = new LinkedBlockingQueue<>();
        // Each microphone frame is queued for engineTicked, and its bytes are returned unchanged.
        client.setAudioFrameListener(frame -> {
            frames.add(frame);
            return frame.getBytes();
        });
        String callId = connectedCallTo(bob);
        // Reports produced while connecting are dropped, so the first report polled is due to the
        // 100 ms advance.
        reports.clear();
        ShadowSystemClock.advanceBy(100, TimeUnit.MILLISECONDS);
        StatusReport report = reports.poll(Recorder.TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // The report names the call as its room and lists this user first among senders.
        assertEquals(callId, report.roomId);
        assertEquals(ME, report.statusSends.get(0).uid);
        // Lets the tick that produced the report finish before the queue is cleared, so no report
        // from it lands later.
        engineTicked(frames);
        reports.clear();
        // The clock now stands 99 ms after the last report, 1 ms short of the interval, so a full
        // tick produces no report; the next 1 ms brings one.
        ShadowSystemClock.advanceBy(99, TimeUnit.MILLISECONDS);
        engineTicked(frames);
        assertTrue(reports.isEmpty());
        ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS);
        assertNotNull(reports.poll(Recorder.TIMEOUT_SECONDS, TimeUnit.SECONDS));

        client.setStatusReportListener(null);
        // A tick already under way may still deliver a report to the queue, so it is waited out
        // before the queue is cleared.
        engineTicked(frames);
        reports.clear();
        // With the listener cleared, a full interval passes and a later tick produces nothing.
        ShadowSystemClock.advanceBy(100, TimeUnit.MILLISECONDS);
        engineTicked(frames);
        assertTrue(reports.isEmpty());

        // The call is ended and the engine is left to settle before this client is destroyed. A
        // client from createClient then takes its place, so later tests do not inherit the 100 ms
        // interval.
        client.hangup(callId);
        EVENTS.await("onCallClosed");
        settle();
        RCCallPlusClient.destroy();
        client = createClient();
    }

    /**
     * Waits until an engine tick that began after this call has ended. Each tick gives the
     * microphone's frame and then reports: the second frame's tick began after the first's ended,
     * and it has ended by the third frame.
     */
    private static void engineTicked(LinkedBlockingQueue<Object> frames) throws InterruptedException {
        // Frames from earlier ticks are dropped first, so only frames produced after this call are
        // counted.
        frames.clear();
        for (int i = 0; i < 3; i++) {
            assertNotNull(frames.poll(Recorder.TIMEOUT_SECONDS, TimeUnit.SECONDS));
        }
    }

    private static void publish(String callId, Peer peer, MediaRoomServer.Stream stream) {
        // The server must accept the publish; a refusal fails the test here rather than at a later
        // await.
        assertTrue(MediaRoomServer.getInstance().publish(callId, peer.userId, Collections.singletonList(stream)));
    }

    private static MediaRoomServer.Stream serverStream(String callId, String tag) {
        // Searches the streams the server holds for this user in the call, and gives null when
        // none has the tag.
        for (MediaRoomServer.Stream stream : MediaRoomServer.getInstance().getStreams(callId, ME)) {
            if (stream.tag.equals(tag)) {
                return stream;
            }
        }
        return null;
    }

    private static boolean subscribed(IRCCallPlusStream stream) {
        // Reads the subscription state from the engine input stream behind the call-level stream.
        return ((RTCInputStreamImpl) ((CPStreamImpl) stream).getStream()).isSubscribed();
    }

    /**
     * The stream of that tag in the next such event the peer's device hears about this device; other
     * events are passed over.
     */
    private static MediaRoomServer.Stream heard(Recorder room, String event, String tag) {
        while (true) {
            // Each await takes one event for good, so an event that does not match is passed over
            // and never seen again. args[0] is the user the event is about and args[1] its
            // streams; with no match, the loop ends when Recorder's timeout fails the test.
            Object[] args = room.await(event);
            for (Object stream : (List<?>) args[1]) {
                if (ME.equals(args[0]) && ((MediaRoomServer.Stream) stream).tag.equals(tag)) {
                    return (MediaRoomServer.Stream) stream;
                }
            }
        }
    }
}
