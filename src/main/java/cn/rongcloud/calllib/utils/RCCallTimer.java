/*
 * Keeps the offset between server and local clocks, together with the round-trip time it was
 * measured with, and accepts a new sample only if its round trip is shorter. Each accepted sample
 * is persisted through SharedPreferencesUtils. reportFirstFrame stamps the local time shifted into
 * server time and queues it on RetryClient. While that work is set, later reports are refused
 * until releaseFirstFrame clears it.
 */
package cn.rongcloud.calllib.utils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.impl.TimeIntervalStrategyImpl;
import cn.rongcloud.calllib.retry.work.ReportFirstFrameWork;

/**
 * 时间相关 计时相关
 */
public final class RCCallTimer {

    /**
     * A value of 0 means the offset is unknown, and reportFirstFrame then refuses to report.
     */
    private long mGlobalTimeDifference = 0L;
    /**
     * -1 marks that no sample has been taken yet.
     */
    private long mRoundTripTime = -1L;
    private ReportFirstFrameWork mReportFirstFrameWork;
    private TimeIntervalStrategy mReportFirstFrameStrategy;


    /**
     * 获取服务器时间差
     *
     * @return ms
     */
    public long getGlobalTimeDifference() {
        return mGlobalTimeDifference;
    }

    /**
     * 设置 与服务器的时间差
     *
     * @param timeDifference 服务器时长-本地时间 ms
     * @param roundTripTime  呼叫往返耗时 ms
     */
    public void setGlobalTimeDifference(long timeDifference, long roundTripTime) {
        CallReportUtil.libStatus("CallProcessLog", "desc|currentRoundTripTime|roundTripTime|globalTimeDifference|timeDifference", "setGlobalTimeDifference", mRoundTripTime, roundTripTime, mGlobalTimeDifference, timeDifference);

        // mRoundTripTime == -1表示第一次获取 直接赋值
        // 之后仅在传入的往返耗时更小时更新
        if (mRoundTripTime == -1 || roundTripTime < mRoundTripTime) {
            mRoundTripTime = roundTripTime;
            mGlobalTimeDifference = timeDifference;

            // 缓存 往返耗时 和时间差
            SharedPreferencesUtils.getInstance().put("roundTripTimeKey", mRoundTripTime);
            SharedPreferencesUtils.getInstance().put("globalTimeDifferenceKey", mGlobalTimeDifference);
        }
    }

    public long getRoundTripTime() {
        return mRoundTripTime;
    }

    /**
     * 上报第一帧
     *
     * @param callId
     * @param isPrivateChat 是否单人通话，群组通话不上报
     * @param callback      IRCCallResultCallback
     */
    public void reportFirstFrame(String callId, boolean isPrivateChat, IRCCallResultCallback callback) {
        long currentTime = System.currentTimeMillis();
        CallReportUtil.libTask("ReportFirstFrameWork", "callId|currentTime|globalTimeDifference|roundTripTime", callId, currentTime, getGlobalTimeDifference(), getRoundTripTime());
        // A non-null work object acts as the in-progress guard. It is not cleared on success or
        // failure, only by releaseFirstFrame.
        if (mReportFirstFrameWork != null) {
            CallReportUtil.libError("ReportFirstFrameWork", "desc", "no need to report");
            // 已在上报中 无需重复上报
            return;
        }

        if (!isPrivateChat) {
            CallReportUtil.libError("ReportFirstFrameWork", "callId|desc", callId, "Group Call");
            return;
        }

        // A true offset of exactly 0 is treated the same as a missing one.
        if (getGlobalTimeDifference() == 0) {
            CallReportUtil.libError("ReportFirstFrameWork", "globalTimeDifference", 0);
            return;
        }

        // The timestamp is local now plus the offset, e.g. 1000000 + 500 = 1000500 in server
        // milliseconds; the outer callback receives the result.
        mReportFirstFrameWork = new ReportFirstFrameWork(callId, currentTime + getGlobalTimeDifference(), new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CallReportUtil.libRes("ReportFirstFrameWork", "", "");
                callback.onSuccess();
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("ReportFirstFrameWork", "code", errorCode.getValue());
                callback.onFailed(errorCode);
            }
        });

        // The strategy wraps the work, retrying it at the interval from
        // CallUtils.retryTimeInterval under this tag.
        mReportFirstFrameStrategy = TimeIntervalStrategy.Builder.create(mReportFirstFrameWork)
                .setTag("ReportFirstFrameWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .build();

        RetryClient.getInstance().enqueue(mReportFirstFrameStrategy);
    }

    public void releaseFirstFrame() {

        // The cast throws ClassCastException if the builder ever returns another implementation.
        // The listener is detached before the references are dropped.
        if (mReportFirstFrameStrategy != null) {
            ((TimeIntervalStrategyImpl) mReportFirstFrameStrategy).setRetryListener(null);
        }
        // Clearing the work lets the next reportFirstFrame call proceed.
        mReportFirstFrameWork = null;
        mReportFirstFrameStrategy = null;
    }
}
