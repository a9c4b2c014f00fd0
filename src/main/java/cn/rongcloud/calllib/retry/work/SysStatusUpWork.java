/*
 * Sends a system-status report for a call, with a reason and a forward flag, through
 * CallSignalManager, and blocks in call() until the reply unparks the thread. No caller callback
 * exists, so the outcome is visible only through the returned RetryResults. Success clears the
 * retry flag. A failure sets it according to CallUtils.needRetry and, when retryable, keeps the
 * error code.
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

/**
 * 重试任务 -> 上报系统状态
 */
public class SysStatusUpWork extends RetryWork {

    private final RetryResults mResults;
    private final String TAG;
    private final String mCallId;
    private boolean mNeedRetry;
    private final boolean mForward;
    private final RCCallReason mReason;
    private final String mSequenceId;

    public SysStatusUpWork(String seqId, String callId,
                           RCCallReason reason, boolean forward, String workTag) {
        mCallId = callId;
        mResults = new RetryResults();
        mSequenceId = seqId;
        mReason = reason;
        mForward = forward;
        // The tag suffix comes from the creator so log entries can be grouped.
        TAG = "SysStatusUpWork_" + workTag;
    }

    @Override
    public RetryResults call() {
        final Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().sysStatusUp(mSequenceId, mCallId, mReason, mForward, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Nothing else is notified on success; the cleared flag is the whole outcome.
                mResults.setNeedRetry(false);
                LockSupport.unpark(currentThread);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // 针对错误码，进行二次处理
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog", "callId|code|needRetry|desc",
                        mCallId, errorCode.getValue(), mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                // A final failure is only logged: needRetry is false and no object is stored,
                // which looks the same to the retry layer as success.
                if (mNeedRetry) {
                    mResults.setObject(errorCode);
                }
                LockSupport.unpark(currentThread);
            }
        });
        // Waits for either callback; an unpark that happens first leaves a permit, so it does not
        // block forever in that case.
        LockSupport.park();
        return mResults;
    }
}
