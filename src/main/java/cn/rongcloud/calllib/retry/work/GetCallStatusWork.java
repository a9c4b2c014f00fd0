/*
 * Queries a call's status through CallSignalManager as a retryable unit of work, parking the retry
 * thread until the asynchronous reply unparks it. The callback passed in may be null. Every use of
 * it is guarded, so the work can run only for its retry result.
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

public class GetCallStatusWork extends RetryWork {
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    private final String mCallId;
    /**
     * Unlike the accept and hang-up works, this log tag carries no call id, so log lines from
     * different calls look the same here.
     */
    private static final String TAG = "GetCallStatusWork";
    private boolean mNeedRetry;

    public GetCallStatusWork (String callId, IRCCallResultDataCallback<String> callback){

        mCallId = callId;
        mCallback = callback;
        mResults = new RetryResults();
    }

    @Override
    public RetryResults call() {
        // The thread is captured so the reply, on whatever thread it arrives, wakes exactly the
        // thread that parks below.
        final Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().getCallStatus(mCallId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                mResults.setNeedRetry(false);
                // The thread is unparked before the caller's callback runs, so the two can proceed
                // at the same time.
                LockSupport.unpark(currentThread);
                if (mCallback != null) {
                    mCallback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Retryable errors are handed back to the retry queue; others go to the caller
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog","code|needRetry|desc",errorCode.getValue(), mNeedRetry, TAG);
                // A true flag tells the retry queue to call call() again; false ends the work.
                mResults.setNeedRetry(mNeedRetry);

                if (mNeedRetry) {
                    mResults.setObject(errorCode);
                } else{
                    if (mCallback != null) {
                        mCallback.onFailed(errorCode);
                    }
                }
                LockSupport.unpark(currentThread);
            }
        });

        // If unpark already ran, the stored permit makes this return without blocking.
        LockSupport.park();
        return mResults;
    }
}
