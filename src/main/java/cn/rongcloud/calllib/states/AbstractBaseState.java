/*
 * Base class for the states of the call engine's state machine, each holding the RCCallClientImpl
 * that owns it. Message sending, state transitions and result callbacks are all forwarded to that
 * engine, so subclasses never touch the handler or callers directly. The framework's
 * processMessage is final and wraps msg.obj in a MsgObjectWraper before handing both to the
 * abstract overload each state implements.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCInviteCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.rtc.engine.MsgObjectWraper;
import cn.rongcloud.rtc.stateMachine.State;

import java.util.List;

public abstract class AbstractBaseState extends State {

    protected RCCallClientImpl mCallClientImpl;

    public AbstractBaseState(RCCallClientImpl engine) {
        mCallClientImpl = engine;
    }

    protected void sendMessage(Message msg) {
        mCallClientImpl.sendMessage(msg);
    }

    /**
     * Java picks this overload over the varargs one whenever exactly one payload argument is
     * given, even an array; the varargs form is used for zero or for two or more.
     */
    protected final void sendMessage(int what, Object obj) {
        mCallClientImpl.sendMessage(what, obj);
    }

    protected final void sendMessage(int what, Object... obj) {
        mCallClientImpl.sendMessage(what, obj);
    }

    protected final void sendMessageForMap(int what, String keys, Object... values) {
        mCallClientImpl.sendMessageForMap(what, keys, values);
    }

    /**
     * A Message being handled is still marked in use by Android and cannot be queued again, so its
     * fields are copied into a fresh message from the engine and that one is sent.
     */
    protected final void copyAndSendMessage(Message m) {
        Message msg = mCallClientImpl.obtainMessage();
        msg.copyFrom(m);
        mCallClientImpl.sendMessage(msg);
    }

    /**
     * Reference comparison: true only when this exact instance is the engine's active state.
     */
    protected boolean isCurrentState() {
        return mCallClientImpl.getCurrentState() == this;
    }

    protected AbstractBaseState getCurrentState() {
        return mCallClientImpl.getCurrentState();
    }

    /**
     * Final so that every state receives the wrapped payload; subclasses implement the
     * two-argument form instead.
     */
    public final boolean processMessage(Message msg) {
        return processMessage(msg, new MsgObjectWraper(msg.obj));
    }

    protected abstract boolean processMessage(Message msg, MsgObjectWraper msgObjWraper);

    /**
     * Posting defers the work to the engine handler's thread instead of running it inline.
     */
    protected void postEngineThread(final Runnable runnable) {
        mCallClientImpl.getHandler().post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    /**
     * 通知调用方请求失败
     */
    public void onFailedCallback(final CallErrorCode code, final IRCCallFailedCallback callback) {
        mCallClientImpl.onFailedCallback(code, callback);
    }

    /**
     * 通知调用方请求成功
     */
    protected void onSuccessCallback(final Object result, final IRCCallResultDataCallback callback) {
        mCallClientImpl.onSuccessCallback(result, callback);
    }

    /**
     * 通知调用方 结果返回成功
     */
    protected void onSuccessCallback(final IRCCallResultCallback callback) {
        mCallClientImpl.onSuccessCallback(callback);
    }

    /**
     * 通知调用方 请求发送成功
     */
    public void onSuccessCallback(final RongCallSession session, List<RCCallUser> busyUserList,
            List<RCUserVersionSupportInfo> userVersionSupportInfoList, final IRCStartCallResultDataCallback callback) {
        // The call id is taken from session, so session must not be null.
        mCallClientImpl.onSuccessCallback(session.getCallId(), session, busyUserList, userVersionSupportInfoList,
                callback);
    }

    public void onSuccessCallback(String callId, List<RCCallUser> busyUserList,
            List<RCUserVersionSupportInfo> userVersionSupportInfoList, final IRCInviteCallResultDataCallback callback) {
        mCallClientImpl.onSuccessCallback(callId, busyUserList, userVersionSupportInfoList, callback);
    }

    protected void postCallback(final Runnable runnable) {
        mCallClientImpl.postCallback(runnable);
    }

    protected void transitionTo(AbstractBaseState state) {
        mCallClientImpl.transitionTo(state);
    }
}
