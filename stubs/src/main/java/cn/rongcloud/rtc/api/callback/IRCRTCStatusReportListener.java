// Stand-in for the media engine SDK's status report listener.
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.report.RCRTCLiveAudioState;
import cn.rongcloud.rtc.api.report.StatusReport;

import java.util.HashMap;
import java.util.List;

public abstract class IRCRTCStatusReportListener {

    /**
     * Periodic report of the room's streams, at the configured interval.
     */
    public void onConnectionStats(StatusReport report) {
    }

    public void onAudioInputLevel(String audioLevel) {
    }

    public void onAudioReceivedLevel(HashMap<String, String> audioLevel) {
    }

    public void reportLiveAudioStates(List<RCRTCLiveAudioState> audioStates) {
    }
}
