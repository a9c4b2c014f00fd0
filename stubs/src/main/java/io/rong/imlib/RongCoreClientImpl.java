// Stand-in for the IM client SDK's core client implementation. It declares the two group-call signal methods that
// the call SDK reaches by reflection. Every reply and every push for this device runs on one single-thread
// executor, in order, so a reply reaches the client before the pushes its own request caused.
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.common.DeviceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.CallSignalServer;

public class RongCoreClientImpl extends RongCoreClient {

    private static final String CALL_MODULE = "cn.rongcloud.calllib.im.GroupCallExtensionModule";

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "IMStandIn");
        thread.setDaemon(true);
        return thread;
    });
    private volatile ConnectionStatus mStatus = ConnectionStatus.UNCONNECTED;
    private volatile String mUserId;
    private volatile String mAppKey;
    private volatile Context mContext;
    private volatile IMLibExtensionModule mModule;
    private volatile GroupCallListener.GroupCallSignalListener mSignalListener;

    void initInternal(Context context, String appKey) {
        mContext = context;
        mAppKey = appKey;
        try {
            // As an IM SDK loads its modules: by class name, no compile-time link to the call SDK.
            mModule = (IMLibExtensionModule) Class.forName(CALL_MODULE).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + CALL_MODULE, e);
        }
        mModule.onCreate(context, appKey);
    }

    void connectInternal(String token, IRongCoreCallback.ConnectCallback cb) {
        if (token == null || token.isEmpty()) {
            cb.onError(IRongCoreEnum.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        String deviceId = DeviceUtils.getDeviceId(mContext);
        if (mUserId != null) {
            CallSignalServer.getInstance().unregister(mUserId, deviceId);
        }
        mStatus = ConnectionStatus.CONNECTING;
        mUserId = token;
        // Pushes hop to the executor, behind any reply already queued there.
        CallSignalServer.getInstance().register(token, deviceId, (name, info) -> mExecutor.execute(() -> {
            GroupCallListener.GroupCallSignalListener listener = mSignalListener;
            if (listener != null) {
                listener.onReceive(name, info);
            }
        }));
        mStatus = ConnectionStatus.CONNECTED;
        cb.onSuccess(token);
        IMLibExtensionModule module = mModule;
        if (module != null) {
            module.onLogin(token, token);
            module.onConnectStatusChanged(ConnectionStatus.CONNECTED);
        }
    }

    String getAppKey() {
        return mAppKey;
    }

    @Override
    public String getCurrentUserId() {
        return mUserId;
    }

    @Override
    public ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    @Override
    public void disconnect() {
        if (mUserId != null) {
            CallSignalServer.getInstance().unregister(mUserId, DeviceUtils.getDeviceId(mContext));
        }
        mStatus = ConnectionStatus.UNCONNECTED;
        IMLibExtensionModule module = mModule;
        if (module != null) {
            module.onConnectStatusChanged(ConnectionStatus.UNCONNECTED);
            module.onDisconnect();
        }
    }

    /**
     * Reached by reflection (SignalWrapper). The request is handled when the executor gets to it: not connected
     * then means a network error, else the server's reply envelope goes to cb.onSuccess.
     */
    private void sendGroupCallSignalInfo(String targetId, String signalName, String signalInfo,
                                         GroupCallListener.GroupCallSignalCallBack cb) {
        mExecutor.execute(() -> {
            if (mStatus != ConnectionStatus.CONNECTED) {
                cb.onError(IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE);
                return;
            }
            String reply = CallSignalServer.getInstance().handle(mUserId, DeviceUtils.getDeviceId(mContext),
                    targetId, signalName, signalInfo);
            cb.onSuccess(signalName, reply);
        });
    }

    /**
     * Reached by reflection (SignalWrapper.setCallSignalListener); the last listener set gets the pushes.
     */
    private void setGroupCallSignalListener(GroupCallListener.GroupCallSignalListener listener) {
        mSignalListener = listener;
    }
}
