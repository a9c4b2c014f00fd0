/*
 * Provides static helpers for the CallPlus layer. One checks that the IM client reports
 * audio/video service as available, one tests the result listener for null, one formats stream
 * lists for logs, and one translates call-library error codes into CallPlus codes.
 * checkCallServiceEnable reads the VoIP info JSON from IMLibRTCClient and reports each failed
 * check through CallReportUtil.appError under CallPlusTag.CHECK_CALL_SERVICE_ENABLE. The methods
 * hold no state and can be called in any order.
 */
package cn.rongcloud.callplus.utils;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.impl.CallPlusResultListenerImpl;

import io.rong.imlib.IMLibRTCClient;

import java.util.List;

import org.json.JSONObject;

/**
 * The class is declared final and has only static members, so it is used without subclassing or
 * creating instances.
 */
public final class CallPlusUtils {
    public static final String RESULT_LISTENER_EMPTY = "IRCCallPlusResultListener is empty";
    public static final String CALL_AUDIO_VIDEO_STREAM_IS_EMPTY = "RCCallAudioVideoStream is empty";

    /**
     * 检测当前环境是否支持音视频服务
     *
     * @return 是/否
     */
    public static boolean checkCallServiceEnable() {
        // voIPInfo starts as an empty string rather than null, so the catch block still has a
        // value to log if getVoIPInfo itself throws.
        String voIPInfo = "";
        try {
            voIPInfo = IMLibRTCClient.getInstance().getVoIPInfo();
            // TextUtils.isEmpty is true for both null and zero-length text, so either one counts
            // as service off, and no parsing is attempted.
            if (TextUtils.isEmpty(voIPInfo)) {
                // 音视频服务未开启
                CallReportUtil.appError(CallPlusTag.CHECK_CALL_SERVICE_ENABLE, "desc",
                        new Object[]{"voIPInfo is empty"});
                return false;
            }
            JSONObject jsonObject = new JSONObject(voIPInfo);
            // getInt throws a JSONException when strategy is missing or cannot be read as an int;
            // malformed JSON in the constructor throws the same way. Both land in the catch, which
            // returns false.
            int strategy = jsonObject.getInt("strategy");
            // Only 0 counts as disabled; any other number, such as 1 or even -1, falls through to
            // return true.
            if (strategy == 0) {
                // 音视频服务未开启
                CallReportUtil.appError(CallPlusTag.CHECK_CALL_SERVICE_ENABLE, "voIPInfo|desc",
                        new Object[]{voIPInfo, "audio and video services are not supported"});
                return false;
            }
        } catch (Exception e) {
            // An exception from getInstance, getVoIPInfo or the JSON handling is reported with
            // whatever voIPInfo held at that point, and the service is then treated as
            // unavailable.
            CallReportUtil.appError(CallPlusTag.CHECK_CALL_SERVICE_ENABLE, "voIPInfo|desc",
                    new Object[]{voIPInfo, "Exception: " + e.getMessage()});
            return false;
        }
        return true;
    }


    /**
     * 检测IRCCallPlusResultListener是否为空
     *
     * @return 是/否
     */
    public static boolean checkCallPlusResultListenerDisable(CallPlusResultListenerImpl callPlusResultListener) {
        // A true result means only that the listener is null; nothing else about the listener is
        // checked.
        return callPlusResultListener == null;

    }

    /**
     * RCCallPlusStream列表转String
     *
     * @param callPlusStreams {@link IRCCallPlusStream }
     * @return String
     */
    public static String callPlusStreamsToString(List<IRCCallPlusStream> callPlusStreams) {
        // Each element is followed by ", ", including the last one, so a list of stream A and a
        // null entry gives "[A, null, ]". A null or empty list gives "[]".
        StringBuilder stringBuilder = new StringBuilder("[");
        if (callPlusStreams != null && !callPlusStreams.isEmpty()) {
            for (IRCCallPlusStream callPlusStream : callPlusStreams) {
                if (callPlusStream == null) {
                    stringBuilder.append("null").append(", ");
                } else {
                    stringBuilder.append(callPlusStream.toString()).append(", ");
                }
            }
            stringBuilder.append("]");
            return stringBuilder.toString();
        } else {
            stringBuilder.append("]");
            return stringBuilder.toString();
        }
    }

    /**
     * Returning the Code received from CallService SDK
     *
     * @param code CallService的Code
     * @return Call Plus Code
     */
    public static RCCallPlusCode getPlusCode(final CallErrorCode code) {
        // plusCode starts at UNKNOWN, so any CallErrorCode without a case falls to the empty
        // default and comes back as UNKNOWN.
        RCCallPlusCode plusCode = RCCallPlusCode.UNKNOWN;
        // code must not be null, because a switch on a null enum reference throws
        // NullPointerException before any case is tried.
        switch (code) {
            case CALL_NOT_ESTABLISHED:
                plusCode = RCCallPlusCode.UNKNOWN;
                break;
            case PARAMETER_ERROR:
                plusCode = RCCallPlusCode.PARAMETER_ERROR;
                break;
            // Parse, state and server-data failures all collapse into INTERNAL_ERROR, so a caller
            // seeing that code cannot tell which call-library error caused it.
            case CALL_ILLEGAL_STATE:
                plusCode = RCCallPlusCode.INTERNAL_ERROR;
                break;
            case JSON_EXCEPTION:
                plusCode = RCCallPlusCode.INTERNAL_ERROR;
                break;
            case INVALID_SERVER_RESPONSE_DATA:
                plusCode = RCCallPlusCode.INTERNAL_ERROR;
                break;
            case CALL_NOT_INIT:
                plusCode = RCCallPlusCode.CURRENT_CALL_NOT_ESTABLISHED;
                break;
            case ROUND_TRIP_TIME_NOT_AVAILABLE:
                plusCode = RCCallPlusCode.INTERNAL_ERROR;
                break;
            case ENGINE_NOT_FOUND:
                plusCode = RCCallPlusCode.AUDIO_AND_VIDEO_SERVICES_ARE_NOT_SUPPORTED;
                break;
            // Both call-library codes about an existing call map to the same CallPlus code.
            case THERE_IS_A_CALL_AND_CANNOT_START_AGAIN:
                plusCode = RCCallPlusCode.CURRENT_USER_IS_ON_A_CALL_AND_CANNOT_START_A_NEW_CALL;
                break;
            case CURRENT_USER_IS_ON_A_CALL_AND_CANNOT_START_A_NEW_CALL:
                plusCode = RCCallPlusCode.CURRENT_USER_IS_ON_A_CALL_AND_CANNOT_START_A_NEW_CALL;
                break;
            case THE_CALL_HAS_BEEN_ACTIVELY_HUNG_UP:
                plusCode = RCCallPlusCode.THE_CALL_HAS_BEEN_ACTIVELY_HUNG_UP;
                break;
            case DEVICE_ID_NOT_EQUALS:
                plusCode = RCCallPlusCode.INTERNAL_ERROR;
                break;
            case CALL_SESSION_USERS_IS_EMPTY:
                plusCode = RCCallPlusCode.INTERNAL_ERROR;
                break;
            case PARSE_INVITE_CALL_SIGNAL_FAILED:
                plusCode = RCCallPlusCode.INTERNAL_ERROR;
                break;
            case PARSE_PULL_KV_SIGNAL_FAILED:
                plusCode = RCCallPlusCode.INTERNAL_ERROR;
                break;
            case PULL_KV_SIGNAL_ILLEGAL:
                plusCode = RCCallPlusCode.INTERNAL_ERROR;
                break;
            // The empty-argument codes pass through to CallPlus codes of the same name, as does
            // EXECUTION_METHOD_INTERRUPTED below.
            case USER_LIST_CANNOT_BE_EMPTY:
                plusCode = RCCallPlusCode.USER_LIST_CANNOT_BE_EMPTY;
                break;
            case CALL_ID_CANNOT_BE_EMPTY:
                plusCode = RCCallPlusCode.CALL_ID_CANNOT_BE_EMPTY;
                break;
            case TRANSACTION_ID_CANNOT_BE_EMPTY:
                plusCode = RCCallPlusCode.TRANSACTION_ID_CANNOT_BE_EMPTY;
                break;
            case USER_ID_CANNOT_BE_EMPTY:
                plusCode = RCCallPlusCode.USER_ID_CANNOT_BE_EMPTY;
                break;
            case CALL_LISTENER_IS_NULL:
                plusCode = RCCallPlusCode.INTERNAL_ERROR;
                break;
            case USER_STATUS_ILLEGAL_STATE:
                plusCode = RCCallPlusCode.INTERNAL_ERROR;
                break;
            case EXECUTION_METHOD_INTERRUPTED:
                plusCode = RCCallPlusCode.EXECUTION_METHOD_INTERRUPTED;
                break;
            default:
                break;
        }
        return plusCode;
    }
}
