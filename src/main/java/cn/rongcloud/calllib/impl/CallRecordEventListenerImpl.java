package cn.rongcloud.calllib.impl;

import android.os.Handler;

import cn.rongcloud.calllib.api.callback.IRCCallRecordEventListener;
import cn.rongcloud.calllib.utils.CallReportTag;
import cn.rongcloud.calllib.utils.CallReportUtil;

/**
 * Hands call-record read notices to the app's IRCCallRecordEventListener on the callback thread.
 * A notice is logged either way and dropped while no listener is set.
 */
public final class CallRecordEventListenerImpl extends IRCCallRecordEventListener {

    private final Handler mCallbackHandler;
    private volatile IRCCallRecordEventListener mListener;

    public CallRecordEventListenerImpl(Handler callbackHandler) {
        mCallbackHandler = callbackHandler;
    }

    public void setCallRecordEventListener(IRCCallRecordEventListener listener) {
        mListener = listener;
    }

    @Override
    public void onCallRecordReadStatus(final String callId, final String userId) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                CallReportUtil.appStatus(CallReportTag.ON_CALL_RECORD_READ_STATUS, "callId|userId", callId, userId);
                IRCCallRecordEventListener listener = mListener;
                if (listener != null) {
                    listener.onCallRecordReadStatus(callId, userId);
                }
            }
        });
    }
}
