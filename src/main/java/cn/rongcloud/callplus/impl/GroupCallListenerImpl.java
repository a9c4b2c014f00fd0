/*
 * Adapts call-library events to the CallPlus event listener. Each override converts the library's
 * session, user, stream and enum types into CallPlus types and forwards them to the listener set
 * through setCallPlusEventListenerImpl. Besides forwarding, it drives local publishing itself. On
 * connect it publishes the default audio stream, plus the default camera stream for video calls,
 * and when the server allows a media-type change it publishes or unpublishes the camera stream.
 * The connect-time publishing runs before the listener check, but the media-change publishing runs
 * only after it passes. Callbacks that carry no call id or session read the current session from
 * RCRTCCallClient, so they report whatever session is current when the event arrives.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallListener;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.IRCCallPlusOutputStream;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusGlobalErrorCode;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusMediaTypeChangeResult;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;
import cn.rongcloud.callplus.impl.stream.CPOutputStreamImpl;
import cn.rongcloud.callplus.impl.stream.CPStreamImpl;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCConnectionState;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前通话状态的回调监听
 */
public final class GroupCallListenerImpl extends IRCCallListener {
    /**
     * Stays null until setCallPlusEventListenerImpl is called. Every callback checks it, and while
     * it is null the event is dropped instead of forwarded.
     */
    private CallPlusEventListenerImpl mEventListener;

    /**
     * Can be called at any time. Callbacks read the field on each event, so events arriving before
     * this call are dropped and later ones go to the new listener; passing null stops forwarding
     * again.
     */
    public void setCallPlusEventListenerImpl(CallPlusEventListenerImpl listener) {
        this.mEventListener = listener;
    }

    /**
     * 检查Listener是否可用
     * @return 不可用时返回 true
     */
    private boolean checkedCallPlusEventListenerNotAvailable() {
        if (mEventListener == null) {
            return true;
        }
        return false;
    }

    /**
     * 通话接通，加入房间成功后回调
     * @param callSession 会话参数
     */
    @Override
    public void onCallConnected(RongCallSession callSession) {
        //默认推送音频流
        List<RCRTCOutputStream> defaultStream = new ArrayList<>();
        // The audio stream is added for every media type, so an audio call publishes one stream
        // and a video call publishes two, audio first and then camera.
        defaultStream.add(RCRTCEngine.getInstance().getDefaultAudioStream());
        // The null check sends a session with no media type down the audio-only path.
        if (callSession.getMediaType() != null && callSession.getMediaType() == RCRTCMediaType.VIDEO) {
            //如果是视频，推送音频流+视频流
            RCRTCCameraOutputStream cameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
            defaultStream.add(cameraOutputStream);
        }
        // Publishing happens before the listener check below, so local streams go out whether or
        // not a listener has been set. The null callback means the publish result is not observed
        // here.
        RCRTCCallClient.getInstance().publishStreams(defaultStream, null);

        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // The library session is wrapped per event, so each callback hands the listener a new
        // CallPlusCallSessionImpl.
        RCCallPlusSession callPlusSession = new CallPlusCallSessionImpl(callSession);
        mEventListener.onLocalUserJoined(callPlusSession);
    }

    /**
     * 在通话中，当通话时间增加回调此方法
     * @param callId 通话 id
     * @param timeLong 通话时长
     */
    @Override
    public void onReceivedCallDuration(String callId, long timeLong) {
    }

    /**
     * 有用户被邀请入会成功，收到此消息
     * @param inviteUserList 被加入通话的用户列表
     * @param fromUserId 邀请发起方 id
     */
    @Override
    public void onUserInvited(String callId,
                              String fromUserId, List<RCCallUser> inviteUserList) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Only user ids are passed on, in input order; three invited users give a three-element
        // list of their ids.
        ArrayList<String> invitees = new ArrayList<>(inviteUserList.size());
        for (RCCallUser callUser : inviteUserList) {
            invitees.add(callUser.getUserId());
        }
        mEventListener.onRemoteUserInvited(callId, invitees, fromUserId);
    }

    /**
     * 当某个用户的入会状态变化时会收到此消息
     * @param userId 对端用户（远端）
     * @param callStatus 通话中的当前用户状态参数。
     * @param reason 状态改变的原因。离开通话时的状态类型
     */
    @Override
    public void onRemoteUserStatusChange(String callId,
                                         String userId, RCCallUserSessionStatus callStatus,
                                         RCCallReason reason) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Both enums are mapped by integer value, so each library status and reason becomes the
        // CallPlus constant with the same number.
        mEventListener.onUserStateChanged(callId, userId,
                RCCallPlusUserSessionStatus.getCallUserSessionStatus(callStatus.getValue()),
                RCCallPlusReason.valueOf(reason.getValue()));
    }

    /**
     * 房间内远端用户音频静音状态发生改变时回调此方法
     * @param userId 远端用户id
     * @param inputStream 状态发生改变的流
     * @param isMute 是否静音
     */
    @Override
    public void onRemoteUserMuteAudio(String userId, RCRTCInputStream inputStream, boolean isMute) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Falls back to an empty call id when no current session exists, so the listener still
        // receives the mute event.
        String callId = "";
        RongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (session != null) {
            callId = session.getCallId();
        }
        mEventListener.onRemoteMicrophoneStateChanged(callId, userId, isMute);
    }

    /**
     * 房间内远端用户视频静音状态发生改变时回调此方法
     * @param userId 远端用户id
     * @param inputStream 状态发生改变的流
     * @param isMute 是否静音
     */
    @Override
    public void onRemoteUserMuteVideo(String userId, RCRTCInputStream inputStream, boolean isMute) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Same lookup as the audio case: the call id comes from whichever session is current when
        // the event arrives.
        String callId = "";
        RongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (session != null) {
            callId = session.getCallId();
        }
        mEventListener.onRemoteCameraStateChanged(callId, userId, isMute);
    }

    /**
     * 退出或挂断通话的回调
     * @param reason 会话退出的原因
     * @param session 会话参数
     */
    @Override
    public void onCallDisconnected(RongCallSession session, RCCallReason reason) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // The session passed in is wrapped directly instead of reading the current one, so the
        // listener sees the session that ended along with the mapped reason.
        RCCallPlusSession callPlusSession = new CallPlusCallSessionImpl(session);
        mEventListener.onCallClosed(callPlusSession, RCCallPlusReason.valueOf(reason.getValue()));
    }

    /**
     * 有新的远端资源发布时的回调
     * @param userId 资源发布的用户 id
     * @param streams 远端用户发布的资源
     */
    @Override
    public void onRemoteUserPublishResource(String userId, List<RCRTCInputStream> streams) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // A null list is dropped silently, whereas the unpublish case also reports an error. An
        // empty list still reaches the listener as an empty list.
        if (streams == null) {
            return;
        }
        List<IRCCallPlusStream> callPlusOutputStreams = new ArrayList<>(streams.size());
        IRCCallPlusOutputStream plusOutputStream = null;
        // Each remote input stream gets its own CPOutputStreamImpl wrapper, so the listener
        // receives one wrapper per stream, in the library's order.
        for (RCRTCInputStream inputStream : streams) {
            plusOutputStream = new CPOutputStreamImpl(inputStream);
            callPlusOutputStreams.add(plusOutputStream);
        }
        mEventListener.onRemoteUserPublishStream(callPlusOutputStreams);
    }

    /**
     * 远端用户取消发布资源时的回调
     * @param userId 资源发布的用户 id
     * @param streams 远端用户取消发布的资源
     */
    @Override
    public void onRemoteUserUnpublishResource(String userId, List<RCRTCInputStream> streams) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        if (streams == null) {
            // Reports a library error through CallReportUtil before dropping the event.
            CallReportUtil.libError("(CallPlus)ICallPlusEventListener", "desc",
                    "onRemoteUserUnpublishResource->streams is empty");
            return;
        }
        List<IRCCallPlusStream> callPlusOutputStreams = new ArrayList<>(streams.size());
        IRCCallPlusOutputStream plusOutputStream = null;
        for (RCRTCInputStream inputStream : streams) {
            plusOutputStream = new CPOutputStreamImpl(inputStream);
            callPlusOutputStreams.add(plusOutputStream);
        }
        mEventListener.onRemoteUserUnpublishStream(callPlusOutputStreams);
    }

    /**
     * 收到消息
     * @param msg 收到的消息
     */
    @Override
    public void onReceiveMessage(Message msg) {
        // The base handler is called first, before the listener check, so it runs for every
        // message even when no listener is set.
        super.onReceiveMessage(msg);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        mEventListener.onReceivedMessage(msg);
    }

    /**
     * 本地音频资源管理事件
     * @param event 监听回调事件
     */
    @Override
    public void onLocalAudioEventNotify(RCRTCAudioEventCode event) {
        // Only the base handler runs; local audio events are not forwarded to the CallPlus
        // listener.
        super.onLocalAudioEventNotify(event);
    }

    /**
     * 本地视频资源管理事件
     * @param event 监听回调事件
     */
    @Override
    public void onLocalVideoEventNotify(RCRTCVideoEventCode event) {
        // Only the base handler runs; local video events are not forwarded either.
        super.onLocalVideoEventNotify(event);
    }

    /**
     * 收到修改媒体类型的请求
     * @param requestId 请求 id
     * @param userId 请求者 id
     * @param mediaType 媒体类型
     */
    @Override
    public void onRequestChangeMediaType(String requestId, String userId, RCRTCMediaType mediaType) {
        super.onRequestChangeMediaType(requestId, userId, mediaType);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // The library media type is mapped to the CallPlus one by integer value, and the request
        // id and user id are passed through unchanged.
        mEventListener.onReceivedChangeMediaTypeReq(requestId, userId,
                RCCallPlusMediaType.getMediaType(mediaType.getValue()));
    }

    /**
     * 对端拒绝修改媒体类型
     * @param requestId 请求 id
     * @param userId 请求者 id
     * @param mediaType 媒体类型
     */
    @Override
    public void onRefuseChangeMediaType(String requestId, String userId, RCRTCMediaType mediaType) {
        super.onRefuseChangeMediaType(requestId, userId, mediaType);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // This event brings no session, so the current one is read. When there is none, an empty
        // CallPlusCallSessionImpl is built so the listener never receives a null session.
        RongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        RCCallPlusSession callPlusSession;
        if (session == null) {
            callPlusSession = new CallPlusCallSessionImpl();
        } else {
            callPlusSession = new CallPlusCallSessionImpl(session);
        }
        // Refusal, cancellation and server approval all go to the same listener method, told apart
        // only by this result constant.
        RCCallPlusMediaTypeChangeResult changeResult = RCCallPlusMediaTypeChangeResult
                .REFUSE_CHANGE_MEDIA_TYPE;
        mEventListener.onReceivedChangeMediaTypeRes(requestId, userId,
                RCCallPlusMediaType.getMediaType(mediaType.getValue()),
                changeResult, callPlusSession);
    }

    /**
     * 取消修改媒体类型
     * @param requestId 请求 id
     * @param userId 请求者 id
     * @param mediaType 媒体类型
     */
    @Override
    public void onCancelChangeMediaType(String requestId, String userId, RCRTCMediaType mediaType) {
        super.onCancelChangeMediaType(requestId, userId, mediaType);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Same current-session lookup and empty-session fallback as the refusal case.
        RongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        RCCallPlusSession callPlusSession;
        if (session == null) {
            callPlusSession = new CallPlusCallSessionImpl();
        } else {
            callPlusSession = new CallPlusCallSessionImpl(session);
        }
        RCCallPlusMediaTypeChangeResult changeResult = RCCallPlusMediaTypeChangeResult
                .CANCEL_CHANGE_MEDIA_TYPE;
        mEventListener.onReceivedChangeMediaTypeRes(requestId, userId,
                RCCallPlusMediaType.getMediaType(mediaType.getValue()),
                changeResult, callPlusSession);
    }

    /**
     * 修改媒体类型成功回调
     * 回调以后本地需要发布/取消发布相应的流切换音视频通话
     * @param requestId 请求 id
     * @param userId 请求者 id
     * @param mediaType 修改成功的媒体类型参数
     */
    @Override
    public void onServerAllowMediaChange(String requestId, String userId, RCRTCMediaType mediaType) {
        super.onServerAllowMediaChange(requestId, userId, mediaType);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        RongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        RCCallPlusSession callPlusSession;
        if (session == null) {
            callPlusSession = new CallPlusCallSessionImpl();
        } else {
            callPlusSession = new CallPlusCallSessionImpl(session);
        }
        RCCallPlusMediaTypeChangeResult changeResult = RCCallPlusMediaTypeChangeResult
                .SERVER_ALLOW_MEDIA_TYPE;
        // The listener is notified before the streams change, so it runs while the camera stream
        // still has its old published state.
        mEventListener.onReceivedChangeMediaTypeRes(requestId, userId,
                RCCallPlusMediaType.getMediaType(mediaType.getValue()),
                changeResult, callPlusSession);
        // Only the camera stream is toggled and the audio stream stays published. AUDIO
        // unpublishes the default camera stream and any other type publishes it, so a switch to
        // VIDEO publishes it and a later switch back to AUDIO unpublishes it.
        if (mediaType == RCRTCMediaType.AUDIO) {
            List<RCRTCOutputStream> defaultStream = new ArrayList<>();
            RCRTCCameraOutputStream cameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
            defaultStream.add(cameraOutputStream);
            RCRTCCallClient.getInstance().unpublishStreams(defaultStream, null);
        } else {
            List<RCRTCOutputStream> defaultStream = new ArrayList<>();
            RCRTCCameraOutputStream cameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
            defaultStream.add(cameraOutputStream);
            RCRTCCallClient.getInstance().publishStreams(defaultStream, null);
        }
    }

    /**
     * 将1v1或单人对讲通话升级为多人通话
     * @param callId 通话 id
     */
    @Override
    public void onUpgradeGroupCall(String callId) {
        super.onUpgradeGroupCall(callId);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Always reports GROUP as the new call type.
        mEventListener.onCallTypeChanged(callId, RCCallPlusType.GROUP);
    }

    /**
     * 本地视频第一帧渲染的回调
     * @param tag  资源 tag
     * @param width 资源帧宽
     * @param height 资源帧高
     */
    @Override
    public void onFirstLocalVideoFrame(String tag, int width, int height) {
        super.onFirstLocalVideoFrame(tag, width, height);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Ignores the tag, width and height and wraps the engine's default camera stream for the
        // listener.
        RCRTCCameraOutputStream cameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        mEventListener.onFirstLocalVideoFrame(new CPStreamImpl(cameraOutputStream));
    }

    /**
     * 远端音频流第一帧接收的回调
     * @param userId 用户 id
     * @param tag 资源 tag
     */
    @Override
    public void onFirstRemoteAudioFrame(String userId, String tag) {
        super.onFirstRemoteAudioFrame(userId, tag);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Resolves the remote stream from the current room by user id, then takes that user's
        // audio stream with the given tag.
        RCRTCRoom rcrtcRoom = RCRTCEngine.getInstance().getRoom();
        RCRTCRemoteUser rcrtcRemoteUser = rcrtcRoom.getRemoteUser(userId);
        RCRTCInputStream inputStream = rcrtcRemoteUser.getStream(tag, RCRTCMediaType.AUDIO);
        mEventListener.onFirstRemoteAudioFrame(new CPStreamImpl(inputStream));
    }

    /**
     * 远端视频流第一帧接收的回调
     * @param userId 用户 id
     * @param tag 资源 tag
     * @param width 资源帧宽
     * @param height 资源帧高
     */
    @Override
    public void onFirstRemoteVideoFrame(String userId, String tag, int width, int height) {
        super.onFirstRemoteVideoFrame(userId, tag, width, height);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Same room lookup as the audio case but with the VIDEO type; the frame size is not
        // forwarded.
        RCRTCRoom rcrtcRoom = RCRTCEngine.getInstance().getRoom();
        RCRTCRemoteUser rcrtcRemoteUser = rcrtcRoom.getRemoteUser(userId);
        RCRTCInputStream inputStream = rcrtcRemoteUser.getStream(tag, RCRTCMediaType.VIDEO);
        mEventListener.onFirstRemoteVideoFrame(new CPStreamImpl(inputStream));
    }

    /**
     * 网络状况回调
     * @param state 具体参考RCRTCConnectionState
     */
    @Override
    public void onConnectionStateChanged(RCRTCConnectionState state) {
        super.onConnectionStateChanged(state);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
    }

    /**
     * 错误回调
     * @param errorCode 错误码参数。具体参考 RTCErrorCode 枚举类型。
     */
    @Override
    public void onError(RTCErrorCode errorCode) {
        super.onError(errorCode);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        String callId = "";
        RongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (session != null) {
            callId = session.getCallId();
        }
        // Mapped by integer value into the CallPlus global error code. The call id falls back to
        // empty, as in the mute callbacks.
        RCCallPlusGlobalErrorCode globalErrorCode = RCCallPlusGlobalErrorCode
                .valueOf(errorCode.getValue());
        mEventListener.onError(callId, globalErrorCode);
    }

}
