package cn.rongcloud.callplus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cn.rongcloud.callplus";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.0.0.0.5";
}
