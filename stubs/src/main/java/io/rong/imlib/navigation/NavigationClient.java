// Stand-in for the IM client SDK's navigation client: the user id of the current connection.
package io.rong.imlib.navigation;

import android.content.Context;

import io.rong.imlib.RongCoreClient;

public class NavigationClient {

    private static final NavigationClient sInstance = new NavigationClient();

    public static NavigationClient getInstance() {
        return sInstance;
    }

    public String getUserId(Context context) {
        return RongCoreClient.getInstance().getCurrentUserId();
    }
}
