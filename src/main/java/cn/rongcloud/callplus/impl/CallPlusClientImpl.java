/*
 * Serves as the public client: nearly every API call is passed straight to one CallPlusManager
 * built from the config in the constructor, and its result is returned unchanged. The only
 * argument reordering happens in the texture overload of pushExtraVideoFrame. muteAllRemoteAudio
 * and isMuteAllRemoteAudio synchronize on the client instance; no other method does. unInit
 * releases the manager, but the final field still points to it afterwards, so later calls reach
 * the released manager.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.IRCCallPlusAudioFrameListener;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusAudioConfig;
import cn.rongcloud.callplus.api.RCCallPlusClient;
import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.callplus.api.RCCallPlusInviteConfig;
import cn.rongcloud.callplus.api.RCCallPlusScreenShareAudioConfig;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusStartConfig;
import cn.rongcloud.callplus.api.RCCallPlusVideoConfig;
import cn.rongcloud.callplus.api.RCCallPlusVideoView;
import cn.rongcloud.callplus.api.callback.ICallPlusDurationListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusStatusReportListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusVideoFrameListener;
import cn.rongcloud.callplus.manager.CallPlusManager;

import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * 对外接口管理类
 */
public final class CallPlusClientImpl extends RCCallPlusClient {
    /**
     * The single manager that receives every call. It is final and never replaced, including after
     * unInit.
     */
    private final CallPlusManager mCallPlusManager;

    public CallPlusClientImpl(RCCallPlusConfig config) {
        mCallPlusManager = new CallPlusManager(config);
    }

    /**
     * Releases the manager's resources. The client does not refuse later calls, which still go to
     * the same manager.
     */
    public void unInit() {
        mCallPlusManager.release();
    }

    @Override
    public int setVideoView(IRCCallPlusStream stream, RCCallPlusVideoView view) {
        // Int results from the manager are returned unchanged, here and in
        // setLocalCameraVideoView, both pushExtraVideoFrame overloads and muteAllRemoteAudio.
        return mCallPlusManager.setVideoView(stream, view);
    }

    @Override
    public int setLocalCameraVideoView(RCCallPlusVideoView view) {
        return mCallPlusManager.setLocalCameraVideoView(view);
    }

    @Override
    public RCCallPlusVideoView getLocalCameraVideoView() {
        return mCallPlusManager.getLocalCameraVideoView();
    }

    @Override
    public void startCall(RCCallPlusStartConfig config) {
        // Call control methods (startCall, joinMultiCall, invite, accept, hangup) pass their
        // config or call id as given. This class does no null or empty check, leaving that to the
        // manager.
        mCallPlusManager.startCall(config);
    }

    @Override
    public void joinMultiCall(String callId) {
        mCallPlusManager.joinMultiCall(callId);
    }

    @Override
    public void invite(RCCallPlusInviteConfig config) {
        mCallPlusManager.invite(config);
    }

    @Override
    public void accept(String callId) {
        mCallPlusManager.accept(callId);
    }

    @Override
    public void hangup(String callId) {
        mCallPlusManager.hangup(callId);
    }

    @Override
    public void setCallPlusResultListener(IRCCallPlusResultListener listener) {
        // Listeners go straight to the manager, and this class keeps no reference to them. The
        // manager alone decides how a replacement or a null listener is handled.
        mCallPlusManager.setCallPlusResultListener(listener);
    }

    @Override
    public void setStatusReportListener(IRCCallPlusStatusReportListener listener) {
        mCallPlusManager.setStatusReportListener(listener);
    }

    @Override
    public void setVideoFrameListener(IRCCallPlusVideoFrameListener listener) {
        mCallPlusManager.setVideoFrameListener(listener);
    }

    @Override
    public void setAudioFrameListener(IRCCallPlusAudioFrameListener frameListener) {
        mCallPlusManager.setAudioFrameListener(frameListener);
    }

    @Override
    public void publishExtraStream(String tag, RCCallPlusVideoConfig extraStreamVideoConfig) {
        // The tag and config are forwarded together. The config is not converted here, so any
        // conversion to RTC form happens in the manager.
        mCallPlusManager.publishExtraStream(tag, extraStreamVideoConfig);
    }

    @Override
    public void unPublishExtraStream(List<IRCCallPlusStream> streams) {
        mCallPlusManager.unPublishExtraStream(streams);
    }

    @Override
    public int pushExtraVideoFrame(IRCCallPlusStream stream, int width, int height, int rotation, float[] transform, int oesTextureId, long timestamp) {
        // The argument order differs: this method takes rotation, transform, oesTextureId, while
        // the manager takes oesTextureId, transform, rotation. This reordering keeps each value in
        // its slot, so both orders must be kept in step if either signature changes.
        return mCallPlusManager.pushExtraVideoFrame(stream, width, height, oesTextureId, transform, rotation, timestamp);
    }

    @Override
    public int pushExtraVideoFrame(IRCCallPlusStream stream, byte[] frameData, int width, int height, int rotation) {
        // The byte-array overload passes its arguments in the same order it receives them.
        return mCallPlusManager.pushExtraVideoFrame(stream, frameData, width, height, rotation);
    }

    @Override
    public void setCallAttribute(String attributeKey, String attributeValue, MessageContent messageContent) {
        // Attribute methods return void, so getCallAttributes in particular gives the caller
        // nothing back from this call itself.
        mCallPlusManager.setCallAttribute(attributeKey, attributeValue, messageContent);
    }

    @Override
    public void deleteCallAttributes(List<String> keys, MessageContent messageContent) {
        mCallPlusManager.deleteCallAttributes(keys, messageContent);
    }

    @Override
    public void getCallAttributes(List<String> keys) {
        mCallPlusManager.getCallAttributes(keys);
    }

    @Override
    public void setVideoConfig(RCCallPlusVideoConfig mainVideoConfig) {
        mCallPlusManager.setVideoConfig(mainVideoConfig);
    }

    @Override
    public void setAudioConfig(RCCallPlusAudioConfig config) {
        mCallPlusManager.setAudioConfig(config);
    }

    @Override
    public void openCamera() {
        mCallPlusManager.openCamera();
    }

    @Override
    public void openCamera(int cameraId, boolean mirror) {
        // The no-argument openCamera and switchCamera leave camera choice and mirroring to the
        // manager. These overloads pass cameraId and mirror through.
        mCallPlusManager.openCamera(cameraId, mirror);
    }

    @Override
    public void switchCamera() {
        mCallPlusManager.switchCamera();
    }

    @Override
    public void switchCamera(int cameraId, boolean mirror) {
        mCallPlusManager.switchCamera(cameraId, mirror);
    }

    @Override
    public void setMicrophoneEnable(boolean enabled) {
        // The enabled flag is passed as is, and isMicrophoneEnable reads the state back from the
        // manager rather than from a field here.
        mCallPlusManager.setMicrophoneEnable(enabled);
    }

    @Override
    public boolean isMicrophoneEnable() {
        return mCallPlusManager.isMicrophoneEnable();
    }

    @Override
    public void setSpeakerphoneEnable(boolean enabled) {
        mCallPlusManager.setSpeakerphoneEnable(enabled);
    }

    @Override
    public void closeCamera() {
        mCallPlusManager.closeCamera();
    }

    @Override
    public void getCallRecords(long recordTime, int count) {
        // recordTime and count reach the manager unchanged with no range check. The method returns
        // void, so no records come back from this call.
        mCallPlusManager.getCallRecords(recordTime, count);
    }

    @Override
    public void deleteCallRecords(List<String> callIdList) {
        mCallPlusManager.deleteCallRecords(callIdList);
    }

    @Override
    public void getCurrentUserHasCallStatus() {
        mCallPlusManager.getCurrentUserHasCallStatus();
    }

    @Override
    public void getUnclosedSessions() {
        mCallPlusManager.getUnclosedSessions();
    }

    @Override
    public void deleteAllCallRecords() {
        mCallPlusManager.deleteAllCallRecords();
    }


    /**
     * Synchronized on the client instance, so mute changes and the isMuteAllRemoteAudio read
     * through this client run one at a time. Other methods take no lock and can run alongside
     * them.
     */
    @Override
    public synchronized int muteAllRemoteAudio(boolean mute) {
        return mCallPlusManager.muteAllRemoteAudio(mute);
    }

    @Override
    public synchronized boolean isMuteAllRemoteAudio() {
        return mCallPlusManager.isMuteAllRemoteAudio();
    }

    @Override
    public void requestChangeToVideo() {
        // Media-type change methods forward the request id and the agree flag as given; pairing
        // ids between request, reply and cancel is left to the manager.
        mCallPlusManager.requestChangeToVideo();
    }

    @Override
    public void replyChangeMediaType(String id, boolean agree) {
        mCallPlusManager.replyChangeMediaType(id, agree);
    }

    @Override
    public void cancelChangeMediaType(String id) {
        mCallPlusManager.cancelChangeMediaType(id);
    }

    /**
     * 获取当前通话信息
     */
    @Override
    public RCCallPlusSession getCallingSession() {
        // Returns the manager's session object directly. Nothing here replaces a null, so whatever
        // the manager returns reaches the caller.
        return mCallPlusManager.getCallingSession();
    }

    /**
     * 根据Id获取音视频通话的会话数据
     */
    @Override
    public void getCallSessionData(String callId) {
        // Returns void, so the session data is not handed back by this call.
        mCallPlusManager.getCallSessionData(callId);
    }

    @Override
    public void checkMultiClientInBusy() {
        mCallPlusManager.checkMultiClientInBusy();
    }

    @Override
    public List<IRCCallPlusStream> getRemoteStreams(String userId) {
        // Stream lists come from the manager as they are; this class neither copies nor filters
        // them.
        return mCallPlusManager.getRemoteStreams(userId);
    }

    @Override
    public List<IRCCallPlusStream> getRemoteAudioStreams(String userId) {
        return mCallPlusManager.getRemoteAudioStreams(userId);
    }

    @Override
    public List<IRCCallPlusStream> getRemoteVideoStreams(String userId) {
        return mCallPlusManager.getRemoteVideoStreams(userId);
    }

    @Override
    public List<IRCCallPlusStream> getAllRemoteUserStreams() {
        return mCallPlusManager.getAllRemoteUserStreams();
    }

    @Override
    public boolean checkCallServiceEnable() {
        return mCallPlusManager.checkCallServiceEnable();
    }

    @Override
    public void updateSubscribeList(List<? extends IRCCallPlusStream> streamList) {
        // These three subscription methods accept lists of any IRCCallPlusStream subtype and hand
        // them over without change.
        mCallPlusManager.updateSubscribeList(streamList);
    }

    @Override
    public void subscribeStreams(List<? extends IRCCallPlusStream> streamList) {
        mCallPlusManager.subscribeStreams(streamList);
    }

    @Override
    public void unsubscribeStreams(List<? extends IRCCallPlusStream> streamList) {
        mCallPlusManager.unsubscribeStreams(streamList);
    }

    public void publishScreenShareStream(RCCallPlusVideoConfig config) {
        mCallPlusManager.publishScreenShareStream(config);
    }

    public void unPublishScreenShareStream() {
        mCallPlusManager.unPublishScreenShareStream();
    }

    public IRCCallPlusStream getScreenShareVideoStream() {
        return mCallPlusManager.getScreenShareVideoStream();
    }

    public void startScreenShareCapture() {
        mCallPlusManager.startScreenShareCapture();
    }

    public void stopScreenShareCapture() {
        mCallPlusManager.stopScreenShareCapture();
    }

    /**
     * The audio capture config is handed over as is; stopCaptureAudio takes no argument, so it
     * acts on whatever capture the manager holds.
     */
    public void startCaptureAudio(RCCallPlusScreenShareAudioConfig callPlusScreenShareAudioConfig) {
        mCallPlusManager.startCaptureAudio(callPlusScreenShareAudioConfig);
    }

    public void stopCaptureAudio() {
        mCallPlusManager.stopCaptureAudio();
    }

    /**
     * The volume is forwarded with no range check here.
     */
    public void setCaptureAudioVolume(int volume) {
        mCallPlusManager.setCaptureAudioVolume(volume);
    }

    @Override
    public void setDurationListener(ICallPlusDurationListener listener) {
        // The duration listener is stored only by the manager, like the other listeners.
        mCallPlusManager.setDurationListener(listener);
    }
}
