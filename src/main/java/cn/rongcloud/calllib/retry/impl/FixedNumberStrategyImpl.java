/*
 * Holds the settings of a retry strategy limited by a count: the work to run, the count, a tag, a
 * callback for retry progress and an interrupted flag. It also holds a random UUID fixed at
 * construction. FixedNumberBuilderImpl.build() fills these values, and they are read back through
 * the FixedNumberStrategy getters.
 */
package cn.rongcloud.calllib.retry.impl;

import cn.rongcloud.calllib.retry.api.FixedNumberStrategy;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.callback.IFixedCountRetryCountCallBack;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;

import java.util.UUID;

public final class FixedNumberStrategyImpl extends FixedNumberStrategy {
    private final RetryWork mRetryWork;
    private int mRetryNumber = 0;
    private String mTag;
    private IFixedCountRetryCountCallBack mFixedNumberRetryingCallBack;
    private final String mUUID;
    private boolean mInterrupted;


    public FixedNumberStrategyImpl(RetryWork retry) {
        this.mRetryWork = retry;
        // A new random UUID per instance lets two strategies with the same tag still be told
        // apart.
        this.mUUID = UUID.randomUUID().toString();
    }


    /**
     * getNumber and getCount return the same field, so either one reads the value passed to
     * setNumber.
     */
    public int getNumber() {
        return mRetryNumber;
    }

    public void setNumber(int retryNumber) {
        this.mRetryNumber = retryNumber;
    }


    @Override
    public RetryWork getWork() {
        return mRetryWork;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    /**
     * Returns null. This strategy reports retry progress through getRetryCallBack instead of an
     * IRetryListener.
     */
    @Override
    public IRetryListener getRetryListener() {
        return null;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public void setRetryingCallBack(IFixedCountRetryCountCallBack callBack){
        this.mFixedNumberRetryingCallBack = callBack;
    }

    @Override
    public int getCount() {
        return mRetryNumber;
    }

    @Override
    public IFixedCountRetryCountCallBack getRetryCallBack() {
        return mFixedNumberRetryingCallBack;
    }

    @Override
    public String getUUID() {
        return mUUID;
    }

    /**
     * Reads and writes go through this object's lock, so a value set on one thread is seen by a
     * later read on another thread.
     */
    @Override
    public synchronized boolean isInterrupted() {
        return mInterrupted;
    }
    public synchronized void setInterrupted(boolean interrupted) {
        mInterrupted = interrupted;
    }
}
