/*
 * Bridges engine audio frames to a CallPlus audio-frame listener and returns the bytes that
 * listener produces, or the frame's own bytes when no listener was given.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.IRCCallPlusAudioFrameListener;
import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.base.RCRTCAudioFrame;

/**
 * 音频帧回调适配器
 */
public final class RTCAudioDataListenerImpl extends IRCRTCAudioDataListener {
    private IRCCallPlusAudioFrameListener mPlusAudioFrameListener = null;

    public RTCAudioDataListenerImpl(IRCCallPlusAudioFrameListener listener) {
        this.mPlusAudioFrameListener = listener;
    }

    @Override
    public byte[] onAudioFrame(RCRTCAudioFrame audioFrame) {
        // With no listener, the frame's bytes are returned unchanged.
        if (mPlusAudioFrameListener == null) {
            return audioFrame.getBytes();
        }
        return mPlusAudioFrameListener.onAudioFrame(audioFrame);
    }
}
