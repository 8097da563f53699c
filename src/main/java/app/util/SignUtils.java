/*
 * Builds request signatures as lowercase MD5 hex. signParams hashes the parameters in key order
 * followed by the shared key. getDailySignature hashes the current local date with the same key,
 * so its value changes at local midnight. Both go through md5Hex, which yields an empty string on
 * failure rather than throwing.
 */
package app.util;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signatures the pay server checks on its requests.
 */
public class SignUtils {
    /** Secret shared with the pay server. */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * MD5 of the parameters sorted by name as "k1=v1&k2=v2&", followed by "key=" + SIGN_KEY.
     */
    public static String signParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap orders the entries by key whatever the caller's map order, so the
        // same parameters always give the same string. Values are appended in their string form,
        // so a null value appears as "null".
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            // Every pair ends with '&', so {b=2, a=1} becomes "a=1&b=2&" before "key=" is
            // appended.
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(SIGN_KEY);
        return md5Hex(sb.toString());
    }

    /**
     * The key of the day: MD5 of today's "yyyyMMdd" and SIGN_KEY.
     */
    public static String getDailySignature() {
        return md5Hex(TimeUtils.formatDate(new Date(), "yyyyMMdd") + SIGN_KEY);
    }

    /**
     * MD5 as 32 lowercase hex characters; "" if it cannot be computed.
     */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints as "ff". %02x
                // keeps leading zeros, giving 32 characters for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
