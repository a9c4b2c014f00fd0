package cn.rongcloud.callplus.api;

/**
 * Each constant's code is set by its value, not its position, so constants can be reordered but
 * codes must stay unique. Remote codes mirror local ones plus 100, e.g. JOIN_RTC_ERROR 1105 and
 * REMOTE_JOIN_RTC_ERROR 1205.
 */
public enum RCCallPlusReason {

    /**
     * 由于其它标示导致涵义判定的状态
     * 用于默认枚举，无实际状态指向
     */
    NONE(-1),

    /**
     * 空闲状态 可以发起呼叫
     */
    IDLE(0),

    /**
     * 正在呼叫
     */
    CALLING(100),

    /**
     * 发起方邀请
     */
    INVITED(101),

    /**
     * 响铃
     */
    RINGING(102),

    /**
     * 忙线响铃
     */
    BUSY_LINE_RINGING(103),

    /**
     * 忙线等待
     */
    BUSY_LINE_WAIT(104),

    /**
     * 接通中
     */
    CONNECTING(200),

    /**
     * 通话中
     */
    ON_CALL(300),

    /**
     * 通话开始，获取音视频资源
     */
    ON_PHONE(301),

    /**
     * 通话结束
     */
    ON_PHONE_ENDED(302),

    /**
     * 由于无可用资源被禁用
     */
    ON_DEVICE_DISABLE(303),

    /**
     * 由禁用恢复到可用
     */
    ON_DEVICE_ENABLE(304),
    /**
     * 响应当前状态下不应存在的状态
     */
    BOUNDARY_ENDED(999),
    /**
     * 通话结束
     */
    ENDED(1000),

    /**
     * 没有应答，超时
     * 仅判断超时结果后的状态结果
     */
    NO_ANSWER(1001),

    /**
     * 网络断开时未处理完成的用户操作(接听，拒绝)
     * 不会作为实际结果，仅作为iOS重连是对不可处理操作的返回状态
     */
    MISSED(1002),

    /**
     * 呼叫取消
     */
    CANCELED(1003),

    /**
     * 呼叫拒绝
     */
    DECLINED(1004),

    /**
     * 在其它终端呼叫
     * 仅多端登录时有效
     * 表示自己在呼叫中
     */
    OTHER_CLIENT_CALLING(1010),

    /**
     * 在其它终端接听
     * 仅多端登录时有效
     * 表示自己被其它终端接听
     */
    ACCEPT_BY_OTHER_CLIENT(1011),

    /**
     * 音视频资源加入失败
     * Join 错误
     */
    JOIN_RTC_ERROR(1105),

    /**
     * 音视频资源发布失败
     * Publish 错误
     */
    PUBLISH_ERROR(1106),

    /**
     * 音视频资源订阅失败
     * Subscribe 错误
     */
    SUBSCRIBE_ERROR(1107),

    /**
     * 用户主动操作导致消息通知引发的状态改变
     * 接听/取消/拒绝
     */
    ACCEPT_CARRIER(1108),

    /**
     * 被踢出
     */
    KICKED_BY_SERVER(1109),

    /**
     * 网络断开
     */
    CONNECTION_ERROR(1110),

    /**
     * 注销
     */
    LOGOUT(1111),

    /**
     * 其它端登录
     */
    OTHER_CLIENT_LOGIN(1112),

    /**
     * 在其它端音视频已加入
     */
    OTHER_JOINED_RTC(1113),

    /**
     * 由接收到RTC房间内其它终端回调
     */
    OTHER_CLIENT_IN_RTC(1114),

    /**
     * 远端音视频资源加入失败
     * Join 错误
     */
    REMOTE_JOIN_RTC_ERROR(1205),

    /**
     * 远端音视频资源发布失败
     * Publish 错误
     */
    REMOTE_PUBLISH_ERROR(1206),

    /**
     * 远端音视频资源订阅失败
     * Subscribe 错误
     */
    REMOTE_SUBSCRIBE_ERROR(1207),

    /**
     * 远端用户主动操作导致消息通知引发的状态改变
     * 接听/取消/拒绝
     */
    REMOTE_ACCEPT_CARRIER(1208),

    /**
     * 远端被踢出
     */
    REMOTE_KICKED_BY_SERVER(1209),

    /**
     * 远端网络断开
     */
    REMOTE_CONNECTION_ERROR(1210),

    /**
     * 远端退出
     */
    REMOTE_LOGOUT(1211),

    /**
     * 远端在其它终端登录
     */
    REMOTE_OTHER_CLIENT_LOGIN(1212),

    /**
     * 远端在其它终端已加入音视频
     */
    REMOTE_OTHER_JOINED_RTC(1213),

    /**
     * 远端在其它终端音视频呼叫中
     */
    REMOTE_OTHER_CLIENT_IN_RTC(1214),

    /**
     * 其它终端挂断
     */
    HANGUP_BY_OTHER_CLIENT(1151),

    /**
     * 离线呼叫结束
     * 在收到首个 callId 消息后再收到的状态消息重复signal
     */
    PUSH_CALL_ENDED(1152);

    private final int value;

    private RCCallPlusReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans every constant, so declaration order does not matter. An unknown code such as 1500
     * returns NONE instead of null or an exception, unlike the generated valueOf(String).
     */
    public static RCCallPlusReason valueOf(int reason) {
        for (RCCallPlusReason reasonType : RCCallPlusReason.values()) {
            if (reasonType.getValue() == reason) {
                return reasonType;
            }
        }
        return RCCallPlusReason.NONE;
    }

    /**
     * Holds exactly CANCELED, DECLINED, ENDED and BUSY_LINE_RINGING. BUSY_LINE_RINGING is grouped
     * here with the ending reasons.
     */
    public final static RCCallPlusReason[] ACTIVE_HANGUP_REASON = new RCCallPlusReason[]{CANCELED, DECLINED, ENDED, BUSY_LINE_RINGING};
}
