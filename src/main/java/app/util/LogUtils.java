/*
 * Forwards to android.util.Log. The formatted variants go through format, and error, logError and
 * logFormat are all error-level aliases of e.
 */
package app.util;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Logcat wrapper. The fmt/args forms use String.format placeholders ("%s").
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void error(String tag, String fmt, Object... args) {
        e(tag, fmt, args);
    }

    public static void logError(String tag, String fmt, Object... args) {
        e(tag, fmt, args);
    }

    /**
     * Error level: its caller logs an export exception.
     */
    public static void logFormat(String tag, String fmt, Object... args) {
        e(tag, fmt, args);
    }

    /**
     * A bad format string (e.g. "s%") must not throw from a log call: the raw text and the
     * arguments are logged instead.
     */
    public static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            // Without arguments the text is logged as it is, so a "%" inside it, as in "100%",
            // never reaches String.format.
            return fmt;
        }
        try {
            // String.format uses the default locale, so numbers can come out with local digits or
            // separators.
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            // For example, fmt "s%" with argument "x" logs "s% [x]".
            return fmt + " " + Arrays.toString(args);
        }
    }
}
