/*
 * Adapts a call-library RCNotEndedCallRecord to the CallPlus RCCallPlusNotEndedCallRecord API by
 * delegating each getter to the wrapped record. Enum fields are converted by reading the source
 * enum's getValue() and looking up the CallPlus enum with that number, so the two enum families
 * are matched by number, not by name. Each getter also returns a default when the wrapped record,
 * or the enum it needs, is null.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusNotEndedCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusSessionStatus;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 未结束通话记录类
 */
public final class CallPlusNotEndedCallRecordImpl extends RCCallPlusNotEndedCallRecord {

    /**
     * May be null. Every getter checks it first and then falls back to "", 0, an empty list, NONE
     * or null, depending on the field.
     */
    private final RCNotEndedCallRecord mNotEndedCallRecord;

    public CallPlusNotEndedCallRecordImpl(RCNotEndedCallRecord notEndedCallRecord){
        this.mNotEndedCallRecord = notEndedCallRecord;
    }

    @Override
    public String getCallId() {
        return mNotEndedCallRecord == null ? "" : mNotEndedCallRecord.getCallId();
    }

    @Override
    public RCCallPlusSessionStatus getCallSessionStatus() {
        // Unlike the other enum getters in this class, this one defaults to NONE rather than null
        // when the record or its status is missing.
        RCCallPlusSessionStatus callSessionStatus = RCCallPlusSessionStatus.NONE;
        if (mNotEndedCallRecord == null || mNotEndedCallRecord.getCallSessionStatus() == null) {
            return callSessionStatus;
        }
        // The CallPlus status is looked up from the source status's numeric value.
        callSessionStatus = RCCallPlusSessionStatus.getCallSessionStatus(mNotEndedCallRecord.getCallSessionStatus().getValue());
        return callSessionStatus;
    }

    @Override
    public long getSyncTime() {
        return mNotEndedCallRecord == null ? 0 : mNotEndedCallRecord.getSyncTime();
    }

    @Override
    public RCCallPlusType getCallType() {
        // Returns null, not a default type, when the record or its type is missing, so callers
        // must check for null.
        RCCallPlusType callType = null;
        if (mNotEndedCallRecord == null || mNotEndedCallRecord.getCallType() == null) {
            return callType;
        }
        callType = RCCallPlusType.setValue(mNotEndedCallRecord.getCallType().getValue());
        return callType;
    }

    @Override
    public RCCallPlusMediaType getMediaType() {
        RCCallPlusMediaType mediaType = null;
        // As with the call type, a missing record or media type yields null.
        if (mNotEndedCallRecord == null || mNotEndedCallRecord.getMediaType() == null) {
            return mediaType;
        }
        mediaType = RCCallPlusMediaType.getMediaType(mNotEndedCallRecord.getMediaType().getValue());
        return mediaType;
    }

    @Override
    public List<String> getCallUserIds() {
        // When a record is present, its own list is returned as is. Only the null-record case
        // builds a new, empty list.
        return mNotEndedCallRecord == null ? new ArrayList<>(0) : mNotEndedCallRecord.getCallUserIds();
    }

    @Override
    public long getSessionCreationTime() {
        return mNotEndedCallRecord == null ? 0 : mNotEndedCallRecord.getSessionCreationTime();
    }

    @Override
    public String getCallingUserId() {
        return mNotEndedCallRecord == null ? "" : mNotEndedCallRecord.getCallingUserId();
    }

    @Override
    public RCCallPlusUserSessionStatus getCurrentUserSessionStatus() {
        RCCallPlusUserSessionStatus currentUserSessionStatus = null;
        // A missing record or status yields null here, not a NONE value.
        if (mNotEndedCallRecord == null || mNotEndedCallRecord.getCurrentUserSessionStatus() == null) {
            return currentUserSessionStatus;
        }
        currentUserSessionStatus = RCCallPlusUserSessionStatus.getCallUserSessionStatus(mNotEndedCallRecord.getCurrentUserSessionStatus().getValue());
        return currentUserSessionStatus;
    }
}
