/*
 * Asks the signal server to join the current user to a call and blocks the calling thread until it
 * answers. call() sends the request with a fixed sequence id and parks; the callback sets
 * needRetry in mResults and unparks. The caller's callback gets the reply on success and
 * non-retryable errors on failure. Retryable errors are only stored in mResults.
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

public class JoinCallWork extends RetryWork {
    private static final String TAG = "JoinCallWork";

    private final String mCallId;
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    private final String mSequenceId;
    private boolean mNeedRetry;

    public JoinCallWork(String callId, IRCCallResultDataCallback<String> callback) {
        mCallId = callId;
        mCallback = callback;
        mResults = new RetryResults();
        // Created once per instance, so repeated call() invocations reuse the same sequence id.
        mSequenceId = CallUtils.randomUUID();
    }

    @Override public RetryResults call() {
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance()
                .joinCall(mSequenceId, mCallId, new IRCCallResultDataCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        mResults.setNeedRetry(false);
                        // The caller's callback runs after unpark, concurrently with the resumed
                        // thread.
                        LockSupport.unpark(currentThread);
                        mCallback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                        CallReportUtil.libError("CallProcessLog", "callId|code|needRetry|desc",
                                mCallId, errorCode.getValue(), mNeedRetry, TAG);
                        mResults.setNeedRetry(mNeedRetry);
                        if (mNeedRetry) {
                            // Retryable: the error code is stored and the caller is not notified.
                            mResults.setObject(errorCode);
                        } else {
                            mCallback.onFailed(errorCode);
                        }
                        LockSupport.unpark(currentThread);
                    }
                });
        // A reply that came before park leaves a permit, so this does not block forever in that
        // case.
        LockSupport.park();
        return mResults;
    }
}
