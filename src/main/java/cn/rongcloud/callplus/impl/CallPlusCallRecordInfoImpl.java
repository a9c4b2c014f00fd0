/*
 * Wraps one calllib RCCallRecord result and wraps each of its RCRecord entries in a
 * CallPlusCallRecordImpl. It also exposes the paging data: hasMore, lastReadCallId and syncTime.
 * With a null result, these return an empty list, false, "" and 0.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.impl.CallRecordImpl;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusRecordInfo;

import java.util.ArrayList;

public final class CallPlusCallRecordInfoImpl extends RCCallPlusRecordInfo {

    private final RCCallRecord mCallRecord ;

    public CallPlusCallRecordInfoImpl(RCCallRecord callRecord){
        mCallRecord = callRecord ;
    }

    @Override
    public ArrayList<RCCallPlusCallRecord> getCompletedCallRecords() {
        // A null result, a null list or an empty list all yield a fresh empty list, so callers
        // never receive null.
        ArrayList<RCRecord> records = mCallRecord == null ? null : mCallRecord.getRecordArrayList() ;
        if(records == null || records.isEmpty()){
            return new ArrayList<>(0);
        }else {
            ArrayList<RCCallPlusCallRecord> plusEndedCallRecords = new ArrayList<>(records.size()) ;
            RCCallPlusCallRecord callPlusEndedCallRecord = null;
            // Order follows the source list, and a null element is still wrapped; that wrapper's
            // getters return their defaults.
            for(RCRecord record : records){
                callPlusEndedCallRecord = new CallPlusCallRecordImpl(record) ;
                plusEndedCallRecords.add(callPlusEndedCallRecord) ;
            }
            return plusEndedCallRecords;
        }
    }

    @Override
    public boolean isHasMore() {
        // Returns false when there is no underlying result.
        return mCallRecord != null && mCallRecord.isHasMore();
    }

    @Override
    public String getLastReadCallId() {
        return mCallRecord == null ? "" : mCallRecord.getLastReadCallId();
    }

    @Override
    public long getSyncTime() {
        return mCallRecord == null ? 0 : mCallRecord.getSyncTime();
    }

    @Override
    public String toString() {
        return mCallRecord == null ? "" : ((CallRecordImpl)mCallRecord).toString() ;
    }
}
