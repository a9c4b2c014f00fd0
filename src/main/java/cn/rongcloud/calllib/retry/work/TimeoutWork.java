/*
 * Reports a user session status for a call through CallSignalManager.statusUpCall and waits for
 * the asynchronous answer, so call() returns a RetryResults to the retry layer. A fresh sequence
 * id is created per instance and reused on every call() of it. The caller's callback hears success
 * and failures that CallUtils.needRetry rejects. Retryable failures are stored in the result with
 * their error code. The log tag is a fixed class-wide string, so entries are told apart by the
 * call id logged with them.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.concurrent.locks.LockSupport;

/**
 * 超时重试
 */
public class TimeoutWork extends RetryWork {

    private static final String TAG = "TimeoutWork";

    private final RetryResults mResults;
    private final String mCallId;
    private boolean mNeedRetry;
    private final String mSequenceId;
    private final IRCCallResultDataCallback<String> mCallback;
    private final RCCallUserSessionStatus mUserSessionStatus;

    public TimeoutWork(String callId, RCCallUserSessionStatus userSessionStatus,
                       IRCCallResultDataCallback<String> callback) {
        mCallId = callId;
        mCallback = callback;
        mResults = new RetryResults();
        // Generated once, so retries from this object carry the same sequence id.
        mSequenceId = CallUtils.randomUUID();
        mUserSessionStatus = userSessionStatus;
    }

    @Override
    public RetryResults call() {
        // Captured so the signal callback can unpark this thread.
        final Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().statusUpCall(mSequenceId, mCallId, mUserSessionStatus, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                mResults.setNeedRetry(false);
                // Unparked before the caller is notified, so call() may return while onSuccess is
                // still running.
                LockSupport.unpark(currentThread);
                mCallback.onSuccess(data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // 针对错误码，进行二次处理
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog", "callId|code|needRetry|desc",
                        mCallId, errorCode.getValue(), mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                // A retryable code stays in the result for the retry layer, and the caller only
                // hears about the final outcome.
                if (mNeedRetry) {
                    mResults.setObject(errorCode);
                } else {
                    mCallback.onFailed(errorCode);
                }
                LockSupport.unpark(currentThread);
            }
        });
        // Blocks until a callback unparks; a permit left by an earlier unpark makes it return at
        // once.
        LockSupport.park();
        return mResults;
    }
}
