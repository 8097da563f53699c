/*
 * Reads Android system properties by reflection on android.os.SystemProperties, resolving its
 * static get(String) method once when the class loads. getProperty invokes that method, trims the
 * result and returns the given default when the value is blank, when the method was not found or
 * when the call fails.
 */
package app.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemProps
{

    /**
     * Null when the class or its method cannot be found; getProperty then fails on invoke and
     * returns the default.
     */
    public static final Method getPropertyMethod = findGetter(loadClass("android.os.SystemProperties"));


    public static Class<?> loadClass(String namedClass) {
        try {
            Class<?> found = Class.forName(namedClass);
            if (found == null)
                throw new ClassNotFoundException();
            return found;
        } catch (ClassNotFoundException e) {
            try {
                // Tries the system class loader when Class.forName cannot find the class.
                return ClassLoader.getSystemClassLoader().loadClass(namedClass);
            } catch (ClassNotFoundException e2) {
                e2.printStackTrace();
                return null;
            }
        }
    }

    public static String getProperty(String key, String defaultValue) {
        try {
            // For example a stored value " 1 " gives "1", while an empty or all-space value gives
            // defaultValue.
            return orDefault(getTrimmedProperty((String)getPropertyMethod.invoke(null, key)), defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }


    public static String getTrimmedProperty(String string) {
        final String trimmed = trimToNull(string);
        return TextUtils.isEmpty(trimmed) ? null : trimmed;
    }
    public static String trimToNull(String string) {
        if (string == null)
            return null;
        return string.trim();
    }

    public static Method findGetter(Class<?> c) {
        if (c == null) return null;
        try {
            return c.getMethod("get", String.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String orDefault(String s, String def) {
        if (s == null)
            return def;
        return s;
    }

}
