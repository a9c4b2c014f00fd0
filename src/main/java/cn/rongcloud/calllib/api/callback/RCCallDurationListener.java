/*
 * Set by setCallDurationListener; receives each duration update through onDuration.
 */
package cn.rongcloud.calllib.api.callback;

public abstract class RCCallDurationListener {
    public abstract void onDuration(long incrementNum);
}
