package app.util;

import java.util.Date;

public class TimeFormatter {

    /**
     * A message time in ms as "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long ms) {
        return TimeUtils.formatDate(new Date(ms), "yyyy-MM-dd HH:mm");
    }
}
