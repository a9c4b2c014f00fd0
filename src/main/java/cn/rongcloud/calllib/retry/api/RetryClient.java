package cn.rongcloud.calllib.retry.api;

import cn.rongcloud.calllib.retry.impl.RetryClientImpl;

/**
 * Runs strategies on retry queues. Each queue has one thread and runs its strategies one after
 * another; enqueue() uses the shared queue that init() creates, enqueueOnNewThread() a queue of
 * its own per thread name.
 */
public abstract class RetryClient {

    public static RetryClient getInstance() {
        return RetryClientImpl.getInstance();
    }

    public abstract boolean enqueue(AbstractStrategy strategy);

    public abstract boolean cancelWorkById(String workId);

    public abstract boolean cancelWorkByTag(String tag);

    /**
     * @param longResidentWork true keeps the queue's work through cancelNonLongTermRetentionWork()
     */
    public abstract boolean enqueueOnNewThread(AbstractStrategy strategy, String threadName, boolean longResidentWork);

    public abstract void cancelAllWork();

    public abstract void cancelNonLongTermRetentionWork();

    public abstract void cancelWorkByThreadName(String threadName);

    public abstract void init();

    public abstract void unInit();
}
