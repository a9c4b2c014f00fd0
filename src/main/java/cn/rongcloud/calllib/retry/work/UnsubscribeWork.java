/*
 * Unsubscribes from a list of remote RTC streams through RTCManager, blocking in call() until the
 * callback answers and returning a RetryResults with the retry decision. Unlike the subscribe
 * works, no local user is passed. The caller's callback hears success and failures that
 * CallUtils.needRetry rejects. A retryable failure is kept in the result as a CallErrorCode
 * rebuilt from its numeric value.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * 重试任务 -> 取消订阅流
 */
public class UnsubscribeWork extends RetryWork {

    private final List<? extends RCRTCInputStream> mStreams;
    private final RetryResults mResults;
    private String TAG;
    private boolean mNeedRetry;
    private final IRCCallResultCallback mCallback;

    public UnsubscribeWork(List<? extends RCRTCInputStream> streams, IRCCallResultCallback callback) {
        mStreams = streams;
        mResults = new RetryResults();
        mCallback = callback;
        // The tag gets a fresh makeCallId value to separate log lines of different instances.
        TAG = "SubscribeWork__UUID : " + CallUtils.makeCallId();
    }

    @Override
    public RetryResults call() {
        final Thread currentThread = Thread.currentThread();
        RTCManager.getInstance().unsubscribeStreams(mStreams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                // The caller runs before the thread is unparked, so call() returns only after
                // onSuccess completes.
                mCallback.onSuccess();
                mResults.setNeedRetry(false);
                LockSupport.unpark(currentThread);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // 针对错误码，进行二次处理
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog",
                        "code|needRetry|desc", errorCode.getValue(), mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    // The code is rebuilt through CallErrorCode.valueOf from its number before
                    // being stored.
                    mResults.setObject(CallErrorCode.valueOf(errorCode.getValue()));
                } else {
                    mCallback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
                LockSupport.unpark(currentThread);
            }
        });
        // Waits for the unpark from either callback; one delivered earlier leaves a permit, so
        // this returns immediately.
        LockSupport.park();

        return mResults;
    }
}
