package cn.rongcloud.calllib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RongCallSession;

/**
 * Determine carrier phone incall state
 * <p>
 * TelephonyManager.CALL_STATE_IDLE ==> 0
 * TelephonyManager.CALL_STATE_RINGING ==> 1 state string is TelephonyManager.EXTRA_STATE_RINGING
 * TelephonyManager.CALL_STATE_OFFHOOK ==> 2 state string is EXTRA_STATE_OFFHOOK
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Reports carrier call changes for the current VoIP session only, and at most once per
     * distinct state in a row.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // 只处理电话状态变化广播
        String action = intent.getAction();
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            CallReportUtil.libError("carrierPhone", "action", action);
            return;
        }

        // Phone state change
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Falls back to querying TelephonyManager only while no state has been handled yet. After
        // that, a broadcast without a state ends at the empty check below.
        if (TextUtils.isEmpty(state) && TextUtils.isEmpty(lastState)) {
            int callState = CarrierPhoneTools.getInstance().getCallState(context);
            if (TelephonyManager.CALL_STATE_OFFHOOK == callState) {
                state = TelephonyManager.EXTRA_STATE_OFFHOOK;
            } else if (TelephonyManager.CALL_STATE_RINGING == callState) {
                state = TelephonyManager.EXTRA_STATE_RINGING;
            } else if (TelephonyManager.CALL_STATE_IDLE == callState) {
                state = TelephonyManager.EXTRA_STATE_IDLE;
            }
        }

        CallReportUtil.libStatus("carrierPhone", "state|twice", state, lastState);
        // Repeats are dropped: two RINGING broadcasts in a row produce one report.
        if (TextUtils.isEmpty(state) || lastState.equals(state)) {
            return;
        }

        //Assign state to a variable to prevent the notification from firing multiple times
        lastState = state;

        // is VoIP call?
        RongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();

        // lastState is already updated here, so a state seen while no session exists is not reported
        // again until the state changes.
        if (callSession == null) {
            CallReportUtil.libError("carrierPhone", "desc", "callSession is empty");
            return;
        }

        // IDLE is only a marker for "no mapping". State strings other than the three known ones
        // are logged and not reported.
        RCCallReason endCallReason = RCCallReason.IDLE;
        if (lastState.equals(TelephonyManager.EXTRA_STATE_RINGING) || lastState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // 电话呼入
            endCallReason = RCCallReason.ON_PHONE;
        } else if (lastState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // 电话挂机
            endCallReason = RCCallReason.ON_PHONE_ENDED;
        }

        if (endCallReason != RCCallReason.IDLE) {
            String callId = callSession.getCallId();
            CarrierPhoneTools.getInstance().reportCarrierPhoneStatus(callId, endCallReason);
        } else {
            CallReportUtil.libError("carrierPhone", "state", state);
        }
    }

    /**
     * Static, so the last handled state is shared by every receiver instance in the process.
     */
    private static String lastState = "";
}
