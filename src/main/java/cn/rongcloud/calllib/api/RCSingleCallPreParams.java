package cn.rongcloud.calllib.api;

/**
 * What the server knows about the callee before a one-to-one call is started.
 */
public abstract class RCSingleCallPreParams {

    /**
     * @return the callee's current call stage
     */
    public abstract int getUserCallStage();

    /**
     * @return whether the callee is in a call of an old version
     */
    public abstract boolean isOldVersionCall();

    /**
     * @return the id of the device the callee is calling on, empty if none
     */
    public abstract String getOnCallDeviceId();

    /**
     * @return whether the callee's client supports this call
     */
    public abstract boolean isToUserSupport();

    /**
     * @return whether the callee has blocked the caller
     */
    public abstract boolean isToUserInBlock();
}
