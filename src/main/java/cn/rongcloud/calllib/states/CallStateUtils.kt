/*
 * Sends ring and accept requests to the server as retried works and routes their outcomes back to
 * the state machine. Ring results are only logged, while accept results become messages on the
 * given state. Accept and join both end in a shared connected step, which records the call and
 * moves the engine to the connecting state. Join itself is forwarded to the incoming state,
 * whatever state is passed.
 */
package cn.rongcloud.calllib.states

import cn.rongcloud.calllib.api.CallErrorCode
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback
import cn.rongcloud.calllib.retry.api.RetryClient
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy
import cn.rongcloud.calllib.retry.api.callback.IRetryListener
import cn.rongcloud.calllib.retry.work.AcceptCallWork
import cn.rongcloud.calllib.retry.work.RingCallWork
import cn.rongcloud.calllib.utils.CallReportUtil
import cn.rongcloud.calllib.utils.CallUtils
import cn.rongcloud.calllib.utils.CarrierPhoneTools
import cn.rongcloud.calllib.utils.TimerUtils
import cn.rongcloud.rtc.api.RCRTCEngine
import cn.rongcloud.rtc.engine.MsgObjectWraper
import cn.rongcloud.rtc.engine.RTCEngineImpl

/**
 * Ring, accept and join steps shared by the incoming states. Results come back as events on the
 * state machine: 10020 / 10025 for accept, 10028 / 10029 for join.
 */
object CallStateUtils {

    /**
     * Nothing waits on the ring; success and failure are only logged.
     */
    fun ringCall(callId: String?) {
        CallReportUtil.libTask("ringCall", "callId", callId)
        val work = RingCallWork(callId, object : IRCCallResultDataCallback<String>() {
            override fun onSuccess(data: String?) {
                CallReportUtil.libRes("ringCall", "callId", callId)
            }

            override fun onFailed(errorCode: CallErrorCode) {
                CallReportUtil.libError("ringCall", "callId|code", callId, errorCode.value)
            }
        })
        RetryClient.getInstance().enqueue(
            TimeIntervalStrategy.Builder.create(work)
                .setTag("RingCallWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .build()
        )
    }

    fun acceptCall(state: CallBaseState, callId: String?, callback: IRCCallResultCallback?) {
        CallReportUtil.libTask("acceptCall", "callId", callId)
        // Checks run before any request, wrong call id first and then a missing RTC service;
        // either one fails the callback and sends no message.
        if (!state.isCurrentCallSession(callId)) {
            state.onFailedCallback(CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL, callback)
            return
        }
        if (state.rtcServiceNotAvailable()) {
            state.onFailedCallback(CallErrorCode.ENGINE_NOT_FOUND, callback)
            return
        }
        // The TimerUtils timer is cancelled before the request, whatever its outcome.
        TimerUtils.getInstance().cancelTimer()
        (RCRTCEngine.getInstance() as RTCEngineImpl).preheatQUICProtocol(null)
        val work = AcceptCallWork(callId, object : IRCCallResultDataCallback<String>() {
            override fun onSuccess(data: String?) {
                CallReportUtil.libRes("acceptCall", "callId", callId)
                // The callback alone becomes msg.obj, which connected reads back with getData().
                state.sendMessage(10020, callback as Any?)
            }

            override fun onFailed(errorCode: CallErrorCode) {
                CallReportUtil.libError("acceptCall", "callId|code", callId, errorCode.value)
                // Failure sends the code and the callback as an array read by index; the retry
                // listener below sends the same event when retries end or are interrupted.
                state.sendMessage(10025, errorCode, callback)
            }
        })
        RetryClient.getInstance().enqueue(
            TimeIntervalStrategy.Builder.create(work)
                .setTag("AcceptCallWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .setRetryListener(object : IRetryListener {
                    override fun onComplete(o: Any?) {
                        state.sendMessage(10025, o as CallErrorCode, callback)
                    }

                    override fun onInterrupt() {
                        state.sendMessage(10025, CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callback)
                    }
                }).build()
        )
    }

    fun joinCall(state: CallBaseState, callId: String?, callback: IRCCallResultCallback?) {
        // The passed state is used only to reach the client; the incoming state carries out the
        // join.
        state.mCallClientImpl.mIncomingState.joinCallInternal(callId, callback)
    }

    fun acceptSuccess(state: CallBaseState, obj: MsgObjectWraper) {
        connected(state, obj)
    }

    fun joinCallSuccess(state: CallBaseState, obj: MsgObjectWraper) {
        connected(state, obj)
    }

    private fun connected(state: CallBaseState, obj: MsgObjectWraper) {
        val client = state.mCallClientImpl
        // Requires a current session; the saved id comes from mCallSession, not from the message.
        val callId = client.mCallSession.callId
        CallUtils.saveCallId(callId)
        CarrierPhoneTools.getInstance().reportCarrierPhoneStatus(client.mApplicationContext, callId)
        client.onSuccessCallback(obj.getData<Any>() as IRCCallResultCallback?)
        client.transitionTo(client.mConnectingState)
    }
}
