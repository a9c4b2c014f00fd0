/*
 * Relays CallPlus operation results to an application-supplied IRCCallPlusResultListener on the
 * thread of a given Looper, and records a status report for each result. Each callback wraps its
 * arguments in a RunnableEx and passes it to execute. execute posts the runnable to the handler
 * only when a delegate is set, and otherwise records an error report. When the runnable runs, it
 * reads the delegate again, logs the result code and chosen arguments through CallReportUtil, then
 * forwards the same arguments unchanged. release clears the delegate before quitting the looper,
 * so runnables still queued find no delegate and do nothing.
 */
package cn.rongcloud.callplus.impl;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusBusyClientInfo;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusHasCallStatus;
import cn.rongcloud.callplus.api.RCCallPlusNotEndedCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusRecordInfo;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusUser;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;

import java.util.List;
import java.util.Map;

/**
 * Decorator over the application listener: the SDK calls these methods on any thread, and the
 * delegate is invoked later on the handler thread.
 */
public final class CallPlusResultListenerImpl implements IRCCallPlusResultListener {

    /**
     * Prepended to every report tag, so reports from this class read "(CallPlus)onStartCall",
     * "(CallPlus)IRCCallPlusResultListener" and so on.
     */
    private static final String REPORT_TAG_PREFIX = "(CallPlus)";

    /**
     * The delegate that receives forwarded results. It is replaced by setResultListener and set to
     * null by release, and both execute and RunnableEx.run test it for null.
     */
    private IRCCallPlusResultListener mCallPlusResultListener;
    /**
     * Every forwarded callback runs on this handler's looper thread. Posts to one handler from one
     * thread run in the order they were posted, so results keep their sequence.
     */
    private final Handler mCallBackHandler;

    /**
     * The looper decides which thread the delegate is called on. release calls quitSafely on this
     * same looper, which affects anything else that posts to it.
     */
    public CallPlusResultListenerImpl(Looper threadLooper) {
        this.mCallBackHandler = new Handler(threadLooper);
    }

    public void release() {
        // Cleared before the looper quits. quitSafely still runs messages that are already due,
        // and those runnables then see null in RunnableEx.run and skip the delegate.
        mCallPlusResultListener = null;
        mCallBackHandler.getLooper().quitSafely();
        CallReportUtil.libStatus(
                REPORT_TAG_PREFIX + "IRCCallPlusResultListener",
                "desc",
                "IRCCallPlusResultListener release");
    }

    /**
     * Null check at post time: with no delegate, nothing is queued and an error report names the
     * callback that was dropped, for example "onHangup".
     */
    private void execute(String methodName, RunnableEx runnable) {
        if (mCallPlusResultListener == null) {
            CallReportUtil.libError(
                    REPORT_TAG_PREFIX + "IRCCallPlusResultListener",
                    "methodName|desc",
                    methodName, "IRCCallPlusResultListener is empty");
        } else {
            // The runnable captures only the callback arguments. The delegate is fetched again
            // when it runs, not now.
            mCallBackHandler.post(runnable);
        }
    }

    /**
     * A delegate set here is used by runnables that are already queued, because each one reads the
     * field when it runs.
     */
    public void setResultListener(IRCCallPlusResultListener resultListener) {
        mCallPlusResultListener = resultListener;
    }

    /**
     * Requires a non-null userList whose users all have a non-null session status, because the
     * report loop dereferences both before the delegate is called.
     */
    @Override
    public void onStartCall(final RCCallPlusCode code, final String callId, final List<RCCallPlusUser> userList) {
        execute("onStartCall", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                // Builds the report text with a trailing ", " after every user. For one user "u1"
                // whose status value is 2, the result is "[userId: u1userSessionStatus : 2, ]",
                // and an empty list gives "[]".
                StringBuilder stringBuilder = new StringBuilder("[");
                for (RCCallPlusUser rcCallPlusUser : userList) {
                    stringBuilder.append("userId: ").append(rcCallPlusUser.getUserId());
                    stringBuilder.append("userSessionStatus : ").append(rcCallPlusUser.getUserSessionStatus().getValue());
                    stringBuilder.append(", ");
                }

                stringBuilder.append("]");

                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onStartCall", "code|callId|userList", code.getValue(), callId, stringBuilder.toString());
                // Forwards the original list object, not the text built for the report.
                listener.onStartCall(code, callId, userList);
            }
        });
    }

    @Override
    public void onJoinMultiCall(final RCCallPlusCode code, final String callId) {
        execute("onJoinMultiCall", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onJoinMultiCall", "code|callId", code.getValue(), callId);
                listener.onJoinMultiCall(code, callId);
            }
        });
    }

    /**
     * Unlike onStartCall, null entries in userList are tolerated. Each one is written as "null, ",
     * and every other user is written through its toString.
     */
    @Override
    public void onInvite(final RCCallPlusCode code, final String callId, final List<RCCallPlusUser> userList) {
        execute("onInvite", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                StringBuilder stringBuilder = new StringBuilder("[");
                for (RCCallPlusUser rcCallPlusUser : userList) {
                    if (rcCallPlusUser == null) {
                        stringBuilder.append("null").append(", ");
                    } else {
                        stringBuilder.append(rcCallPlusUser.toString());
                        stringBuilder.append(", ");
                    }
                }
                stringBuilder.append("]");

                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onInvite", "code|callId|userList", code.getValue(), callId, stringBuilder.toString());
                listener.onInvite(code, callId, userList);
            }
        });
    }

    @Override
    public void onAccept(final RCCallPlusCode code, final String callId) {
        execute("onAccept", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onAccept", "code|callId", code.getValue(), callId);
                listener.onAccept(code, callId);
            }
        });
    }

    @Override
    public void onHangup(final RCCallPlusCode code, final String callId) {
        execute("onHangup", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onHangup", "code|callId", code.getValue(), callId);
                listener.onHangup(code, callId);
            }
        });
    }

    @Override
    public void onSetCallAttribute(final RCCallPlusCode code, final String callId, final String key, final String value) {
        execute("onSetCallAttribute", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onSetCallAttribute", "code|callId|key|value", code.getValue(), callId, key, value);
                listener.onSetCallAttribute(code, callId, key, value);
            }
        });
    }

    /**
     * Only the code and callId are reported. The attribute keys go to the delegate but do not
     * appear in the report.
     */
    @Override
    public void onDeleteCallAttributes(final RCCallPlusCode code, final String callId, final List<String> attributeKeys) {
        execute("onDeleteCallAttributes", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onDeleteCallAttributes", "code|callId", code.getValue(), callId);
                listener.onDeleteCallAttributes(code, callId, attributeKeys);
            }
        });
    }

    /**
     * Neither the keys nor the returned data map are reported. Both are passed through to the
     * delegate as received.
     */
    @Override
    public void onGetCallAttributes(final RCCallPlusCode code, final String callId, final List<String> attributeKeys, final Map<String, String> data) {
        execute("onGetCallAttributes", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onGetCallAttributes", "code|callId", code.getValue(), callId);
                listener.onGetCallAttributes(code, callId, attributeKeys, data);
            }
        });
    }

    @Override
    public void onOpenCamera(final RCCallPlusCode code, final boolean isEnabled) {
        execute("onOpenCamera", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onOpenCamera", "code|mirror", code.getValue(), isEnabled);
                listener.onOpenCamera(code, isEnabled);
            }
        });
    }

    /**
     * Overload that adds the camera id, which is both reported and forwarded.
     */
    @Override
    public void onOpenCamera(final RCCallPlusCode code, final int cameraId, final boolean isEnabled) {
        execute("onOpenCamera", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onOpenCamera", "code|cameraId|mirror", code.getValue(), cameraId, isEnabled);
                listener.onOpenCamera(code, cameraId, isEnabled);
            }
        });
    }

    @Override
    public void onCloseCamera(final RCCallPlusCode code) {
        execute("onCloseCamera", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onCloseCamera", "code", code.getValue());
                listener.onCloseCamera(code);
            }
        });
    }

    @Override
    public void onSwitchCamera(final RCCallPlusCode code, final boolean isFrontCamera) {
        execute("onSwitchCamera", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onSwitchCamera", "code|isFrontCamera", code.getValue(), isFrontCamera);
                listener.onSwitchCamera(code, isFrontCamera);
            }
        });
    }

    /**
     * All four values are reported before the delegate gets the same arguments.
     */
    @Override
    public void onSwitchCamera(final RCCallPlusCode code, final int cameraId, final boolean mirror, final boolean isFrontCamera) {
        execute("onSwitchCamera", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onSwitchCamera", "code|cameraId|mirror|isFrontCamera", code.getValue(), cameraId, mirror, isFrontCamera);
                listener.onSwitchCamera(code, cameraId, mirror, isFrontCamera);
            }
        });
    }

    /**
     * record must be non-null, because its toString is called for the report before it is
     * forwarded.
     */
    @Override
    public void onGetCallRecords(final RCCallPlusCode code, final RCCallPlusRecordInfo record) {
        execute("onGetCallRecords", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onGetCallRecords", "code|record", code.getValue(), record.toString());
                listener.onGetCallRecords(code, record);
            }
        });
    }

    @Override
    public void onDeleteCallRecords(final RCCallPlusCode code, final List<String> callIds) {
        execute("onDeleteCallRecords", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onDeleteCallRecords", "code|callIds", code.getValue(), callIds.toString());
                listener.onDeleteCallRecords(code, callIds);
            }
        });
    }

    @Override
    public void onGetCurrentUserHasCallStatus(final RCCallPlusCode code, final RCCallPlusHasCallStatus callStatus) {
        execute("onGetCurrentUserHasCallStatus", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onGetCurrentUserHasCallStatus", "code|callStatus", code.getValue(), callStatus.toString());
                listener.onGetCurrentUserHasCallStatus(code, callStatus);
            }
        });
    }

    /**
     * The only callback here that guards a null list: a null recordList is reported as size 0 and
     * still forwarded as null.
     */
    @Override
    public void onGetUnclosedSessions(final RCCallPlusCode code, final List<RCCallPlusNotEndedCallRecord> recordList) {
        execute("onGetUnclosedSessions", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onGetUnclosedSessions", "code|recordListSize", code.getValue(), recordList == null ? 0 : recordList.size());
                listener.onGetUnclosedSessions(code, recordList);
            }
        });
    }

    @Override
    public void onDeleteAllCallRecords(final RCCallPlusCode code) {
        execute("onDeleteAllCallRecords", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onDeleteAllCallRecords", "code", code.getValue());
                listener.onDeleteAllCallRecords(code);
            }
        });
    }

    @Override
    public void onRequestChangeToVideo(final RCCallPlusCode code, final String callId, final String transactionId) {
        execute("onRequestChangeToVideo", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onRequestChangeToVideo", "code|callId|transactionId", code.getValue(), callId, transactionId);
                listener.onRequestChangeToVideo(code, callId, transactionId);
            }
        });
    }

    @Override
    public void onReplyChangeMediaType(final RCCallPlusCode code, final String callId, final String transactionId) {
        execute("onReplyChangeMediaType", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onReplyChangeMediaType", "code|callId|transactionId", code.getValue(), callId, transactionId);
                listener.onReplyChangeMediaType(code, callId, transactionId);
            }
        });
    }

    @Override
    public void onCancelChangeMediaType(final RCCallPlusCode code, final String callId, final String transactionId) {
        execute("onCancelChangeMediaType", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onCancelChangeMediaType", "code|callId|transactionId", code.getValue(), callId, transactionId);
                listener.onCancelChangeMediaType(code, callId, transactionId);
            }
        });
    }

    @Override
    public void onGetCallSessionData(final RCCallPlusCode code, final RCCallPlusSession session) {
        execute("onGetCallSessionData", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onGetCallSessionData", "code|session", code.getValue(), session.toString());
                listener.onGetCallSessionData(code, session);
            }
        });
    }

    /**
     * busyClientInfoList and its entries must be non-null, since each entry's toString is
     * appended. A list of two entries gives "[a, b, ]".
     */
    @Override
    public void onCheckMultiClientInBusy(final RCCallPlusCode code, final List<RCCallPlusBusyClientInfo> busyClientInfoList) {
        execute("onCheckMultiClientInBusy", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("[");

                for (RCCallPlusBusyClientInfo busyClientInfo : busyClientInfoList) {
                    stringBuilder.append(busyClientInfo.toString());
                    stringBuilder.append(", ");
                }
                stringBuilder.append("]");

                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onCheckMultiClientInBusy", "code|busyClientInfoList", code.getValue(), stringBuilder.toString());
                listener.onCheckMultiClientInBusy(code, busyClientInfoList);

            }
        });
    }

    /**
     * For stream lists, only the result code is reported. The streams themselves reach the
     * delegate untouched.
     */
    @Override
    public void onUpdateSubscribeList(final RCCallPlusCode code, final List<? extends IRCCallPlusStream> streams) {
        execute("onUpdateSubscribeList", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onUpdateSubscribeList", "code", code.getValue());
                listener.onUpdateSubscribeList(code, streams);

            }
        });
    }

    @Override
    public void onSubscribeStreams(final RCCallPlusCode code, final List<? extends IRCCallPlusStream> streams) {
        execute("onSubscribeStreams", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onSubscribeStreams", "code", code.getValue());
                listener.onSubscribeStreams(code, streams);

            }
        });
    }

    @Override
    public void onUnsubscribeStreams(final RCCallPlusCode code, final List<? extends IRCCallPlusStream> streams) {
        execute("onUnsubscribeStreams", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onUnsubscribeStreams", "code", code.getValue());
                listener.onUnsubscribeStreams(code, streams);

            }
        });
    }

    /**
     * These four results are reported on the handler thread only. None of them is forwarded to the
     * delegate, although execute still requires a delegate before it posts.
     */
    public void onPublishScreenShareStream(final RCCallPlusCode code) {
        execute("onPublishScreenShareStream", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onPublishScreenShareStream", "code", code.getValue());

            }
        });
    }

    public void onUnPublishScreenShareStream(final RCCallPlusCode code) {
        execute("onUnPublishScreenShareStream", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onUnPublishScreenShareStream", "code", code.getValue());

            }
        });
    }

    public void onStartScreenShareCapture(final RCCallPlusCode code) {
        execute("onStartScreenShareCapture", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onStartScreenShareCapture", "code", code.getValue());

            }
        });
    }

    public void onStartCaptureAudio(final RCCallPlusCode code) {
        execute("onStartCaptureAudio", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onStartCaptureAudio", "code", code.getValue());

            }
        });
    }

    /**
     * The single published stream is forwarded, but only the code is reported.
     */
    @Override
    public void onPublishExtraStream(final RCCallPlusCode code, final IRCCallPlusStream videoOutputStream) {
        execute("onPublishExtraStream", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onPublishExtraStream", "code", code.getValue());
                listener.onPublishExtraStream(code, videoOutputStream);
            }
        });
    }

    @Override
    public void onUnPublishExtraStream(final RCCallPlusCode code, final List<IRCCallPlusStream> streams) {
        execute("onUnPublishExtraStream", new RunnableEx() {
            @Override
            protected void onExecute(@NonNull IRCCallPlusResultListener listener) {
                CallReportUtil.libStatus(REPORT_TAG_PREFIX + "onUnPublishExtraStream", "code", code.getValue());
                listener.onUnPublishExtraStream(code, streams);
            }
        });
    }

    // Runs on the callback handler and skips the callback if the listener was cleared meanwhile.
    abstract class RunnableEx implements Runnable {

        @Override
        public void run() {
            // Copied into a local so the null check and the call use the same reference, even if
            // release or setResultListener changes the field on another thread in between.
            IRCCallPlusResultListener listener = mCallPlusResultListener;
            if (listener != null) {
                onExecute(listener);
            }
        }

        /**
         * Receives the delegate that run just checked, so implementations never see null.
         */
        protected abstract void onExecute(@NonNull IRCCallPlusResultListener listener);

    }

}
