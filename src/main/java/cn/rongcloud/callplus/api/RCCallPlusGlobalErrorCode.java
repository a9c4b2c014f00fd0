/*
 * Errors from the media and permission layers, each an English reason with a numeric code;
 * valueOf(int) resolves numbers and records unmatched ones in UnknownError.
 */
package cn.rongcloud.callplus.api;

/**
 * 与服务器交互过程中出现得异常
 */
public enum RCCallPlusGlobalErrorCode {

    /**
     * UnknownError starts at -1, but valueOf overwrites its value whenever a code has no match, so
     * getValue then reports the last unmatched code.
     */
    UnknownError("unknown error, please check the error code", -1),

    /**
     * 视频硬件解码器初始化错误
     */
    HARDWARE_VIDEO_DECODER_INIT_ERROR("video hardware decoder init error", 51002),

    /**
     * 视频硬件解码器错误
     */
    HARDWARE_VIDEO_DECODER_ERROR("video hardware decoder error", 51003),

    /**
     * 重连错误
     */
    RECONNECT_ERROR("reconnect error", 50100),

    /**
     * 视频硬件编码器初始化错误
     */
    HARDWARE_VIDEO_ENCODER_INIT_ERROR("video hardware encoder init error", 51000),

    /**
     * 视频硬件编码器错误
     */
    HARDWARE_VIDEO_ENCODER_ERROR("video hardware encoder error", 51001),

    /**
     * 相机权限未授权
     */
    PERMISSION_CAMERA_NOT__GRANTED("camera permission not granted", 57001),

    /**
     * 录音权限未授权
     */
    PERMISSION_AUDIO_NOT__GRANTED("audio permission not granted", 57002),

    /**
     * 存储读取权限未授权
     */
    PERMISSION_READ_NOT__GRANTED("read permission not granted", 57003),

    /**
     * 存储写入权限未授权
     */
    PERMISSION_WRITE_NOT__GRANTED("write permission not granted", 57004),

    /**
     * 蓝牙链接权限未授权
     */
    PERMISSION_BLUETOOTH_CONNECT_NOT__GRANTED("bluetooth connect permission not granted", 57005);



    private String reason;
    private int value;

    RCCallPlusGlobalErrorCode(String reason, int value) {
        this.reason = reason;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Package-private, so only code in this package can change a constant's code.
     */
    void setValue(int value) {
        this.value = value;
    }

    public String getReason() {
        return reason;
    }

    public static RCCallPlusGlobalErrorCode valueOf(int errCode) {
        for (RCCallPlusGlobalErrorCode errorCode : RCCallPlusGlobalErrorCode.values()) {
            if (errorCode.value == errCode) {
                return errorCode;
            }
        }
        // Enum constants are single shared instances, so this write is seen by every holder of
        // UnknownError; for example, valueOf(99) then valueOf(88) leaves getValue at 88.
        UnknownError.setValue(errCode);
        return UnknownError;
    }
}
