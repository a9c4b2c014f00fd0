// Stand-in for the IM client SDK's device helper: one process is one device.
package io.rong.imlib.common;

import android.content.Context;

import java.util.UUID;

public class DeviceUtils {

    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /**
     * Stable and non-empty for the life of the process.
     */
    public static String getDeviceId(Context context) {
        return DEVICE_ID;
    }
}
