package cn.rongcloud.calllib.api;

/**
 *Call session records that have been deleted from the server
 */
public abstract class RCDeletedRecords {
    /**
     * 返回被删除的 callId
     * @return Get
     */
    public abstract String getCallId();

    /**
     * 哪个成员进行的删除操作
     * @return Get
     */
    public abstract String getUserId();

}
