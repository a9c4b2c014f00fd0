package cn.rongcloud.calllib.retry.api.callback;

/**
 * Callback of a fixed-count strategy: progress plus how it ended. Called on the retry thread.
 */
public interface IFixedCountRetryCountCallBack extends IRetryListener {

    /**
     * An attempt needed a retry and another one starts now.
     *
     * @param count the number of this retry, from 1
     */
    void onRetryCount(int count);
}
