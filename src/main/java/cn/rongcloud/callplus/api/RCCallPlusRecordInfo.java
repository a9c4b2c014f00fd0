package cn.rongcloud.callplus.api;

import java.util.ArrayList;

/**
 * Represents a set of completed call records.
 * Consists of {@link RCCallPlusCallRecord}
 */
public abstract class RCCallPlusRecordInfo {
    /**
     * Returns the call record list.
     *
     * @return the call record list
     */
    public abstract ArrayList<RCCallPlusCallRecord> getCompletedCallRecords();

    /**
     * Returns the call id want to mark as read.
     *
     * @return the call id to mark as read
     */
    public abstract String getLastReadCallId();

    /**
     * Returns a state of whether has more record.
     *
     * @return a state of whether has more record
     */
    public abstract boolean isHasMore();

    /**
     * Returns the sync time.
     *
     * @return the sync time
     */
    public abstract long getSyncTime();

    /**
     * Returns string describing the class information.
     */
    @Override
    public abstract String toString();
}
