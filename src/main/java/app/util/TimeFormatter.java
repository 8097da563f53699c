/*
 * Formats message timestamps for display in the default locale, with an empty string for time
 * zero.
 */
package app.util;

import java.util.Date;

public class TimeFormatter {

    /**
     * A message time in ms as "yyyy-MM-dd HH:mm"; "" for 0 (no message).
     */
    public static String formatTime(long ms) {
        if (ms == 0) {
            return "";
        }
        return TimeUtils.formatDate(new Date(ms), "yyyy-MM-dd HH:mm");
    }
}
