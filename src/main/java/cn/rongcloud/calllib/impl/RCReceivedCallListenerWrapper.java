package cn.rongcloud.calllib.impl;

import android.os.Handler;

import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSignalRefer;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCReceivedCallListener;
import cn.rongcloud.calllib.utils.CallReportTag;
import cn.rongcloud.calllib.utils.CallReportUtil;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Hands incoming calls, records and signal notices to the app's IRCReceivedCallListener on the
 * callback thread. Events are logged either way and dropped while no listener is set.
 */
public final class RCReceivedCallListenerWrapper extends IRCReceivedCallListener {

    private final Handler mCallbackHandler;
    private volatile IRCReceivedCallListener mListener;

    public RCReceivedCallListenerWrapper(Handler callbackHandler) {
        mCallbackHandler = callbackHandler;
    }

    public void setReceivedCallListener(IRCReceivedCallListener listener) {
        mListener = listener;
    }

    /**
     * The listener is read when the event runs, so one cleared meanwhile receives nothing.
     */
    private void post(final String tag, final Consumer<IRCReceivedCallListener> event, final String keys, final Object... values) {
        mCallbackHandler.post(() -> {
            CallReportUtil.appStatus(tag, keys, values);
            IRCReceivedCallListener listener = mListener;
            if (listener != null) {
                event.accept(listener);
            }
        });
    }

    @Override
    public void onReceivedCall(RongCallSession callSession) {
        post(CallReportTag.RECEIVED_CALL, l -> l.onReceivedCall(callSession), "callSession", callSession);
    }

    @Override
    public void onReceivedCallRecords(RCRecord record) {
        post(CallReportTag.ON_RECEIVED_CALL_RECORDS, l -> l.onReceivedCallRecords(record), "record", record);
    }

    @Override
    public void onReceivedOtherClientCallChange(String callId, RCCallSessionStatus callSessionStatus, RCCallUser callUser) {
        post(CallReportTag.ON_RECEIVED_OTHER_CLIENT_CALL_CHANGE,
                l -> l.onReceivedOtherClientCallChange(callId, callSessionStatus, callUser),
                "callId|callSessionStatus|callUser", callId, callSessionStatus, callUser);
    }

    @Override
    public void onInterceptSignal(RCSignalRefer signalRefer, Map<String, Object> map) {
        post(CallReportTag.ON_INTERCEPT_SIGNAL, l -> l.onInterceptSignal(signalRefer, map),
                "signalRefer|map", signalRefer, map);
    }

    @Override
    public void onDirectReceivedSignal(RCSignalRefer signalRefer, Map<String, Object> map) {
        post(CallReportTag.ON_DIRECT_RECEIVED_SIGNAL, l -> l.onDirectReceivedSignal(signalRefer, map),
                "signalRefer|map", signalRefer, map);
    }

    @Override
    public void onUpdateCallSession(RongCallSession callSession) {
        post("onUpdateCallSession", l -> l.onUpdateCallSession(callSession), "callSession", callSession);
    }
}
