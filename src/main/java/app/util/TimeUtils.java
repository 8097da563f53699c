/*
 * Date helpers built on SimpleDateFormat, which is created anew on each call, so no formatter is
 * shared between threads.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Whole days from start to end, both "yyyy-MM-dd HH:mm:ss"; negative when end is earlier.
     */
    public static long daysBetween(String start, String end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault());
        // Integer division truncates toward zero: 36 hours give 1 and -36 hours give -1, while a
        // 23-hour daylight-saving day gives 0.
        return (format.parse(end).getTime() - format.parse(start).getTime()) / DAY_MS;
    }

    /**
     * Milliseconds as "mm:ss" (minutes keep counting past 59).
     */
    public static String formatDuration(int ms) {
        int seconds = ms / 1000;
        // 75 500 ms is 75 s, printed "01:15"; 3 700 000 ms is 3700 s, printed "61:40".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
