/*
 * Adapts engine video output frames to a CallPlus video-frame listener and returns whatever frame
 * that listener returns.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.callback.IRCCallPlusVideoFrameListener;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;

public class RTCVideoOutputFrameListenerImpl extends IRCRTCVideoOutputFrameListener {
    private final IRCCallPlusVideoFrameListener mListener;

    public RTCVideoOutputFrameListenerImpl(IRCCallPlusVideoFrameListener listener) {
        mListener = listener;
    }

    @Override
    public RCRTCVideoFrame processVideoFrame(RCRTCVideoFrame rtcVideoFrame) {
        // A null listener turns this into a pass-through that returns the same frame object.
        if (mListener == null) {
            return rtcVideoFrame;
        }
        return mListener.processVideoFrame(rtcVideoFrame);
    }
}
