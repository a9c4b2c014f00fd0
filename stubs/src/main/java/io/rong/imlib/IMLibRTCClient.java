// Stand-in for the IM client SDK's bridge to the media engine: the app's audio/video service configuration as
// the navigation data holds it (standin.NavigationServer), read live.
package io.rong.imlib;

import standin.NavigationServer;

public class IMLibRTCClient {

    private static final IMLibRTCClient sInstance = new IMLibRTCClient();

    public static IMLibRTCClient getInstance() {
        return sInstance;
    }

    /**
     * {"strategy":1} when the app key's call service is on, {"strategy":0} when off; "" before init.
     */
    public String getVoIPInfo() {
        String appKey = ((RongCoreClientImpl) RongCoreClient.getInstance()).getAppKey();
        return appKey == null ? "" : NavigationServer.getInstance().getVoIPInfo(appKey);
    }
}
