package cn.rongcloud.calllib.retry.api;

/**
 * One attempt of a retried operation. call() runs on a retry thread and blocks it until the
 * operation answers; the returned results say whether another attempt is needed.
 */
public abstract class RetryWork {

    public abstract RetryResults call();
}
