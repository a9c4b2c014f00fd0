/*
 * Drives the call-plus client's local-media calls and checks each one twice: through the
 * result-listener callbacks the shared fixture records, and by reading the state of the engine's
 * default camera and microphone streams directly. Tests that tear down the engine or rebuild the
 * client restore things in finally blocks. The streams belong to the engine and outlive the
 * client, so a config left behind would reach later tests. The Frames helper answers raw frames
 * with fixed replacements, so a test can check by identity that the answer is what the stream
 * sent.
 */
package cn.rongcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.callplus.api.IRCCallPlusAudioFrameListener;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusAudioConfig;
import cn.rongcloud.callplus.api.RCCallPlusAudioQuality;
import cn.rongcloud.callplus.api.RCCallPlusAudioRouteClient;
import cn.rongcloud.callplus.api.RCCallPlusAudioRouteType;
import cn.rongcloud.callplus.api.RCCallPlusAudioScenario;
import cn.rongcloud.callplus.api.RCCallPlusClient;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusVideoConfig;
import cn.rongcloud.callplus.api.RCCallPlusVideoFps;
import cn.rongcloud.callplus.api.RCCallPlusVideoResolution;
import cn.rongcloud.callplus.api.RCCallPlusVideoView;
import cn.rongcloud.callplus.api.callback.IRCCallPlusVideoFrameListener;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCAudioFrame;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.engine.RTCCameraStreamImpl;
import cn.rongcloud.rtc.engine.RTCMicStreamImpl;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.MediaRoomServer;

/**
 * Local media: camera, microphone, speaker, encoding config, views and raw frames, on the engine's
 * default streams.
 */
public class LocalMediaTest extends CallTestBase {

    /**
     * Cast to the engine's implementation class so tests can query capture state, the front flag,
     * the video config and the last sent frame on the same default stream the client drives.
     */
    private static RTCCameraStreamImpl camera() {
        return (RTCCameraStreamImpl) RCRTCEngine.getInstance().getDefaultVideoStream();
    }

    /**
     * Same cast for the default audio stream, giving access to the microphone's disable flag, its
     * audio config and quality, and the last sent audio.
     */
    private static RTCMicStreamImpl mic() {
        return (RTCMicStreamImpl) RCRTCEngine.getInstance().getDefaultAudioStream();
    }

    /**
     * Arguments of the next result-listener callback of that name, waited for through the shared
     * RESULTS recorder; each call consumes one result, so the awaits must follow the order of the
     * client calls.
     */
    private static Object[] result(String name) {
        return RESULTS.await(name);
    }

    @Test
    public void cameraOpensSwitchesAndCloses() {
        // Camera id 1 with the front flag; the success result echoes the code, the id and the
        // flag.
        client.openCamera(1, true);
        assertArrayEquals(new Object[]{RCCallPlusCode.SUCCESS, 1, true}, result("onOpenCamera"));
        assertTrue(camera().isCapturing());
        assertTrue(camera().isFrontCamera());
        client.switchCamera();
        assertArrayEquals(new Object[]{RCCallPlusCode.SUCCESS, false}, result("onSwitchCamera"));
        assertFalse(camera().isFrontCamera());
        // The switch by id answers four values: code, id, front flag and a further true.
        client.switchCamera(1, true);
        assertArrayEquals(new Object[]{RCCallPlusCode.SUCCESS, 1, true, true}, result("onSwitchCamera"));
        assertTrue(camera().isFrontCamera());
        // Switching to camera 7 fails with CAMERA_SWITCH_ERROR and leaves the front camera in use.
        client.switchCamera(7, true);
        assertEquals(RCCallPlusCode.CAMERA_SWITCH_ERROR, result("onSwitchCamera")[0]);
        assertTrue(camera().isFrontCamera());

        client.closeCamera();
        assertArrayEquals(new Object[]{RCCallPlusCode.SUCCESS}, result("onCloseCamera"));
        assertFalse(camera().isCapturing());
        client.switchCamera();
        // With the camera closed a switch fails, yet the result still carries true, the front flag
        // from before the close.
        assertArrayEquals(new Object[]{RCCallPlusCode.CAMERA_SWITCH_ERROR, true}, result("onSwitchCamera"));
        client.openCamera();
        assertArrayEquals(new Object[]{RCCallPlusCode.SUCCESS, true}, result("onOpenCamera"));
        assertTrue(camera().isCapturing());
        // Stopping through calllib's client stops the same engine stream the call-plus client
        // opened.
        RCRTCCallClient.getInstance().stopCamera(null);
        assertFalse(camera().isCapturing());
    }

    @Test
    public void withoutLocalStreamsTheCameraAnswersNotEstablished() {
        // the app tears the media engine down: the engine has no default streams
        RCRTCEngine.getInstance().unInit();
        try {
            client.openCamera();
            // Every camera call now answers CURRENT_CALL_NOT_ESTABLISHED; the no-argument open
            // reports false as its flag.
            assertArrayEquals(new Object[]{RCCallPlusCode.CURRENT_CALL_NOT_ESTABLISHED, false}, result("onOpenCamera"));
            client.openCamera(0, true);
            Object[] opened = result("onOpenCamera");
            assertEquals(RCCallPlusCode.CURRENT_CALL_NOT_ESTABLISHED, opened[0]);
            // The open with an id still echoes that id, 0 here, beside the error code.
            assertEquals(0, opened[1]);
            client.closeCamera();
            assertArrayEquals(new Object[]{RCCallPlusCode.CURRENT_CALL_NOT_ESTABLISHED}, result("onCloseCamera"));
        } finally {
            // In finally, so the client is rebuilt even when an assertion fails; createClient also
            // reattaches the shared listeners.
            RCCallPlusClient.destroy();
            client = createClient();
        }
    }

    @Test
    public void microphoneSpeakerAndRemoteAudioReachTheEngine() {
        // The two flags are inverted: disabling the microphone sets the engine's
        // isMicrophoneDisable to true and makes isMicrophoneEnable false.
        client.setMicrophoneEnable(false);
        assertTrue(mic().isMicrophoneDisable());
        assertFalse(client.isMicrophoneEnable());
        client.setMicrophoneEnable(true);
        assertFalse(mic().isMicrophoneDisable());
        assertTrue(client.isMicrophoneEnable());

        RCCallPlusAudioRouteClient route = RCCallPlusAudioRouteClient.getInstance();
        // The route client is only initialised around the speaker checks and uninitialised in
        // finally, so no route state outlives the test.
        route.init(RuntimeEnvironment.getApplication());
        try {
            client.setSpeakerphoneEnable(false);
            assertEquals(RCCallPlusAudioRouteType.EARPIECE, route.getCurrentRouteType());
            // calllib's enableSpeaker moves the same route the call-plus client set, from earpiece
            // to speaker phone.
            RCRTCCallClient.getInstance().enableSpeaker(true);
            assertEquals(RCCallPlusAudioRouteType.SPEAKER_PHONE, route.getCurrentRouteType());
        } finally {
            route.unInit();
        }

        // no room yet: the engine refuses, nothing changes
        assertEquals(RCCallPlusCode.UNKNOWN.getValue(), client.muteAllRemoteAudio(true));
        assertFalse(client.isMuteAllRemoteAudio());
        connectedCallTo(bob);
        // Inside a connected call the engine has a room, so the mute succeeds with 0 and the
        // room's flag follows both ways.
        assertEquals(0, client.muteAllRemoteAudio(true));
        assertTrue(RCRTCEngine.getInstance().getRoom().isAllRemoteAudioMuted());
        assertTrue(client.isMuteAllRemoteAudio());
        assertEquals(0, client.muteAllRemoteAudio(false));
        assertFalse(RCRTCEngine.getInstance().getRoom().isAllRemoteAudioMuted());
        assertFalse(client.isMuteAllRemoteAudio());
    }

    @Test
    public void encodingConfigReachesTheStreamsAndTheNextCall() {
        // at create: the audio format of the engine and the camera's tiny stream (on by default)
        assertTrue(camera().isTinyStreamEnabled());
        // Destroy first, because create keeps the existing client until destroy; the following
        // createClient then gets back this configured client (16000 Hz, stereo, no tiny stream)
        // and only attaches the listeners.
        RCCallPlusClient.destroy();
        RCCallPlusClient.create(RCCallPlusConfig.Builder.create()
                .setAudioSampleRate(16000).enableStereo(true).enableTinyStream(false).build());
        client = createClient();
        try {
            // The tiny-stream setting from create reaches the camera stream.
            assertFalse(camera().isTinyStreamEnabled());
            client.setVideoConfig(RCCallPlusVideoConfig.Builder.create().setMaxRate(1500).setMinRate(300)
                    .setVideoFps(RCCallPlusVideoFps.Fps_24)
                    .setVideoResolution(RCCallPlusVideoResolution.RESOLUTION_720_1280).build());
            // Each video setting maps one-to-one to the engine's own enum in the camera's config.
            RCRTCVideoStreamConfig video = camera().getVideoConfig();
            assertEquals(1500, video.getMaxRate());
            assertEquals(300, video.getMinRate());
            assertEquals(RCRTCParamsType.RCRTCVideoFps.Fps_24, video.getVideoFps());
            assertEquals(RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_720_1280, video.getVideoResolution());
            // a listed size looked up by width and height is that size, not an earlier one as large
            assertEquals(RCCallPlusVideoResolution.RESOLUTION_480_480, RCCallPlusVideoResolution.getVideoResolution(480, 480));
            // Looking up 480 by 720 yields RESOLUTION_480_720, which the camera then carries.
            client.setVideoConfig(RCCallPlusVideoConfig.Builder.create()
                    .setVideoResolution(RCCallPlusVideoResolution.getVideoResolution(480, 720)).build());
            assertEquals(RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_480_720,
                    camera().getVideoConfig().getVideoResolution());

            client.setAudioConfig(RCCallPlusAudioConfig.Builder.create().enableEchoFilter(true)
                    .setAudioQuality(RCCallPlusAudioQuality.MUSIC, RCCallPlusAudioScenario.MUSIC_CLASSROOM).build());
            RCRTCAudioStreamConfig audio = mic().getAudioConfig();
            assertEquals(RCRTCParamsType.AudioQuality.MUSIC, mic().getAudioQuality());
            assertEquals(RCRTCParamsType.AudioScenario.MUSIC_CLASSROOM, mic().getAudioScenario());
            // something else changes the microphone; the next call's start applies the config again
            mic().setAudioConfig(null);
            // The listener is attached only to read the sample rate and channel count of what the
            // engine captures; its four-byte answer is irrelevant here.
            Frames frames = new Frames(new byte[4]);
            client.setAudioFrameListener(frames);
            String callId = connectedCallTo(bob);
            assertSame(audio, mic().getAudioConfig());
            RCRTCAudioFrame frame = frames.awaitAudio();
            // Both values come from the create config: 16000 Hz, and stereo gives 2 channels.
            assertEquals(16000, frame.getSampleRate());
            assertEquals(2, frame.getChannels());
            // and the next accept
            client.hangup(callId);
            EVENTS.await("onCallClosed");
            // Cleared again so the accepted call must restore the config on its own.
            mic().setAudioConfig(null);
            acceptedCallFrom(peer("carol"));
            assertSame(audio, mic().getAudioConfig());
        } finally {
            // Hang up while the client still exists, since endCall hangs up through it; the later
            // @After run then finds no session.
            endCall();
            RCCallPlusClient.destroy();
            client = createClient();
            // the streams are the engine's and outlive the client: back to the engine's defaults
            camera().setVideoConfig(null);
            // Back to speech quality with the default scenario, since the MUSIC settings would
            // otherwise stay on the engine's microphone.
            mic().setAudioQuality(RCRTCParamsType.AudioQuality.SPEECH, RCRTCParamsType.AudioScenario.DEFAULT);
            mic().setAudioConfig(null);
        }
    }

    @Test
    public void viewsAreSetOnTheirStreams() {
        RCCallPlusVideoView view = new RCCallPlusVideoView(RuntimeEnvironment.getApplication());
        // 0 means success; the view is both kept by the client and set on the camera stream.
        assertEquals(0, client.setLocalCameraVideoView(view));
        assertSame(view, client.getLocalCameraVideoView());
        assertSame(view, camera().getVideoView());
        // A null stream is refused with -2.
        assertEquals(-2, client.setVideoView(null, view));

        // in a video call: the local camera's stream as the app gets it, and the other party's streams
        client.startCall(startConfig(RCCallPlusType.PRIVATE, RCCallPlusMediaType.VIDEO, bob));
        String callId = bob.awaitInvite();
        bob.joinRoom(callId);
        // Bob publishes a 640 by 480 stream before accepting; it is later found among his remote
        // video streams.
        MediaRoomServer.getInstance().publish(callId, bob.userId,
                Arrays.asList(new MediaRoomServer.Stream("RongCloudRTC", 1, "DEFAULT", false, 640, 480)));
        bob.send(callId, "acceptCall", "callId", callId);
        EVENTS.await("onLocalUserJoined");
        client.openCamera();
        // The app's handle on its own camera stream arrives with the first local video frame
        // event.
        IRCCallPlusStream local = (IRCCallPlusStream) EVENTS.await("onFirstLocalVideoFrame")[0];
        RCCallPlusVideoView localView = new RCCallPlusVideoView(RuntimeEnvironment.getApplication());
        assertEquals(0, client.setVideoView(local, localView));
        assertSame(localView, camera().getVideoView());

        List<IRCCallPlusStream> audio = client.getRemoteAudioStreams(bob.userId);
        // An audio stream cannot take a view and is refused with -3.
        assertEquals(-3, client.setVideoView(audio.get(0), view));
        List<IRCCallPlusStream> video = client.getRemoteVideoStreams(bob.userId);
        RCCallPlusVideoView remoteView = new RCCallPlusVideoView(RuntimeEnvironment.getApplication());
        assertEquals(0, client.setVideoView(video.get(0), remoteView));
        // The remote view lands on the matching video input stream of Bob's user in the engine's
        // room.
        assertSame(remoteView, ((RCRTCVideoInputStream) RCRTCEngine.getInstance().getRoom()
                .getRemoteUser(bob.userId).getStream("RongCloudRTC", RCRTCMediaType.VIDEO)).getVideoView());
        // Closed and awaited so no capture remains for the next test.
        client.closeCamera();
        RESULTS.await("onCloseCamera");
    }

    @Test
    public void rawFramesPassThroughTheListenersAndTheirAnswerIsSent() {
        Frames frames = new Frames(new byte[]{1, 2, 3, 4});
        client.setVideoFrameListener(frames);
        client.openCamera();
        frames.awaitVideo();
        // Identity shows the listener's answer, not the captured frame, is what the camera sent.
        assertSame(frames.video, camera().getLastSentFrame());

        client.setAudioFrameListener(frames);
        connectedCallTo(bob);
        frames.awaitAudio();
        assertSame(frames.audio, mic().getLastSentAudio());

        // Detached before closing so the listener no longer answers frames of later tests.
        client.setVideoFrameListener(null);
        client.setAudioFrameListener(null);
        client.closeCamera();
        RESULTS.await("onCloseCamera");
    }

    /**
     * Answers every frame with its own replacement and records the frames it was given.
     */
    private static final class Frames implements IRCCallPlusAudioFrameListener, IRCCallPlusVideoFrameListener {
        /**
         * The fixed replacement returned for every video frame; tests compare it by identity.
         */
        final RCRTCVideoFrame video = new RCRTCVideoFrame(2, 2, 90, 1, new byte[6], 0, null);
        final byte[] audio;
        /**
         * Frames seen, recorded under "audio" or "video" in arrival order.
         */
        private final Recorder mSeen = new Recorder(false);

        Frames(byte[] audio) {
            this.audio = audio;
        }

        @Override
        public byte[] onAudioFrame(RCRTCAudioFrame frame) {
            mSeen.record("audio", frame);
            return audio;
        }

        @Override
        public RCRTCVideoFrame processVideoFrame(RCRTCVideoFrame frame) {
            mSeen.record("video", frame);
            return video;
        }

        /**
         * The second frame seen: by then the first one's answer has been sent.
         */
        RCRTCAudioFrame awaitAudio() {
            // Returns the first frame but waits for a second, so the answer to the first has been
            // sent before the caller checks the stream.
            RCRTCAudioFrame frame = (RCRTCAudioFrame) mSeen.await("audio")[0];
            mSeen.await("audio");
            return frame;
        }

        /**
         * Same two-step wait for video frames.
         */
        RCRTCVideoFrame awaitVideo() {
            RCRTCVideoFrame frame = (RCRTCVideoFrame) mSeen.await("video")[0];
            mSeen.await("video");
            return frame;
        }
    }
}
