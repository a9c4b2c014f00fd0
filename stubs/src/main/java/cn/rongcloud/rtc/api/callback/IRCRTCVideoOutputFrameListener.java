// Stand-in for the media engine SDK's video frame hook: the returned frame is what the stream sends.
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RCRTCVideoFrame;

public abstract class IRCRTCVideoOutputFrameListener {

    public abstract RCRTCVideoFrame processVideoFrame(RCRTCVideoFrame frame);
}
