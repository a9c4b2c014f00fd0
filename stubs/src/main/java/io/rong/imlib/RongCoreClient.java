// Stand-in for the IM client SDK's core client: init loads the call module by class name, connect maps a token
// to a user id and registers this device with the in-memory call signal server (standin.CallSignalServer).
package io.rong.imlib;

import android.content.Context;

public abstract class RongCoreClient {

    private static final RongCoreClientImpl sInstance = new RongCoreClientImpl();

    /**
     * Always the one RongCoreClientImpl of this process (one device).
     */
    public static RongCoreClient getInstance() {
        return sInstance;
    }

    /**
     * Keeps the context and app key, then creates the call module by class name and calls its onCreate.
     */
    public static void init(Context context, String appKey) {
        sInstance.initInternal(context, appKey);
    }

    /**
     * The token is the user id. Runs to the end before it returns: CONNECTING, CONNECTED, cb.onSuccess, then the
     * module's onLogin and onConnectStatusChanged(CONNECTED). An empty token fails through cb.onError.
     */
    public static void connect(String token, int timeLimit, IRongCoreCallback.ConnectCallback cb) {
        sInstance.connectInternal(token, cb);
    }

    public abstract String getCurrentUserId();

    public abstract IRongCoreListener.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus();

    /**
     * "IM down": leaves the signal server, status UNCONNECTED, tells the module. The user id is kept, and a
     * later connect with the same token comes back.
     */
    public abstract void disconnect();
}
