package cn.rongcloud.callplus.api.callback;

import cn.rongcloud.callplus.api.RCCallPlusAudioRouteType;

/**
 * 音频路由监听器
 */
public interface IRCCallPlusAudioRouteListener {
    /**
     * 音频路由变化
     *
     * @param type 变化后的音频路由
     */
    void onRouteChanged(RCCallPlusAudioRouteType type);
}
