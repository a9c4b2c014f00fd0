package cn.rongcloud.callplus.api.callback;

import cn.rongcloud.rtc.api.report.StatusReport;

/**
 * RCCallPlus 状态回调
 */
public interface IRCCallPlusStatusReportListener {

    /**
     * 在指定间隔接收状态报告
     *
     * <p>间隔可通过 {@link cn.rongcloud.callplus.api.RCCallPlusConfig.Builder#setStatusReportInterval(int)} 设置</p>
     *
     * @param report 状态报告
     */
    void onConnectionStats(StatusReport report);

}
