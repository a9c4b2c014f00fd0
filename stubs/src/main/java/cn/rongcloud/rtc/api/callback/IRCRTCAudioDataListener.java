// Stand-in for the media engine SDK's recorded-audio hook: the returned bytes are what the mic sends.
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RCRTCAudioFrame;

public abstract class IRCRTCAudioDataListener {

    public abstract byte[] onAudioFrame(RCRTCAudioFrame frame);
}
