/*
 * Sends a group-call start signal through CallSignalManager and turns its asynchronous reply into
 * a synchronous RetryResults for the retry machinery. call() captures the current thread, issues
 * the request with a callback, then parks until that callback unparks it, so the returned result
 * is the one the reply filled in. A success, or a failure that CallUtils.needRetry rejects, is
 * passed on to the caller's callback. A retryable failure is only recorded, with its error code,
 * in the result. The sequence id and current user id are fixed at construction.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * 重试任务 -> 发起群通话
 */
public class StartGroupCallWork extends RetryWork {

    private final RCStartCallConfig mStartCallConfig;
    private final String mCallId;
    private final List<RCUserData> mUserDataArrayList;
    private final int mMediaType;
    private final String mExtra;
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    private final String TAG;
    private boolean mNeedRetry;
    private final String mCurrentUserId;
    private final String mSequenceId;

    public StartGroupCallWork(RCStartCallConfig startCallConfig,
                              String callId, List<RCUserData> userDataArrayList, int mediaType, String extra,
                              IRCCallResultDataCallback<String> callback) {
        mStartCallConfig = startCallConfig;
        mCallId = callId;
        mUserDataArrayList = userDataArrayList;
        mMediaType = mediaType;
        mExtra = extra;
        mCallback = callback;
        mResults = new RetryResults();
        // Read once here, so every attempt made by this instance sends the same user id, even if
        // the logged-in user changes later.
        mCurrentUserId = IMManager.getInstance().getCurrentUserId();
        TAG = "StartGroupCallWork__callId : " + callId;
        // One id per work instance, so repeated call() invocations on this object send the same
        // sequence id rather than a new one.
        mSequenceId = CallUtils.randomUUID();
    }

    @Override
    public RetryResults call() {
        // Captured before the request goes out, so the callbacks, which may run on another thread,
        // know which thread to wake.
        final Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().startGroupCall(mSequenceId, mCurrentUserId, mStartCallConfig, mCallId,
                mUserDataArrayList, mMediaType, mExtra, new IRCCallResultDataCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        mResults.setNeedRetry(false);
                        LockSupport.unpark(currentThread);
                        mCallback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        // 针对错误码，进行二次处理
                        mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                        CallReportUtil.libError("CallProcessLog",
                                "code|needRetry|desc", errorCode.getValue(), mNeedRetry, TAG);
                        mResults.setNeedRetry(mNeedRetry);
                        // For a retryable code the error is kept in the result and the caller's
                        // callback stays silent. For example, when needRetry is true the result
                        // holds needRetry=true and object=errorCode, and onFailed is not called.
                        if (mNeedRetry) {
                            mResults.setObject(errorCode);
                        } else {
                            mCallback.onFailed(errorCode);
                        }
                        LockSupport.unpark(currentThread);
                    }
                });
        // Blocks until one of the callbacks unparks this thread. LockSupport keeps a permit, so a
        // reply that arrives before this line still lets park return at once.
        LockSupport.park();
        return mResults;
    }
}
