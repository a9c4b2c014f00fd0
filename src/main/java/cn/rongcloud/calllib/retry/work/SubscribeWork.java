/*
 * Subscribes to a list of remote RTC streams through RTCManager and blocks in call() until the RTC
 * callback answers, returning a RetryResults that says whether to retry. The RTC layer reports
 * failures as RTCErrorCode, which is mapped to CallErrorCode by its numeric value before being
 * stored or passed to the caller. The caller's callback sees success and final failures. Retryable
 * failures stay in the result only.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RTCErrorCode;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * 重试任务 -> 订阅流
 */
public class SubscribeWork extends RetryWork {

    private final List<? extends RCRTCInputStream> mStreams;
    private final RetryResults mResults;
    private String TAG;
    private boolean mNeedRetry;
    private final IRCCallResultCallback mCallback;
    private final RCRTCLocalUser mLocalUser;

    public SubscribeWork(RCRTCLocalUser localUser, List<? extends RCRTCInputStream> streams, IRCCallResultCallback callback) {
        mStreams = streams;
        mResults = new RetryResults();
        mCallback = callback;
        mLocalUser = localUser;
        // A fresh makeCallId value keeps log lines of separate instances distinct.
        TAG = "SubscribeWork__UUID : " + CallUtils.makeCallId();
    }

    @Override
    public RetryResults call() {
        // Needed so the RTC callback, possibly on another thread, can release this one.
        final Thread currentThread = Thread.currentThread();
        RTCManager.getInstance().subscribeStreams(mLocalUser, mStreams, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                // The caller is notified before unpark, so call() returns only after onSuccess
                // finishes.
                mCallback.onSuccess();
                mResults.setNeedRetry(false);
                LockSupport.unpark(currentThread);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                // 针对错误码，进行二次处理
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog",
                        "code|needRetry|desc", errorCode.getValue(), mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    // The value of the RTCErrorCode is converted with CallErrorCode.valueOf, so
                    // the retry layer and caller both see the calllib error type.
                    mResults.setObject(CallErrorCode.valueOf(errorCode.getValue()));
                } else {
                    mCallback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
                LockSupport.unpark(currentThread);
            }
        });
        // Suspends until the callback unparks; an earlier unpark leaves a permit and this returns
        // at once.
        LockSupport.park();

        return mResults;
    }


}
