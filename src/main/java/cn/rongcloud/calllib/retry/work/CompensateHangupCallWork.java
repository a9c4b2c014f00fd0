/*
 * Sends a hang-up for a call as a retryable unit of work, always with the IDLE reason, and blocks
 * the retry thread until the signalling result arrives. A success, or an error that needRetry
 * rejects, goes to the caller's callback. A retryable error is stored in the result so the retry
 * queue can run call() again with the same sequence id.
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

public class CompensateHangupCallWork extends RetryWork {
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    private final String mCallId;
    private final String TAG;
    private final String mSequenceId;
    /**
     * The same reason is used for every hang-up this work sends, and no constructor argument
     * changes it.
     */
    private final int mRCCallReason = RCCallReason.IDLE.getValue();
    private boolean mNeedRetry;

    public CompensateHangupCallWork (String callId,String clientCallId, IRCCallResultDataCallback<String> callback) {
        this.mCallId = callId;
        this.mCallback = callback;
        this.mResults = new RetryResults();
        // clientCallId is used only in this log tag, never in the request itself.
        TAG = "CompensateHangupCallWork__callId : " + callId + "__clientCallId : " + clientCallId;
        mSequenceId = CallUtils.randomUUID();

    }
    @Override
    public RetryResults call() {
        final Thread currentThread = Thread.currentThread();


        // Every argument is a field fixed at construction, so each retry repeats the same request.
        CallSignalManager.getInstance().hangUpCall(mSequenceId,mCallId,mRCCallReason, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                mResults.setNeedRetry(false);
                LockSupport.unpark(currentThread);
                // The caller is notified after the unpark, so its callback may run while the retry
                // thread is already resuming.
                mCallback.onSuccess(data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Retryable errors are handed back to the retry queue; others go to the caller
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog","code|needRetry|desc",errorCode.getValue(), mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);

                if (mNeedRetry) {
                    mResults.setObject(errorCode);
                } else {
                    mCallback.onFailed(errorCode);
                }
                // The unpark comes after the result fields are set, so the resumed thread reads
                // the final needRetry flag and error code.
                LockSupport.unpark(currentThread);
            }
        });

        // If the reply came first, the permit it left makes this return at once instead of
        // blocking.
        LockSupport.park();
        return mResults;
    }
}
