package cn.rongcloud.calllib.api;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

/**
 * Call user object
 */
public abstract class RCCallUser {

    /**
     * 通话用户的 ID
     * @return  the user ID of the call
     */
    public abstract String getUserId();

    /**
     * 根据通话用户 ID 及媒体类型查询流
     * stream by user ID and media type
     * @param userId call user ID
     * @param type media type
     * @return stream, null if not found
     */
    public abstract RCRTCInputStream getStream(String userId, RCRTCMediaType type);

    /**
     * 获取当前有效的流
     * Get the currently valid stream
     * @return 流集合
     */
    public abstract List<RCRTCInputStream> getStreams();

    /**
     * 通话用户状态 Call user status
     * @return user status
     */
    public abstract RCCallUserSessionStatus getUserSessionStatus();

    /**
     * 通话用户的错误信息描述
     *Description of call user's error message
     * @return the end reason
     */
    public abstract RCCallReason getEndCallReason();

    /**
     * When starting the called user, return to the inviter to receive or reject the user
     * @return Get
     */
    public abstract RCTargetInfo getTargetInfo();

}
