/*
 * Bridges the call library's duration callback to a CallPlus duration listener. Each onDuration
 * value is passed on unchanged, and a null target listener turns the callback into a no-op.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.callback.RCCallDurationListener;
import cn.rongcloud.callplus.api.callback.ICallPlusDurationListener;

public final class GroupCallDurationListener extends RCCallDurationListener {

    private final ICallPlusDurationListener mCallPlusDurationListener;

    public GroupCallDurationListener(ICallPlusDurationListener callPlusDurationListener) {
        mCallPlusDurationListener = callPlusDurationListener;
    }

    /**
     * Returns true only when the listener is null. Non-null listeners are always treated as
     * available.
     */
    private boolean checkedCallPlusDurationListenerNotAvailable(ICallPlusDurationListener callPlusDurationListener) {
        if (callPlusDurationListener == null) {
            return true;
        }

        return false;
    }

    /**
     * timeDiff is forwarded exactly as received, with no unit conversion and no range check.
     */
    @Override
    public void onDuration(long timeDiff) {
        if (checkedCallPlusDurationListenerNotAvailable(mCallPlusDurationListener)) {
            return;
        }

        mCallPlusDurationListener.onDuration(timeDiff);
    }

}
