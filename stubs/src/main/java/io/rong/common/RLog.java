// Stand-in for the IM client SDK's logger: one stdout line when the system property standin.log is true.
package io.rong.common;

public class RLog {

    public static void d(String tag, String msg) {
        if (Boolean.getBoolean("standin.log")) {
            System.out.println("D/" + tag + ": " + msg);
        }
    }
}
