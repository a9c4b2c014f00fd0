/*
 * Registered through setCallRecordEventListener; notified when a call record is read.
 */
package cn.rongcloud.calllib.api.callback;

public abstract class IRCCallRecordEventListener {

    /**
     * 功能: 通话记录已读状态回调
     */
    public abstract void onCallRecordReadStatus(String callId, String userId);
}
