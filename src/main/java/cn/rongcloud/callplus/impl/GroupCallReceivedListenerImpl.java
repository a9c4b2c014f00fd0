/*
 * Forwards incoming-call events from the call library to a CallPlus event listener fixed at
 * construction. Incoming calls and call records are wrapped in CallPlus types and passed on.
 * Other-client changes, signals and session updates are accepted but not forwarded. The field is
 * final, so a null listener given to the constructor makes every callback a no-op for this
 * object's life.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSignalRefer;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCReceivedCallListener;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusSession;

import java.util.Map;

public final class GroupCallReceivedListenerImpl extends IRCReceivedCallListener {
    private final CallPlusEventListenerImpl mEventListener;

    public GroupCallReceivedListenerImpl(CallPlusEventListenerImpl listener) {
        this.mEventListener = listener;
    }

    /**
     * 检查Listener是否可用
     * @return 不可用时返回 true
     */
    private boolean checkedCallPlusEventListenerNotAvailable(CallPlusEventListenerImpl listener) {
        if (listener == null) {
            return true;
        }
        return false;
    }

    /**
     * 收到通话呼入回调
     * @param session 会话参数，包含会话 id，会话事件，音视频属性等。
     */
    @Override
    public void onReceivedCall(RongCallSession session) {
        if (checkedCallPlusEventListenerNotAvailable(mEventListener)) {
            return;
        }
        // The incoming session is wrapped once and handed to the listener immediately.
        RCCallPlusSession callPlusSession = new CallPlusCallSessionImpl(session);
        mEventListener.onReceivedCall(callPlusSession);
    }

    /**
     * 收到最近通话记录
     * @param callRecord 通话记录参数，包含通话会话类型，结束类型等。
     */
    @Override
    public void onReceivedCallRecords(RCRecord callRecord) {
        if (checkedCallPlusEventListenerNotAvailable(mEventListener)) {
            return;
        }
        // The library record is converted into CallPlusCallRecordImpl before forwarding.
        RCCallPlusCallRecord callPlusRecord = new CallPlusCallRecordImpl(callRecord);
        mEventListener.onReceivedCallRecord(callPlusRecord);
    }

    /**
     * 其他端通话状态的变化回调
     * @param callId 通话 id
     * @param state 其他端 session 状态
     * @param callUser 其他端用户状态
     */
    @Override
    public void onReceivedOtherClientCallChange(String callId, RCCallSessionStatus state, RCCallUser callUser) {
        // Only the listener check runs; the other client's state and user are not passed on.
        if (checkedCallPlusEventListenerNotAvailable(mEventListener)) {
            return;
        }
    }

    @Override
    public void onInterceptSignal(RCSignalRefer refer, Map<String, Object> map) {
    }

    @Override
    public void onDirectReceivedSignal(RCSignalRefer refer, Map<String, Object> map) {
    }

    @Override
    public void onUpdateCallSession(RongCallSession callSession) {
    }
}
