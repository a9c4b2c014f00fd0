/*
 * Sends a hang-up signal for one call and blocks the calling thread until the signal server
 * answers, returning whether another attempt is wanted. call() sends the stored sequence id, call
 * id and reason code, then parks; the callback fills mResults and unparks. No result callback is
 * taken: success only clears needRetry, and a non-retryable failure is logged and otherwise
 * dropped.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.concurrent.locks.LockSupport;

public class HangupCallWork extends RetryWork {
    /**
     * Per-instance log tag built from the caller's call tag, so log lines from different hang-ups
     * can be told apart.
     */
    private final String TAG;

    /**
     * Supplied by the caller rather than generated here, so every call() on this instance sends
     * the same sequence id.
     */
    private final String mSequenceId;
    private final String mCallId;
    private final RetryResults mResults;
    /**
     * Sent to the server as its integer value, not as the enum itself.
     */
    private final RCCallReason mReason;
    private boolean mNeedRetry;

    public HangupCallWork(String sequenceId, String callId, RCCallReason reason, String callTag) {
        mCallId = callId;
        mResults = new RetryResults();
        mSequenceId = sequenceId;
        mReason = reason;
        this.TAG = "HangupCallWork_" + callTag;
    }

    @Override public RetryResults call() {
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance()
                .hangUpCall(mSequenceId, mCallId, mReason.getValue(),
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                mResults.setNeedRetry(false);
                                LockSupport.unpark(currentThread);
                            }

                            @Override
                            public void onFailed(CallErrorCode errorCode) {
                                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                                CallReportUtil.libError("CallProcessLog",
                                        "callId|code|needRetry|desc", mCallId, errorCode.getValue(),
                                        mNeedRetry, TAG);
                                mResults.setNeedRetry(mNeedRetry);
                                if (mNeedRetry) {
                                    // A retryable error is kept in mResults; a non-retryable one
                                    // leaves the object unset and reaches no caller.
                                    mResults.setObject(errorCode);
                                }
                                LockSupport.unpark(currentThread);
                            }
                        });
        // If the reply arrived before this point, the permit from unpark makes park return
        // immediately.
        LockSupport.park();
        return mResults;
    }
}
