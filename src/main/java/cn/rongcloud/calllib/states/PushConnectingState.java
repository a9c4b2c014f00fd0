package cn.rongcloud.calllib.states;

import android.os.Message;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

/**
 * A push-known call the user accepted while IM was not connected: the accept is sent once IM
 * connects, and then goes on as from IncomingState.
 */
public class PushConnectingState extends PushInComingState {
    private static final String TAG = "PushConnectingState";

    public PushConnectingState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * The push call's ring timer keeps running, and the accept set before the transition stays.
     */
    @Override
    public void enter() {
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        switch (msg.what) {
            case 10003:
                // Already accepted.
                return false;
            case 10020:
                CallStateUtils.INSTANCE.acceptSuccess(this, obj);
                return true;
            case 10025:
                onAcceptCallFailed((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                return true;
            default:
                return super.handleMessage(msg, obj);
        }
    }

    @Override
    protected void onIMConnected() {
        if (mAction.isAccept()) {
            CallStateUtils.INSTANCE.acceptCall(this, mAction.getCallId(), mAction.getCallback());
        } else {
            super.onIMConnected();
        }
    }
}
