/*
 * Value object for one call-record sync result: the records, the deleted records, a more-data
 * flag, a sync time and the last read call id. All fields are final and set once in the
 * constructor, and the getters return them as stored. The lists are kept by reference, so later
 * changes the caller makes to them show through the getters.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCDeletedRecords;
import cn.rongcloud.calllib.api.RCRecord;

import java.util.ArrayList;

public class CallRecordImpl extends RCCallRecord {

    private final ArrayList<RCRecord> recordArrayList;
    private final ArrayList<RCDeletedRecords> deletedRecords;
    private final boolean hasMore;
    private final long syncTime;
    private final String mLastReadCallId;

    public CallRecordImpl(ArrayList<RCRecord> recordArrayList,
                          ArrayList<RCDeletedRecords> deletedRecords,
                          boolean hasMore,
                          long syncTime,
                          String lastReadCallId) {
        // The lists are assigned directly without copying, and null is accepted here; toString
        // tolerates it.
        this.recordArrayList = recordArrayList;
        this.deletedRecords = deletedRecords;
        this.hasMore = hasMore;
        this.syncTime = syncTime;
        this.mLastReadCallId = lastReadCallId;
    }

    @Override
    public ArrayList<RCRecord> getRecordArrayList() {
        return recordArrayList;
    }

    @Override
    public ArrayList<RCDeletedRecords> getDeletedRecords() {
        return deletedRecords;
    }

    @Override
    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    public long getSyncTime() {
        return syncTime;
    }

    @Override
    public String getLastReadCallId() {
        return mLastReadCallId;
    }

    @Override
    public String toString() {
        // Prints list sizes, not contents, and counts a null list as 0. For example, three records
        // with null deletions give "recordArrayList=3, deletedRecords=0".
        return "CallRecordImpl{" +
                "recordArrayList=" + (recordArrayList == null ? 0 : recordArrayList.size()) +
                ", deletedRecords=" + (deletedRecords == null ? 0 : deletedRecords.size()) +
                ", hasMore=" + hasMore +
                ", syncTime=" + syncTime +
                ", mLastReadCallId='" + mLastReadCallId + '\'' +
                '}';
    }
}
