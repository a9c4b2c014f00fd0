package cn.rongcloud.callplus.manager;

import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.callback.ICallPlusEventListener;
import cn.rongcloud.callplus.impl.CallPlusEventListenerImpl;
import cn.rongcloud.callplus.impl.GroupCallListenerImpl;
import cn.rongcloud.callplus.impl.GroupCallReceivedListenerImpl;
import cn.rongcloud.callplus.utils.CallPlusTag;

/**
 * Connects the app's ICallPlusEventListener to calllib's call and received-call listeners. Its
 * callers hold the RCCallPlusClient class lock, so it adds no locking of its own.
 */
public final class GCListenerManager {

    /**
     * One call listener for the process; only the event listener it forwards to changes.
     */
    private final GroupCallListenerImpl mGroupCallListener = new GroupCallListenerImpl();
    private CallPlusEventListenerImpl mEventListener;

    private GCListenerManager() {
    }

    private static class Holder {
        static final GCListenerManager instance = new GCListenerManager();
    }

    public static GCListenerManager getInstance() {
        return Holder.instance;
    }

    /**
     * Registers the call listener with calllib. Safe to repeat, and needed again after
     * CallPlusManager.release() has cleared calllib's listener.
     */
    public void setVoIPCallListener() {
        RCRTCCallClient.getInstance().setVoIPCallListener(mGroupCallListener);
    }

    /**
     * Each listener gets a new CallPlusEventListenerImpl, since a released one cannot restart its
     * thread. null detaches the app's listener and unregisters the received-call listener.
     */
    public void setCallEventListener(ICallPlusEventListener listener) {
        CallReportUtil.appTask(CallPlusTag.SET_CALL_EVENT_LISTENER, "listener", listener);
        release();
        if (listener == null) {
            RCRTCCallClient.getInstance().setReceivedCallListener(null);
            return;
        }
        mEventListener = new CallPlusEventListenerImpl(listener);
        mGroupCallListener.setCallPlusEventListenerImpl(mEventListener);
        RCRTCCallClient.getInstance().setReceivedCallListener(new GroupCallReceivedListenerImpl(mEventListener));
    }

    /**
     * Stops event delivery and drops the app's listener; after this the app sets it again.
     */
    public void release() {
        mGroupCallListener.setCallPlusEventListenerImpl(null);
        if (mEventListener != null) {
            mEventListener.release();
            mEventListener = null;
        }
    }
}
