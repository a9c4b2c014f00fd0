package cn.rongcloud.calllib.retry.api;

/**
 * Outcome of one attempt: whether to retry and, if so, the error of that attempt. Written by the
 * operation's callback thread and read by the retry thread.
 */
public class RetryResults {

    private volatile boolean mNeedRetry;
    private volatile Object mObject;

    public boolean isNeedRetry() {
        return mNeedRetry;
    }

    public void setNeedRetry(boolean needRetry) {
        mNeedRetry = needRetry;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }
}
