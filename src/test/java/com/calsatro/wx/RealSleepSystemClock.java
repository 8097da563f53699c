/*
 * Shadow that keeps ShadowPausedSystemClock's test-controlled clock but makes SystemClock.sleep
 * block the calling thread for real.
 */
package com.calsatro.wx;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a phone: the calling thread really waits. Robolectric's own only moves
 * its clock on, which turns the clear screen's once-a-second loops into busy loops and ends its
 * minutes-long progress animation before the scan it shows. The clock is still the test's.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which sleep cannot report to its caller, so loops above
            // it can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
