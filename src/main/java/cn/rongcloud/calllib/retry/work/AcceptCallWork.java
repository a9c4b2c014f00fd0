/*
 * Runs one accept-call request as a retryable unit of work. call() sends the accept through
 * CallSignalManager and parks the calling thread until the asynchronous result unparks it. The
 * returned result tells the retry queue whether to try again. Only a final outcome, either success
 * or an error that needRetry rejects, reaches the caller's callback.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.concurrent.locks.LockSupport;

public class AcceptCallWork extends RetryWork {
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    private final String mCallId;
    private final String TAG;
    /**
     * Created once per work, so every retried call() sends the same sequence id.
     */
    private final String mSequenceId;
    private boolean mNeedRetry;

    public AcceptCallWork (String callId, final IRCCallResultDataCallback<String> callback) {
        mCallId = callId;
        mCallback = callback;
        mResults = new RetryResults();
        TAG = "AcceptCallWork__"+ callId;
        mSequenceId = CallUtils.randomUUID();

    }
    @Override
    public RetryResults call() {
        // Captured so that the callback, which may run on another thread, can unpark exactly this
        // thread.
        final Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().acceptCall(mSequenceId,mCallId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                mResults.setNeedRetry(false);
                // The unpark happens before the caller is notified, so the retry thread may
                // already be returning mResults while the caller's onSuccess runs.
                LockSupport.unpark(currentThread);
                mCallback.onSuccess(data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Retryable errors are handed back to the retry queue; others go to the caller
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog","callId|code|needRetry|desc",mCallId, errorCode.getValue(), mNeedRetry,TAG );
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    mResults.setObject(errorCode);
                } else {
                    mCallback.onFailed(errorCode);
                }
                LockSupport.unpark(currentThread);
            }
        });
        // If the callback has already called unpark, the saved permit makes park return at once,
        // so a result delivered before this line is not lost.
        LockSupport.park();
        return mResults;
    }
}
