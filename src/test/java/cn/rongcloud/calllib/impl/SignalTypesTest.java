package cn.rongcloud.calllib.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.calllib.api.RCCallDirection;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCTargetInfo;
import cn.rongcloud.calllib.api.RCTargetType;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The types built from what the signal layer hands over, and the request entries built from them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalTypesTest {

    @Test
    public void recordAndMembersParseTheServerFieldsWithTheirDefaults() throws Exception {
        RCRecordImpl record = new RCRecordImpl("{\"callId\":\"c1\",\"userId\":\"alice\",\"callType\":1,\"mediaType\":1,"
                + "\"secretChat\":1,\"secretChatKey\":\"k\",\"callingUserId\":\"bob\",\"startTime\":10,\"endTime\":70,"
                + "\"duration\":60,\"syncTime\":99,\"callUserIds\":[\"alice\",\"bob\"],\"callStatus\":1000,"
                + "\"userSessionStatus\":1004,\"callDir\":1,\"crtTime\":5,\"sysStatus\":1004}");
        assertEquals(RCCallType.GROUP, record.getCallType());
        assertEquals(RCRTCMediaType.VIDEO, record.getMediaType());
        assertTrue(record.getSecretChat().isSecretChat());
        assertEquals(List.of("alice", "bob"), record.getCallUserIds());
        assertEquals(RCCallSessionStatus.ENDED, record.getCallSessionStatus());
        assertEquals(RCCallUserSessionStatus.DECLINED, record.getCallUserSessionStatus());
        assertEquals(RCCallDirection.CALL_IN, record.getCallDir());
        assertEquals(RCCallReason.DECLINED, record.getEndCallReason());
        assertEquals("bob", new DeletedRecordsImpl("{\"callId\":\"c1\",\"userId\":\"bob\"}").getUserId());

        // A member without statuses reads as NONE, never null: the state code switches on both.
        RCCallUserImpl user = new RCCallUserImpl(new JSONObject("{\"userId\":\"bob\"}"));
        assertEquals(RCCallUserSessionStatus.NONE, user.getUserSessionStatus());
        assertEquals(RCCallReason.NONE, user.getEndCallReason());
        assertEquals(RCTargetType.PERSONAL, user.getTargetInfo().getTargetType());

        RCCallTimeInfoImpl time = new RCCallTimeInfoImpl(new JSONObject("{\"duration\":42,\"needToRequestAgain\":1}"));
        assertEquals(42, time.getDuration());
        assertTrue(time.getNeedToRequestAgain());
    }

    @Test
    public void invitedUserEntriesCarryOnlyWhatIsSet() throws Exception {
        JSONObject plain = new RCUserData("bob", null, "").getJsonObject();
        assertEquals("bob", plain.getString("userId"));
        assertFalse(plain.has("orgId"));
        assertFalse(plain.has("targetType"));
        JSONObject full = new RCUserData("bob", new RCTargetInfo("g1", RCTargetType.GROUP), "org").getJsonObject();
        assertEquals("org", full.getString("orgId"));
        assertEquals("g1", full.getString("targetId"));
        assertEquals(1, full.getInt("targetType"));
    }
}
