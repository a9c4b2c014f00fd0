// Stand-in for the media engine SDK's log writer: level 1 error, 2 warning, others info.
package cn.rongcloud.rtc.utils;

import android.util.Log;

import java.util.Arrays;

public class RTCLogSplitUtil {

    public static void write(int level, String tag, String keys, Object... values) {
        int priority = level == 1 ? Log.ERROR : level == 2 ? Log.WARN : Log.INFO;
        Log.println(priority, String.valueOf(tag), keys + " " + Arrays.deepToString(values));
    }
}
