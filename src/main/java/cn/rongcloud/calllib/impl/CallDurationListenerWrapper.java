package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.callback.RCCallDurationListener;

/**
 * Moves duration ticks off CallDurationManager's thread onto the callback thread, where the app's
 * RCCallDurationListener receives them.
 */
public final class CallDurationListenerWrapper extends RCCallDurationListener {

    private volatile RCCallDurationListener mListener;

    public void setCallDurationListener(RCCallDurationListener listener) {
        mListener = listener;
    }

    /**
     * Ticks already queued are dropped once this has run.
     */
    public void release() {
        mListener = null;
    }

    @Override
    public void onDuration(final long duration) {
        if (mListener == null) {
            return;
        }
        RCCallClientImpl.getInstance().postCallback(new Runnable() {
            @Override
            public void run() {
                RCCallDurationListener listener = mListener;
                if (listener != null) {
                    listener.onDuration(duration);
                }
            }
        });
    }
}
