package cn.rongcloud.calllib.utils;

import cn.rongcloud.calllib.states.AbstractCallEngineImpl;

import java.util.TimerTask;

/**
 * Runs once on the Timer's background thread, not the main thread.
 */
public final class RemindTask extends TimerTask {
    private final AbstractCallEngineImpl mCallEngine;

    public RemindTask(AbstractCallEngineImpl callEngine) {
        mCallEngine = callEngine;
    }

    @Override
    public void run() {
        // A null engine only logs, so the timeout is lost.
        if (mCallEngine == null) {
            CallReportUtil.libError("timerTask", "desc", "callEngine is empty");
            return;
        }

        // If the timer is up, notify the state machine with the call timeout message
        mCallEngine.sendMessage(10042, new Object[0]);
        CallReportUtil.libRes("timerTask", "desc", "timeout");
    }
}
