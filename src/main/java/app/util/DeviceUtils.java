package app.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The id the server knows this phone by (phoneId): the OAID once it is known, else ANDROID_ID.
 */
public class DeviceUtils {
    public static final String OAID_KEY = SpHelper.wrapKey("device_oaid");
    /** Set by DeviceUtils2.fetchOaid; kept in SpHelper so later launches start with it. */
    public static String oaid;

    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(oaid)) {
            oaid = SpHelper.getString(OAID_KEY);
        }
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
