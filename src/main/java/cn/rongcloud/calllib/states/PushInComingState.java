package cn.rongcloud.calllib.states;

import android.os.Message;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.TimerUtils;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

/**
 * A call known only from an OS push while IM, which carries all signalling, is not connected. An
 * accept moves on to PushConnectingState; a hang-up waits here. Either is carried out once IM
 * connects; without one the call rings as IncomingState.
 */
public class PushInComingState extends CallBaseState {
    private static final String TAG = "PushInComingState";

    protected AcceptCallAction mAction;

    public PushInComingState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void enter() {
        super.enter();
        mAction = null;
        TimerUtils.getInstance().startTimer(mCallClientImpl);
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        switch (msg.what) {
            case 10003: {
                String callId = obj.getData(0);
                IRCCallResultCallback callback = obj.getData(1);
                if (!isCurrentCallSession(callId)) {
                    onFailedCallback(CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL, callback);
                    break;
                }
                mCallClientImpl.mPushConnectingState.mAction = new AcceptCallAction(callId, callback, true);
                transitionTo(mCallClientImpl.mPushConnectingState);
                break;
            }
            case 10004: {
                String callId = obj.getData(0);
                if (!isCurrentCallSession(callId)) {
                    return false;
                }
                if (mAction != null && mAction.isAccept()) {
                    onFailedCallback(CallErrorCode.THE_CALL_HAS_BEEN_ACTIVELY_HUNG_UP, mAction.getCallback());
                }
                mAction = new AcceptCallAction(callId, (IRCCallResultCallback) obj.getData(2), false);
                break;
            }
            case 10042:
                TimerUtils.getInstance().cancelTimer();
                sendTimeoutSignaling(mCallClientImpl.mCallSession.getCallId(), RCCallUserSessionStatus.MISSED);
                timeOutTransitionToDisconnectingState(mCallClientImpl.mCallSession.getCallId(), RCCallReason.MISSED);
                break;
            case 10064:
                pushCallEnded();
                break;
            case 20005:
                onIMConnected();
                // The parent syncs the server clock and the call as well: now, or for a call that
                // goes on ringing from IncomingState, whose enter cancels the works queued before.
                return mAction == null;
            default:
                return false;
        }
        return true;
    }

    protected void onIMConnected() {
        if (mAction == null) {
            Message message = Message.obtain();
            message.what = 20005;
            message.obj = new Object[0];
            mCallClientImpl.deferMessage(message);
            transitionTo(mCallClientImpl.mIncomingState);
        } else {
            hangupActionTransitionToDisconnectingState(mAction.getCallId(), RCCallReason.DECLINED, mAction.getCallback());
        }
    }

    /**
     * The caller ended the call while it was known only from the push.
     */
    private void pushCallEnded() {
        TimerUtils.getInstance().cancelTimer();
        if (mAction != null && mAction.isAccept()) {
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, mAction.getCallback());
        } else if (mAction != null) {
            onSuccessCallback(mAction.getCallback());
        }
        Message message = Message.obtain();
        message.what = 20077;
        message.obj = new Object[]{RCCallReason.PUSH_CALL_ENDED};
        mCallClientImpl.deferMessage(message);
        transitionTo(mCallClientImpl.mDisconnectingState);
    }
}
