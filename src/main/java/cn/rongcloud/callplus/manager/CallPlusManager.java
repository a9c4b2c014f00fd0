/*
 * Adapts a call-plus client interface onto the call client singleton and the RTC engine.
 * Synchronous methods forward directly or return a status code. Asynchronous ones start a
 * call-client request and turn its success or failure callback into a plus code delivered through
 * one result-listener wrapper, which is built in the constructor on a dedicated HandlerThread
 * looper and shared with the subscribe and screen-share helpers. A lazily created local
 * audio/video stream supplies the camera and mic outputs that most local-media methods reach
 * through tryingCreateLocalAudioVideoStream. Custom extra video streams are tracked in a
 * concurrent map, so frame pushes and unpublish accept only streams published here, and release()
 * ends any current call before detaching listeners and clearing the shared fields.
 */
package cn.rongcloud.callplus.manager;

import android.os.HandlerThread;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallAudioVideoStream;
import cn.rongcloud.calllib.api.RCCallCameraOutputStream;
import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCHasCallStatus;
import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.IRCCallPlusAudioFrameListener;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusAudioConfig;
import cn.rongcloud.callplus.api.RCCallPlusBusyClientInfo;
import cn.rongcloud.callplus.api.RCCallPlusClient;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.callplus.api.RCCallPlusHasCallStatus;
import cn.rongcloud.callplus.api.RCCallPlusInviteConfig;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusNotEndedCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusRecordInfo;
import cn.rongcloud.callplus.api.RCCallPlusScreenShareAudioConfig;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusStartConfig;
import cn.rongcloud.callplus.api.RCCallPlusUser;
import cn.rongcloud.callplus.api.RCCallPlusUserData;
import cn.rongcloud.callplus.api.RCCallPlusVideoConfig;
import cn.rongcloud.callplus.api.RCCallPlusVideoView;
import cn.rongcloud.callplus.api.callback.ICallPlusDurationListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusStatusReportListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusVideoFrameListener;
import cn.rongcloud.callplus.impl.CallPlusBusyClientInfoImpl;
import cn.rongcloud.callplus.impl.CallPlusCallAudioConfigImpl;
import cn.rongcloud.callplus.impl.CallPlusCallConfigImpl;
import cn.rongcloud.callplus.impl.CallPlusCallRecordInfoImpl;
import cn.rongcloud.callplus.impl.CallPlusCallSessionImpl;
import cn.rongcloud.callplus.impl.CallPlusCallVideoConfigImpl;
import cn.rongcloud.callplus.impl.CallPlusNotEndedCallRecordImpl;
import cn.rongcloud.callplus.impl.CallPlusResultListenerImpl;
import cn.rongcloud.callplus.impl.CallPlusStartConfigImpl;
import cn.rongcloud.callplus.impl.CallPlusUserImpl;
import cn.rongcloud.callplus.impl.GroupCallDurationListener;
import cn.rongcloud.callplus.impl.RTCAudioDataListenerImpl;
import cn.rongcloud.callplus.impl.RTCVideoOutputFrameListenerImpl;
import cn.rongcloud.callplus.impl.StatusReportListenerWrapper;
import cn.rongcloud.callplus.impl.stream.CPOutputStreamImpl;
import cn.rongcloud.callplus.impl.stream.CPStreamImpl;
import cn.rongcloud.callplus.utils.CallPlusUtils;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCVideoStream;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinType;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.CameraVideoCapturer;

import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CallPlus 客户端类
 *
 */
public final class CallPlusManager extends RCCallPlusClient {
    /**
     * 是否禁止订阅音频流
     * <p>
     * 默认不禁止订阅
     */
    private boolean mIsMuteAllRemoteAudio = false;

    /**
     * Holds the local camera and mic outputs. It is created lazily from mRtcConfig and
     * mEnableTinyStream, and is null until a creation succeeds and again after release().
     */
    private RCCallAudioVideoStream mCallAudioVideoStream;

    /**
     * Kept while a status report listener is registered with the call client.
     * setStatusReportListener(null) and release() unregister it and set this field to null.
     */
    private StatusReportListenerWrapper mStatusReportListenerWrapper;
    /**
     * The single dispatcher for every asynchronous result in this class. The subscribe helper and
     * the screen-share helper hold the same instance, so replacing the app listener inside it
     * reaches all of them. release() sets it to null, and later callbacks then only log.
     */
    private CallPlusResultListenerImpl mCallPlusResultListener;
    /**
     * 音视频参数的设置
     */
    // 音频
    private RCRTCAudioStreamConfig mRcrtcAudioStreamConfig;
    /**
     * Comes from the constructor config and is passed to createLocalAudioVideoStream. It stays
     * null when the constructor receives a null config.
     */
    private RCRTCConfig mRtcConfig = null;
    /**
     * Read only when the local stream is first created, where it switches the camera output's tiny
     * stream on or off. Changing it afterwards would not reach an existing camera output.
     */
    private boolean mEnableTinyStream = false;
    /**
     * Wrapper currently handed to the call client as its duration listener. setDurationListener
     * replaces it, and a null listener or release() clears it.
     */
    private GroupCallDurationListener mGroupCallDurationListener;

    /**
     * 视频帧数据监听者
     */
    private RTCVideoOutputFrameListenerImpl mVideoOutputFrameListener;

    /**
     * 音频帧数据监听者
     */
    private RTCAudioDataListenerImpl mAudioDataListener = null;

    /**
     * 获取远端用户的音视频流
     */
    private GetRemoteStreamsManager mGetRemoteStreamsManager;

    /**
     * Built once in the constructor and never replaced. release() only detaches its result
     * listener, so the object itself outlives a release.
     */
    private final SubscribeAndUnsubscribeStreamsManager mSubscribeAndUnsubscribeStreamsManager;

    /**
     * 屏幕分享
     */
    private final ScreenShareManager mScreenShareManager;

    /**
     * 自定义输出流-发布的自定义流集合
     */
    private final Map<IRCCallPlusStream, RCRTCVideoOutputStream> externalStreams = new ConcurrentHashMap<>();

    /**
     * Order matters here: the result listener must exist before the helpers that receive it, and
     * mRtcConfig and mEnableTinyStream must be set before the local stream is created from them.
     */
    public CallPlusManager(RCCallPlusConfig codecConfig) {

        // Gives the result dispatcher a looper of its own, so results are posted through that
        // thread's looper. Nothing in this class quits the thread.
        HandlerThread listenerThread = new HandlerThread("CallPlusResultListenerThread");
        listenerThread.start();

        // Every listener callback in this class goes through this object, which forwards to
        // whatever app listener setCallPlusResultListener installed.
        mCallPlusResultListener = new CallPlusResultListenerImpl(listenerThread.getLooper());

        // The cast only accepts the CallPlusCallConfigImpl implementation; any other
        // RCCallPlusConfig throws ClassCastException. A null config passes the cast and leaves the
        // defaults: a null RTC config and tiny stream off.
        CallPlusCallConfigImpl callConfig = (CallPlusCallConfigImpl) codecConfig;
        if (callConfig != null) {
            mRtcConfig = callConfig.getRTCConfigBuilder();
            mEnableTinyStream = callConfig.isEnableTinyStream();
        }
        // Attempts the local stream right away. If the call client returns null, later local-media
        // calls retry through the same helper.
        tryingCreateLocalAudioVideoStream();
        // Paired with GCListenerManager.getInstance().release() in release(), which undoes this
        // registration.
        GCListenerManager.getInstance().setVoIPCallListener();

        // The subscribe helper receives the result listener through a setter, so release() can
        // detach it while the helper object stays in place.
        mSubscribeAndUnsubscribeStreamsManager = new SubscribeAndUnsubscribeStreamsManager();
        mSubscribeAndUnsubscribeStreamsManager.setCallPlusResultListener(mCallPlusResultListener);
        mGetRemoteStreamsManager = new GetRemoteStreamsManager();
        // The screen-share helper takes the listener at construction; release() calls its own
        // release() instead of clearing a reference.
        mScreenShareManager = new ScreenShareManager(mCallPlusResultListener);
    }

    /**
     * 销毁 CallPlusManager<br>
     * 此方法内会清除关联的监听器，并结束通话
     */
    public void release() {
        // Any ongoing call is ended before listeners are detached. Passing null as the callback
        // means no hangup result comes back through this class.
        RongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (callSession != null) {
            CallReportUtil.libError("(CallPlus)destroy", "desc", "need to end the call");
            RCRTCCallClient.getInstance().hangUpCall(null);
        }

        // 处理音视频
        RCRTCCallClient.getInstance().setCallDurationListener(null);
        // The call client's duration listener is cleared on the line above; this drops the local
        // reference to the wrapper.
        mGroupCallDurationListener = null;
        // Frame listeners are removed only when a camera output exists. The mic listener is
        // cleared inside the same check, so with no camera output the mic is left untouched.
        if (mCallAudioVideoStream != null && mCallAudioVideoStream.getCameraOutputStream() != null) {
            RCCallCameraOutputStream callCameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
            callCameraOutputStream.setVideoFrameListener(null);

            RCRTCMicOutputStream micOutputStream = mCallAudioVideoStream.getMicOutputStream();
            if (micOutputStream != null) {
                micOutputStream.setRecordAudioDataListener(null);
            }
        }
        // Dropping the wrappers after detaching them from the outputs leaves nothing from this
        // instance attached to the streams.
        mVideoOutputFrameListener = null;
        mAudioDataListener = null;
        // Screen sharing is torn down while the result listener still exists, before it is
        // released below.
        mScreenShareManager.release();

        // Matches setStatusReportListener(null): the call client registration is removed first,
        // then the wrapper is dropped.
        RCRTCCallClient.getInstance().unregisterStatusReportListener();
        mStatusReportListenerWrapper = null;
        // The dispatcher's own release() runs before its app listener is cleared. The field itself
        // is set to null further down, after the helper has been detached.
        if (mCallPlusResultListener != null) {
            mCallPlusResultListener.release();
            mCallPlusResultListener.setResultListener(null);
        }

        // The subscribe helper keeps living after release, so its reference is cleared explicitly
        // rather than waiting for this object to go away.
        mSubscribeAndUnsubscribeStreamsManager.setCallPlusResultListener(null);

        // Clears the VoIP call and received-call listeners on the call client directly, in
        // addition to the listener manager release below.
        RCRTCCallClient.getInstance().setVoIPCallListener(null);
        RCRTCCallClient.getInstance().setReceivedCallListener(null);

        // Counterpart of the setVoIPCallListener call made in the constructor.
        GCListenerManager.getInstance().release();

        // With these set to null, a later lazy call such as setLocalCameraVideoView builds a fresh
        // local stream from mRtcConfig, since tryingCreateLocalAudioVideoStream only skips
        // creation when the field is non-null.
        mCallPlusResultListener = null;
        mCallAudioVideoStream = null;
        mGetRemoteStreamsManager = null;

        CallReportUtil.appStatus("(CallPlus)destroy", "desc", "CallPlusManager->release()");
    }

    /**
     * 设置流对应的视图显示器
     *
     * @param stream 流
     * @param view   视图容器
     */
    @Override
    public int setVideoView(IRCCallPlusStream stream, RCCallPlusVideoView view) {
        // Logged before validation, so even rejected calls leave a trace with the stream
        // description and the view's hash code.
        CallReportUtil.appTaskPrint("(CallPlus)setVideoView", "stream|videoView",
                stream == null ? "null" : ((CPStreamImpl) stream).toString(),
                view == null ? "null" : view.hashCode());

        // The return codes are -2 for a null stream, -3 for an audio stream, -1 when the local
        // camera path finds no camera output, and 0 otherwise.
        if (stream == null) {
            CallReportUtil.appError("(CallPlus)setVideoView", "desc", "IRCCallPlusStream is empty");
            return -2;
        }

        // An audio stream cannot be given a view, so it is rejected before any cast to the RTC
        // stream.
        if (stream.getMediaType() == RCCallPlusMediaType.AUDIO) {
            CallReportUtil.appError("(CallPlus)setVideoView", "desc", "media type is audio");
            return -3;
        }

        // The current user id comes from the IM core client, so a stream counts as local only when
        // its user id equals the logged-in user.
        String currentUserId = RongCoreClient.getInstance().getCurrentUserId();
        // A stream owned by the current user and carrying the default camera tag is sent to the
        // local camera output rather than to its wrapped RTC stream. For example, the user's own
        // id with that tag leads to setLocalCameraVideoView(view), and its return value is passed
        // through.
        if (TextUtils.equals(stream.getUserId(), currentUserId) && TextUtils.equals(stream.getTag(), "RongCloudRTC")) {
            CallReportUtil.appStatus("(CallPlus)setVideoView", "desc", "setLocalCameraVideoView");
            return setLocalCameraVideoView(view);
        }

        // The cast requires a CPStreamImpl. If the wrapped stream is not a video stream, the view
        // is silently not set but 0 is still returned.
        RCRTCStream rcrtcStream = ((CPStreamImpl) stream).getStream();
        if (rcrtcStream instanceof RCRTCVideoStream) {
            ((RCRTCVideoStream) rcrtcStream).setVideoView(view);
        }

        CallReportUtil.appResPrint("(CallPlus)setVideoView", "stream|videoView",
                ((CPStreamImpl) stream).toString(), view == null ? "null" : view.hashCode());
        // Success here only means the view was handed to a video stream or skipped; no rendering
        // result is reported.
        return 0;
    }

    @Override
    public int setLocalCameraVideoView(RCCallPlusVideoView view) {
        CallReportUtil.appTaskPrint("(CallPlus)setLocalCameraVideoView", "videoView", view == null ? "null" : view.hashCode());
        // The local stream may not exist yet, for example after release(), so it is created on
        // demand before the camera output is read.
        tryingCreateLocalAudioVideoStream();
        // Returns -1 when the call client could not build a local stream or the stream has no
        // camera output.
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)setLocalCameraVideoView",
                    "videoView|desc", view == null ? "null" : view.hashCode(),
                    "RCCallAudioVideoStream is empty");
            return -1;
        }

        RCCallCameraOutputStream callCameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
        // A null view is passed through unchanged, so callers can detach the local preview with
        // null.
        callCameraOutputStream.setVideoView(view);

        CallReportUtil.appResPrint("(CallPlus)setLocalCameraVideoView", "videoView", view == null ? "null" : view.hashCode());
        return 0;
    }

    /**
     * Idempotent: once mCallAudioVideoStream is non-null it returns immediately. A null result
     * from the call client leaves the field null, so the next caller tries again.
     */
    private void tryingCreateLocalAudioVideoStream() {
        if (mCallAudioVideoStream != null) {
            return;
        }
        mCallAudioVideoStream = RCRTCCallClient.getInstance().createLocalAudioVideoStream(mRtcConfig);
        if (mCallAudioVideoStream != null && mCallAudioVideoStream.getCameraOutputStream() != null) {
            // The tiny-stream flag is applied only at this point, when the camera output first
            // appears.
            mCallAudioVideoStream.getCameraOutputStream().enableTinyStream(mEnableTinyStream);
        }
    }

    @Override
    public RCCallPlusVideoView getLocalCameraVideoView() {
        // Like the other local-media methods, this creates the local stream if needed, so calling
        // the getter can start stream creation.
        tryingCreateLocalAudioVideoStream();
        if (mCallAudioVideoStream != null && mCallAudioVideoStream.getCameraOutputStream() != null) {
            // Returns the view last given to the camera output, cast to the call-plus view type,
            // or null when none is set.
            return (RCCallPlusVideoView) mCallAudioVideoStream.getCameraOutputStream().getVideoView();
        }
        CallReportUtil.appError("(CallPlus)getLocalCameraVideoView", "desc", "RCCallAudioVideoStream is empty");
        return null;
    }

    /**
     * 开始一次通话<br>
     * 呼叫成功/失败的结果通过设置的 RCCallPlusResultListener 的方法回调返回
     *
     * @param startConfig 开始一次通话的配置
     */
    @Override
    public void startCall(RCCallPlusStartConfig startConfig) {
        // The config is cast to CallPlusStartConfigImpl only for the log text; a null config is
        // logged as "null" and still handed on.
        CallReportUtil.appStatus("(CallPlus)startCall", "RCCallPlusStartConfig", startConfig == null ? "null" : ((CallPlusStartConfigImpl) startConfig).toString());
        // A new StartCallManager is built for each call, sharing the result listener so the start
        // result reaches the app through the same dispatcher.
        StartCallManager startCallManager = new StartCallManager(mCallPlusResultListener);
        // Passes the audio config last stored by setAudioConfig, which is null if setAudioConfig
        // never succeeded.
        startCallManager.startCall(startConfig, mRcrtcAudioStreamConfig);
    }

    /**
     * 加入通话
     *
     * @param callId 通话 id
     */
    @Override
    public void joinMultiCall(String callId) {
        // Joins always request video media with the KICK join type and reuse the audio config
        // stored by setAudioConfig.
        RCCallConfig callConfig = RCCallConfig.Builder.create().setAudioConfig(mRcrtcAudioStreamConfig).setMediaType(RCRTCMediaType.VIDEO).setJoinType(RCRTCJoinType.KICK).build();

        // When the call service is unavailable, no join request is made; the app gets
        // AUDIO_AND_VIDEO_SERVICES_ARE_NOT_SUPPORTED with the same callId.
        if (!CallPlusUtils.checkCallServiceEnable()) {
            if (mCallPlusResultListener != null) {
                mCallPlusResultListener.onJoinMultiCall(RCCallPlusCode.AUDIO_AND_VIDEO_SERVICES_ARE_NOT_SUPPORTED, callId);
            } else {
                CallReportUtil.appError("(CallPlus)joinMultiCall", "desc", "checkCallServiceEnable RCCallPlusStartConfig is empty");
            }
            return;
        }
        // The callbacks read mCallPlusResultListener when they run, not when the request was made.
        // After release() a late result is only logged.
        RCRTCCallClient.getInstance().joinCall(callId, callConfig, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)joinMultiCall", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onJoinMultiCall(RCCallPlusCode.SUCCESS, callId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)joinMultiCall",
                            "errorCode|desc", errorCode.getValue(),
                            "IRCCallPlusResultListener is empty");
                    return;
                }
                // Call-client error codes are translated by CallPlusUtils.getPlusCode, and the
                // requested callId is echoed back with the result.
                mCallPlusResultListener.onJoinMultiCall(CallPlusUtils.getPlusCode(errorCode), callId);
            }
        });
    }

    /**
     * 呼叫<br>
     * 通过设置的 RCCallPlusResultListener 的方法回调返回呼叫结果
     *
     * @param inviteConfig 呼叫，包括用户集合信息
     */
    @Override
    public void invite(RCCallPlusInviteConfig inviteConfig) {
        inviteInternal(inviteConfig);
    }

    /**
     * 接听电话
     *
     * @param callId 通话 id
     */
    @Override
    public void accept(String callId) {

        // Uses the same media type, join type and stored audio config as joinMultiCall, so both
        // ways of entering a call publish alike.
        RCCallConfig callConfig = RCCallConfig.Builder.create()
                .setAudioConfig(mRcrtcAudioStreamConfig)
                .setMediaType(RCRTCMediaType.VIDEO)
                .setJoinType(RCRTCJoinType.KICK)
                .build();

        // Accepting is refused up front when the service check fails, with the same code
        // joinMultiCall reports in that case.
        if (!CallPlusUtils.checkCallServiceEnable()) {
            if (mCallPlusResultListener != null) {
                mCallPlusResultListener.onAccept(RCCallPlusCode.AUDIO_AND_VIDEO_SERVICES_ARE_NOT_SUPPORTED, callId);
            } else {
                CallReportUtil.appError("(CallPlus)accept", "desc", "checkCallServiceEnable RCCallPlusStartConfig is empty");
            }
            return;
        }
        RCRTCCallClient.getInstance().acceptCall(callId, callConfig, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)accept", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onAccept(RCCallPlusCode.SUCCESS, callId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // The code is mapped before the listener check, so the log line carries the plus
                // code value rather than the raw error.
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)accept", "code", callPlusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onAccept(callPlusCode, callId);
            }
        });
    }

    /**
     * 结束通话<br>
     * 可能是拒绝接听，取消通话或通话中结束通话
     *
     * @param callId 通话 id
     */
    @Override
    public void hangup(String callId) {
        // The given callId is forwarded as is, and the result echoes that same id instead of
        // reading the current session.
        RCRTCCallClient.getInstance().hangUpCall(callId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)hangup", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onHangup(RCCallPlusCode.SUCCESS, callId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)hangup", "code", callPlusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onHangup(callPlusCode, callId);
            }
        });
    }

    /**
     * 通话结果监听
     *
     * @param listener 结果回调监听
     */
    @Override
    public void setCallPlusResultListener(IRCCallPlusResultListener listener) {
        // Replaces only the app listener inside the shared dispatcher. Helpers holding the
        // dispatcher therefore start reporting to the new listener without being touched.
        mCallPlusResultListener.setResultListener(listener);
        CallReportUtil.appStatus("(CallPlus)setRCCallPlusResultListener", "listener", listener);
    }

    /**
     * 通话状态改变监听
     *
     * @param listener 监听
     */
    @Override
    public void setStatusReportListener(IRCCallPlusStatusReportListener listener) {
        // Passing null unregisters from the call client entirely rather than registering an empty
        // wrapper.
        if (listener == null) {
            RCRTCCallClient.getInstance().unregisterStatusReportListener();
            mStatusReportListenerWrapper = null;
        } else {
            // Each non-null listener gets a fresh wrapper; the previous wrapper is not
            // unregistered here.
            mStatusReportListenerWrapper = new StatusReportListenerWrapper(listener);
            RCRTCCallClient.getInstance().registerStatusReportListener(mStatusReportListenerWrapper);
        }

        CallReportUtil.appTaskPrint("(CallPlus)setStatusReportListener", "statusReportListener", listener);
    }

    /**
     * 设置本地视频帧监听
     *
     * @param listener 监听
     */
    @Override
    public void setVideoFrameListener(IRCCallPlusVideoFrameListener listener) {
        tryingCreateLocalAudioVideoStream();
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)setVideoFrameListener", "desc", "RCCallAudioVideoStream is empty");
            return;
        }

        RCCallCameraOutputStream callCameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
        // A null listener detaches frame delivery from the camera output, but
        // mVideoOutputFrameListener keeps its previous value.
        if (listener == null) {
            callCameraOutputStream.setVideoFrameListener(null);
            return;
        }

        // The app listener is wrapped before it is attached, and the wrapper is kept so release()
        // can drop it.
        mVideoOutputFrameListener = new RTCVideoOutputFrameListenerImpl(listener);
        callCameraOutputStream.setVideoFrameListener(mVideoOutputFrameListener);
    }

    /**
     * 设置本地音频帧监听
     *
     * @param listener 监听
     */
    @Override
    public void setAudioFrameListener(IRCCallPlusAudioFrameListener listener) {
        tryingCreateLocalAudioVideoStream();
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)setAudioFrameListener", "desc", "RCCallAudioVideoStream is empty");
            return;
        }

        // The mic output is taken from the same local stream whose camera output was checked
        // above.
        RCRTCMicOutputStream micOutputStream = mCallAudioVideoStream.getMicOutputStream();
        // Unlike the video variant, clearing here also resets the stored wrapper to null.
        if (listener == null) {
            micOutputStream.setRecordAudioDataListener(null);
            mAudioDataListener = null;
        } else {
            mAudioDataListener = new RTCAudioDataListenerImpl(listener);
            micOutputStream.setRecordAudioDataListener(mAudioDataListener);
        }

        CallReportUtil.appStatus("(CallPlus)setAudioFrameListener", "audioFrameListener", listener);
    }

    @Override
    public void setCallAttribute(final String key, final String value, MessageContent message) {
        // The call id is captured when the request is made, so the result names the call that was
        // current at that moment, or "" when there was no session.
        final String callId = getCallId();
        RCRTCCallClient.getInstance().setCallAttribute(key, value, message, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)setCallAttribute",
                            "key|desc", key,
                            "IRCCallPlusResultListener is empty");
                    return;
                }
                // The key and value sent are echoed back on both success and failure, so the app
                // can match the result to its request.
                mCallPlusResultListener.onSetCallAttribute(RCCallPlusCode.SUCCESS, callId, key, value);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)setCallAttribute",
                            "key|errorCode|desc", key, callPlusCode.getValue(),
                            "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onSetCallAttribute(callPlusCode, callId, key, value);
            }
        });
    }

    @Override
    public void deleteCallAttributes(final List<String> keys, MessageContent message) {
        // As with setCallAttribute, the call id is taken before the request; the callbacks echo
        // the original key list.
        final String callId = getCallId();
        RCRTCCallClient.getInstance().deleteCallAttributes(keys, message, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)deleteCallAttributes", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onDeleteCallAttributes(RCCallPlusCode.SUCCESS, callId, keys);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)deleteCallAttributes",
                            "code|desc",
                            callPlusCode.getValue(),
                            "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onDeleteCallAttributes(callPlusCode, callId, keys);
            }
        });
    }

    @Override
    public void getCallAttributes(final List<String> keys) {
        final String callId = getCallId();
        // The fetched attributes arrive as a key/value map and are passed on together with the
        // requested keys.
        RCRTCCallClient.getInstance().getCallAttributes(keys, new IRCCallResultDataCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getCallAttributes", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onGetCallAttributes(RCCallPlusCode.SUCCESS, callId, keys, map);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getCallAttributes",
                            "code|desc", callPlusCode.getValue(),
                            "IRCCallPlusResultListener is empty");
                    return;
                }
                // On failure the app receives an empty map rather than null, so it can iterate
                // without a null check.
                mCallPlusResultListener.onGetCallAttributes(callPlusCode, callId, keys, new HashMap<String, String>(0));
            }
        });
    }

    /**
     * 配置默认视频流的视频参数
     *
     * @param videoConfig 视频配置
     */
    @Override
    public void setVideoConfig(RCCallPlusVideoConfig videoConfig) {
        // Creates the local stream if it is missing before checking for a camera output.
        tryingCreateLocalAudioVideoStream();
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)setVideoConfig", "desc", "RCCallAudioVideoStream is empty");
            return;
        }

        // A null config is rejected after the stream check, so with no camera output only that
        // first error is logged.
        if (videoConfig == null) {
            CallReportUtil.appError("(CallPlus)setVideoConfig", "desc", "RCCallPlusVideoConfig is empty");
            return;
        }
        RCCallCameraOutputStream callCameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
        // The config must be a CallPlusCallVideoConfigImpl; it is converted to an RTC video config
        // and applied to the camera output.
        RCRTCVideoStreamConfig videoStreamConfig = ((CallPlusCallVideoConfigImpl) videoConfig).toRTCVideoConfig();
        callCameraOutputStream.setVideoConfig(videoStreamConfig);
    }

    /**
     * 配置默认麦克风流的音频参数
     *
     * @param audioConfig 音频配置
     */
    @Override
    public void setAudioConfig(RCCallPlusAudioConfig audioConfig) {
        // The mic output, not the camera output, is the precondition for audio settings.
        tryingCreateLocalAudioVideoStream();
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getMicOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)setAudioConfig", "desc", "RCCallAudioVideoStream is empty");
            return;
        }

        if (audioConfig == null) {
            CallReportUtil.appError("(CallPlus)setAudioConfig", "desc", "RCCallPlusAudioConfig is empty");
            return;
        }

        RCRTCMicOutputStream micOutputStream = mCallAudioVideoStream.getMicOutputStream();
        if (micOutputStream == null) {
            CallReportUtil.appError("(CallPlus)setAudioConfig", "desc", "RCRTCMicOutputStream is empty");
            return;
        }
        // The audio config is stored only after all checks pass. startCall, joinMultiCall and
        // accept then reuse it for calls made later.
        mRcrtcAudioStreamConfig = ((CallPlusCallAudioConfigImpl) audioConfig).getAudioStreamConfigBuilder();
        // Quality and scenario are applied before the detailed config on the next line, using
        // values from the same implementation object.
        micOutputStream.setAudioQuality(((CallPlusCallAudioConfigImpl) audioConfig).getAudioQuality(), ((CallPlusCallAudioConfigImpl) audioConfig).getAudioScenario());
        micOutputStream.setAudioConfig(mRcrtcAudioStreamConfig);
    }

    /**
     * 开启并采集默认视频<br>
     * 没有默认视频流时回调 CURRENT_CALL_NOT_ESTABLISHED
     */
    @Override
    public void openCamera() {
        // Reads the engine's default video stream rather than mCallAudioVideoStream. If there is
        // none, the app gets CURRENT_CALL_NOT_ESTABLISHED with false.
        RCRTCCameraOutputStream cameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (cameraOutputStream == null) {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)openCamera", "desc", "RCCallAudioVideoStream is empty");
            } else {
                mCallPlusResultListener.onOpenCamera(RCCallPlusCode.CURRENT_CALL_NOT_ESTABLISHED, false);
            }
            return;
        }

        cameraOutputStream.startCamera(new IRCRTCResultDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isEnabled) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)openCamera", "desc", "RCCallAudioVideoStream is empty");
                    return;
                }

                // The boolean from startCamera is passed through unchanged as the camera state.
                mCallPlusResultListener.onOpenCamera(RCCallPlusCode.SUCCESS, isEnabled);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)openCamera", "errorCode|desc", errorCode.getValue(), "RCCallAudioVideoStream is empty");
                    return;
                }
                // Engine errors are mapped by their integer value through valueOf, unlike
                // call-client errors, which go through getPlusCode.
                mCallPlusResultListener.onOpenCamera(RCCallPlusCode.valueOf(errorCode.getValue()), false);
            }
        });
    }

    /**
     * 开启指定ID 的视频
     *
     * @param cameraId {@link android.hardware.Camera#open(int)}
     * @param mirror   是否镜像
     */
    @Override
    public void openCamera(final int cameraId, final boolean mirror) {
        // Opening a specific camera goes through the call client. The callback echoes the
        // requested cameraId, and a failure reports false as the state.
        RCRTCCallClient.getInstance().startCamera(cameraId, mirror, new IRCCallResultDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean status) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)openCamera", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onOpenCamera(RCCallPlusCode.SUCCESS, cameraId, status);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)openCamera",
                            "errorCode|desc", callPlusCode.getValue(),
                            "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onOpenCamera(callPlusCode, cameraId, false);
            }
        });
    }

    /**
     * 切换默认摄像头
     */
    @Override
    public void switchCamera() {
        // Fails fast with UNKNOWN and false when no local camera output can be created.
        tryingCreateLocalAudioVideoStream();
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)switchCamera", "desc", "RCCallAudioVideoStream is empty");
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)switchCamera", "desc", "IRCCallPlusResultListener is empty");
                return;
            }
            mCallPlusResultListener.onSwitchCamera(RCCallPlusCode.UNKNOWN, false);
            return;
        }

        RCCallCameraOutputStream callCameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
        // The switch result arrives asynchronously through the capturer's switch handler, and each
        // outcome is forwarded once.
        callCameraOutputStream.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean frontCamera) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)switchCamera", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }

                mCallPlusResultListener.onSwitchCamera(RCCallPlusCode.SUCCESS, frontCamera);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)switchCamera", "errorDescription|desc", errorDescription, "IRCCallPlusResultListener is empty");
                    return;
                }

                // On a switch error the current facing is read back from the output, so the app
                // learns which camera is still active.
                mCallPlusResultListener.onSwitchCamera(RCCallPlusCode.CAMERA_SWITCH_ERROR, callCameraOutputStream.isFrontCamera());
            }
        });
    }

    /**
     * 切换指定摄像头
     *
     * @param cameraId {@link android.hardware.Camera#open(int)}
     * @param mirror   是否镜像
     */
    @Override
    public void switchCamera(final int cameraId, final boolean mirror) {
        // Same precondition as the no-argument switch. This variant echoes cameraId and mirror in
        // every result.
        tryingCreateLocalAudioVideoStream();
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)switchCamera", "desc", "IRCCallPlusResultListener is empty");
                return;
            }

            // Here the requested mirror flag is echoed even though no switch took place.
            mCallPlusResultListener.onSwitchCamera(RCCallPlusCode.UNKNOWN, cameraId, mirror, false);
            return;
        }

        RCCallCameraOutputStream callCameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
        callCameraOutputStream.switchCamera(cameraId, mirror, new CameraVideoCapturer.CameraSwitchHandler() {

            @Override
            public void onCameraSwitchDone(boolean frontCamera) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)switchCamera", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }

                mCallPlusResultListener.onSwitchCamera(RCCallPlusCode.SUCCESS, cameraId, mirror, frontCamera);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)switchCamera", "errorDescription|desc", errorDescription, "IRCCallPlusResultListener is empty");
                    return;
                }

                // As in the other variant, the failure reports the facing read from the output
                // after the error.
                mCallPlusResultListener.onSwitchCamera(RCCallPlusCode.CAMERA_SWITCH_ERROR, cameraId, mirror, callCameraOutputStream.isFrontCamera());
            }
        });
    }

    /**
     * 设置麦克风是否可用
     *
     * @param isEnabled true，表示开麦<br>false，表示禁麦
     */
    @Override
    public void setMicrophoneEnable(boolean isEnabled) {
        tryingCreateLocalAudioVideoStream();
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getMicOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)setMicrophoneEnable", "desc", "RCCallAudioVideoStream is empty");
            return;
        }
        RCRTCMicOutputStream micOutputStream = mCallAudioVideoStream.getMicOutputStream();
        // The output stores a "disabled" flag, so the argument is inverted: true here means
        // setMicrophoneDisable(false).
        micOutputStream.setMicrophoneDisable(!isEnabled);
    }

    /**
     * 麦克风是否打开
     *
     * @return 是否可用，true：可用<br>false:不可用
     */
    @Override
    public boolean isMicrophoneEnable() {
        // Returns false, and logs it, whenever no mic output can be obtained, so callers cannot
        // tell "muted" apart from "no stream".
        tryingCreateLocalAudioVideoStream();
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getMicOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)isMicrophoneEnable", "desc", "RCCallAudioVideoStream is empty");
            CallReportUtil.appStatus("(CallPlus)isMicrophoneEnable", "isMicrophoneEnable", false);
            return false;
        }
        RCRTCMicOutputStream micOutputStream = mCallAudioVideoStream.getMicOutputStream();

        // Inverts the output's disabled flag, mirroring setMicrophoneEnable.
        return !micOutputStream.isMicrophoneDisable();
    }

    /**
     * 设置扬声器是否禁用
     *
     * @param isEnabled true，表示开启<br>false，表示禁用
     */
    @Override
    public void setSpeakerphoneEnable(boolean isEnabled) {
        // Forwarded to the call client directly; no local stream is needed and no result is
        // reported.
        RCRTCCallClient.getInstance().enableSpeaker(isEnabled);
    }

    /**
     * 关闭默认摄像头<br>
     * 关闭成功/失败的结果通过设置的 RCCallPlusResultListener 的方法回调返回
     */
    @Override
    public void closeCamera() {
        // Stops the camera through the call client rather than through the local camera output
        // used by switchCamera.
        RCRTCCallClient.getInstance().stopCamera(new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)closeCamera", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onCloseCamera(RCCallPlusCode.SUCCESS);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);

                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)closeCamera", "errorCode|desc", callPlusCode.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onCloseCamera(callPlusCode);
            }
        });
    }

    /**
     * 获取通话记录<br>
     *
     * @param startTime 开始时间
     * @param count     个数
     */
    @Override
    public void getCallRecords(long startTime, int count) {
        // startTime and count are passed to the call client untouched; any validation of them
        // happens there.
        RCRTCCallClient.getInstance().getCallRecords(startTime, count, new IRCCallResultDataCallback<RCCallRecord>() {
            @Override
            public void onSuccess(RCCallRecord rcCallRecord) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getCallRecords", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // The raw record is wrapped in the call-plus record type before delivery.
                RCCallPlusRecordInfo rcCallPlusCallRecord = new CallPlusCallRecordInfoImpl(rcCallRecord);
                mCallPlusResultListener.onGetCallRecords(RCCallPlusCode.SUCCESS, rcCallPlusCallRecord);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getCallRecords", "code", callPlusCode.getValue());
                    return;
                }
                // Failures still deliver a record object, built around null, so the listener
                // always receives a non-null wrapper.
                RCCallPlusRecordInfo rcCallPlusCallRecord = new CallPlusCallRecordInfoImpl(null);
                mCallPlusResultListener.onGetCallRecords(callPlusCode, rcCallPlusCallRecord);
            }
        });
    }

    /**
     * 删除通话记录<br>
     *
     * @param callIds 通话id集合
     */
    @Override
    public void deleteCallRecords(final List<String> callIds) {
        // The callIds list is echoed back in both outcomes, so the app knows which deletion the
        // result belongs to.
        RCRTCCallClient.getInstance().deleteCallRecords(callIds, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)deleteCallRecords", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onDeleteCallRecords(RCCallPlusCode.SUCCESS, callIds);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)deleteCallRecords", "code", callPlusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onDeleteCallRecords(callPlusCode, callIds);
            }
        });
    }

    /**
     * 获取当前用户的通话状态
     */
    @Override
    public void getCurrentUserHasCallStatus() {
        RCRTCCallClient.getInstance().getCurrentUserHasCallStatus(new IRCCallResultDataCallback<RCHasCallStatus>() {
            @Override
            public void onSuccess(RCHasCallStatus hasCallStatus) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getCurrentUserHasCallStatus", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // The status is translated by its integer value into the call-plus status enum.
                mCallPlusResultListener.onGetCurrentUserHasCallStatus(RCCallPlusCode.SUCCESS,
                        RCCallPlusHasCallStatus.getHasCallStatus(hasCallStatus.getValue()));
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getCurrentUserHasCallStatus", "code", callPlusCode.getValue());
                    return;
                }
                // On failure the status is reported as NONE, together with the mapped error code.
                mCallPlusResultListener.onGetCurrentUserHasCallStatus(callPlusCode, RCCallPlusHasCallStatus.NONE);
            }
        });
    }

    /**
     * 获取未关闭的会话
     */
    @Override
    public void getUnclosedSessions() {
        RCRTCCallClient.getInstance().getCurrentUserHasNotEndedCallRecords(new IRCCallResultDataCallback<List<RCNotEndedCallRecord>>() {
            @Override
            public void onSuccess(List<RCNotEndedCallRecord> rcNotEndedCallRecords) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getUnclosedSessions", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // Each record is wrapped one to one and kept in the order the call client
                // returned.
                List<RCCallPlusNotEndedCallRecord> callPlusNotEndedCallRecordList = new ArrayList<>(rcNotEndedCallRecords.size());

                RCCallPlusNotEndedCallRecord callplusRecord = null;
                for (RCNotEndedCallRecord rcNotEndedCallRecord : rcNotEndedCallRecords) {
                    callplusRecord = new CallPlusNotEndedCallRecordImpl(rcNotEndedCallRecord);
                    callPlusNotEndedCallRecordList.add(callplusRecord);
                }
                mCallPlusResultListener.onGetUnclosedSessions(RCCallPlusCode.SUCCESS, callPlusNotEndedCallRecordList);
            }

            @Override
            public void onFailed(CallErrorCode callErrorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(callErrorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getUnclosedSessions", "code", callPlusCode.getValue());
                    return;
                }
                // Failure delivers an empty list, never null.
                List<RCCallPlusNotEndedCallRecord> callPlusNotEndedCallRecordList = new ArrayList<>(0);
                mCallPlusResultListener.onGetUnclosedSessions(callPlusCode, callPlusNotEndedCallRecordList);
            }
        });
    }

    /**
     * 删除所有通话记录 <br>
     */
    @Override
    public void deleteAllCallRecords() {
        // Clears all of the current user's records. Only a code comes back, since there is no
        // payload.
        RCRTCCallClient.getInstance().cleanCurrentUserCallRecords(new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)deleteAllCallRecords", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onDeleteAllCallRecords(RCCallPlusCode.SUCCESS);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)deleteAllCallRecords", "code", callPlusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onDeleteAllCallRecords(callPlusCode);
            }
        });
    }

    /**
     * This holds the result of this muteAllRemoteAudio call's callback. Each call sets it back to
     * UNKNOWN first, so a result that has not arrived by the return gives UNKNOWN, never an
     * earlier call's result.
     */
    volatile int muteAllRemoteAudioRet = RCCallPlusCode.UNKNOWN.getValue();

    /**
     * 取消/恢复订阅所有远端音频 <br>
     *
     * @param mute 是否禁止订阅远端音频
     */
    @Override
    public int muteAllRemoteAudio(final boolean mute) {
        // The requested mute state is logged before the shared result field is reset.
        CallReportUtil.appStatus("(CallPlus)muteAllRemoteAudio", "mute", mute);
        muteAllRemoteAudioRet = RCCallPlusCode.UNKNOWN.getValue();
        RCRTCCallClient.getInstance().muteAllRemoteAudio(mute, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                // The cached flag changes only on success, so isMuteAllRemoteAudio keeps the last
                // state the call client accepted.
                mIsMuteAllRemoteAudio = mute;
                muteAllRemoteAudioRet = RCCallPlusCode.SUCCESS.getValue();
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("(CallPlus)muteAllRemoteAudio", "errorCode|mute", errorCode.getValue(), mute);
                // Failures are mapped by integer value through valueOf and stored as the int that
                // this method returns.
                muteAllRemoteAudioRet = RCCallPlusCode.valueOf(errorCode.getValue()).getValue();
            }
        });
        // Returns whatever the callback has stored so far. For example, a success that arrives
        // before this line gives the SUCCESS value.
        return muteAllRemoteAudioRet;
    }

    /**
     * 是否禁止订阅远端所有音频流信息
     *
     * @return true:禁止订阅远端所有音频流信息<br>
     * false:订阅远端所有音频流信息
     */
    @Override
    public boolean isMuteAllRemoteAudio() {
        // Reads the cached state from the last successful muteAllRemoteAudio; it starts as false
        // and is not queried from the call client.
        return mIsMuteAllRemoteAudio;
    }

    /**
     * 请求切换视频通话（语音切视频）
     */
    @Override
    public void requestChangeToVideo() {
        // This request only ever asks to switch to video; there is no parameter for the target
        // type.
        RCRTCMediaType mediaType = RCRTCMediaType.VIDEO;
        // The call id is taken before the session check, so it is "" whenever the current session
        // is missing.
        final String finalCallId = getCallId();
        RongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        // With no session, or no users in it, nothing is sent; the app gets
        // CURRENT_CALL_NOT_ESTABLISHED with an empty transaction id.
        if (callSession == null || callSession.getCallUsers() == null || callSession.getCallUsers().isEmpty()) {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)requestChangeToVideo", "code|desc", RCCallPlusCode.CURRENT_CALL_NOT_ESTABLISHED.getValue(), "IRCCallPlusResultListener is empty");
                return;
            }
            mCallPlusResultListener.onRequestChangeToVideo(RCCallPlusCode.CURRENT_CALL_NOT_ESTABLISHED, finalCallId, "");
            return;
        }

        // The request is addressed to every user in the session list. For example, users A, B and
        // C give the target ids [A, B, C].
        List<RCCallUser> rcCallUserList = callSession.getCallUsers();
        List<String> toUserIds = new ArrayList<>();
        for(RCCallUser rcCallUser : rcCallUserList){
            toUserIds.add(rcCallUser.getUserId());
        }

        RCRTCCallClient.getInstance().requestChangeMediaType(toUserIds, mediaType, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String transactionId) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)requestChangeToVideo", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // The transaction id delivered here is the key that replyChangeMediaType and
                // cancelChangeMediaType expect later.
                mCallPlusResultListener.onRequestChangeToVideo(RCCallPlusCode.SUCCESS, finalCallId, transactionId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {

                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);

                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)requestChangeToVideo", "code", callPlusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onRequestChangeToVideo(callPlusCode, finalCallId, "");
            }
        });
    }

    /**
     * 回复[申请切换]请求
     *
     * @param transactionId 申请的唯一键
     * @param isAgree       是否同意切换
     */
    @Override
    public void replyChangeMediaType(String transactionId, boolean isAgree) {
        // The reply is tied to the request only through transactionId; the call id is read from
        // the current session for reporting.
        final String finalCallId = getCallId();
        RCRTCCallClient.getInstance().responseChangeMediaType(transactionId, isAgree, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)replyChangeMediaType", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onReplyChangeMediaType(RCCallPlusCode.SUCCESS, finalCallId, transactionId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)replyChangeMediaType", "code", callPlusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onReplyChangeMediaType(callPlusCode, finalCallId, transactionId);
            }
        });
    }

    /**
     * 取消[申请切换]请求
     *
     * @param transactionId 申请的唯一键
     */
    @Override
    public void cancelChangeMediaType(String transactionId) {
        // Cancelling uses the same transaction id that requestChangeToVideo delivered, and it is
        // echoed in both outcomes.
        final String finalCallId = getCallId();
        RCRTCCallClient.getInstance().cancelChangeMediaType(transactionId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)cancelChangeMediaType", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onCancelChangeMediaType(RCCallPlusCode.SUCCESS, finalCallId, transactionId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)cancelChangeMediaType", "code", callPlusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onCancelChangeMediaType(callPlusCode, finalCallId, transactionId);
            }
        });
    }

    /**
     * 获取当前正在进行中的会话<br>
     * 如果当前无会话，则返回为空
     *
     * @return CallPlus 会话
     */
    @Override
    public RCCallPlusSession getCallingSession() {
        // Synchronous: it returns null when the call client has no current session.
        RongCallSession rongCallSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (rongCallSession == null) {
            CallReportUtil.appError("(CallPlus)getCallingSession", "desc", "RongCallSession is empty");
            return null;
        }

        // Each call wraps the session in a new object, so two calls do not return the same
        // instance.
        return new CallPlusCallSessionImpl(rongCallSession);
    }

    /**
     * 获取通话中的会话<br>
     * 获取失败时，回调空的会话信息
     *
     * @param callId 通话 id
     */
    @Override
    public void getCallSessionData(String callId) {
        // Fetches a session by id asynchronously, unlike getCallingSession, which reads the
        // current one synchronously.
        RCRTCCallClient.getInstance().getCallSession(callId, new IRCCallResultDataCallback<RongCallSession>() {
            @Override
            public void onSuccess(RongCallSession rongCallSession) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getCallSessionData", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                RCCallPlusSession plusCallSession = new CallPlusCallSessionImpl(rongCallSession);
                mCallPlusResultListener.onGetCallSessionData(RCCallPlusCode.SUCCESS, plusCallSession);
            }

            @Override
            public void onFailed(CallErrorCode callErrorCode) {

                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getCallSessionData", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }

                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(callErrorCode);
                // Failures deliver an empty session wrapper rather than null, alongside the mapped
                // code.
                RCCallPlusSession plusCallSession = new CallPlusCallSessionImpl();
                mCallPlusResultListener.onGetCallSessionData(callPlusCode, plusCallSession);
            }
        });
    }

    /**
     * 检查多端是否在线 <br>
     * 检查结果通过设置的 RCCallPlusResultListener#onCheckMultiClientInBusy 回调返回
     */
    @Override
    public void checkMultiClientInBusy() {

        // Asks the RTC layer which rooms this user has joined and reports them as busy-client
        // entries.
        RCRTCCallClient.getInstance().queryJoinedRoom(new IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]>() {
            @Override
            public void onSuccess(RCRTCJoinedRoomInfo[] joinedRoomInfos) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)checkMultiClientInBusy", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }

                List<RCCallPlusBusyClientInfo> callPlusJoinedRoomInfoList = null;
                // A null or empty array yields an empty list, so the listener always gets a list.
                if (joinedRoomInfos == null || joinedRoomInfos.length == 0) {
                    callPlusJoinedRoomInfoList = new ArrayList<>(0);
                } else {
                    callPlusJoinedRoomInfoList = new ArrayList<>(joinedRoomInfos.length);

                    RCCallPlusBusyClientInfo callPlusJoinedRoomInfo = null;
                    for (int i = 0; i < joinedRoomInfos.length; i++) {
                        RCRTCJoinedRoomInfo rcRTCJoinedRoomInfo = joinedRoomInfos[i];
                        // Null entries are skipped, so the list can be shorter than the array. For
                        // example, [a, null, b] gives two entries.
                        if (rcRTCJoinedRoomInfo == null) {
                            continue;
                        }

                        callPlusJoinedRoomInfo = new CallPlusBusyClientInfoImpl(rcRTCJoinedRoomInfo);
                        callPlusJoinedRoomInfoList.add(callPlusJoinedRoomInfo);
                    }
                }

                mCallPlusResultListener.onCheckMultiClientInBusy(RCCallPlusCode.SUCCESS, callPlusJoinedRoomInfoList);
            }

            @Override
            public void onFailed(RTCErrorCode rtcErrorCode) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)checkMultiClientInBusy",
                            "errorCode|desc", rtcErrorCode.getValue(),
                            "IRCCallPlusResultListener is empty");
                    return;
                }
                // Engine errors are mapped by integer value, and an empty list is delivered with
                // them.
                mCallPlusResultListener.onCheckMultiClientInBusy(RCCallPlusCode.valueOf(rtcErrorCode.getValue()), new ArrayList<>(0));
            }
        });

    }

    /**
     * 获取远端用户的流信息
     *
     * @param targeId 流所属用户 id
     */
    @Override
    public List<IRCCallPlusStream> getRemoteStreams(String targeId) {
        // Remote stream queries are handled by the helper built in the constructor; release() sets
        // that helper to null.
        return mGetRemoteStreamsManager.getRemoteStreams(targeId);
    }

    /**
     * 获取远端音频流信息
     *
     * @param targeId 流所属用户 id
     */
    @Override
    public List<IRCCallPlusStream> getRemoteAudioStreams(String targeId) {
        return mGetRemoteStreamsManager.getRemoteAudioStreams(targeId);
    }

    /**
     * 获取远端视频流信息
     *
     * @param targeId 流所属用户 id
     */
    @Override
    public List<IRCCallPlusStream> getRemoteVideoStreams(String targeId) {
        return mGetRemoteStreamsManager.getRemoteVideoStreams(targeId);
    }

    /**
     * 获取所有远端用户的流信息
     */
    @Override
    public List<IRCCallPlusStream> getAllRemoteUserStreams() {
        return mGetRemoteStreamsManager.getAllRemoteUserStreams();
    }

    /**
     * 检查音视频服务可用
     *
     * @return true: 可用<br>false: 不可用
     */
    @Override
    public boolean checkCallServiceEnable() {
        // Shares the same check that joinMultiCall and accept run before they issue a request.
        return CallPlusUtils.checkCallServiceEnable();
    }

    @Override
    public void updateSubscribeList(List<? extends IRCCallPlusStream> streams) {
        // The subscription helpers report their results through the result listener given to them
        // in the constructor.
        mSubscribeAndUnsubscribeStreamsManager.updateSubscribeList(streams);
    }

    @Override
    public void subscribeStreams(List<? extends IRCCallPlusStream> streams) {
        mSubscribeAndUnsubscribeStreamsManager.subscribeStreams(streams);
    }

    @Override
    public void unsubscribeStreams(List<? extends IRCCallPlusStream> streams) {
        mSubscribeAndUnsubscribeStreamsManager.unsubscribeStreams(streams);
    }

    /**
     * Screen-share methods are public additions outside the overridden interface; they forward to
     * the helper, which reports through the shared result listener.
     */
    public void publishScreenShareStream(RCCallPlusVideoConfig videoConfig) {
        mScreenShareManager.publishScreenShareStream(videoConfig);
    }

    public void unPublishScreenShareStream() {
        mScreenShareManager.unPublishScreenShareStream();
    }

    public IRCCallPlusStream getScreenShareVideoStream() {
        return mScreenShareManager.getScreenShareVideoStream();
    }

    public void startScreenShareCapture() {
        mScreenShareManager.startScreenShareCapture();
    }

    public void stopScreenShareCapture() {
        mScreenShareManager.stopScreenShareCapture();
    }

    /**
     * Screen-share audio capture is started and stopped separately from the screen video capture
     * methods above.
     */
    public void startCaptureAudio(RCCallPlusScreenShareAudioConfig config) {
        mScreenShareManager.startCaptureAudio(config);
    }

    public void stopCaptureAudio() {
        mScreenShareManager.stopCaptureAudio();
    }

    /**
     * The volume value is forwarded unchanged; any range check happens in the helper.
     */
    public void setCaptureAudioVolume(int volume) {
        mScreenShareManager.setCaptureAudioVolume(volume);
    }

    @Override
    public void setDurationListener(final ICallPlusDurationListener listener) {
        // Mirrors setStatusReportListener: null clears the call client's duration listener,
        // otherwise a new wrapper is built and set.
        if (listener == null) {
            RCRTCCallClient.getInstance().setCallDurationListener(null);
            mGroupCallDurationListener = null;
        } else {
            mGroupCallDurationListener = new GroupCallDurationListener(listener);
            RCRTCCallClient.getInstance().setCallDurationListener(mGroupCallDurationListener);
        }
    }

    /**
     * 发布自定义动态流
     *
     * @param tag              自定义动态流的 Tag
     * @param videoConfig      视频配置，可为 null
     */
    @Override
    public void publishExtraStream(final String tag, RCCallPlusVideoConfig videoConfig) {
        CallReportUtil.appTaskPrint("(CallPlus)publishExtraStream", "tag|config", tag, videoConfig == null ? "null" : videoConfig.toString());
        // A null video config is allowed and reaches createVideoOutputStream as null.
        RCRTCVideoStreamConfig config = null;
        if (videoConfig != null) {
            config = ((CallPlusCallVideoConfigImpl) videoConfig).toRTCVideoConfig();
        }

        // The output stream is created before publishing. A null result ends the request with
        // PARAMETER_ERROR and a null stream.
        final RCRTCVideoOutputStream videoOutputStream = RCRTCCallClient.getInstance().createVideoOutputStream(tag, config);

        if (videoOutputStream == null) {
            if (mCallPlusResultListener != null) {
                mCallPlusResultListener.onPublishExtraStream(RCCallPlusCode.PARAMETER_ERROR, null);
            } else {
                CallReportUtil.appError("(CallPlus)publishExtraStream", "desc", "IRCCallPlusResultListener is empty");
            }
            return;
        }

        RCRTCCallClient.getInstance().publishStream(videoOutputStream, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)publishExtraStream", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // The wrapper becomes the key in externalStreams, so later frame pushes and
                // unpublish calls must pass this same stream object back.
                CPOutputStreamImpl streamImpl = new CPOutputStreamImpl(videoOutputStream);
                // The stream is recorded only on a successful publish and only after the listener
                // check. A failed publish leaves nothing in the map.
                externalStreams.put(streamImpl, videoOutputStream);
                mCallPlusResultListener.onPublishExtraStream(RCCallPlusCode.SUCCESS, streamImpl);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);

                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)publishExtraStream",
                            "errorCode|desc", plusCode.getValue(),
                            "IRCCallPlusResultListener is empty");
                    return;
                }
                // Failures report a null stream, so the app has nothing it could push frames into.
                mCallPlusResultListener.onPublishExtraStream(plusCode, null);
            }
        });
    }

    /**
     * 取消发布自定义动态流。
     * <ul>
     * <li>流集合不能为空</li>
     * <li>只能取消通过 publishExtraStream 发布成功的流</li>
     * </ul>
     *
     * @param streams 额外自定义的音视频流集合
     */
    @Override
    public void unPublishExtraStream(final List<IRCCallPlusStream> streams) {
        // The stream list is logged before validation, including null or empty lists.
        CallReportUtil.appTaskPrint("(CallPlus)unPublishExtraStream", "stream", CallPlusUtils.callPlusStreamsToString(streams));

        // A null or empty list is rejected with PARAMETER_ERROR, and the same list is returned to
        // the listener.
        if (streams == null || streams.isEmpty()) {
            if (mCallPlusResultListener != null) {
                mCallPlusResultListener.onUnPublishExtraStream(RCCallPlusCode.PARAMETER_ERROR, streams);
            } else {
                CallReportUtil.appError("(CallPlus)unPublishExtraStream", "desc", "IRCCallPlusResultListener is empty");
            }
            return;
        }

        RCRTCVideoOutputStream rtcStream = null;
        List<RCRTCOutputStream> rtcOutputStreamList = new ArrayList<>();
        // Streams that were not published through publishExtraStream are silently left out. For
        // example, [P published, Q unknown] unpublishes only P.
        for (IRCCallPlusStream plusStream : streams) {
            rtcStream = externalStreams.get(plusStream);

            if (rtcStream == null) {
                continue;
            }
            rtcOutputStreamList.add(rtcStream);
        }

        // If none of the given streams are known, the request stops with the RTC
        // resource-not-found code mapped through valueOf.
        if (rtcOutputStreamList.isEmpty()) {
            if (mCallPlusResultListener != null) {
                mCallPlusResultListener.onUnPublishExtraStream(RCCallPlusCode.valueOf(RTCErrorCode.RongRTCCodeResourceNotFoundError.getValue()), streams);
            } else {
                CallReportUtil.appError("(CallPlus)unPublishExtraStream", "desc", "IRCCallPlusResultListener is empty");
            }
            return;
        }

        RCRTCCallClient.getInstance().unpublishStreams(rtcOutputStreamList, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                // Unpublished streams are no longer published here: frames and unpublish refuse them.
                externalStreams.keySet().removeAll(streams);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)unPublishExtraStream", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onUnPublishExtraStream(RCCallPlusCode.SUCCESS, streams);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)unPublishExtraStream",
                            "errorCode|desc", plusCode.getValue(),
                            "IRCCallPlusResultListener is empty");
                    return;
                }
                // Failures return the caller's full list and leave externalStreams unchanged, so
                // the streams can still receive frames.
                mCallPlusResultListener.onUnPublishExtraStream(plusCode, streams);
            }
        });
    }

    /**
     * 向已发布的自定义动态流输入纹理视频帧
     *
     * @param stream 自定义流对象
     * @param width       视频帧宽度
     * @param height      视频帧高度
     * @param oesTextureId      OES 纹理id
     * @param transformMatrix   纹理变换矩阵
     * @param rotation          视频角度
     * @param timestapNs        时间戳
     * @return -1：流为空；-2：流未发布；其余为写入结果
     */
    @Override
    public int pushExtraVideoFrame(IRCCallPlusStream stream, int width, int height, int oesTextureId,
                                   float[] transformMatrix, int rotation, long timestapNs) {
        // The return codes are -1 for a null stream, -2 for a stream not in externalStreams, and
        // otherwise the value returned by writeTexture.
        if (stream == null) {
            return -1;
        }

        // Only streams still recorded after publishing are accepted. A stream removed by a
        // successful unpublish gets -2.
        if (!externalStreams.containsKey(stream)) {
            return -2;
        }

        // The only keys ever put into the map are CPOutputStreamImpl instances from
        // publishExtraStream, which this cast relies on.
        return ((CPOutputStreamImpl) stream).writeTexture(width, height, oesTextureId, transformMatrix, rotation, timestapNs);
    }

    /**
     * 向已发布的自定义动态流输入 YUV 视频帧
     *
     * @param stream 自定义流对象
     * @param data        视频帧数据
     * @param width       视频帧宽度
     * @param height      视频帧高度
     * @param rotation    视频角度
     * @return -1：流为空；-2：流未发布；其余为写入结果
     */
    @Override
    public int pushExtraVideoFrame(IRCCallPlusStream stream, byte[] data, int width, int height, int rotation) {
        // The YUV variant applies the same -1 and -2 checks before writing to the stream.
        if (stream == null) {
            return -1;
        }
        if (!externalStreams.containsKey(stream)) {
            return -2;
        }

        // The data array is forwarded without size checks; writeYuvData decides how a mismatch
        // with width and height is handled.
        return ((CPOutputStreamImpl) stream).writeYuvData(data, width, height, rotation);
    }

    private void inviteInternal(RCCallPlusInviteConfig config) {
        // The call id is captured first, so even a validation failure reports the current call id.
        final String finalCallId = getCallId();
        // A null config, or one with a null or empty user list, is reported as
        // INVITE_CONFIG_CANNOT_EMPTY with an empty user list.
        if (config == null || config.getUserData() == null || config.getUserData().isEmpty()) {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)invite", "desc", "IRCCallPlusResultListener is empty");
            } else {
                mCallPlusResultListener.onInvite(RCCallPlusCode.INVITE_CONFIG_CANNOT_EMPTY, finalCallId, new ArrayList<>(0));
            }
            return;
        }

        List<RCCallPlusUserData> plusUserDataList = config.getUserData();
        List<RCUserData> userDataList = new ArrayList<>(plusUserDataList.size());

        RCUserData rcUserData = null;
        for (RCCallPlusUserData callPlusUserData : plusUserDataList) {
            String userId = callPlusUserData.getUserId();
            // Only the user id is carried over; the other two RCUserData arguments are always null
            // and an empty string.
            rcUserData = new RCUserData(userId, null, "");
            userDataList.add(rcUserData);
        }
        RCRTCCallClient.getInstance().inviteCall(userDataList, new IRCCallResultDataCallback<List<RCCallUser>>() {
            @Override
            public void onSuccess(List<RCCallUser> callUserList) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)invite", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }

                // Each returned call user is wrapped one to one, in the order the call client gave
                // them.
                List<RCCallPlusUser> callUsers = new ArrayList<>(callUserList.size());
                RCCallPlusUser plusUser = null;
                for (RCCallUser user : callUserList) {
                    plusUser = new CallPlusUserImpl(user);
                    callUsers.add(plusUser);
                }
                mCallPlusResultListener.onInvite(RCCallPlusCode.SUCCESS, finalCallId, callUsers);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode callPlusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)invite",
                            "errorCode|desc", callPlusCode.getValue(),
                            "IRCCallPlusResultListener is empty");
                    return;
                }
                // Failures deliver an empty user list together with the mapped code.
                mCallPlusResultListener.onInvite(callPlusCode, finalCallId, new ArrayList<>(0));
            }
        });
    }

    private String getCallId() {
        // Returns "" when there is no current session, and callers pass that value into their
        // results unchanged.
        String finalCallId = "";
        RongCallSession rongCallSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (rongCallSession != null) {
            finalCallId = rongCallSession.getCallId();
        }
        return finalCallId;
    }
}
