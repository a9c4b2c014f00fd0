/*
 * Callback interface that reports a call-duration value through onDuration.
 */
package cn.rongcloud.callplus.api.callback;

/**
 * 通话时长监听器
 */
public interface ICallPlusDurationListener {
    void onDuration(long duration);
}
