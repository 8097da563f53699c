// Stand-in for the Umeng analytics SDK (MobclickAgent). Not the real library:
// it accepts the calls the app makes and does nothing.
package com.umeng.analytics;

public class MobclickAgent {
    /** Page collection modes; the app only uses AUTO. */
    public enum PageMode {
        /**
         * Umeng's PageMode has more values than AUTO.
         */
        AUTO
    }

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        // No-op: no pages are collected.
    }
}
