/*
 * Decides whether a cellular call is ringing or active and reports that state for a VoIP call
 * through CallSignalManager.sysStatusUp, as ON_PHONE or ON_PHONE_ENDED. One
 * reportCarrierPhoneStatus overload takes the reason from its caller, such as PhoneStateReceiver.
 * The other works out the reason itself from isCarrierCall. When a report fails, both hand it to
 * CallUtils.retrySysStatusUpWork with the same sequence id. isCarrierCall and getCallState share
 * one TelephonyManager, which is fetched the first time either gets a non-null Context.
 */
package cn.rongcloud.calllib.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.signal.CallSignalManager;

/**
 * 运营商通话状态处理工具类
 */
public class CarrierPhoneTools {
    /**
     * Null until isCarrierCall or getCallState first runs with a Context, then reused by both; the
     * lazy assignment is not synchronized.
     */
    private TelephonyManager mTelephonyManager;

    /**
     * Initialization on demand holder
     */
    private static class Holder {
        /**
         * The JVM initialises Holder only on the first getInstance call, so the single instance is
         * created lazily and exactly once.
         */
        static CarrierPhoneTools instance = new CarrierPhoneTools();
    }

    public static CarrierPhoneTools getInstance() {
        return CarrierPhoneTools.Holder.instance;
    }

    private CarrierPhoneTools() {
    }


    /***
     * 上报运营商通话状态
     * @param callId 消息体通话Id
     * @param reason 状态值
     */
    public void reportCarrierPhoneStatus(String callId, RCCallReason reason) {
        // reason.name() throws NullPointerException for a null reason before anything is sent.
        CallReportUtil.libTask("carrierPhone", "callId|reason", callId, reason.name());
        // The id is generated once so that the first attempt and any retry carry the same sequence
        // id.
        String seqId = CallUtils.randomUUID();
        CallSignalManager.getInstance().sysStatusUp(seqId, callId, reason, true, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CallReportUtil.libRes("carrierPhone", "desc", "");
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("carrierPhone", "code", errorCode.getValue());

                // Only the failure path continues; the retry is given the original seqId and
                // reason, and isNotifyClient stays true.
                retryReportCarrierPhoneStatus(seqId, callId, reason, true);
            }
        });
    }

    /**
     * 重试通知运营商事件
     *
     * @param seqId          上报序列Id
     * @param callId         消息体通话Id
     * @param reason         状态值
     * @param isNotifyClient 透传给状态上报的标记
     */
    private void retryReportCarrierPhoneStatus(String seqId, String callId, RCCallReason reason, boolean isNotifyClient) {
        // The tag string passed last identifies this caller to the retry work.
        CallUtils.retrySysStatusUpWork(seqId, callId, reason, isNotifyClient, "retryReportCarrierPhoneStatus");
    }

    /**
     * 运营商电话通知
     *
     * @param context 上下文
     */
    public void reportCarrierPhoneStatus(Context context, String callId) {
        // NONE is only a placeholder, because both branches below overwrite it.
        RCCallReason reason = RCCallReason.NONE;
        if (isCarrierCall(context)) {
            reason = RCCallReason.ON_PHONE;
        } else {
            reason = RCCallReason.ON_PHONE_ENDED;
        }

        CallReportUtil.libTask("carrierPhone", "callId|reason", callId, reason.name());

        // A lambda or anonymous class can only capture effectively final locals, and reason is
        // reassigned above, so the callback needs this copy.
        RCCallReason finalReason = reason;
        String seqId = CallUtils.randomUUID();
        CallSignalManager.getInstance().sysStatusUp(seqId, callId, reason, true, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CallReportUtil.libRes("carrierPhone", "callId", callId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("carrierPhone", "callId|code", callId, errorCode.getValue());
                retryReportCarrierPhoneStatus(seqId, callId, finalReason, true);
            }
        });
    }

    /***
     * Check whether the call is in progress
     *
     * if the SIM card is usable and the call state is TelephonyManager.CALL_STATE_OFFHOOK
     * or TelephonyManager.CALL_STATE_RINGING, return true
     *
     * @param context
     * @return if in call ,return true
     */
    public boolean isCarrierCall(Context context) {
        // A null context counts as "not in a call", so the overload that derives its reason would
        // report ON_PHONE_ENDED.
        if (context == null) {
            CallReportUtil.libError("carrierPhone", "desc", "isCarrierCall.Context is empty");
            return false;
        }

        boolean result = false;
        int callState = 0;
        // callState and simState stay 0 if an exception is thrown before they are read, and the
        // status log then shows zeros.
        int simState = 0;
        try {
            if (mTelephonyManager == null) {
                mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }

            // goon becomes false only for a SIM that is absent, not ready or permanently disabled;
            // every other SIM state, unknown included, still allows the call-state check.
            boolean goon = true;
            // mTelephonyManager.getSimState() 返回 SIM 状态，状态的值在 TelephonyManager 类中定义
            simState = mTelephonyManager.getSimState();
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT://没有 SIM 卡
                case TelephonyManager.SIM_STATE_NOT_READY://SIM 卡未就绪
                case TelephonyManager.SIM_STATE_PERM_DISABLED://SIM 卡永久禁用
                    goon = false;
                    break;
                default:
                    break;
            }
            // mTelephonyManager.getCallState() 返回通话状态值，值在 TelephonyManager 类中定义。
            callState = mTelephonyManager.getCallState();
            if (goon) {
                if (TelephonyManager.CALL_STATE_OFFHOOK == callState
                        || TelephonyManager.CALL_STATE_RINGING == callState) {
                    // For example, a ready SIM with state RINGING (1) or OFFHOOK (2) gives true,
                    // while an absent SIM with OFFHOOK gives false.
                    result = true;
                }
            }

        } catch (Exception e) {
            // Any exception from the system service leaves result false and is only logged.
            CallReportUtil.libStatus("carrierPhone", "desc", "Exception:" + e.toString());
        }

        // TelephonyManager.CALL_STATE_IDLE ==> 0
        // TelephonyManager.CALL_STATE_RINGING ==> 1
        // TelephonyManager.CALL_STATE_OFFHOOK ==> 2
        CallReportUtil.libStatus("carrierPhone", "isCarrierCall|callState|simState", result, callState, simState);
        return result;
    }


    /***
     * 获取电话状态
     * @param context 上下文
     * @return 通话状态，context 为空时返回 -1
     */
    public int getCallState(Context context) {
        // -1 is outside the call-state values listed in isCarrierCall (0, 1, 2), so callers can
        // tell "no context" apart from a real state.
        int callState = -1;
        if (context == null) {
            return callState;
        }


        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        // Unlike isCarrierCall, there is no SIM check and no try/catch here, so an exception from
        // getCallState reaches the caller.
        callState = mTelephonyManager.getCallState();
        return callState;
    }

}
