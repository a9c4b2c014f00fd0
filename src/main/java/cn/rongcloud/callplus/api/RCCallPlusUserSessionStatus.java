/*
 * Lists the per-user call states as integer codes. Most codes match the same-named
 * RCCallPlusReason constants, but ERROR (2000) exists only here and several reason codes have no
 * constant here.
 */
package cn.rongcloud.callplus.api;

/**
 * 在通话中的用户状态
 * <p>
 * 仅在请求后对信息有效
 */
public enum RCCallPlusUserSessionStatus {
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
     * 呼叫失败 (网络错误)
     */
    ERROR(2000);

    /**
     * The wire code for each state; -1 marks NONE and 2000 marks ERROR.
     */
    private final int value;

    RCCallPlusUserSessionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    /**
     * Compares the code against each constant in turn. For example, 1003 gives CANCELED. A code
     * with no constant here returns NONE instead of null, for example 302, which RCCallPlusReason
     * defines as ON_PHONE_ENDED.
     */
    public static RCCallPlusUserSessionStatus getCallUserSessionStatus(int value) {
        for (RCCallPlusUserSessionStatus callUserSessionStatus : RCCallPlusUserSessionStatus.values()) {
            if (value == callUserSessionStatus.getValue()) {
                return callUserSessionStatus;
            }
        }
        return RCCallPlusUserSessionStatus.NONE;
    }
}
