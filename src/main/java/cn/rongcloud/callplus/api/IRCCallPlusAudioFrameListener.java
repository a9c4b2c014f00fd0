/*
 * Callback that receives an RTC audio frame and returns a byte array.
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.rtc.base.RCRTCAudioFrame;

public interface IRCCallPlusAudioFrameListener {

    byte[] onAudioFrame(RCRTCAudioFrame audioFrame);
}
