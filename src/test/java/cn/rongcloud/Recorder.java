/*
 * Records every call made through listener interfaces so that tests can wait for them. as() builds
 * a proxy whose methods all pass to invoke(), which hands the method name and arguments to
 * record(). record() appends the call under the object's lock and wakes waiters by opening the
 * current latch and replacing it. await() rescans the call list under the same lock. A per-name
 * count of calls already returned lets repeated awaits for one name return that name's calls in
 * order, and never the same call twice.
 */
package cn.rongcloud;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements listener interfaces by recording every call; a test waits on a latch for the next call
 * of a given name.
 */
public final class Recorder implements InvocationHandler {
    /**
     * The same limit is used by await and by tests polling their own queues, so each wait fails
     * after this many seconds.
     */
    public static final long TIMEOUT_SECONDS = 20;

    /**
     * Each entry holds the call's name at index 0 and its arguments after it, in the order the
     * calls arrived; it is guarded by this.
     */
    private final List<Object[]> mCalls = new ArrayList<>();
    /**
     * For each name, how many of its calls await has already returned; a name with no entry counts
     * as zero.
     */
    private final Map<String, Integer> mTaken = new HashMap<>();
    /**
     * Replaced on every record, so a waiter holding the latch from its last scan is released by
     * any call recorded after that scan.
     */
    private CountDownLatch mChanged = new CountDownLatch(1);
    private final boolean mPrint;

    public Recorder(boolean print) {
        mPrint = print;
    }

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> type) {
        // The proxy sends every method of the interface to invoke on this recorder.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Object's own methods are answered by identity and are not recorded, so a proxy can be
        // compared and hashed like a plain object; toString gives "Recorder".
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Recorder";
        }
        // A method with no parameters arrives with null args, which is stored as an empty array.
        record(method.getName(), args == null ? new Object[0] : args);
        Class<?> type = method.getReturnType();
        // A listener method returning boolean or int gets false or 0; any other return type gets
        // null.
        return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
    }

    public void record(String name, Object... args) {
        // Printing happens before the lock is taken, so a slow console does not hold up awaiting
        // threads.
        if (mPrint) {
            StringBuilder line = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                line.append(i == 0 ? "" : ", ").append(args[i]);
            }
            System.out.println(line.append(')'));
        }
        CountDownLatch changed;
        synchronized (this) {
            Object[] call = new Object[args.length + 1];
            call[0] = name;
            System.arraycopy(args, 0, call, 1, args.length);
            mCalls.add(call);
            // The old latch is kept and a new one swapped in within the same lock as the append,
            // so each waiter's latch belongs to exactly one recorded call.
            changed = mChanged;
            mChanged = new CountDownLatch(1);
        }
        // Counting down outside the lock wakes the waiters, which then rescan and take the lock
        // themselves.
        changed.countDown();
    }

    /**
     * The arguments of the next call of that name not yet taken, waiting up to the timeout for it.
     */
    public Object[] await(String name) {
        // The deadline is fixed once, so wakeups for calls of other names do not extend the total
        // wait.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
        while (true) {
            CountDownLatch changed;
            synchronized (this) {
                // Example: the calls A, B, A with one A already taken; seen reaches 1 at the
                // second A, so that A is returned and the count becomes 2.
                int taken = mTaken.containsKey(name) ? mTaken.get(name) : 0;
                int seen = 0;
                for (Object[] call : mCalls) {
                    // seen is only incremented for calls of this name, because && skips the
                    // increment when the name differs.
                    if (call[0].equals(name) && seen++ == taken) {
                        mTaken.put(name, taken + 1);
                        Object[] args = new Object[call.length - 1];
                        System.arraycopy(call, 1, args, 0, args.length);
                        return args;
                    }
                }
                // The latch is read under the lock that covered the scan, so a call recorded just
                // after the scan still opens it.
                changed = mChanged;
            }
            try {
                long left = deadline - System.nanoTime();
                // Fails at once when the deadline has passed, and also when the latch times out;
                // the message lists every name recorded so far.
                assertTrue("no " + name + " within " + TIMEOUT_SECONDS + " s; got " + names(),
                        left > 0 && changed.await(left, TimeUnit.NANOSECONDS));
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Looks at every recorded call, whether or not await has already taken it.
     */
    public synchronized boolean has(String name) {
        for (Object[] call : mCalls) {
            if (call[0].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The latch is left as it is, so a thread already waiting keeps waiting for the next call.
     */
    public synchronized void clear() {
        mCalls.clear();
        mTaken.clear();
    }

    private synchronized List<String> names() {
        List<String> names = new ArrayList<>();
        for (Object[] call : mCalls) {
            names.add((String) call[0]);
        }
        return names;
    }
}
