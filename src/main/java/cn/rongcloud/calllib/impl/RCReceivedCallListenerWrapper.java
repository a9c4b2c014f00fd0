/*
 * Passes the SDK's received-call events to the app's listener on the thread of the given Handler.
 * Each override wraps its arguments in an Event and posts it. The listener is looked up only when
 * the posted Event runs, not when the SDK calls in. Because every event goes through the same
 * Handler, events are delivered in the order they were posted.
 */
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

/**
 * Hands incoming calls, records and signal notices to the app's IRCReceivedCallListener on the
 * callback thread. Events are logged either way and dropped while no listener is set.
 */
public final class RCReceivedCallListenerWrapper extends IRCReceivedCallListener {

    private final Handler mCallbackHandler;
    /**
     * Volatile because it is set from the app's thread and read on the handler thread inside
     * Event.run.
     */
    private volatile IRCReceivedCallListener mListener;

    public RCReceivedCallListenerWrapper(Handler callbackHandler) {
        mCallbackHandler = callbackHandler;
    }

    public void setReceivedCallListener(IRCReceivedCallListener listener) {
        mListener = listener;
    }

    /**
     * One event for the app's listener. It is logged when it runs; the listener is read then too,
     * so one cleared meanwhile receives nothing.
     */
    private abstract class Event implements Runnable {
        /**
         * The tag, keys and values go to CallReportUtil.appStatus. Keys are '|'-separated names
         * that pair with the values in order; for example, "callId|callSessionStatus|callUser"
         * goes with three values.
         */
        private final String mTag;
        private final String mKeys;
        private final Object[] mValues;

        Event(String tag, String keys, Object... values) {
            mTag = tag;
            mKeys = keys;
            mValues = values;
        }

        protected abstract void onExecute(IRCReceivedCallListener listener);

        @Override
        public void run() {
            // Logging comes before the listener check, so an event is recorded even when no
            // listener is set.
            CallReportUtil.appStatus(mTag, mKeys, mValues);
            // Reading the field once into a local means the null check and the call use the same
            // listener, even if another thread clears it in between.
            IRCReceivedCallListener listener = mListener;
            if (listener != null) {
                onExecute(listener);
            }
        }
    }

    @Override
    public void onReceivedCall(final RongCallSession callSession) {
        // The arguments are final so that the anonymous Event can capture them and use them later
        // on the handler thread.
        mCallbackHandler.post(new Event(CallReportTag.RECEIVED_CALL, "callSession", callSession) {
            @Override
            protected void onExecute(IRCReceivedCallListener listener) {
                listener.onReceivedCall(callSession);
            }
        });
    }

    @Override
    public void onReceivedCallRecords(final RCRecord record) {
        mCallbackHandler.post(new Event(CallReportTag.ON_RECEIVED_CALL_RECORDS, "record", record) {
            @Override
            protected void onExecute(IRCReceivedCallListener listener) {
                listener.onReceivedCallRecords(record);
            }
        });
    }

    @Override
    public void onReceivedOtherClientCallChange(final String callId, final RCCallSessionStatus callSessionStatus, final RCCallUser callUser) {
        mCallbackHandler.post(new Event(CallReportTag.ON_RECEIVED_OTHER_CLIENT_CALL_CHANGE,
                "callId|callSessionStatus|callUser", callId, callSessionStatus, callUser) {
            @Override
            protected void onExecute(IRCReceivedCallListener listener) {
                listener.onReceivedOtherClientCallChange(callId, callSessionStatus, callUser);
            }
        });
    }

    @Override
    public void onInterceptSignal(final RCSignalRefer signalRefer, final Map<String, Object> map) {
        mCallbackHandler.post(new Event(CallReportTag.ON_INTERCEPT_SIGNAL, "signalRefer|map", signalRefer, map) {
            @Override
            protected void onExecute(IRCReceivedCallListener listener) {
                listener.onInterceptSignal(signalRefer, map);
            }
        });
    }

    @Override
    public void onDirectReceivedSignal(final RCSignalRefer signalRefer, final Map<String, Object> map) {
        mCallbackHandler.post(new Event(CallReportTag.ON_DIRECT_RECEIVED_SIGNAL, "signalRefer|map", signalRefer, map) {
            @Override
            protected void onExecute(IRCReceivedCallListener listener) {
                listener.onDirectReceivedSignal(signalRefer, map);
            }
        });
    }

    @Override
    public void onUpdateCallSession(final RongCallSession callSession) {
        mCallbackHandler.post(new Event("onUpdateCallSession", "callSession", callSession) {
            @Override
            protected void onExecute(IRCReceivedCallListener listener) {
                listener.onUpdateCallSession(callSession);
            }
        });
    }
}
