/*
 * Wraps one private SharedPreferences file, opened on every call from the application instance
 * held in App.instance. Reads return null for absent keys, and writes go through apply. wrapKey
 * builds the suffixed key names used elsewhere, such as VersionUtils.LAST_VERSION_KEY.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsatro.wx.App;

/**
 * The app's SharedPreferences, reached through App.instance, so callers need no Context. App sets
 * instance before its first read.
 */
public class SpHelper {
    /** Suffix of every stored key: the apk id (keys look like "loginname_key20"). */
    public static final String KEY_SUFFIX = "20";

    public static SharedPreferences getPrefs() {
        // The file name is the package name plus "_preferences", the name Android's default
        // preference file uses, so values written through the default preferences are read here
        // too.
        return App.instance.getSharedPreferences(App.instance.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(String key) {
        return getPrefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background; a getString right after it still sees the new
        // value in memory.
        getPrefs().edit().putString(key, value).apply();
    }

    public static boolean contains(String key) {
        return getPrefs().contains(key);
    }

    public static void removeKey(String key) {
        getPrefs().edit().remove(key).apply();
    }

    /**
     * 转换为存储使用的键: appends the apk id, as in the app's other keys.
     */
    public static String wrapKey(String key) {
        // "last_version_code" becomes "last_version_code20".
        return key + KEY_SUFFIX;
    }
}
