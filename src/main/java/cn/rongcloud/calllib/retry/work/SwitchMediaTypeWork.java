/*
 * Sends a media-type switch signal for a call through CallSignalManager and waits for the
 * asynchronous reply, so call() can return a RetryResults synchronously. The sequence id, signal
 * payload and log tag suffix come from the creator, so a retried instance resends the same signal
 * under the same sequence id. The optional callback hears success and non-retryable failures.
 * Retryable failures are stored in the result with their error code.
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

/**
 * 重试任务 -> 切换媒体类型
 */
public class SwitchMediaTypeWork extends RetryWork {

    private final RetryResults mResults;
    private final String TAG;
    private final String mCallId;
    private boolean mNeedRetry;
    private final String mSequenceId;
    private final String mSignalInfo;
    private IRCCallResultDataCallback<String> mCallback;

    public SwitchMediaTypeWork(String sequenceId, String callId, String signalInfo, String workTag,
                               IRCCallResultDataCallback<String> callback) {
        mCallId = callId;
        mResults = new RetryResults();
        mSequenceId = sequenceId;
        mSignalInfo = signalInfo;
        // The suffix is supplied by the caller, so related works can share a recognisable log tag.
        TAG = "SwitchMediaTypeWork_" + workTag;
        // May be null. Both callbacks below check for null, so the signal can be sent without
        // anyone listening for the outcome.
        mCallback = callback;
    }

    @Override
    public RetryResults call() {
        final Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().switchMediaType(mSequenceId, mCallId, mSignalInfo,
                new IRCCallResultDataCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        mResults.setNeedRetry(false);
                        // The waiting thread is released first, then the optional callback runs.
                        LockSupport.unpark(currentThread);
                        if (mCallback != null) {
                            mCallback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        // 针对错误码，进行二次处理
                        mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                        // Unlike the subscribe works, this log entry includes the call id
                        // alongside the code and retry decision.
                        CallReportUtil.libError("CallProcessLog", "callId|code|needRetry|desc",
                                mCallId, errorCode.getValue(), mNeedRetry, TAG);
                        mResults.setNeedRetry(mNeedRetry);
                        if (mNeedRetry) {
                            mResults.setObject(errorCode);
                        } else if (mCallback != null) {
                            mCallback.onFailed(errorCode);
                        }
                        LockSupport.unpark(currentThread);
                    }
                });
        // Blocks until unparked; a reply that came before this line leaves a permit, so it returns
        // at once.
        LockSupport.park();
        return mResults;
    }
}
