package cn.rongcloud.callplus.api;

import android.util.Log;

import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.BuildConfig;
import cn.rongcloud.callplus.api.callback.ICallPlusDurationListener;
import cn.rongcloud.callplus.api.callback.ICallPlusEventListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusStatusReportListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusVideoFrameListener;
import cn.rongcloud.callplus.impl.CallPlusClientImpl;
import cn.rongcloud.callplus.manager.GCListenerManager;
import cn.rongcloud.callplus.utils.CallPlusTag;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * 音视频融合呼叫客户端
 */
public abstract class RCCallPlusClient {

    /**
     * The one shared client. It is read and replaced only under the class lock held by create()
     * and destroy(). While it is set, later create() calls return it as is.
     */
    protected static CallPlusClientImpl mCallPlusClientImpl = null;

    /**
     * 使用指定配置创建音视频融合呼叫客户端
     *
     * @param callConfig 全局配置
     * @return client
     */
    public static synchronized RCCallPlusClient create(RCCallPlusConfig callConfig) {
        // Runs on every call, even when a client already exists and this config will be ignored.
        reportLog(callConfig);
        // Only the first call's config takes effect. Later calls return the existing client
        // unchanged until destroy() clears the field.
        if (mCallPlusClientImpl == null) {
            mCallPlusClientImpl = new CallPlusClientImpl(callConfig);
        }
        // Reported every time, whether or not a new client was built.
        CallReportUtil.appRes(CallPlusTag.CREATE, "", "");
        return mCallPlusClientImpl;
    }

    /**
     * 回收资源
     */
    public static synchronized void destroy() {
        // With no client this only reports, so a second destroy() does nothing more.
        if (mCallPlusClientImpl != null) {
            // unInit runs while the instance is still referenced, so it can release its resources
            // before the field is dropped.
            mCallPlusClientImpl.unInit();
            // Clearing the field lets the next create() build a fresh client with a new config.
            mCallPlusClientImpl = null;
            // Only a request to the JVM, which may ignore it.
            System.gc();
        }
        CallReportUtil.appRes(CallPlusTag.DESTROY, "", "");
    }

    /**
     * 音视频融合呼叫客户端版本信息
     *
     * @return 版本信息字符串
     */
    public static String getVersion() {
        // Comes from the generated BuildConfig, so it always matches the built library.
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 设置视频编码参数
     *
     * @param videoConfig 视频编码参数
     */
    public abstract void setVideoConfig(RCCallPlusVideoConfig videoConfig);

    /**
     * 设置音频编码参数
     *
     * @param audioConfig 音频编码参数
     */
    public abstract void setAudioConfig(RCCallPlusAudioConfig audioConfig);

    /**
     * 注册 IM 事件监听器
     *
     * @param listener 回调监听器
     */
    public static synchronized void setCallPlusEventListener(ICallPlusEventListener listener) {
        // Static and synchronized, and it never touches the client instance, so it can be called
        // before create(). The VoIP call listener is registered first, then the event listener is
        // stored.
        GCListenerManager.getInstance().setVoIPCallListener();
        GCListenerManager.getInstance().setCallEventListener(listener);
    }

    /**
     * 时长监听
     *
     * @param listener 时长回调
     */
    public abstract void setDurationListener(ICallPlusDurationListener listener);

    /**
     * IM 请求结果反馈监听器
     * @param listener
     */
    public abstract void setCallPlusResultListener(IRCCallPlusResultListener listener);

    /**
     * 以指定的 callId 开始通话
     *
     * @param startConfig 通话相关参数
     */
    public abstract void startCall(RCCallPlusStartConfig startConfig);

    /**
     * 加入指定的 多人音视频融合通话
     *
     * @param callId  加入的 SessionId
     */
    public abstract void joinMultiCall(String callId);

    /**
     * 邀请用户参与多人音视频融合通话
     *
     * @param inviteConfig 邀请参数
     */
    public abstract void invite(RCCallPlusInviteConfig inviteConfig);

    /**
     * 接听指定 callId 的多人音视频融合通话
     * @param callId  接听的 session Id
     */
    public abstract void accept(String callId);

    /**
     * 挂断指定 callId 的多人音视频融合通话
     *
     * @param callId 挂断的 SessionId
     */
    public abstract void hangup(String callId);

    /**
     * 设置状态通知监听
     */
    public abstract void setStatusReportListener(IRCCallPlusStatusReportListener listener);

    /**
     * 设置本地视频流
     *
     * @param surfaceView 视频界面
     * @return 结果码
     */
    public abstract int setLocalCameraVideoView(RCCallPlusVideoView surfaceView);

    /**
     * 获取本地视频流视图
     *
     * @return 视频界面
     */
    public abstract RCCallPlusVideoView getLocalCameraVideoView();

    /**
     * 设置视频帧监听器
     *
     * @param videoFrameListener 原始视频帧监听器
     */
    public abstract void setVideoFrameListener(
            IRCCallPlusVideoFrameListener videoFrameListener);

    /**
     * 设置自定义视频流
     *
     * @param stream 音视频流
     * @param surfaceView 视频界面
     * @return 结果码
     */
    public abstract int setVideoView(IRCCallPlusStream stream, RCCallPlusVideoView surfaceView);

    /**
     * 打开摄像头采集，使用默认采集参数
     */
    public abstract void openCamera();

    /**
     * 打开摄像头采集
     *
     * @param cameraId 摄像头ID
     * @param isFront  是否开启前置摄像头
     */
    public abstract void openCamera(int cameraId, boolean isFront);

    /**
     * 切换摄像头
     */
    public abstract void switchCamera();

    /**
     * 切换摄像头
     * @param cameraId 摄像头ID
     * @param isFront 是否开启前置摄像头
     */
    public abstract void switchCamera(int cameraId, boolean isFront);

    /**
     * 关闭摄像头采集
     */
    public abstract void closeCamera();

    /**
     * 静音／取消静音麦克风
     *
     * @param enable 麦克风是否使用
     */
    public abstract void setMicrophoneEnable(boolean enable);

    /**
     * 麦克风是否静音
     *
     * @return true:静音;false:未静音;
     */
    public abstract boolean isMicrophoneEnable();

    /**
     * 开启／关闭扬声器
     * @param enable 扬声器输出
     */
    public abstract void setSpeakerphoneEnable(boolean enable);

    /**
     * 设置音频帧监听器
     *
     * @param listener 原始音频帧监听器
     */
    public abstract void setAudioFrameListener(IRCCallPlusAudioFrameListener listener);

    /**
     * 发布自定义采集数据，移动端音视频融合呼叫流默认不发布
     *
     * @param tag    音视频流 Tag
     * @param config 视频配置参数
     */
    public abstract void publishExtraStream(String tag, RCCallPlusVideoConfig config);

    /**
     * 取消发布指定自定义采集数据
     *
     * @param streamList 自定义采集数据流
     */
    public abstract void unPublishExtraStream(List<IRCCallPlusStream> streamList);

    /**
     * 推送自定义纹理视频数据
     *
     * @param stream    音视频流
     * @param width     视频数据宽度
     * @param height    视频数据高度
     * @param rotation  视频数据旋转角度
     * @param matrix    视频数据矩阵
     * @param textureId 视频数据纹理ID
     * @param timestamp 视频数据时间戳
     * @return 结果码
     */
    public abstract int pushExtraVideoFrame(IRCCallPlusStream stream, int width, int height, int rotation,
                                            float[] matrix, int textureId, long timestamp);

    /**
     * 推送自定义序列化视频数据
     *
     * @param stream   音视频流
     * @param data     视频数据
     * @param width    视频数据宽度
     * @param height   视频数据高度
     * @param rotation 视频数据旋转角度
     * @return 结果码
     */
    public abstract int pushExtraVideoFrame(IRCCallPlusStream stream, byte[] data, int width,
                                            int height, int rotation);



    /**
     * 设置参会人信息
     *
     * @param key   key
     * @param value value
     * @param content 消息体
     */
    public abstract void setCallAttribute(String key, String value, MessageContent content);

    /**
     * 删除参会人信息
     *
     * @param keys    key
     * @param content 消息体
     */
    public abstract void deleteCallAttributes(List<String> keys, MessageContent content);

    /**
     * 获取参会人信息
     *
     * @param keys key
     */
    public abstract void getCallAttributes(List<String> keys);


    /**
     * 获取历史通话记录
     * @param queryTime 时间
     * @param queryCount 条数
     */
    public abstract void getCallRecords(long queryTime, int queryCount);

    /**
     * 删除历史通话记录
     *
     * @param callIds 通话 id 列表
     */
    public abstract void deleteCallRecords(List<String> callIds);

    /**
     * 检测当前用户通话状态
     */
    public abstract void getCurrentUserHasCallStatus();

    /**
     * 查看没结束的 call 记录
     */
    public abstract void getUnclosedSessions();

    /**
     * 删除所有通话记录
     */
    public abstract void deleteAllCallRecords();

    /**
     * 禁止接收所有远端音频流
     * <p>
     * 禁止后不将销毁音频流，而是不播放所有远端音频流
     *
     * @param mute true:禁止接收并播放,false:取消禁止
     */
    public abstract int muteAllRemoteAudio(boolean mute);

    /**
     * 所有远端音频流是否已禁止播放
     *
     * @return true:已禁止; false:未禁止或已取消禁止;
     */
    public abstract boolean isMuteAllRemoteAudio();

    /**
     * 请求升级媒体类型(音频转视频)
     */
    public abstract void requestChangeToVideo();

    /**
     * 回复升级媒体类型
     *
     * @param callId session
     * @param agree true;false;
     */
    public abstract void replyChangeMediaType(String callId, boolean agree);

    /**
     * 取消媒体变更
     *
     * @param callId session Id
     */
    public abstract void cancelChangeMediaType(String callId);

    /**
     * 获取当前正在通话的session
     */
    public abstract RCCallPlusSession getCallingSession();

    /**
     * 查询session
     */
    public abstract void getCallSessionData(String callId);

    /**
     * 检查多端用户忙线状态
     */
    public abstract void checkMultiClientInBusy();

    /**
     * 获取指定 subscribe tag 的所有媒体资源
     *
     * @param tag 订阅范围
     * @return {@link IRCCallPlusStream IRCCallPlusStream}
     */
    public abstract List<IRCCallPlusStream> getRemoteStreams(String tag);

    /**
     * 获取指定 subscribe tag 的远端所有音频资源
     *
     * @param tag 订阅范围
     * @return {@link IRCCallPlusStream IRCCallPlusStream}
     */
    public abstract List<IRCCallPlusStream> getRemoteAudioStreams(String tag);

    /**
     * 获取指定 subscribe tag 的远端所有视频资源
     *
     * @param tag 订阅范围
     * @return {@link IRCCallPlusStream IRCCallPlusStream}
     */
    public abstract List<IRCCallPlusStream> getRemoteVideoStreams(String tag);

    /**
     * 获取所有远端媒体资源
     *
     * @return {@link IRCCallPlusStream IRCCallPlusStream}
     */
    public abstract List<IRCCallPlusStream> getAllRemoteUserStreams();

    /**
     * 检查呼叫服务是否开通
     *
     */
    public abstract boolean checkCallServiceEnable();

    /**
     * 更新媒体资源订阅列表
     *
     * @param streamList 资源流
     */
    public abstract void updateSubscribeList(List<? extends IRCCallPlusStream> streamList);

    /**
     * 订阅指定流
     * @param subscribeStreamList 资源流
     */
    public abstract void subscribeStreams(List<? extends IRCCallPlusStream> subscribeStreamList);

    /**
     * 取消订阅指定流
     * @param unsubscribeStreamList
     */
    public abstract void unsubscribeStreams(List<? extends IRCCallPlusStream> unsubscribeStreamList);

    /**
     * Records the device id, the IM connection status and the config text for each create() call.
     */
    private static void reportLog(RCCallPlusConfig callConfig) {
        String currentDeviceId = IMManager.getInstance().getDeviceId();
        IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus = IMManager.getInstance().getCurrentIMConnectionStatus();
        // A null status or config is printed as "null", so building the message never throws on
        // them.
        String connectionStatusName = (connectionStatus == null ? "null" : connectionStatus.name());
        String callConfigName = (callConfig == null ? "null" : callConfig.toString());
        // The report goes through CallReportUtil only while IM is CONNECTED. In every other state,
        // including a null status, the same fields go to logcat at error level.
        if (IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED == connectionStatus) {
            CallReportUtil.appTask(CallPlusTag.CREATE, "currentDeviceId|connectionStatus|config", currentDeviceId, connectionStatusName, callConfigName);
        } else {
            Log.e(CallPlusTag.CREATE, "currentDeviceId: " + currentDeviceId + " ,connectionStatus: " + connectionStatusName + " ,config : " + callConfigName);
        }
    }
}
