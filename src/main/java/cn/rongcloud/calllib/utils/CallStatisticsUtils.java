/*
 * Writes call-lifecycle statistics points such as start, hangup, accept and first frame through
 * FwLog at a fixed level and type. upload_point and upload_duration build their keys and values,
 * then upload_commonParams appends four common fields through addCommonParams. write hands the
 * result to FwLog.write. addCommonParams passes the static context to NetUtils, and that context
 * is null until setContext is called.
 */
package cn.rongcloud.calllib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.rtc.utils.NetUtils;

import io.rong.common.fwlog.FwLog;

import java.util.Arrays;

public class CallStatisticsUtils {
    private static final int LEVEL = -2;
    private static final int TYPE = 2;
    private static Context context;

    public static void setContext(Context context) {
        CallStatisticsUtils.context = context;
    }

    public static final String START = "Call-start-S";
    public static final String HANGUP = "Call-hangup-S";
    public static final String RECEIVE = "Call-recv-S";
    public static final String ACCEPT = "Call-accept-S";
    public static final String CALLEE_FIRST_FRAME = "Call-calleeFirstFrame-S";
    public static final String CALLER_FIRST_FRAME = "Call-callerFirstFrame-S";
    public static final String INTERRUPT = "Call-interrupt-S";

    public static void upload_point(String tag, int code, int mediaType, int conversationType, String callId, String ccid) {
        // A null ccid becomes an empty string, so five values line up with the five keys
        // cod|mtp|ctp|cid|ccid.
        upload_commonParams(tag, "cod|mtp|ctp|cid|ccid", code, mediaType, conversationType, callId, ccid == null ? "" : ccid);
    }

    public static void upload_duration(String tag, int code, long dur, int mediaType, int conversationType, String callId, String ccid) {
        upload_commonParams(tag, "cod|dur|mtp|ctp|cid|ccid", code, dur, mediaType, conversationType, callId, ccid == null ? "" : ccid);
    }

    public static void upload_commonParams(String tag, String keys, Object... values) {
        Pair<String, Object[]> pair = addCommonParams(keys, values);
        write(LEVEL, TYPE, tag, pair.first, pair.second);
    }

    public static Pair<String, Object[]> addCommonParams(String keys, Object... values) {
        if (TextUtils.isEmpty(keys)) {
            keys = "time|cr|net|uid";
        } else {
            // A separator is added only when keys lacks a trailing pipe. For example,
            // cod|dur|mtp|ctp|cid|ccid becomes cod|dur|mtp|ctp|cid|ccid|time|cr|net|uid with no
            // empty key between.
            keys = keys + (keys.endsWith("|") ? "time|cr|net|uid" : "|time|cr|net|uid");
        }
        int len = 4;
        Object[] objs;
        int startIndex = 0;
        // The common values go after the caller's values, in key order: five values give a
        // nine-slot copy filled at indexes 5 to 8, and a null array gives just the four.
        if (values == null) {
            objs = new Object[len];
        } else {
            startIndex = values.length;
            objs = Arrays.copyOf(values, values.length + len);
        }
        objs[startIndex] = System.currentTimeMillis();
        objs[startIndex + 1] = NetUtils.getOperatorNames(context);
        objs[startIndex + 2] = NetUtils.getNetworkStrState(context);
        objs[startIndex + 3] = IMManager.getInstance().getCurrentUserId();

        return Pair.create(keys, objs);
    }

    public static void write(int level, int type, String tag, String keys, Object... value) {
        FwLog.write(level, type, tag, keys, value);

    }
}
