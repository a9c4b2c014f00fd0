/*
 * Checks the retry client by enqueuing strategies whose work logs each attempt into one shared
 * blocking queue, while the listener logs retry counts, completions and interrupts into the same
 * queue. take() then pulls a fixed number of events in arrival order with a timeout. Because
 * attempts and listener callbacks land in a single queue, each asserted list pins down their exact
 * interleaving.
 */
package cn.rongcloud.calllib.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.calllib.retry.api.FixedNumberStrategy;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IFixedCountRetryCountCallBack;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The retry engine's rules, which every server and media request rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryTest {
    /**
     * A blocking queue lets take() wait for events that the retry client adds, possibly from
     * another thread, and one queue for both sources keeps their relative order.
     */
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();

    /**
     * Needs a retry, with "error n" as the result object, until its attempt number reaches successAt.
     */
    private RetryWork work(final int successAt) {
        return new RetryWork() {
            // The counter is per work instance, so each work() call starts again at attempt 1.
            private int mAttempt;

            @Override
            public RetryResults call() {
                mAttempt++;
                mEvents.add("attempt " + mAttempt);
                RetryResults results = new RetryResults();
                // With successAt 2, attempt 1 asks for a retry (1 < 2) and attempt 2 does not (2 <
                // 2 is false); with 9, no attempt in these tests succeeds.
                results.setNeedRetry(mAttempt < successAt);
                // The object is set on every attempt, so a strategy that gives up hands the last
                // attempt's text to onComplete, e.g. "complete error 2".
                results.setObject("error " + mAttempt);
                return results;
            }
        };
    }

    /**
     * The listener must implement IFixedCountRetryCountCallBack, because the fixed-number test
     * casts it to that type.
     */
    private final IRetryListener mListener = new IFixedCountRetryCountCallBack() {
        @Override
        public void onRetryCount(int count) {
            mEvents.add("retry " + count);
        }

        @Override
        public void onComplete(Object o) {
            mEvents.add("complete " + o);
        }

        @Override
        public void onInterrupt() {
            mEvents.add("interrupt");
        }
    };

    private List<String> take(int count) throws InterruptedException {
        List<String> events = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each event gets up to 10 seconds; on timeout the assertion message shows the events
            // gathered so far.
            String event = mEvents.poll(10, TimeUnit.SECONDS);
            assertTrue("only " + events, event != null);
            events.add(event);
        }
        return events;
    }

    /**
     * As these tests use it, each interval entry allows one attempt, and a non-zero entry delays
     * that attempt.
     */
    private TimeIntervalStrategy timeInterval(RetryWork work, int... interval) {
        return TimeIntervalStrategy.Builder.create(work).setTag("test").setTimeInterval(interval)
                .setRetryListener(mListener).build();
    }

    @Test
    public void timeIntervalStrategyRetriesUntilSuccessOrGivesUpWithTheLastError() throws Exception {
        assertTrue(RetryClient.getInstance().enqueueOnNewThread(timeInterval(work(2), 0, 0, 0), "RetryTest", false));
        // Success ends the retries and tells the listener nothing.
        assertEquals(List.of("attempt 1", "attempt 2"), take(2));
        // Two entries with work that never succeeds gives two attempts and then completion.
        RetryClient.getInstance().enqueueOnNewThread(timeInterval(work(9), 0, 0), "RetryTest", false);
        assertEquals(List.of("attempt 1", "attempt 2", "complete error 2"), take(3));
        // No stray event follows: neither the successful run nor the time-interval strategy
        // produced a retry count or completion.
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void fixedNumberStrategyCountsItsRetries() throws Exception {
        FixedNumberStrategy strategy = FixedNumberStrategy.Builder.create(work(9)).setCount(3)
                .setRetryCallBack((IFixedCountRetryCountCallBack) mListener).setTag("test").build();
        RetryClient.getInstance().enqueueOnNewThread(strategy, "RetryTest", false);
        assertEquals(List.of("attempt 1", "retry 1", "attempt 2", "retry 2", "attempt 3", "complete error 3"), take(6));
    }

    @Test
    public void cancelledQueueInterruptsTheWaitingStrategy() throws Exception {
        // The second attempt would come a minute later.
        RetryClient.getInstance().enqueueOnNewThread(timeInterval(work(9), 0, 60), "RetryTestCancel", false);
        assertEquals(List.of("attempt 1"), take(1));
        // The cancel lands during the 60-second wait, so the listener hears an interrupt instead
        // of attempt 2.
        RetryClient.getInstance().cancelWorkByThreadName("RetryTestCancel");
        assertEquals(List.of("interrupt"), take(1));
    }
}
