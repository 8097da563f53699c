package app.util;

/**
 * Guards against double taps: one tap per interval passes, any app-wide repeat within it is
 * reported as rapid.
 */
public class ClickThrottle {
    public static final long MIN_INTERVAL_MS = 800;
    public static long lastClickTime;

    /**
     * True when called again within MIN_INTERVAL_MS of the last accepted tap; callers then ignore
     * the tap.
     */
    public static synchronized boolean isRapidClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
