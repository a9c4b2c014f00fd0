// Stand-in for the IM client SDK's framework logger: one stdout line when the system property standin.log is true.
package io.rong.common.fwlog;

import java.util.Arrays;

public class FwLog {

    public static void write(int level, int type, String tag, String keys, Object... values) {
        printLog(level, type, tag, keys, values);
    }

    public static void printLog(int level, int type, String tag, String keys, Object... values) {
        if (Boolean.getBoolean("standin.log")) {
            System.out.println(level + "/" + tag + " " + keys + " " + Arrays.toString(values));
        }
    }
}
