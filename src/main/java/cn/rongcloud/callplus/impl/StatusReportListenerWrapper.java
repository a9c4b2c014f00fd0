/*
 * Passes engine connection statistics to a CallPlus status-report listener given at construction.
 * Only onConnectionStats forwards anything. The two deprecated audio-level callbacks and
 * reportLiveAudioStates have empty bodies, so audio-level data goes no further than this class.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.callback.IRCCallPlusStatusReportListener;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.report.RCRTCLiveAudioState;
import cn.rongcloud.rtc.api.report.StatusReport;

import java.util.HashMap;
import java.util.List;

/**
 * RTC服务状态回调
 */
public final class StatusReportListenerWrapper extends IRCRTCStatusReportListener {
    private final IRCCallPlusStatusReportListener mStatusReportListener;

    public StatusReportListenerWrapper(IRCCallPlusStatusReportListener statusReportListener) {
        this.mStatusReportListener = statusReportListener;
    }

    @Override
    public void onConnectionStats(StatusReport statusReport) {
        // A null listener makes the statistics callback a no-op.
        if (mStatusReportListener == null) {
            return;
        }
        mStatusReportListener.onConnectionStats(statusReport);
    }

    /**
     * Deprecated audio-level callbacks are accepted with empty bodies so nothing reaches the
     * CallPlus listener.
     */
    @Deprecated
    @Override
    public void onAudioInputLevel(String audioLevel) {
    }

    @Deprecated
    @Override
    public void onAudioReceivedLevel(HashMap<String, String> audioLevel) {
    }


    /**
     * 语音级别回传回调
     * @param audioStates 语音级别信息回传
     */
    @Override
    public void reportLiveAudioStates(List<RCRTCLiveAudioState> audioStates) {
    }
}
