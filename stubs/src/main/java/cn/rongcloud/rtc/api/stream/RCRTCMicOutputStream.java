// Stand-in for the media engine SDK's microphone stream.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.base.RCRTCParamsType;

public interface RCRTCMicOutputStream extends RCRTCOutputStream {

    /**
     * A disabled mic sends nothing and shows as muted to the room.
     */
    void setMicrophoneDisable(boolean disable);

    boolean isMicrophoneDisable();

    void setRecordAudioDataListener(IRCRTCAudioDataListener listener);

    void setAudioConfig(RCRTCAudioStreamConfig config);

    void setAudioQuality(RCRTCParamsType.AudioQuality quality, RCRTCParamsType.AudioScenario scenario);
}
