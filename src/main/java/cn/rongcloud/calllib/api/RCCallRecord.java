package cn.rongcloud.calllib.api;

import java.util.ArrayList;

/**
 * Query the response object of synchronous call session records
 */
public abstract class RCCallRecord {

    /**
     * Get the list of response objects of call session records
     * @return The list of response objects of call session records
     */
    public abstract ArrayList<RCRecord> getRecordArrayList();

    /**
     * List of deleted call session records
     * @return List of deleted call session records
     */
    public abstract ArrayList<RCDeletedRecords> getDeletedRecords();

    /**
     * Whether there are more call session logs, continue request when true
     * @return Have more
     */
    public abstract boolean isHasMore();

    /**
     * Time when this request was synchronized
     * @return Get
     */
    public abstract long getSyncTime();

    /**
     * Last call session record
     * @return Get
     */
    public abstract String getLastReadCallId();
}
