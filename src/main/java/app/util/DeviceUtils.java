/*
 * Works out the phone id in a fixed order: the OAID held in memory, then the OAID stored in
 * SpHelper, then ANDROID_ID. fetchOaid fills the first two when the SDK answers, so ids asked for
 * before that answer come from ANDROID_ID. The class also reports whether a network is connected
 * and gives the numeric vendor code of the ROM.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The id the server knows this phone by (phoneId): the OAID once it is known, else ANDROID_ID.
 * Also the network state and the vendor code of the ROM.
 */
public class DeviceUtils {
    public static final String OAID_KEY = SpHelper.wrapKey("device_oaid");
    /** Set by fetchOaid; kept in SpHelper so later launches start with it. */
    public static String oaid;

    public static String getDeviceId(Context context) {
        // The stored OAID is read only while the in-memory value is empty, so the disk read
        // happens at most until a value is found.
        if (TextUtils.isEmpty(oaid)) {
            oaid = SpHelper.getString(OAID_KEY);
        }
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Asks the MDID SDK for the OAID; when it arrives it becomes the device id (getDeviceId).
     * With ad tracking limited the SDK hands out zeros, which every such phone shares, so that
     * value is not used.
     */
    public static void fetchOaid(Context context) {
        new OaidHelper(new OaidHelper.OaidCallback() {
            @Override
            public String onOaidReceived(String oaid) {
                // A value made only of '0' and '-' characters is empty once those are removed, so
                // it is neither kept in memory nor stored.
                if (!TextUtils.isEmpty(oaid) && !oaid.replace("0", "").replace("-", "").isEmpty()) {
                    DeviceUtils.oaid = oaid;
                    SpHelper.putString(DeviceUtils.OAID_KEY, oaid);
                }
                // The value is handed back whether it was kept or not.
                return oaid;
            }
        }).requestOaid(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network counts as not available.
        return info != null && info.isConnected();
    }

    /**
     * The vendor code native ExtractImags takes: the RomType position.
     */
    public static int getBrandId() {
        // The code is RomType's declaration position, so reordering RomType's constants changes
        // the number the native side gets.
        return RomDetector.getRomType().ordinal();
    }
}
