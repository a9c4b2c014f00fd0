/*
 * Moves CallPlus SDK events off the thread that raises them. Each callback received here is
 * wrapped in a Runnable and posted to a Handler on a dedicated HandlerThread, where it logs its
 * arguments through CallReportUtil and then calls the wrapped application listener. Because all
 * events pass through one looper, the wrapped listener sees them one at a time, in posting order,
 * on that background thread rather than on the caller's thread. The constructor starts the thread,
 * and release() clears the listener and quits the looper, after which execute() drops new events
 * with an error log. The listener field is read twice, once before posting and again inside each
 * runnable, so events queued before release end with an error log instead of a call.
 */
package cn.rongcloud.callplus.impl;

import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusGlobalErrorCode;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusMediaTypeChangeResult;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;
import cn.rongcloud.callplus.api.callback.ICallPlusEventListener;
import cn.rongcloud.callplus.impl.stream.CPStreamImpl;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public final class CallPlusEventListenerImpl implements ICallPlusEventListener {

    /**
     * Application listener that receives the forwarded events. It is set once by the constructor
     * and cleared by release(), and every posted runnable re-reads it, so a null here turns
     * pending events into error logs.
     */
    private ICallPlusEventListener mEventListener;
    /**
     * Handler bound to mThread's looper. execute() posts to it, and release() sets it to null so
     * that later events are rejected before posting.
     */
    private Handler mCallBackHandler;
    /**
     * Background thread whose looper runs every callback. It exists as soon as the object is built
     * but has no looper until start() is called in the constructor.
     */
    private HandlerThread mThread = new HandlerThread("CallPlusEventCallbackThread");

    /**
     * The thread must be started before its looper is read, because getLooper() on a started
     * HandlerThread blocks until the looper exists, and the Handler cannot be built without one.
     */
    public CallPlusEventListenerImpl(ICallPlusEventListener listener) {
        mThread.start();
        mEventListener = listener;
        mCallBackHandler = new Handler(mThread.getLooper());
    }

    /**
     * Stops delivery. Clearing the listener first means any runnable still queued on the looper
     * logs an error and returns rather than calling into the application.
     */
    public void release() {
        mEventListener = null;
        // quitSafely lets messages that are already due run before the loop ends, so runnables
        // posted before this point still execute and reach the null-listener check.
        if (mThread != null && mThread.getLooper() != null) {
            mThread.getLooper().quitSafely();
        }

        if (mCallBackHandler != null && mCallBackHandler.getLooper() != null){
            mCallBackHandler.getLooper().quitSafely();
        }
        // With both references null, execute() rejects every later event and the thread cannot be
        // restarted; a new instance is needed to deliver events again.
        mThread = null;
        mCallBackHandler = null;
        CallReportUtil.libStatus("(CallPlus)ICallPlusEventListener", "desc", "ICallPlusEventListener release");
    }

    /**
     * Common entry point for every callback. It posts the runnable to the callback thread, or logs
     * an error and drops the event when release() has run or the constructor was given a null
     * listener.
     */
    private void execute(Runnable runnable) {
        // Copied into a local variable so the null check and the post use the same reference, even
        // if release() clears the field from another thread in between.
        Handler handler = mCallBackHandler;
        if (mEventListener == null || handler == null) {
            CallReportUtil.libError("(CallPlus)ICallPlusEventListener", "desc", "ICallPlusEventListener is empty");
            return;
        }
        // Only queues the work. The calling thread returns at once, and the listener runs later on
        // CallPlusEventCallbackThread in posting order.
        handler.post(runnable);
    }

    @Override
    public void onReceivedCall(final RCCallPlusSession callSession) {
        // The runnable captures the references passed in, so it forwards the same objects the SDK
        // supplied, at whatever state they are in when the callback thread reaches it.
        execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the callback thread because release() may have cleared the
                // listener after execute() posted this runnable. The same guard opens every
                // forwarding runnable below.
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onReceivedCall", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                // callSession.toString() runs before forwarding, so a null session throws a
                // NullPointerException here on the callback thread and the listener is not called.
                CallReportUtil.libStatus("(CallPlus)onReceivedCall", "callSession", callSession.toString());
                mEventListener.onReceivedCall(callSession);
            }
        });
    }

    @Override
    public void onRemoteUserInvited(final String callId, final ArrayList<String> inviteeUserList, final String inviterUserId) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onRemoteUserInvited", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                CallReportUtil.libStatus("(CallPlus)onRemoteUserInvited", "callId|inviteeUserList|inviterUserId", callId, inviteeUserList.toString(), inviterUserId);
                mEventListener.onRemoteUserInvited(inviterUserId, inviteeUserList, callId);
            }
        });
    }

    @Override
    public void onLocalUserJoined(final RCCallPlusSession callSession) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onLocalUserJoined", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                CallReportUtil.libStatus("(CallPlus)onLocalUserJoined", "callSession", callSession.toString());
                mEventListener.onLocalUserJoined(callSession);
            }
        });
    }

    @Override
    public void onCallTypeChanged(final String callId, final RCCallPlusType callType) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onCallTypeChanged", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                CallReportUtil.libStatus("(CallPlus)onCallTypeChanged", "userId|callType", callId, callType.name());
                mEventListener.onCallTypeChanged(callId, callType);
            }
        });
    }

    @Override
    public void onUserStateChanged(final String callId, final String userId, final RCCallPlusUserSessionStatus state, final RCCallPlusReason reason) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onUserStateChanged", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                // state.name() and reason.name() require both enums to be non-null. A null value
                // throws here and the listener is not called.
                CallReportUtil.libStatus("(CallPlus)onUserStateChanged", "callId|userId|RCCallPlusUserSessionStatus|RCCallPlusReason", callId, userId, state.name(), reason.name());
                mEventListener.onUserStateChanged(callId, userId, state, reason);
            }
        });
    }

    @Override
    public void onCallClosed(final RCCallPlusSession callSession, final RCCallPlusReason reason) {

        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onCallClosed", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                CallReportUtil.libStatus("(CallPlus)onCallClosed", "session|reason", callSession.toString(), reason.name());
                mEventListener.onCallClosed(callSession, reason);
            }
        });
    }

    @Override
    public void onRemoteUserPublishStream(final List<IRCCallPlusStream> streams) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onRemoteUserPublishStream", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                // Builds a bracketed text list of the streams for the log. Each entry is followed
                // by ", ", so two streams A and B log as "[A, B, ]" and an empty list logs as
                // "[]".
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("[");
                // Each element is cast to CPStreamImpl before toString(), so the list must hold
                // only that implementation. Any other type throws ClassCastException before the
                // listener is called.
                for (IRCCallPlusStream stream:streams) {
                    stringBuilder.append(((CPStreamImpl) stream).toString()).append(", ");
                }
                stringBuilder.append("]");
                CallReportUtil.libStatus("(CallPlus)onRemoteUserPublishStream", "streams", stringBuilder.toString());
                // The same list object that was logged is passed on; no copy is made here.
                mEventListener.onRemoteUserPublishStream(streams);
            }
        });
    }

    @Override
    public void onRemoteUserUnpublishStream(final List<IRCCallPlusStream> streams) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onRemoteUserUnpublishStream", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                // Uses the same log format as the publish case above, for example "[A, B, ]" for
                // two streams.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("[");
                for (IRCCallPlusStream stream:streams) {
                    stringBuilder.append(((CPStreamImpl) stream).toString()).append(", ");
                }
                stringBuilder.append("]");
                CallReportUtil.libStatus("(CallPlus)onRemoteUserUnpublishStream", "streams", stringBuilder.toString());
                mEventListener.onRemoteUserUnpublishStream(streams);
            }
        });
    }

    @Override
    public void onReceivedCallRecord(final RCCallPlusCallRecord record) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onReceivedCallRecord", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                CallReportUtil.libStatus("(CallPlus)onReceivedCallRecord", "record", record.toString());
                mEventListener.onReceivedCallRecord(record);
            }
        });
    }

    @Override
    public void onReceivedMessage(final Message message) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onReceivedMessage", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                CallReportUtil.libStatus("(CallPlus)onReceivedMessage", "message", message.toString());
                mEventListener.onReceivedMessage(message);
            }
        });
    }

    @Override
    public void onRemoteMicrophoneStateChanged(final String callId, String userId, boolean disabled) {
        // userId and disabled are not declared final, but Java 8 lets the runnable capture them
        // because they are never reassigned.
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onRemoteMicrophoneStateChanged", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                // disabled is a primitive boolean and is logged as passed, with no name() call, so
                // this event cannot fail on a null enum.
                CallReportUtil.libStatus("(CallPlus)onRemoteMicrophoneStateChanged", "callId|userId|disabled", callId, userId, disabled);
                mEventListener.onRemoteMicrophoneStateChanged(callId, userId, disabled);
            }
        });
    }

    @Override
    public void onRemoteCameraStateChanged(final String callId, String userId, boolean disabled) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onRemoteCameraStateChanged", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                CallReportUtil.libStatus("(CallPlus)onRemoteCameraStateChanged", "callId|userId|disabled", callId, userId, disabled);
                mEventListener.onRemoteCameraStateChanged(callId, userId, disabled);
            }
        });
    }

    @Override
    public void onFirstLocalVideoFrame(final IRCCallPlusStream stream) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onFirstLocalVideoFrame", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                // Casts the single stream to CPStreamImpl for logging. The first-frame events
                // below follow the same pattern and have the same type requirement.
                CallReportUtil.libStatus("(CallPlus)onFirstLocalVideoFrame", "stream", ((CPStreamImpl) stream).toString());
                mEventListener.onFirstLocalVideoFrame(stream);
            }
        });
    }

    @Override
    public void onFirstRemoteAudioFrame(final IRCCallPlusStream stream) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onFirstRemoteAudioFrame", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                CallReportUtil.libStatus("(CallPlus)onFirstRemoteAudioFrame", "stream", ((CPStreamImpl) stream).toString());
                mEventListener.onFirstRemoteAudioFrame(stream);
            }
        });
    }

    @Override
    public void onFirstRemoteVideoFrame(final IRCCallPlusStream stream) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onFirstRemoteVideoFrame", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                CallReportUtil.libStatus("(CallPlus)onFirstRemoteVideoFrame", "stream", ((CPStreamImpl) stream).toString());
                mEventListener.onFirstRemoteVideoFrame(stream);
            }
        });
    }

    @Override
    public void onReceivedChangeMediaTypeReq(final String transactionId, String userId, final RCCallPlusMediaType mediaType) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onReceivedChangeMediaTypeReq", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                // transactionId is forwarded unchanged. The response event,
                // onReceivedChangeMediaTypeRes, also carries a transactionId parameter.
                CallReportUtil.libStatus("(CallPlus)onReceivedChangeMediaTypeReq", "transactionId|userId|mediaType", transactionId, userId, mediaType.name());
                mEventListener.onReceivedChangeMediaTypeReq(transactionId, userId, mediaType);
            }
        });
    }

    @Override
    public void onReceivedChangeMediaTypeRes(final String transactionId, String userId, final RCCallPlusMediaType mediaType, final RCCallPlusMediaTypeChangeResult resCode, final RCCallPlusSession callSession) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onReceivedChangeMediaTypeRes", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                // Five values are logged against a five-part key string in the same order.
                // mediaType, resCode and callSession must all be non-null, or building the log
                // line throws before forwarding.
                CallReportUtil.libStatus("(CallPlus)onReceivedChangeMediaTypeRes", "transactionId|userId|mediaType|RCCallPlusMediaTypeChangeResult|callSession", transactionId, userId, mediaType.name(), resCode.name(), callSession.toString());
                mEventListener.onReceivedChangeMediaTypeRes(transactionId, userId, mediaType, resCode, callSession);
            }
        });
    }

    @Override
    public void onError(final String callId, final RCCallPlusGlobalErrorCode errorCode) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    CallReportUtil.libError("(CallPlus)onError", "desc", "ICallPlusEventListener is empty");
                    return;
                }
                CallReportUtil.libStatus("(CallPlus)onError", "callId|code", callId, errorCode.name());
                // Errors take the same queued path as other events, so the listener sees an error
                // only after every event posted before it has been handled.
                mEventListener.onError(callId, errorCode);
            }
        });
    }
}
