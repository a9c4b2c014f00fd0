package cn.rongcloud.calllib.utils;

import cn.rongcloud.calllib.states.AbstractCallEngineImpl;

import java.util.Timer;
import java.util.TimerTask;

public final class TimerUtils {

    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    protected static final int CALL_TIMEOUT_INTERVAL = 60 * 1000;  // timeout time

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Initialization on demand holder
     */
    private static class Holder {
        static TimerUtils instance = new TimerUtils();
    }

    public static TimerUtils getInstance() {
        return TimerUtils.Holder.instance;
    }

    /**
     * Starts the timeout timer; when it fires, the call engine is notified of the timeout
     */
    public void startTimer(AbstractCallEngineImpl callEngine) {
        // Clears any earlier timer first, so at most one timeout is pending.
        cancelTimer();

        // Always a new Timer, because java.util.Timer cannot schedule again once cancelled.
        mTimer = new Timer();
        mTimerTask = new RemindTask(callEngine);
        mTimer.schedule(mTimerTask, CALL_TIMEOUT_INTERVAL); // Set timeout hang up

        CallReportUtil.libTask("timerTask", "", "");
    }

    /**
     * Cancel timeout timer
     */
    public void cancelTimer() {
        release();

        // Logged even when nothing was running, including every call from startTimer.
        CallReportUtil.libRes("timerTask", "desc", "cancel");
    }

    /**
     * Destroy the timer and its task
     */
    private void release() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
