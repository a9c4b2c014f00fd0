/*
 * Read-only view over a calllib RCRecord that converts each calllib enum into its CallPlus
 * counterpart through the enum's integer value. Every getter tolerates a null record: strings
 * become "", numbers become 0, enums become null, and the user-id list becomes a new empty list.
 * toString returns "null" when no record is present.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.impl.RCRecordImpl;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusDirection;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSessionStatus;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;

import java.util.ArrayList;
import java.util.List;

public class CallPlusCallRecordImpl extends RCCallPlusCallRecord {
    /**
     * This may be null; every getter checks it before delegating.
     */
    private final RCRecord mRecord;

    public CallPlusCallRecordImpl(RCRecord record) {
        mRecord = record;
    }

    @Override
    public String getCallId() {
        return mRecord == null ? "" : mRecord.getCallId();
    }

    @Override
    public String getUserId() {
        return mRecord == null ? "" : mRecord.getUserId();
    }

    @Override
    public RCCallPlusType getCallType() {
        // A non-null result requires both the record and its call type to be present, and the
        // result is looked up with RCCallPlusType.setValue using the type's value.
        return (mRecord == null || mRecord.getCallType() == null)
                ? null
                : RCCallPlusType.setValue(mRecord.getCallType().getValue());
    }

    @Override
    public RCCallPlusMediaType getMediaType() {
        return (mRecord == null || mRecord.getMediaType() == null)
                ? null
                : RCCallPlusMediaType.getMediaType(mRecord.getMediaType().getValue());
    }

    @Override
    public String getCallingUserId() {
        return mRecord == null ? "" : mRecord.getCallingUserId();
    }

    @Override
    public long getStartTime() {
        return mRecord == null ? 0 : mRecord.getStartTime();
    }

    @Override
    public long getEndTime() {
        return mRecord == null ? 0 : mRecord.getEndTime();
    }

    @Override
    public int getDuration() {
        return mRecord == null ? 0 : mRecord.getDuration();
    }

    @Override
    public long getSyncTime() {
        return mRecord == null ? 0 : mRecord.getSyncTime();
    }

    @Override
    public List<String> getCallUserIds() {
        // With a record present, this returns whatever the record's getter returns; otherwise it
        // returns a new list with capacity 0.
        return mRecord == null ? new ArrayList<String>(0) : mRecord.getCallUserIds();
    }

    @Override
    public RCCallPlusSessionStatus getCallSessionStatus() {
        return (mRecord == null || mRecord.getCallSessionStatus() == null)
                ? null
                : RCCallPlusSessionStatus.getCallSessionStatus(
                mRecord.getCallSessionStatus().getValue());
    }

    @Override
    public RCCallPlusUserSessionStatus getCallUserSessionStatus() {
        return (mRecord == null || mRecord.getCallUserSessionStatus() == null)
                ? null
                : RCCallPlusUserSessionStatus.getCallUserSessionStatus(mRecord.getCallUserSessionStatus().getValue());
    }

    @Override
    public RCCallPlusDirection getCallDir() {
        return (mRecord == null || mRecord.getCallDir() == null)
                ? null
                : RCCallPlusDirection.getCallDirection(mRecord.getCallDir().getValue());
    }

    @Override
    public long getSessionCreationTime() {
        return mRecord == null ? 0 : mRecord.getSessionCreationTime();
    }

    @Override
    public RCCallPlusReason getEndCallReason() {
        // The end reason is mapped through RCCallPlusReason.valueOf using the calllib reason's
        // value, and it is null if either the record or its reason is missing.
        return (mRecord == null || mRecord.getEndCallReason() == null)
                ? null
                : RCCallPlusReason.valueOf(mRecord.getEndCallReason().getValue());
    }

    @Override
    public String toString() {
        // The absent-record text is "null", unlike the "" used by the string getters; otherwise
        // this delegates to RCRecordImpl's toString.
        return mRecord == null ? "null" : ((RCRecordImpl)mRecord).toString() ;
    }

}
