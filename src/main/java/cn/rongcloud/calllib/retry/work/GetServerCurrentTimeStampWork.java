/*
 * Asks the signal server for its current time and works out the offset between the server clock
 * and the local clock, blocking the calling thread until the reply arrives. call() records the
 * send time and parks. The callback computes the round-trip time and the offset, records in
 * mResults whether another attempt is wanted, and unparks the caller. A sample is delivered as
 * final to the result callback only when its round-trip time is at or below the minimum threshold.
 * A slower sample under the maximum threshold is still passed to the lowest-standard callback, and
 * it asks for a retry.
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

public class GetServerCurrentTimeStampWork extends RetryWork {
    private static final String TAG = "retryGetServerCurrentTimeStampWork";

    /**
     * Receives the final {timeDifference, roundTripTime} pair or a non-retryable error; it is not
     * called for samples or errors that request a retry.
     */
    private final IRCCallResultDataCallback<Object[]> mResultDataCallback;
    private final RetryResults mResults;
    private boolean mNeedRetry;
    private long startRequestTime;
    private long endRequestTime;
    private long roundTripTime;
    private long timeDifference;
    /**
     * Given every sample whose round-trip time lies strictly between the minimum and maximum
     * thresholds, even though those samples still request a retry.
     */
    private final LowestStandardCallback mLowestStandardCallback;

    public GetServerCurrentTimeStampWork(
            IRCCallResultDataCallback<Object[]> resultDataCallback,LowestStandardCallback lowestStandardCallback) {
        mResultDataCallback = resultDataCallback;
        mResults = new RetryResults();
        mLowestStandardCallback = lowestStandardCallback;
    }

    @Override public RetryResults call() {
        startRequestTime = System.currentTimeMillis();
        // Captured so the callback, which may run on another thread, can unpark exactly this
        // caller.
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance()
                .getServerCurrentTimeStamp(new IRCCallResultDataCallback<Long>() {
                    @Override
                    public void onSuccess(Long data) {

                        endRequestTime = System.currentTimeMillis();
                        // Example: a request sent at 1000 whose reply arrives at 1100 with server
                        // time 5000 gives roundTripTime 100 and timeDifference (5000 - 1000) - 50
                        // = 3950.
                        roundTripTime = (endRequestTime - startRequestTime);
                        // Offset between server and local clock, assuming symmetric latency
                        timeDifference = (data - startRequestTime) - (roundTripTime / 2);
                        CallReportUtil.libRes("CallProcessLog",
                                "startRequestTime|roundTripTime|timeDifference|desc",
                                startRequestTime, roundTripTime, timeDifference, TAG);

                        // Any sample slower than the minimum threshold sets needRetry, even if it
                        // was handed to the lowest-standard callback, so it never ends the work.
                        if (roundTripTime > CallUtils.MILLISECONDS_MIN) {
                            if (roundTripTime < CallUtils.MILLISECONDS_MAX) {
                                mLowestStandardCallback.onSuccess(timeDifference, roundTripTime);
                            }
                            mResults.setNeedRetry(true);
                            LockSupport.unpark(currentThread);
                        } else {
                            mResults.setNeedRetry(false);
                            LockSupport.unpark(currentThread);
                            // The caller is unparked before this delivery, so it may resume while
                            // the result callback is still running.
                            mResultDataCallback.onSuccess(new Object[] {
                                    timeDifference, roundTripTime
                            });
                        }

                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        // Errors that CallUtils.needRetry accepts are stored in mResults, and the
                        // rest go straight to the result callback.
                        mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                        CallReportUtil.libError("CallProcessLog", "code|needRetry|desc",
                                errorCode.getValue(), mNeedRetry, TAG);
                        mResults.setNeedRetry(mNeedRetry);
                        if (mNeedRetry) {
                            mResults.setObject(errorCode);
                        } else {
                            mResultDataCallback.onFailed(errorCode);
                        }
                        LockSupport.unpark(currentThread);
                    }
                });
        // If the callback already fired synchronously, unpark left a permit and park returns at
        // once, so the outcome is not lost.
        LockSupport.park();
        return mResults;
    }
}
