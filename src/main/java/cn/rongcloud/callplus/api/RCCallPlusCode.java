/*
 * Result codes for client operations, each pairing an English reason with a numeric code;
 * valueOf(int) resolves a number back to its constant, and toString renders both parts.
 */
package cn.rongcloud.callplus.api;

public enum  RCCallPlusCode {

    /**
     * UNKNOWN (-1) is also what valueOf returns for any number not listed here.
     */
    UNKNOWN("unknown error, please check the error code", -1),

    /**
     * SUCCESS is the only constant with code 0; every failure below uses a code from 80001 to
     * 80214.
     */
    SUCCESS("success", 0),

    /**参数错误*/
    PARAMETER_ERROR("parameter error", 80001),
    /**当前用户正在通话中，无法发起新的通话*/
    CURRENT_USER_IS_ON_A_CALL_AND_CANNOT_START_A_NEW_CALL("the current user is on a call and cannot start a new call", 80002),
    /**当前通话未建立*/
    CURRENT_CALL_NOT_ESTABLISHED("the current call is not established", 80003),


    /**用户列表不能为空*/
    USER_LIST_CANNOT_BE_EMPTY("user list cannot be empty", 80200),
    /**callId 不能为空*/
    CALL_ID_CANNOT_BE_EMPTY("callId cannot be empty", 80201),
    /**transactionId 不能为空*/
    TRANSACTION_ID_CANNOT_BE_EMPTY("transactionId cannot be empty", 80202),
    /**用户 ID 不能为空*/
    USER_ID_CANNOT_BE_EMPTY("user ID cannot be empty", 80203),
    /**内部错误*/
    INTERNAL_ERROR( "internal error", 80204),
    /**当前系统不支持此方法*/
    OS_NOT_SUPPORT_FUNCTION("current OS not support this function", 80205),
    /**当前 AppKey 不支持音视频服务*/
    AUDIO_AND_VIDEO_SERVICES_ARE_NOT_SUPPORTED("Audio and video services are not supported", 80206),
    /**通话主动挂断*/
    THE_CALL_HAS_BEEN_ACTIVELY_HUNG_UP("the call has been actively hung up", 80208),
    /**执行方法被其他操作中断*/
    EXECUTION_METHOD_INTERRUPTED("Other operations cause the method to be interrupted", 80209),
    /**配置对象不能为空*/
    START_CONFIG_CANNOT_EMPTY("'RCCallPlusStartConfig' or 'RCCallPlusType' cannot be empty", 80210),
    /**RCCallPlusInviteConfig 对象不能为空*/
    INVITE_CONFIG_CANNOT_EMPTY("'RCCallPlusInviteConfig' cannot be empty", 80211),
    /**相机切换错误*/
    CAMERA_SWITCH_ERROR("camera switch error", 80212),
    /**音视频流不能为空**/
    STREAMS_CANNOT_BE_EMPTY("the audio and video streams cannot be empty", 80213),
    /**单人通话只能呼出一个人*/
    SINGLE_CALL_MUST_OUTPUT_A_USER("single call must output a user", 80214);

    /**
     * Both fields are set only by the constructor; no method in this enum reassigns them.
     */
    private String reason;
    private int value;

    RCCallPlusCode(String reason, int value) {
        this.reason = reason;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Linear scan over all constants comparing codes; for example 80213 yields
     * STREAMS_CANNOT_BE_EMPTY and 12345 yields UNKNOWN. It overloads the built-in name-based
     * valueOf(String).
     */
    public static RCCallPlusCode valueOf(int value) {
        for (RCCallPlusCode errorCode : RCCallPlusCode.values()) {
            if (errorCode.value == value) {
                return errorCode;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // Produces text such as RCCallPlusCode{code: 80201, reason: 'callId cannot be empty'}.
        return "RCCallPlusCode{" +
                "code: " + value +
                ", reason: '" + reason + '\'' +
                '}';
    }
}
