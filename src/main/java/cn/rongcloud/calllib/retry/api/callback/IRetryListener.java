package cn.rongcloud.calllib.retry.api.callback;

/**
 * Told how a strategy ended when it did not end in success or in a failure the work reported
 * itself. Called on the retry thread.
 */
public interface IRetryListener {

    /**
     * The last attempt still needed a retry.
     *
     * @param retObject that attempt's error (a CallErrorCode; UNKNOWN when the work gave none)
     */
    void onComplete(Object retObject);

    /**
     * The strategy was cancelled before it finished.
     */
    void onInterrupt();
}
