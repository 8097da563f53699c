// Stand-in for the Umeng common SDK (UMConfigure). Not the real library:
// it accepts the calls the app makes and does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    /** Device type value passed to init for a phone. */
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
        // No-op: nothing is sent anywhere.
    }

    /**
     * Ignores the flag, while Umeng's prints its SDK logs when it is true.
     */
    public static void setLogEnabled(boolean enabled) {
        // No-op.
    }

    public static void init(Context context, String appKey, String channel, int deviceType,
            String pushSecret) {
        // No-op: nothing is sent anywhere.
    }
}
