// Stand-in for the IM client SDK's splitting logger: one stdout line when the system property standin.log is true.
package io.rong.common.fwlog;

public class LogSplitUtil {

    public static void write(int level, String tag, String keys, Object... values) {
        FwLog.printLog(level, 2, tag, keys, values);
    }
}
