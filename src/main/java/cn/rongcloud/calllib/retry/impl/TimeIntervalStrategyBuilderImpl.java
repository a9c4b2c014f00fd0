/*
 * Builder for interval-based retry strategies. It stores the work, an array of intervals, a tag, a
 * listener and an interrupted flag, and build() copies them into a new TimeIntervalStrategyImpl.
 * Each build() returns a separate strategy with its own UUID, and all of them share the given
 * RetryWork.
 */
package cn.rongcloud.calllib.retry.impl;

import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;

public final class TimeIntervalStrategyBuilderImpl extends TimeIntervalStrategy.Builder{
    private final RetryWork mRetryWork;
    /**
     * Stays null unless setTimeInterval is called. In that case the built strategy's getInterval
     * returns a one-element array holding 0.
     */
    private int[] mInterval = null;
    private String mTag;
    private IRetryListener mRetryListener;
    private boolean mInterrupted;

    public TimeIntervalStrategyBuilderImpl(RetryWork retry){
        mRetryWork = retry;
    }
    @Override
    public TimeIntervalStrategy build() {
        TimeIntervalStrategyImpl timeIntervalStrategy = new TimeIntervalStrategyImpl(mRetryWork);
        timeIntervalStrategy.setInterval(mInterval);
        timeIntervalStrategy.setTag(mTag);
        timeIntervalStrategy.setRetryListener(mRetryListener);
        timeIntervalStrategy.setInterrupted(mInterrupted);
        return timeIntervalStrategy;
    }

    @Override
    public TimeIntervalStrategy.Builder setTimeInterval(int[] interval) {
        // The array is kept by reference, not copied, so changes the caller makes to it later show
        // up in strategies built from it.
        mInterval = interval;
        return this;
    }

    @Override
    public TimeIntervalStrategy.Builder setTag(String tag) {
        mTag = tag;
        return this;
    }

    @Override
    public TimeIntervalStrategy.Builder setRetryListener(IRetryListener listener) {
        mRetryListener = listener;
        return this;
    }

    @Override
    public TimeIntervalStrategy.Builder setInterrupted(boolean interrupted) {
        mInterrupted = interrupted;
        return this;
    }
}
