package cn.rongcloud.callplus.api.callback;

import cn.rongcloud.rtc.base.RCRTCVideoFrame;

/**
 * 视频帧监听
 * 可在渲染前对视频帧进行处理，如加滤镜，美颜等
 */
public interface IRCCallPlusVideoFrameListener {
    /**
     * 视频帧数据回调
     *
     * @param videoFrame 视频数据帧，详见 {@link RCRTCVideoFrame}
     * @return 处理后的视频帧数据
     */
    RCRTCVideoFrame processVideoFrame(RCRTCVideoFrame videoFrame);
}
