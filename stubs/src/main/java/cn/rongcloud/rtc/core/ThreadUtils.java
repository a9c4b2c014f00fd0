// Stand-in for the media engine SDK's thread helper.
package cn.rongcloud.rtc.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class ThreadUtils {

    /**
     * Runs the callable on the handler's thread ahead of its queued messages and waits for the
     * result, through interrupts. Runs inline when already on that thread.
     */
    public static <V> V invokeAtFrontUninterruptibly(Handler handler, final Callable<V> callable) {
        if (handler.getLooper() == Looper.myLooper()) {
            return call(callable);
        }
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = callable.call();
                } catch (Exception e) {
                    result[1] = e;
                }
                done.countDown();
            }
        });
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (result[1] != null) {
            throw new RuntimeException((Exception) result[1]);
        }
        @SuppressWarnings("unchecked")
        V value = (V) result[0];
        return value;
    }

    private static <V> V call(Callable<V> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
