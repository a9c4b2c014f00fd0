package cn.rongcloud.callplus.api;

/**
 * 通话相关用户信息 ，可查询详细通话状态
 */
public abstract class RCCallPlusUser {
    /**
     * 返回用户Id
     *
     * @return 返回用户Id
     */
    public abstract String getUserId();

    /**
     * 返回在当前通话中的用户状态
     *
     * @return 返回用户当前通话状态 <br/>
     */
    public abstract RCCallPlusUserSessionStatus getUserSessionStatus();

    /**
     * Abstract so each implementation must supply its own text.
     */
    @Override
    public abstract String toString();
}
