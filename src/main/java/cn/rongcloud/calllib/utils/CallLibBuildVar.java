/*
 * Holds the library's version string and platform name as constants.
 */
package cn.rongcloud.calllib.utils;

public class CallLibBuildVar {

    public static final String SDK_VERSION = "0.0.4";
    public static final String SDK_PLATFORM = "Android";

}
