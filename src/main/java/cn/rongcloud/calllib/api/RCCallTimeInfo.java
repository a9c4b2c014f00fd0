package cn.rongcloud.calllib.api;

/**
 * When getNeedToRequestAgain is true, callers sync again once the call session ends.
 */
public abstract class RCCallTimeInfo {

    /**
     * getDuration
     * @return Get
     */
    public abstract long getDuration();

    /**
     * Whether you need to sync after the call session ends.
     * @return Get
     */
    public abstract boolean getNeedToRequestAgain();
}
