package cn.rongcloud.callplus.api;

/**
 * 正在通话的客户端信息
 */
public abstract class RCCallPlusBusyClientInfo {

    /**
     * 获取正在通话的设备 ID
     *
     * @return 设备ID
     */
    public abstract String getDeviceId();

    /**
     * 获取正在通话的设备 session id
     *
     * @return session ID
     */
    public abstract String getCallId();

    /**
     * 通话加入时间
     *
     * @return 时间戳
     */
    public abstract long getJoinTime();

    /**
     * @return 字符串描述
     */
    @Override
    public abstract String toString();
}
