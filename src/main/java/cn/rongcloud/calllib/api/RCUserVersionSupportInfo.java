package cn.rongcloud.calllib.api;

/**
 * Whether an invited user's client supports the call, as the server reports it.
 */
public abstract class RCUserVersionSupportInfo {

    /**
     * @return the invited user's id
     */
    public abstract String getUserId();

    /**
     * @return the server's support value for that user, 0 when it was not a number
     */
    public abstract int getSupport();
}
