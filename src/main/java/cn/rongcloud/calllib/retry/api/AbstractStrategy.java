package cn.rongcloud.calllib.retry.api;

import cn.rongcloud.calllib.retry.api.callback.IRetryListener;

/**
 * A work paired with a retry schedule, run by {@link RetryClient}.
 */
public abstract class AbstractStrategy {

    public abstract RetryWork getWork();

    public abstract String getTag();

    /**
     * @return the listener told about the final failure or an interruption, may be null
     */
    public abstract IRetryListener getRetryListener();

    public abstract String getUUID();

    public abstract boolean isInterrupted();

    /**
     * An interrupted strategy starts no further attempt.
     */
    public abstract void setInterrupted(boolean interrupted);
}
