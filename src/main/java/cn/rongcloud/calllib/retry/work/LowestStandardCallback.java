/*
 * Receives a clock-offset sample that is acceptable but not final.
 */
package cn.rongcloud.calllib.retry.work;

public abstract class LowestStandardCallback {
    public abstract void onSuccess(long timeDifference, long roundTripTime);
}
