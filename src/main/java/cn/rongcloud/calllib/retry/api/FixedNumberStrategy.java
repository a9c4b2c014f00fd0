package cn.rongcloud.calllib.retry.api;

import cn.rongcloud.calllib.retry.api.callback.IFixedCountRetryCountCallBack;
import cn.rongcloud.calllib.retry.impl.FixedNumberBuilderImpl;

/**
 * Up to getCount() attempts (at least one), one right after the other. Progress, the final
 * failure and interruptions go to the count callback.
 */
public abstract class FixedNumberStrategy extends AbstractStrategy {

    public abstract int getCount();

    public abstract IFixedCountRetryCountCallBack getRetryCallBack();

    public static abstract class Builder {

        public static Builder create(RetryWork work) {
            return new FixedNumberBuilderImpl(work);
        }

        public abstract FixedNumberStrategy build();

        public abstract Builder setCount(int count);

        public abstract Builder setRetryCallBack(IFixedCountRetryCountCallBack callBack);

        public abstract Builder setTag(String tag);

        public abstract Builder setInterrupted(boolean interrupted);
    }
}
