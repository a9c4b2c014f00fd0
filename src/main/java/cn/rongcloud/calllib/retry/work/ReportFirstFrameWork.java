/*
 * Reports to the signal server when the first frame of a call's stream was ready, blocking the
 * calling thread until the server answers. call() sends the call id, the ready time and a fixed
 * sequence id, then parks. The callback sets needRetry in mResults and unparks. The result
 * callback gets the reply on success and non-retryable errors on failure. Retryable errors are
 * only stored in mResults.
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

public class ReportFirstFrameWork extends RetryWork {
    private static final String TAG = "ReportFirstFrameWork";

    private final IRCCallResultDataCallback<String> mResultDataCallback;
    private final RetryResults mResults;
    private final String mCallId;
    private final String mSequenceId;
    /**
     * The same ready time is sent on every attempt; it is taken from the caller, not measured
     * here.
     */
    private final long mStreamReadyTime;
    private boolean mNeedRetry;

    public ReportFirstFrameWork(String callId, long streamReadyTime,
            IRCCallResultDataCallback<String> resultDataCallback) {
        mResultDataCallback = resultDataCallback;
        mResults = new RetryResults();
        mStreamReadyTime = streamReadyTime;
        mCallId = callId;
        // Generated once, so a repeated call() on this instance sends the same sequence id.
        mSequenceId = CallUtils.randomUUID();
    }

    @Override public RetryResults call() {
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance()
                .reportFirstFrame(mSequenceId, mCallId, mStreamReadyTime,
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                mResults.setNeedRetry(false);
                                // The waiting thread resumes before the result callback runs.
                                LockSupport.unpark(currentThread);
                                mResultDataCallback.onSuccess(data);
                            }

                            @Override
                            public void onFailed(CallErrorCode errorCode) {
                                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                                // Failures are logged with their code and the retry decision
                                // before mResults is updated.
                                CallReportUtil.libError("CallProcessLog", "code|needRetry|desc",
                                        errorCode.getValue(), mNeedRetry, TAG);
                                mResults.setNeedRetry(mNeedRetry);
                                if (mNeedRetry) {
                                    // A retryable error is stored for the inspector of mResults,
                                    // and the result callback is not called.
                                    mResults.setObject(errorCode);
                                } else {
                                    mResultDataCallback.onFailed(errorCode);
                                }
                                LockSupport.unpark(currentThread);
                            }
                        });
        // If the reply came before park, the pending permit keeps this from blocking.
        LockSupport.park();
        return mResults;
    }
}
