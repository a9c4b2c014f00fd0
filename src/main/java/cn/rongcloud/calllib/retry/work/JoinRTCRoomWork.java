/*
 * Joins the audio/video room backing a call through RTCManager and blocks the calling thread until
 * the join finishes. The room configuration is built once from the call configuration. Each call()
 * passes that configuration to joinRoom, parks, and is unparked by the callback after it sets
 * needRetry in mResults. A joined room goes to the caller's callback. A failure goes there only
 * when CallUtils.needRetry rejects its code; otherwise the error is kept in mResults.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.base.RCRTCRoomType;

import java.util.concurrent.locks.LockSupport;

public class JoinRTCRoomWork extends RetryWork {
    private static final String TAG = "JoinRTCRoomWork";
    private final String mRoomId;
    private final IRCCallResultDataCallback<RCRTCRoom> mResultDataCallback;
    private final RetryResults mResults;
    /**
     * Built in the constructor, so every attempt uses identical settings; later changes to the
     * RCCallConfig do not affect this work.
     */
    private final RCRTCRoomConfig mRoomConfig;
    private boolean mNeedRetry;

    public JoinRTCRoomWork(String roomId, RCCallConfig rcCallConfig,
            IRCCallResultDataCallback<RCRTCRoom> resultDataCallback) {
        this.mResultDataCallback = resultDataCallback;
        mRoomId = roomId;
        mResults = new RetryResults();
        // The room type is always CALL; the join type and the audio and video encryption flags are
        // copied from the call configuration at construction.
        mRoomConfig = RCRTCRoomConfig.Builder
                .create()
                .setRoomType(RCRTCRoomType.CALL)
                .setJoinType(rcCallConfig.getJoinType())
                .enableVideoEncryption(rcCallConfig.isVideoEncryptionEnable())
                .enableAudioEncryption(rcCallConfig.isAudioEncryptionEnable())
                .build();
    }

    @Override public RetryResults call() {
        Thread currentThread = Thread.currentThread();
        RTCManager.getInstance()
                .joinRoom(mRoomId, mRoomConfig, new IRCCallResultDataCallback<RCRTCRoom>() {
                    @Override
                    public void onSuccess(RCRTCRoom data) {
                        mResults.setNeedRetry(false);
                        // The caller's callback receives the room only after the waiting thread
                        // has been released.
                        LockSupport.unpark(currentThread);
                        mResultDataCallback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                        // The room id is logged with each failure so that attempts for different
                        // rooms can be told apart.
                        CallReportUtil.libError("CallProcessLog", "roomId|code|needRetry|desc",
                                mRoomId, errorCode.getValue(), mNeedRetry, TAG);
                        mResults.setNeedRetry(mNeedRetry);
                        if (mNeedRetry) {
                            // The error is kept in mResults and the caller is not told, leaving
                            // room for a later attempt.
                            mResults.setObject(errorCode);
                        } else {
                            mResultDataCallback.onFailed(errorCode);
                        }
                        LockSupport.unpark(currentThread);
                    }
                });
        // If joinRoom completed synchronously, the permit from unpark makes park return
        // immediately.
        LockSupport.park();
        return mResults;
    }
}
