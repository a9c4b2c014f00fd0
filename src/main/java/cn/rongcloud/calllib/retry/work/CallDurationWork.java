/*
 * Fetches a call's time data through RCRTCCallClient and turns the reported duration into a start
 * timestamp for the caller. It blocks the retry thread with park and unpark until the asynchronous
 * answer arrives. Two cases go back to the retry queue as retries with an error code attached:
 * failures that CallUtils.needRetry accepts, and successful answers that ask for another request.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallTimeInfo;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.concurrent.locks.LockSupport;

public class CallDurationWork extends RetryWork {
    private final IRCCallResultDataCallback<Long> mCallback;
    private final RetryResults mResults;
    private final String mCallId;
    private String TAG;
    private boolean mNeedRetry;

    public CallDurationWork (String callId, IRCCallResultDataCallback<Long> callback) {
        mCallId = callId;
        mCallback = callback;
        mResults = new RetryResults();
        TAG = "CallDurationWork__UUID : "+ CallUtils.makeCallId();
    }
    @Override
    public RetryResults call() {
        // Captured so the asynchronous callback can wake this thread, which parks below until an
        // answer comes.
        final Thread currentThread = Thread.currentThread();
        // Get call duration data
        RCRTCCallClient.getInstance().getCallTimeData(mCallId, new IRCCallResultDataCallback<RCCallTimeInfo>() {
            @Override
            public void onSuccess(RCCallTimeInfo data) {
                // The duration is treated as seconds. With now at 1,000,000 ms and a duration of
                // 30, the caller receives 970,000, the millisecond time the call started.
                mCallback.onSuccess(System.currentTimeMillis() - data.getDuration()*1000L);
                // The caller is notified before this flag is checked, so it receives a value even
                // on an attempt that then asks for another request.
                mResults.setNeedRetry(data.getNeedToRequestAgain());
                if (data.getNeedToRequestAgain()) {
                    // UNKNOWN is stored as the result object, so a retry triggered by the server's
                    // flag carries an error code just like a failed attempt.
                    mResults.setObject(CallErrorCode.UNKNOWN);
                }
                LockSupport.unpark(currentThread);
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
                LockSupport.unpark(currentThread);
            }
        });

        // Returns at once if unpark already ran, so an answer that arrives before this line still
        // releases the thread.
        LockSupport.park();
        return mResults;
    }
}
