/*
 * Sends an invitation for a set of users to join an existing call and blocks the calling thread
 * until the signal server answers. call() issues the request, parks, and the callback records in
 * mResults whether to retry, then unparks. The caller's callback gets the server's reply string on
 * success. For a failure, it is told only when the error is not retryable; a retryable error is
 * stored in mResults instead.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class InviteCallWork extends RetryWork {
    private static final String TAG = "InviteCallWork";

    private final String mCallId;
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    /**
     * Held by reference and sent unchanged on each attempt, so changes the caller makes to the
     * list show up in later attempts.
     */
    private final List<RCUserData> mUserDataArrayList;
    private final String mSequenceId;
    private boolean mNeedRetry;

    public InviteCallWork(String callId, List<RCUserData> userDataArrayList,
            IRCCallResultDataCallback<String> callback) {
        mCallId = callId;
        mCallback = callback;
        mResults = new RetryResults();
        mUserDataArrayList = userDataArrayList;
        // Generated once here, so calling call() again on the same instance resends the same
        // sequence id.
        mSequenceId = CallUtils.randomUUID();
    }

    @Override public RetryResults call() {
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance()
                .inviteCall(mSequenceId, mCallId, mUserDataArrayList,
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                mResults.setNeedRetry(false);
                                // The waiting thread is released before the caller's callback
                                // runs, so both may proceed at the same time.
                                LockSupport.unpark(currentThread);
                                mCallback.onSuccess(data);
                            }

                            @Override
                            public void onFailed(CallErrorCode errorCode) {
                                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                                CallReportUtil.libError("CallProcessLog", "code|needRetry|desc",
                                        errorCode.getValue(), mNeedRetry, TAG);
                                mResults.setNeedRetry(mNeedRetry);
                                if (mNeedRetry) {
                                    // The error is kept for whoever inspects mResults; the
                                    // caller's callback stays silent so a retry can still succeed.
                                    mResults.setObject(errorCode);
                                } else {
                                    mCallback.onFailed(errorCode);
                                }
                                LockSupport.unpark(currentThread);
                            }
                        });
        // If the callback already ran synchronously, the pending permit lets park return at once.
        LockSupport.park();
        return mResults;
    }
}
