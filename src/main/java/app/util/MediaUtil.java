/*
 * Decodes bitmaps, formats byte counts and gives the level codes by which scanned media is
 * grouped. The decoding helpers differ in how they fail: decodeFile and decodeResource let an
 * OutOfMemoryError through, while the other decoders return null instead. The source, age, size
 * and audio-format codes are small integers that screens use to group results, and getSourceName
 * turns a source code into its label.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * Bitmap decoding, size texts and the source/age/size/format codes of scanned media.
 */
public class MediaUtil {

    // Source labels, indexed by the source level
    private static final String[] SOURCE_NAMES = {"手机存储", "微信", "QQ", "相机", "截图", "录音", "下载"};
    // Audio extensions; the format code is the index + 1, 0 for any other
    private static final String[] AUDIO_FORMATS = {"mp3", "m4a", "aac", "wav", "ogg", "flac", "amr", "awb", "3gpp", "slk", "mqcc"};
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Decodes the whole file, null when it is not an image. */
    public static Bitmap decodeFile(String path) {
        // No catch here: running out of memory throws out of this method, unlike the variants
        // below.
        return BitmapFactory.decodeFile(path);
    }

    /** Like decodeFile, but gives null instead of failing when memory runs out. */
    public static Bitmap decodeFileSafely(File file) {
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Decodes with a sampling mode: 0 full size, 2 half size, 1 quarter size (for the largest files). */
    public static Bitmap decodeFileSampled(String path, int mode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mode 0 gives a factor of 1, mode 2 a factor of 2, and any other mode a factor of 4. With
        // factor 4, a 4000×3000 file decodes at 1000×750.
        options.inSampleSize = mode == 0 ? 1 : (mode == 2 ? 2 : 4);
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Decodes a content: URI, sampled down so its longest side is at most 2048 px. */
    public static Bitmap decodeFromUri(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options and allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int longest = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            while (longest / options.inSampleSize > 2048) options.inSampleSize *= 2;
            in = context.getContentResolver().openInputStream(uri);
            // Decodes from a freshly opened stream, because the bounds pass has already used up
            // the first one.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            // Any exception from opening or decoding, and running out of memory, ends here with a
            // printed trace and a null result.
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }

    /** "1.5MB" style. */
    public static String formatSize(long size) {
        return formatSize(size, "");
    }

    /** "1.5 MB" style. */
    public static String formatSizeSpaced(long size) {
        return formatSize(size, " ");
    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit is TB; 1572864 gives 1.5 and
     * "1.5MB". "#.##" drops trailing zeros and keeps at most two decimals, so 1024 gives "1KB".
     * DecimalFormat uses the default locale, so some locales show a decimal comma.
     */
    private static String formatSize(long size, String space) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // The unit stops at TB, so 2048 TB shows as "2048TB"; a value below 1024 stays in B, such
        // as "1023B".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(value) + space + units[unit];
    }

    /** The label of the app or place a file comes from, e.g. "微信" for WeChat folders. */
    public static String getSourceName(String path) {
        // The level is used as the index, so SOURCE_NAMES needs one label for each level from 0 to
        // 6, in the same order.
        return SOURCE_NAMES[getSourceLevel(path)];
    }

    /**
     * Source code from a path or SAF document id: 1 WeChat, 2 QQ, 3 camera, 4 screenshots,
     * 5 recordings, 6 downloads, 0 anything else.
     */
    public static int getSourceLevel(String path) {
        if (path == null) return 0;
        // Uri.decode turns the %2F and %3A escapes of SAF document ids back into "/" and ":".
        // "primary%3AAndroid%2Fdata%2Fcom.tencent.mm" then matches the WeChat test, just like a
        // file path would.
        String p = Uri.decode(path).toLowerCase();
        // The first matching test wins. A WeChat path that also contains "/download/" gives 1, not
        // 6.
        if (p.contains("com.tencent.mm") || p.contains("/micromsg/") || p.contains("weixin")) return 1;
        if (p.contains("com.tencent.mobileqq") || p.contains("/mobileqq/") || p.contains("qqfile_recv")
                || p.contains("/qq_images/") || p.contains("/pictures/qq/")) return 2;
        if (p.contains("/dcim/camera/") || p.contains("/相机/")) return 3;
        // Screenshots are tested before "record", so a screenshot path that also contains "record"
        // still gives 4.
        if (p.contains("screenshot") || p.contains("截屏")) return 4;
        // "record" matches anywhere in the path, so folders such as "Recorder" or "callrecord"
        // give 5.
        if (p.contains("record") || p.contains("/sounds/")) return 5;
        if (p.contains("/download/")) return 6;
        return 0;
    }

    /** 0 within a week, 1 within a month, 2 within a year, 3 older. */
    public static int getAgeLevel(long lastModified) {
        // Whole days, rounded down: 7 days and 23 hours still counts as 7 and gives 0, while 8
        // days gives 1. A time in the future gives negative days and therefore 0.
        long days = (System.currentTimeMillis() - lastModified) / DAY;
        return days <= 7 ? 0 : (days <= 30 ? 1 : (days <= 365 ? 2 : 3));
    }

    /** 0 under 100 KB, 1 under 1 MB, 2 under 10 MB, 3 larger. */
    public static int getSizeLevel(long size) {
        // The bounds are exclusive: exactly 102400 bytes (100 KB) is level 1, and exactly 1048576
        // bytes (1 MB) is level 2.
        return size < 100 * 1024 ? 0 : (size < 1024 * 1024 ? 1 : (size < 10 * 1024 * 1024 ? 2 : 3));
    }

    /** 1-based index of the extension in AUDIO_FORMATS, 0 when unknown. */
    public static int getAudioFormatCode(String ext) {
        for (int i = 0; i < AUDIO_FORMATS.length; i++) {
            // The match ignores case and expects no leading dot, so "MP3" gives 1, ".mp3" gives 0,
            // and null gives 0.
            if (AUDIO_FORMATS[i].equalsIgnoreCase(ext)) return i + 1;
        }
        return 0;
    }
}
