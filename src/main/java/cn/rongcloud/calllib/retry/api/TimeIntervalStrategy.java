package cn.rongcloud.calllib.retry.api;

import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.impl.TimeIntervalStrategyBuilderImpl;

/**
 * One attempt per entry of the interval array, each after waiting that many seconds.
 */
public abstract class TimeIntervalStrategy extends AbstractStrategy {

    /**
     * @return the delays in seconds, one attempt after each
     */
    public abstract int[] getInterval();

    public static abstract class Builder {

        public static Builder create(RetryWork work) {
            return new TimeIntervalStrategyBuilderImpl(work);
        }

        public abstract TimeIntervalStrategy build();

        /**
         * @param interval delays in seconds; unset means one immediate attempt
         */
        public abstract Builder setTimeInterval(int[] interval);

        public abstract Builder setTag(String tag);

        public abstract Builder setRetryListener(IRetryListener listener);

        public abstract Builder setInterrupted(boolean interrupted);
    }
}
