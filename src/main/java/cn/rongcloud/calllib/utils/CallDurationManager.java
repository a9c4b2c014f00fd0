/*
 * Keeps the running duration of the current call on a dedicated HandlerThread and reports it to a
 * registered listener. start() creates the thread, posts the local start time and queues a
 * CallDurationWork on its own thread, retried at the INTERVAL steps. When that work succeeds, its
 * result replaces the start time through update(). The handler then re-reports whole elapsed
 * seconds once per PERIOD until release() quits the looper. init() must be called first, or events
 * meant for the engine are dropped.
 */
package cn.rongcloud.calllib.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.RCCallDurationListener;
import cn.rongcloud.calllib.impl.CallDurationListenerWrapper;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.work.CallDurationWork;
import cn.rongcloud.calllib.states.AbstractCallEngineImpl;

public final class CallDurationManager implements Handler.Callback {

    /**
     * Message codes private to this handler, separate from the engine's event codes.
     */
    private static final int
            WHAT_START = 0, WHAT_EXECUTE = 1, WHAT_UPDATE = 2, WHAT_RELEASE = 3;
    private static final long PERIOD = 1000L;
    /**
     * mDuration holds whole seconds, and mStartTimeMillis is a wall-clock time in milliseconds
     * from System.currentTimeMillis or the server result.
     */
    private long mDuration = 0L, mStartTimeMillis;
    /**
     * Passed as the retry schedule for CallDurationWork; TimeIntervalStrategy decides how these
     * values are read.
     */
    private static final int[] INTERVAL = new int[]{2, 10, 15, 20, 25, 30};

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private Message mMessage;
    private CallDurationListenerWrapper mCallDurationListenerWrapper;
    /**
     * Set by the duration work's callbacks: true after a failure and false after a success or
     * release().
     */
    private boolean mNeedToRequestAgain = false;
    private AbstractCallEngineImpl mCallClient;

    private CallDurationManager() {
    }

    public static class Holder {
        /**
         * The instance is created when Holder is first initialised, which happens on the first
         * getInstance call.
         */
        static CallDurationManager manager = new CallDurationManager();
    }

    public static CallDurationManager getInstance() {
        return Holder.manager;
    }


    public void init(AbstractCallEngineImpl callClient) {
        mCallClient = callClient;
    }

    /**
     * Until init() supplies an engine, events are logged as errors and dropped.
     */
    private void sendMessage(int what, Object... obj) {
        if (mCallClient == null) {
            CallReportUtil.libError("CallDuration", "desc", "mCallClient is empty");
            return;
        }
        mCallClient.sendMessage(what, obj);
    }

    public void start(final String callId) {
        CallReportUtil.libStatus("CallDuration", "callId|handlerThread|desc", callId, mHandlerThread, "start");
        // A second start() before release() returns here, without posting another start or queuing
        // another work.
        if (mHandlerThread != null) {
            CallReportUtil.libWarn("CallDuration", "callId|desc", callId, "the CallDurationThread already exists");
            return;
        }
        createThread();
        Message msg = Message.obtain();
        msg.what = WHAT_START;
        // The time is boxed as a Long, and WHAT_START unboxes it.
        msg.obj = System.currentTimeMillis();
        mHandler.sendMessage(msg);

        CallDurationWork retryEntity = new CallDurationWork(callId, new IRCCallResultDataCallback<Long>() {
            @Override
            public void onSuccess(Long data) {
                // On success the flag is cleared and the returned Long is treated as the call's
                // start time in milliseconds.
                mNeedToRequestAgain = false;
                update(data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                mNeedToRequestAgain = true;
            }
        });

        TimeIntervalStrategy retryStrategy = TimeIntervalStrategy.Builder.create(retryEntity)
                .setTag("CallDurationWork")
                .setTimeInterval(INTERVAL)
                .build();
        RetryClient.getInstance().enqueueOnNewThread(retryStrategy, "CallDurationWorkThread", false);
    }

    /**
     * Synchronised so that callers of start() and update() on different threads create at most one
     * thread and handler. The check is on mHandler, so a null handler after release() lets a new
     * thread be made.
     */
    private synchronized void createThread() {
        if (mHandler != null) {
            return;
        }
        mHandlerThread = new HandlerThread("CallDurationThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
    }

    public void setCallDurationListener(RCCallDurationListener listener) {
        CallReportUtil.libStatus("CallDuration", "setCallDurationListener", listener);
        if (listener == null) {
            if (mCallDurationListenerWrapper != null) {
                mCallDurationListenerWrapper.setCallDurationListener(null);
                // The old wrapper is detached and released before the reference is dropped.
                mCallDurationListenerWrapper.release();
            }
            mCallDurationListenerWrapper = null;
        } else {
            if (mCallDurationListenerWrapper == null) {
                mCallDurationListenerWrapper = new CallDurationListenerWrapper();
            }
            mCallDurationListenerWrapper.setCallDurationListener(listener);
            // Setting a listener also posts event 20073 to the engine through sendMessage.
            sendMessage(20073);
        }
    }

    public void update(long startTimeMillis) {
        // Can recreate the thread after release(), so a late server result starts the ticking
        // again.
        createThread();
        Message msg = Message.obtain();
        msg.what = WHAT_UPDATE;
        msg.obj = startTimeMillis;
        sendMessageDelayed(msg, 0);
    }

    public void release() {
        CallReportUtil.libStatus("CallDuration", "release", "release");
        if (mHandler != null) {
            // Pending ticks and updates are removed first. quitSafely then lets messages already
            // due be handled before the looper stops.
            mHandler.removeMessages(WHAT_EXECUTE);
            mHandler.removeMessages(WHAT_UPDATE);
            mHandler.sendEmptyMessage(WHAT_RELEASE);
            try {
                if (mHandler.getLooper() != null)
                    mHandler.getLooper().quitSafely();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With the handler null, sendMessageDelayed returns false, so later posts are ignored
        // until createThread runs again.
        mHandler = null;
        try {
            if (mHandlerThread != null) {
                if (mHandlerThread.getLooper() != null)
                    mHandlerThread.getLooper().quitSafely();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandlerThread = null;
        mDuration = 0;
        mNeedToRequestAgain = false;
    }

    private void onDuration(long duration) {
        if (mCallDurationListenerWrapper != null) {
            mCallDurationListenerWrapper.onDuration(duration);
        }
    }

    public boolean needToRequestAgain() {
        return mNeedToRequestAgain;
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case WHAT_START:
                // Ticking starts only when isPrivateChat() is true; otherwise no WHAT_EXECUTE is
                // scheduled and nothing is reported until WHAT_UPDATE arrives.
                if (RCCallClientImpl.getInstance().isPrivateChat()) {
                    mStartTimeMillis = (long) msg.obj;
                    mDuration = 0L;
                    onDuration(mDuration);
                    mMessage = Message.obtain();
                    mMessage.what = WHAT_EXECUTE;
                    sendMessageDelayed(mMessage, PERIOD);
                }
                break;
            case WHAT_EXECUTE:
                // Integer division truncates: a start of 10000 and a current time of 12500 give
                // 2500 / 1000 = 2 seconds.
                mDuration = (System.currentTimeMillis() - mStartTimeMillis) / 1000;
                onDuration(mDuration);
                mMessage = Message.obtain();
                mMessage.what = WHAT_EXECUTE;
                sendMessageDelayed(mMessage, PERIOD);
                break;
            case WHAT_UPDATE:
                // Copied to a local because release() on another thread can set mHandler to null
                // between the check and the call.
                Handler handler = mHandler;
                if (handler != null) {
                    // Removing the pending tick keeps a single WHAT_EXECUTE chain alive once the
                    // new one is scheduled below.
                    handler.removeMessages(WHAT_EXECUTE);
                }
                mStartTimeMillis = (long) msg.obj;
                long duration = (System.currentTimeMillis() - mStartTimeMillis) / 1000;
                CallReportUtil.libStatus("CallDuration", "duration|currentDuration|mStartTimeMillis|desc", duration, mDuration, mStartTimeMillis, "update");
                // The listener is called only when the value changes: if mDuration is 5 and the
                // new result is also 5, nothing is reported, but the next tick is still scheduled.
                if (duration != mDuration) {
                    mDuration = duration;
                    onDuration(mDuration);
                }
                mMessage = Message.obtain();
                mMessage.what = WHAT_EXECUTE;
                sendMessageDelayed(mMessage, PERIOD);
                break;
            default:
                break;
        }
        // Returns true for every code, so the Handler does no further handling of its own.
        return true;
    }

    /**
     * Returns false without posting when the handler is already gone.
     */
    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        Handler handler = mHandler;
        if (handler == null) {
            return false;
        }
        return handler.sendMessageDelayed(msg, delayMillis);
    }
}
