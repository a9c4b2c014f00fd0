package cn.rongcloud.calllib.api;

/**
 * The nickname comes from IM, so it must be set there before the invite is sent.
 */
public abstract class RCInviteUser {

    /**
     * 被邀请成员id
     * Invite member id
     * @return value
     */
    public abstract String getInviteUserId();

    /**
     * 被邀请成员昵称，发送前需要在IM 中设置
     * Invite member nickname, need to be set in IM before sending
     *
     * @return value
     */
    public abstract String getInviteUserNickName();

}
