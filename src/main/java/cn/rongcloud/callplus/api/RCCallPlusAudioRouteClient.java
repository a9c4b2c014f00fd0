package cn.rongcloud.callplus.api;

import android.content.Context;

import cn.rongcloud.callplus.api.callback.IRCCallPlusAudioRouteListener;
import cn.rongcloud.callplus.impl.CallPlusAudioRouteImpl;

/**
 * 音频路由管理
 */
public abstract class RCCallPlusAudioRouteClient {

    /**
     * Delegates to CallPlusAudioRouteImpl.getInstance(). Call init() with an application context
     * before using it, use hasInit() to check, and call unInit() to release it.
     */
    public static RCCallPlusAudioRouteClient getInstance() {
        return CallPlusAudioRouteImpl.getInstance();
    }

    /**
     * 初始化
     */
    public abstract void init(Context applicationContext);

    /**
     * 反初始化
     */
    public abstract void unInit();

    /**
     * 获取音频路由初始化状态
     * true 已经初始化
     * false 未初始化
     *
     * @return true 已经初始化 false 未初始化
     */
    public abstract boolean hasInit();

    /**
     * 获取当前音频的路由状态
     *
     * @return {@link RCCallPlusAudioRouteType}
     */
    public abstract RCCallPlusAudioRouteType getCurrentRouteType();

    /**
     * 重置音频的路由状态(当检测到耳机/蓝牙 连接之后需要手动设置扬声器)
     */
    public abstract void resetAudioRouteState();

    /**
     * 是否有有线耳机
     *
     * @return true or false
     */
    public abstract boolean hasHeadSet();

    /**
     * 是否蓝牙已经连接
     *
     * @return true or false
     */
    public abstract boolean hasBluetoothA2dpConnected();

    /**
     * 音频路由监听
     *
     * @param listener {@link IRCCallPlusAudioRouteListener}
     */
    public abstract void setOnAudioRouteChangedListener(IRCCallPlusAudioRouteListener listener);
}
