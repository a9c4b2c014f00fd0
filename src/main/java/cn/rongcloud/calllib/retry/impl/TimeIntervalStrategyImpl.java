/*
 * Holds the state of an interval-based retry strategy: the work, the interval array, a tag, a
 * listener, a random UUID and an interrupted flag. TimeIntervalStrategyBuilderImpl fills it, and
 * the values are read through the TimeIntervalStrategy getters. setRetryWork can replace the work
 * later.
 */
package cn.rongcloud.calllib.retry.impl;

import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TimeIntervalStrategyImpl extends TimeIntervalStrategy {
    private int[] mInterval ;
    private RetryWork mRetryWork;
    private String mTag;
    private IRetryListener mRetryListener;
    private final String mUUID;
    /**
     * AtomicBoolean lets isInterrupted and setInterrupted run on different threads without a lock
     * and still see each other's writes.
     */
    private final AtomicBoolean mInterrupted;

    @Override
    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }


    public TimeIntervalStrategyImpl(RetryWork retry) {
        this.mRetryWork = retry;
        this.mUUID = UUID.randomUUID().toString();
        this.mInterrupted = new AtomicBoolean(false);
    }

    @Override
    public RetryWork getWork() {
        return mRetryWork;
    }
    public void setRetryWork(RetryWork retryWork) {
        this.mRetryWork = retryWork;
    }

    @Override
    public int[] getInterval() {
        // A null interval returns a new one-element array holding 0 on every call, so callers
        // never get null. An array that was set is returned as stored, not copied.
        return mInterval==null? new int[1]:mInterval;
    }

    @Override
    public IRetryListener getRetryListener() {
        return mRetryListener;
    }

    public void setRetryListener(IRetryListener retryListener) {
        mRetryListener = retryListener;
    }

    public void setInterval(int[] interval) {
        this.mInterval = interval;
    }

    @Override
    public String getUUID() {
        return mUUID;
    }

    @Override
    public boolean isInterrupted() {
        return mInterrupted.get();
    }

    public void setInterrupted(boolean interrupted) {
        mInterrupted.set(interrupted);
    }
}
