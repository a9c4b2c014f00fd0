package cn.rongcloud.calllib.retry.execute;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.retry.api.AbstractStrategy;
import cn.rongcloud.calllib.retry.api.FixedNumberStrategy;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IFixedCountRetryCountCallBack;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.utils.CallReportUtil;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

/**
 * A retry queue: one worker thread that runs its strategies one after another. For each attempt
 * it waits the attempt's delay (seconds), then calls the work; it stops at the first attempt that
 * needs no retry. Only when the last attempt still needs one is the listener's onComplete called,
 * with that attempt's error; an interrupted strategy gets onInterrupt instead.
 * <p>
 * The worker thread is never interrupted. A work parks its thread until the operation's callback
 * unparks it; an interrupt would end that park early, and the late unpark would then wake the next
 * work at once. So cancelling only marks strategies interrupted and wakes the worker from a delay
 * or an empty queue; an attempt already running is let finish.
 */
public class Retry {
    private static final String TAG = "CallProcessLog";

    // Guarded by this, as are mCurrent and mReleased
    private final ArrayDeque<AbstractStrategy> mQueue = new ArrayDeque<>();
    private AbstractStrategy mCurrent;
    private boolean mReleased;
    private volatile boolean mLongResidentWork;

    public Retry(String threadName) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, threadName);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * @return false once the queue is released
     */
    public synchronized boolean offer(AbstractStrategy strategy) {
        if (mReleased || strategy == null) {
            return false;
        }
        mQueue.add(strategy);
        notifyAll();
        return true;
    }

    public void setLongResidentWork(boolean longResidentWork) {
        mLongResidentWork = longResidentWork;
    }

    public boolean isLongResidentWork() {
        return mLongResidentWork;
    }

    /**
     * Interrupts the running strategy and every queued one; each gets onInterrupt on the worker
     * thread, in queue order. Strategies offered later run normally.
     */
    public synchronized void cancelAllWork() {
        if (mCurrent != null) {
            mCurrent.setInterrupted(true);
        }
        for (AbstractStrategy strategy : mQueue) {
            strategy.setInterrupted(true);
        }
        notifyAll();
    }

    /**
     * Cancels all work for good: offer() fails from now on, and the thread ends once the
     * interrupted strategies are through.
     */
    public synchronized void release() {
        mReleased = true;
        cancelAllWork();
    }

    private void loop() {
        AbstractStrategy strategy;
        while ((strategy = next()) != null) {
            try {
                execute(strategy);
            } catch (Throwable t) {
                CallReportUtil.libError(TAG, "desc|tag|exception", "Retry listener failed", strategy.getTag(), t);
            }
        }
    }

    /**
     * Blocks until there is a strategy; null when the queue is released and empty.
     */
    private synchronized AbstractStrategy next() {
        mCurrent = null;
        while (mQueue.isEmpty() && !mReleased) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }
        mCurrent = mQueue.poll();
        return mCurrent;
    }

    private void execute(AbstractStrategy strategy) {
        // A fixed-count strategy runs its attempts without delay; every strategy runs at least once.
        int[] delays = strategy instanceof FixedNumberStrategy
                ? new int[((FixedNumberStrategy) strategy).getCount()]
                : ((TimeIntervalStrategy) strategy).getInterval();
        if (delays.length == 0) {
            delays = new int[1];
        }
        RetryResults results = null;
        for (int i = 0; i < delays.length; i++) {
            if (!pause(strategy, delays[i])) {
                IRetryListener listener = listenerOf(strategy);
                if (listener != null) {
                    listener.onInterrupt();
                }
                return;
            }
            if (i > 0 && strategy instanceof FixedNumberStrategy) {
                IFixedCountRetryCountCallBack callBack = ((FixedNumberStrategy) strategy).getRetryCallBack();
                if (callBack != null) {
                    callBack.onRetryCount(i);
                }
            }
            results = attempt(strategy);
            if (!results.isNeedRetry()) {
                return;
            }
        }
        // Read now, not at the start: a listener may be removed while the strategy runs.
        IRetryListener listener = listenerOf(strategy);
        if (listener != null) {
            Object error = results.getObject();
            listener.onComplete(error != null ? error : CallErrorCode.UNKNOWN);
        }
    }

    /**
     * A work that throws or returns nothing counts as an attempt that needs a retry.
     */
    private RetryResults attempt(AbstractStrategy strategy) {
        RetryResults results = null;
        try {
            results = strategy.getWork().call();
        } catch (Throwable t) {
            CallReportUtil.libError(TAG, "desc|tag|exception", "Retry work failed", strategy.getTag(), t);
        }
        if (results == null) {
            results = new RetryResults();
            results.setNeedRetry(true);
        }
        return results;
    }

    /**
     * Waits the given seconds unless the strategy is interrupted first.
     *
     * @return false when the strategy is interrupted
     */
    private synchronized boolean pause(AbstractStrategy strategy, int seconds) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        long left;
        while (!strategy.isInterrupted() && (left = end - System.nanoTime()) > 0) {
            try {
                TimeUnit.NANOSECONDS.timedWait(this, left);
            } catch (InterruptedException ignored) {
            }
        }
        return !strategy.isInterrupted();
    }

    private static IRetryListener listenerOf(AbstractStrategy strategy) {
        return strategy instanceof FixedNumberStrategy
                ? ((FixedNumberStrategy) strategy).getRetryCallBack()
                : strategy.getRetryListener();
    }
}
