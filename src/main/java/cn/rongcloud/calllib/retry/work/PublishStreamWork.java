/*
 * Publishes a list of local output streams for the local RTC user and blocks the calling thread
 * until publishing finishes. call() starts the publish and parks; the callback records needRetry
 * in mResults and unparks. RTC error codes are mapped to call error codes by their integer value,
 * whether they are stored for a retry or passed to the caller. The caller hears only about success
 * or a non-retryable failure.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RTCErrorCode;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class PublishStreamWork extends RetryWork {
    private String TAG;
    private final IRCCallResultCallback mCallback;
    private final RetryResults mResults;
    private final List<? extends RCRTCOutputStream> mStreams;
    private final RCRTCLocalUser mLocalUser;
    private boolean mNeedRetry;

    public PublishStreamWork(RCRTCLocalUser localUser, List<? extends RCRTCOutputStream> streams,
            IRCCallResultCallback callback) {
        mStreams = streams;
        mResults = new RetryResults();
        this.mCallback = callback;
        // A freshly made id goes into the tag, so log lines from different publish attempts can be
        // told apart.
        TAG = "PublishStreamWork_" + "_UUID : " + CallUtils.makeCallId();
        mLocalUser = localUser;
    }

    @Override public RetryResults call() {
        Thread currentThread = Thread.currentThread();
        mLocalUser.publishStreams(mStreams, new IRCRTCResultCallback() {
            @Override public void onSuccess() {
                // Unlike the other work types, the caller is notified before needRetry is set and
                // before the thread is released, so the parked thread stays blocked until this
                // callback returns.
                mCallback.onSuccess();
                mResults.setNeedRetry(false);
                LockSupport.unpark(currentThread);
            }

            @Override public void onFailed(RTCErrorCode errorCode) {
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog", "code|needRetry|desc",
                        errorCode.getValue(), mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    // The RTC error is converted through its integer value so that mResults holds
                    // a CallErrorCode, as in the other work types.
                    mResults.setObject(CallErrorCode.valueOf(errorCode.getValue()));
                } else {
                    mCallback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
                LockSupport.unpark(currentThread);
            }
        });
        // The permit left by an early unpark lets park return at once if publishing completed
        // synchronously.
        LockSupport.park();
        return mResults;
    }
}
