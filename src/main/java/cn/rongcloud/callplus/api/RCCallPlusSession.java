package cn.rongcloud.callplus.api;

import java.util.List;

/**
 * 通话 Session 对象
 */
public abstract class RCCallPlusSession {
    /**
     * 返回呼叫ID <br/>
     * 获取到的 call id 用于维系当前信息的查询
     *
     * @return 返回呼叫ID <br/>
     */
    public abstract String getCallId();

    /**
     * 返回当前会话状态 （可判断是否在通话中，可查看当前状态，过期后状态会删除，状态为 IDLE）<br/>
     *
     * @return 返回当前会话状态 <br/>
     */
    public abstract RCCallPlusSessionStatus getState();

    /**
     * 返回当前会话类型
     *
     * @return 返回当前会话类型 <br/>
     */
    public abstract RCCallPlusType getCallType();

    /**
     * 返回当前媒体类型
     *
     * @return 返回当前媒体类型 <br/>
     */
    public abstract RCCallPlusMediaType getMediaType();

    /**
     * 返回发起者Id
     *
     * @return 返回呼叫发起者Id <br/>
     */
    public abstract String getCreatorUserId();

    /**
     * 返回该会话当前的邀请者Id
     *
     * @return 返回邀请者Id <br/>
     */
    public abstract String getInvitorUserId();

    /**
     * 返回对端用户状态列表
     *
     * @return 返回对端用户信息状态列表 <br/>
     */
    public abstract List<RCCallPlusUser> getRemoteUserList();

    /**
     * Declared abstract so every implementation must write its own text and cannot inherit
     * Object's default.
     */
    @Override
    public abstract String toString();
}
