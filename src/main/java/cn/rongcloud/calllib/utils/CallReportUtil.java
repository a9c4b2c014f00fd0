/*
 * Builds and writes call-library report lines. Each public entry point picks a prefix (A- for app,
 * L- for lib) and a suffix for the kind of record. The name prefix + tag + suffix is then passed,
 * with pipe-separated keys and values paired by position, to one of three writers. write goes
 * through LogSplitUtil, writeNotSplit through RTCLogSplitUtil or FwLog.write, and writePrint
 * through FwLog.printLog. The level comes from the suffix unless the caller gives one: 1 for -E, 2
 * for -W via reportWarn, 3 otherwise.
 */
package cn.rongcloud.calllib.utils;

import cn.rongcloud.rtc.utils.RTCLogSplitUtil;

import io.rong.common.fwlog.FwLog;
import io.rong.common.fwlog.LogSplitUtil;

public class CallReportUtil {

    public static final String PREFIX_APP = "A-";
    public static final String PREFIX_LIB = "L-";

    public static final String SUFFIX_OPERATE = "-O";
    public static final String SUFFIX_STATUS = "-S";
    public static final String SUFFIX_TASK = "-T";
    public static final String SUFFIX_RESULT = "-R";
    public static final String SUFFIX_ERROR = "-E";
    public static final String SUFFIX_WARN = "-W";
    public static final String KEY_ROOMID = "roomId";
    public static final String KEY_CODE = "code";
    public static final int CODE_SUCCESS = 0;
    /**
     * Evaluates to roomId|code, so this key string expects a room id value followed by a code
     * value.
     */
    public static final String KEY_ROOMIDCODE = KEY_ROOMID + "|" + KEY_CODE;


    public static void appTask(String tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_TASK, keys, values);
    }

    public static void appTaskPrint(String tag, String keys, Object... values) {
        reportPrint(PREFIX_APP, tag, SUFFIX_TASK, keys, values);
    }


    /**
     * Java prefers this two-String overload to the varargs one for any call with exactly two
     * String arguments. So appRes("joinCall", "x") ends up as write(3, "A-joinCall-R",
     * "roomId|code", "x", 0).
     */
    public static void appRes(String tag, String roomId) {
        appRes(tag, KEY_ROOMIDCODE, roomId, CODE_SUCCESS);
    }

    public static void appRes(String tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_RESULT, keys, values);
    }

    public static void appResPrint(String tag, String keys, Object... values) {
        reportPrint(PREFIX_APP, tag, SUFFIX_RESULT, keys, values);
    }

    public static void appError(String tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_ERROR, 1, keys, values);
    }

    public static void appError(String tag, int level, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_ERROR, level, keys, values);
    }

    public static void appOperate(String tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_OPERATE, keys, values);
    }

    public static void appStatus(String tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_STATUS, keys, values);
    }

    public static void libTask(String tag) {
        // Reports only the key code with CODE_SUCCESS at level 3, e.g. L-startCall-T with code 0.
        report(PREFIX_LIB, tag, SUFFIX_TASK, KEY_CODE, CODE_SUCCESS);
    }

    public static void libTask(String tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_TASK, keys, values);
    }

    public static void libRes(String tag) {
        report(PREFIX_LIB, tag, SUFFIX_RESULT, KEY_CODE, CODE_SUCCESS);
    }

    /**
     * Same overload rule as appRes(tag, roomId): any two-String call lands here and adds code 0.
     */
    public static void libRes(String tag, String roomId) {
        libRes(tag, KEY_ROOMIDCODE, roomId, CODE_SUCCESS);
    }

    public static void libRes(String tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_RESULT, keys, values);
    }

    public static void libError(String tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_ERROR, keys, values);
    }

    public static void libWarn(String tag, String keys, Object... values) {
        reportWarn(PREFIX_LIB, tag, SUFFIX_WARN, keys, values);
    }


    public static void libError(String tag, int level, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_ERROR, level, keys, values);
    }

    /**
     * When the flag is false, the error goes out at level 1 by the suffix rule; when true, it is
     * written at level 2 under the same -E name. values is forwarded as the array itself, not
     * wrapped as one element.
     */
    public static void libError(String tag, boolean checkErrorCodeAndDegradeLevel, String keys, Object... values) {
        if (!checkErrorCodeAndDegradeLevel) {
            libError(tag, keys, values);
        } else {
            report(PREFIX_LIB, tag, SUFFIX_ERROR, 2, keys, values);
        }
    }

    public static void libStatus(String tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_STATUS, keys, values);
    }

    public static void report(String prefix, String tag, String suffix, String keys, Object... values) {
        int level = 3;
        // equals compares content, so any string equal to -E gets level 1; every other suffix
        // stays at 3 on this path.
        if (SUFFIX_ERROR.equals(suffix)) {
            level = 1;
        }
        write(level, prefix + tag + suffix, keys, values);
    }

    public static void reportWarn(String prefix, String tag, String suffix, String keys, Object... values) {
        int level = 2;
        write(level, prefix + tag + suffix, keys, values);
    }

    /**
     * The suffix is not inspected here, so the caller's level wins even for -E.
     */
    public static void report(String prefix, String tag, String suffix, int level, String keys, Object... values) {
        write(level, prefix + tag + suffix, keys, values);
    }

    private static void write(int level, String tag, String keys, Object... values) {
        // A varargs call with no values arrives as an empty array, not null. null comes only from
        // an explicit null array and is replaced by a single empty string.
        if (values == null) {
            LogSplitUtil.write(level, tag, keys, new Object[]{""});
        } else {
            LogSplitUtil.write(level, tag, keys, values);
        }
    }


    /**
     -------------------------------不切割日志-------------------------------
     */
    public static void libErrorNotSplit(String tag,  String keys, Object... values) {
        // The NotSplit entry points use the same prefixes, suffixes and level rule as report but
        // route through writeNotSplit.
        reportNotSplit(PREFIX_LIB, tag, SUFFIX_ERROR,  keys, values);
    }

    public static void libResNotSplit(String tag,  String keys, Object... values) {
        reportNotSplit(PREFIX_LIB, tag, SUFFIX_RESULT,  keys, values);
    }

    public static void libStatusNotSplit(String tag,  String keys, Object... values) {
        reportNotSplit(PREFIX_LIB, tag, SUFFIX_STATUS,  keys, values);
    }

    public static void appTaskNotSplit(String tag, String keys, Object... values) {
        reportNotSplit(PREFIX_APP, tag, SUFFIX_TASK, keys, values);
    }

    public static void reportNotSplit(String prefix, String tag, String suffix, String keys, Object... values) {
        int level = 3;
        if (SUFFIX_ERROR.equals(suffix)) {
            level = 1;
        }
        writeNotSplit(level, prefix + tag + suffix, keys, values);
    }

    private static void writeNotSplit(int level, String tag, String keys, Object... values) {
        // Only a null array goes straight to FwLog.write with type 2 and one empty-string value.
        // Any non-null array, empty included, goes to RTCLogSplitUtil.write rather than the
        // LogSplitUtil used by write.
        if (values == null) {
            FwLog.write(level, 2, tag, keys, new Object[]{""});
        } else {
            RTCLogSplitUtil.write(level, tag, keys, values);
        }
    }

    public static void libStatusPrint(String tag,  String keys, Object... values) {
        reportPrint(PREFIX_LIB, tag, SUFFIX_STATUS, keys, values);
    }


    public static void reportPrint(String prefix, String tag, String suffix, String keys, Object... values) {
        int level = 3;
        if (SUFFIX_ERROR.equals(suffix)) {
            level = 1;
        }
        writePrint(level, prefix + tag + suffix, keys, values);
    }

    private static void writePrint(int level, String tag, String keys, Object... values) {
        // Unlike the other two writers, this one forwards values unchanged, a null array included,
        // with type 2.
        FwLog.printLog(level, 2, tag, keys, values);
    }
}
