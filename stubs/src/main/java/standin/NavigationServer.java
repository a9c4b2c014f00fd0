// Stand-in for the IM navigation server's per-app configuration: whether an app key has the audio/video call
// service on (on unless a test turns it off). Service configuration only, not a licence.
package standin;

import java.util.HashSet;
import java.util.Set;

public final class NavigationServer {

    private static final NavigationServer sInstance = new NavigationServer();

    private final Set<String> mCallServiceOff = new HashSet<>();

    public static NavigationServer getInstance() {
        return sInstance;
    }

    public synchronized void setCallService(String appKey, boolean on) {
        if (on) {
            mCallServiceOff.remove(appKey);
        } else {
            mCallServiceOff.add(appKey);
        }
    }

    /**
     * The audio/video service part of the navigation data: {"strategy":1} on, {"strategy":0} off.
     */
    public synchronized String getVoIPInfo(String appKey) {
        return "{\"strategy\":" + (mCallServiceOff.contains(appKey) ? 0 : 1) + "}";
    }
}
