/*
 * Collects the settings for a fixed-count retry strategy through chained setters, and copies them
 * into a new FixedNumberStrategyImpl on each build() call. Nothing is checked here. Unset values
 * reach the strategy as a count of 0, a null tag, a null callback and interrupted false.
 */
package cn.rongcloud.calllib.retry.impl;

import cn.rongcloud.calllib.retry.api.FixedNumberStrategy;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.callback.IFixedCountRetryCountCallBack;

public class FixedNumberBuilderImpl extends FixedNumberStrategy.Builder{
    /**
     * The work is passed in at construction and given to every strategy this builder builds, so
     * all of them share one RetryWork instance.
     */
    private final RetryWork mRetryWork;
    private int mRetryNumber = 0;
    private String mTag;
    private IFixedCountRetryCountCallBack mFixedNumberRetryingCallBack;
    private boolean mInterrupted;

    public FixedNumberBuilderImpl(RetryWork retry) {
        this.mRetryWork = retry;
    }

    @Override
    public FixedNumberStrategy build() {
        // A fresh strategy on each build gives each one its own UUID. Setter calls made on this
        // builder afterwards do not change strategies that were already built.
        FixedNumberStrategyImpl fixedNumberStrategy = new FixedNumberStrategyImpl(mRetryWork);
        fixedNumberStrategy.setNumber(mRetryNumber);
        fixedNumberStrategy.setTag(mTag);
        fixedNumberStrategy.setRetryingCallBack(mFixedNumberRetryingCallBack);
        fixedNumberStrategy.setInterrupted(mInterrupted);
        return fixedNumberStrategy;
    }

    @Override
    public FixedNumberStrategy.Builder setCount(int number) {
        this.mRetryNumber = number;
        return this;
    }

    @Override
    public FixedNumberStrategy.Builder setRetryCallBack(IFixedCountRetryCountCallBack callBack) {
        this.mFixedNumberRetryingCallBack = callBack;
        return this;
    }

    @Override
    public FixedNumberStrategy.Builder setTag(String tag) {
        this.mTag = tag;
        return this;
    }

    @Override
    public FixedNumberStrategy.Builder setInterrupted(boolean interrupted) {
        mInterrupted = interrupted;
        return this;
    }
}
