// Stand-in for the Alipay SDK (PayTask). Not the real library: no payment
// is ever made. By default every payV2 call answers "6001" (user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Status answered when no test has asked for another one: the user cancelled. */
    public static final String STATUS_CANCELLED = "6001";

    // Set only by a test through setNextResult; used once, then cleared.
    private static String nextResultStatus;

    /** The activity is not used: the stand-in shows nothing. */
    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next payV2 call (any instance) answers with this resultStatus
     * instead of "6001". It applies to one call; after that the answer is "6001" again.
     * Passing null clears a pending value.
     */
    public static synchronized void setNextResult(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeStatus() {
        String status = nextResultStatus;
        nextResultStatus = null;
        return status != null ? status : STATUS_CANCELLED;
    }

    /**
     * Answers without paying. The map has the keys "resultStatus", "memo" and "result";
     * "result" is always an empty string. orderInfo and showLoading are ignored.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // The real SDK's payV2 blocks until the Alipay flow finishes and must run off the UI
        // thread; this one returns at once on any thread.
        String status = takeStatus();
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        if (STATUS_CANCELLED.equals(status)) {
            result.put("memo", "User cancelled (payment stand-in, nothing was paid)");
        } else {
            result.put("memo", "Result set by a test (payment stand-in, nothing was paid)");
        }
        result.put("result", "");
        return result;
    }
}
