/*
 * Compares the installed version code with the last one saved in the app's preferences.
 */
package app.util;

import com.calsatro.wx.App;

/**
 * The app's own version, read through App.instance.
 */
public class VersionUtils {
    /** Stores the last version code seen by isNewVersion. */
    public static final String LAST_VERSION_KEY = SpHelper.wrapKey("last_version_code");

    /**
     * True on the first call after an install or update (the version code is higher than the one
     * stored); the current code is then stored.
     */
    public static boolean isNewVersion() {
        int current = AppInfo.getVersionCode(App.instance);
        String last = SpHelper.getString(LAST_VERSION_KEY);
        // No stored value counts as new. With 12 stored and 13 current, 13 is stored and true
        // returned; a stored 13 or higher returns false, so a downgrade never counts as new. A
        // non-numeric stored value makes parseInt throw.
        if (last != null && Integer.parseInt(last) >= current) {
            return false;
        }
        SpHelper.putString(LAST_VERSION_KEY, String.valueOf(current));
        return true;
    }

    /**
     * The version name, e.g. "1.2.3".
     */
    public static String getVersionName() {
        return AppInfo.getVersionName(App.instance);
    }
}
