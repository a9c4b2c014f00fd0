package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCConnectionState;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.model.Message;

import java.util.List;
import java.util.Map;

/**
 * Abstract class rather than interface. The abstract methods must be overridden, while every other
 * event has an empty body, so subscribers override only what they need. Adding a new abstract
 * method breaks every existing listener subclass, so new events should get an empty default body.
 * onUpgradeGroupCall exists with and without a callId. Overriding one overload does not cover the
 * other, and an override left out simply drops that event. onCallSignalSent hands back the
 * CallErrorCode of each signal attempt alongside its response data.
 */
public abstract class IRCCallListener {

    /* 功能: 电话接通*/
    public abstract void onCallConnected(RongCallSession callSession);

    /* 功能: 通话开始后的时长回调*/
    public abstract void onReceivedCallDuration(String callId, long duration);

    /* 功能: 群组通话用户邀请回调方法*/
    public abstract void onUserInvited(String userId, String msgUID, List<RCCallUser> inviteUserList);

    /* 功能: 远程用户的状态更改回调*/
    public abstract void onRemoteUserStatusChange(String status, String userId, RCCallUserSessionStatus callStatus, RCCallReason reason);


    /******
     功能: 远端用户音频静音的回调
    **/
    public abstract void onRemoteUserMuteAudio(String status, RCRTCInputStream inputStream, boolean mute);


    /*功能: 远端用户视频流的回调*/
    public abstract void onRemoteUserMuteVideo(String status, RCRTCInputStream inputStream, boolean mute);

    /* 功能: 在从IMLib接收消息时被调用*/
    public void onReceiveMessage(Message message){};

    /* 功能: 在挂断电话时被调用*/
    public abstract void onCallDisconnected(RongCallSession callSession, RCCallReason reason);

    /* 功能: 当有用户向会议中添加了新的流时调用*/
    public abstract void onRemoteUserPublishResource(String userId, List<RCRTCInputStream> inputstreams);

    /* 功能: 远程用户删除流时调用*/
    public abstract void onRemoteUserUnpublishResource(String status, List<RCRTCInputStream> inputstreams);

    /* 功能: 此回调返回本地音频状态更改事件的信息*/
    public void onLocalAudioEventNotify(RCRTCAudioEventCode rtcAudioEventCode){};

    /* 功能: 此回调返回本地视频状态更改事件的信息。可以更新一些UI或根据枚举获取状态代码*/
    public void onLocalVideoEventNotify(RCRTCVideoEventCode rtcVideoEventCode){};

    /* 功能: 当有人请求更改媒体类型时的回调*/
    public void onRequestChangeMediaType(String transactionId, String promoterId, RCRTCMediaType mediaType){};

    /* 功能: 当某人拒绝更改媒体类型时的回调*/
    public void onRefuseChangeMediaType(String transactionId, String promoterId, RCRTCMediaType mediaType){};

    /* 功能: 邀请人取消更改媒体类型时的回调*/
    public void onCancelChangeMediaType(String transactionId, String promoterId, RCRTCMediaType mediaType){};

    /* 功能: 服务器允许更改媒体状态*/
    public void onServerAllowMediaChange(String transactionId, String promoterId, RCRTCMediaType mediaType){};

    /**
     * 通话升级为群组通话时的回调
     */
    public void onUpgradeGroupCall(){};

    /**
     * 通话升级为群组通话时的回调
     *
     * @param callId 通话id
     */
    public void onUpgradeGroupCall(String callId){};

    /**
     * 本地视频第一帧回调
     * 参数：tag 视频流标识
     */
    public void onFirstLocalVideoFrame(String tag, int width, int height){};

    /**
     * 远端音频第一帧回调
     * 参数：userId 远端用户id
     * 参数：tag 流标识
     */
    public void onFirstRemoteAudioFrame(String userId, String tag){};


    /**
     *
     * @param userId  远端用户id
     * @param tag 当前流id
     * @param width 视频宽
     * @param height 视频高
     */
    public void onFirstRemoteVideoFrame(String userId, String tag, int width, int height){};


    /**
     * rtc连接状态改变回调
     */
    public void onConnectionStateChanged(RCRTCConnectionState connectionState){};

    /**
     * 此回调将被通知发送了哪个信号
     *
     * @param signalCode 信号请求代码
     * @param signalName 信号名称
     * @param signalInfo 信号信息
     * @param responseData 信号接收信息
     */
    public void onCallSignalSent(int signalCode, String signalName, String signalInfo, String responseData, CallErrorCode errorCode){};

    /**
     * 通话信令监听器
     * 可以收到任何信号调用通知
     */
    public void onCallSignalReceived(Map<String, String> map){};

    /**
     * onError 发出错误回调
     */
    public void onError(RTCErrorCode errorCode){};
}
