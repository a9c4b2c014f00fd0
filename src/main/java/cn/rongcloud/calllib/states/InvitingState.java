/*
 * Handles an outgoing call while it waits for an answer. For a group call, entering the state
 * moves on to the connecting state at once. Otherwise entering starts the call timer; event 10042
 * cancels it, signals NO_ANSWER and moves toward disconnecting, and 10022 passes a remote user's
 * status change on. Any other event is left unhandled.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.TimerUtils;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

/**
 * InvitingState
 */
public class InvitingState extends CallBaseState {
    private static final String TAG = "InvitingState";

    @Override
    public String getName() {
        return "InvitingState";
    }

    public InvitingState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        super.enter();
        // Group calls transition before any timer is started, so no timeout can arise from this
        // state for them.
        if (mCallClientImpl.mCallSession.getCallType() == RCCallType.GROUP) {
            //群通话没有邀请状态
            mCallClientImpl.transitionTo(mCallClientImpl.mConnectingState);
        } else {
            TimerUtils.getInstance().startTimer(mCallClientImpl);
        }
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        switch (msg.what) {
            case 10042:
                TimerUtils.getInstance().cancelTimer();
                // Follows the same order as IncomingState's timer branch, but with the NO_ANSWER
                // status and reason in place of MISSED.
                sendTimeoutSignaling(mCallClientImpl.mCallSession.getCallId(), RCCallUserSessionStatus.NO_ANSWER);
                timeOutTransitionToDisconnectingState(mCallClientImpl.mCallSession.getCallId(), RCCallReason.NO_ANSWER);
                break;

            case 10022:
                receivedRemoteUserStatusChange((String) obj.getData(0), (String) obj.getData(1), (Integer) obj.getData(2), (RCCallReason) obj.getData(3), (Boolean) obj.getData(4));
                break;
            default:
                // Unhandled events return false.
                return false;
        }

        return true;
    }
}
