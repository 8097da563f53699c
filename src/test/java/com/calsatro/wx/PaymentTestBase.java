/*
 * Shared Robolectric scaffolding for the payment tests. setUp starts StandInServer through
 * TestDevice, which also installs the client hook, fixes the device id and puts static app state
 * back to its starting values; tearDown closes every screen that open built, then stops the server
 * and removes the hook. Tests open screens with open, tap with click or pay, and wait with pump,
 * started or startedClass. These waits alternate main-looper idles with real sleeps, because the
 * app's work also runs on other threads. order and payRequest look up what the server recorded by
 * order number, and openEngineerScreen reaches the payment screen through the engineer list as a
 * user would.
 */
package com.calsatro.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsatro.wx.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.config.PriceConfig;
import app.util.ClickThrottle;
import app.util.RecoveryCache;
import server.StandInClient;
import server.StandInServer;

/**
 * What the payment tests share: the stand-in server with the app's client pointed at it, the
 * screens opened as their callers open them, and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PaymentTestBase {
    /**
     * Set anew in each setUp; it stays null when setUp fails before startServer returns, which is
     * why tearDown checks it.
     */
    StandInServer server;
    /**
     * Every controller built by open, in opening order; JUnit makes a fresh instance per test, so
     * the list starts empty each time.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
        // the device id that orders and membership checks carry
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // These statics outlive a test within the same JVM, so each is put back to its starting
        // value before the next test reads it.
        ClickThrottle.lastClickTime = 0;
        PriceConfig.selectedMediaList = new ArrayList<>();
        RecoveryCache.paused = RecoveryCache.cancelled = RecoveryCache.finished = RecoveryCache.visible = false;
        RecoveryCache.setRecoveryDone(false);
        RecoveryCache.setScanning(false);
    }

    @After
    public void tearDown() {
        // Drives each screen through the end of its lifecycle, then idles the main looper to run
        // what those callbacks posted before the server goes away.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (server != null) server.stop();
        StandInClient.uninstall();
    }

    // ---- helpers -------------------------------------------------------------------------------

    <T extends Activity> T open(Class<T> cls, Bundle extras) {
        // Builds an explicit intent for cls that carries the given extras, so the component check
        // in the other overload always passes on this path.
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras));
    }

    /** Opens the screen with the intent the app built for it. */
    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails the test when the app's intent targets a different screen than the test expects;
        // an intent without a component throws here.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible; the idle then runs what
        // those callbacks posted to the main thread.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** A tap, as far apart from the last one as a user's. */
    static void click(Activity a, int id) {
        // Zeroing lastClickTime before each tap keeps consecutive test taps from looking too close
        // together.
        ClickThrottle.lastClickTime = 0;
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bundle extras(String type, String mime) {
        Bundle b = new Bundle();
        b.putString("businessType", type);
        b.putString("businessMimeType", mime);
        return b;
    }

    /** Idles the main looper until done (real time, at most about ms). */
    static void pump(BooleanSupplier done, int ms) throws InterruptedException {
        // With ms = 1000 this makes 50 rounds 20 ms apart, checking done right after each idle so
        // that a result posted to the main thread counts; ms below 20 gives no rounds, only the
        // final idle.
        for (int i = 0; i < ms / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // One more idle after the time runs out, for work that arrived during the last sleep; pump
        // itself never fails, so callers check the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear scan of all orders the server stored; returns null when none has this number.
     */
    JSONObject order(String orderNo) {
        for (JSONObject o : server.orders()) {
            if (orderNo.equals(o.getString("orderNo"))) return o;
        }
        return null;
    }

    /** The billing create-order call for this order, its body parsed when it is JSON. */
    JSONObject payRequest(String orderNo) {
        for (JSONObject r : server.payRequests()) {
            // Matches on the query's outTradeNo parameter, not on the request body.
            if (orderNo.equals(r.getJSONObject("query").getString("outTradeNo"))) return r;
        }
        return null;
    }

    /**
     * Taps pay, then waits (without running the main looper, so the pay request has not been made
     * yet) until the screen's order is on the server; marks it paid when asked.
     */
    JSONObject pay(Activity a, int payButton, Supplier<String> orderNo, boolean paid) throws Exception {
        // The tap is not followed by an idle, so main-thread work the tap posted stays queued
        // while the order is polled for.
        a.findViewById(payButton).performClick();
        JSONObject o = null;
        // Up to 250 polls 20 ms apart, about 5 s of real time; orderNo is read again each round,
        // so a number the screen sets only after the tap is still found.
        for (int i = 0; i < 250 && o == null; i++) {
            Thread.sleep(20);
            o = order(orderNo.get());
        }
        assertNotNull("order stored on the server", o);
        // Done before the main looper runs again, so whatever the queued pay flow later asks the
        // server sees the order already paid.
        if (paid) server.markPaid(orderNo.get());
        return o;
    }

    static Intent started(Activity a, int ms) throws InterruptedException {
        // The one-element array lets the lambda hand back the intent it took;
        // getNextStartedActivity removes it from the queue, so later calls will not see it again.
        final Intent[] got = new Intent[1];
        pump(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null, ms);
        return got[0];
    }

    static String startedClass(Activity a, int ms) throws InterruptedException {
        Intent next = started(a, ms);
        // Returns null when nothing started within ms.
        return next == null ? null : next.getComponent().getClassName();
    }

    static List<LocalMedia> media(String... paths) {
        List<LocalMedia> list = new ArrayList<>();
        for (String p : paths) {
            // Each path becomes a JPEG entry named after the file's last path segment; the other
            // constructor values are the same for every entry.
            list.add(new LocalMedia(p, 0, 1, "image/jpeg", 0, 0, 5, new File(p).getName()));
        }
        return list;
    }

    PicturePaymentWxFriendMsgRgActivity openEngineerScreen() throws Exception {
        // Business type 7 and mime type 71 select the list; tapping its first row starts the
        // payment screen, which is then opened with the list's own intent.
        PictureEngineerListActivity list = open(PictureEngineerListActivity.class, extras("7", "71"));
        RecyclerView rv = findRecycler(list.getWindow().getDecorView());
        // Until it is measured and laid out, the list has bound no rows and
        // findViewHolderForAdapterPosition(0) returns null; 1080 by 1920 leaves room for at least
        // the first row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        return open(PicturePaymentWxFriendMsgRgActivity.class, shadowOf(list).getNextStartedActivity());
    }

    static RecyclerView findRecycler(View v) {
        // Depth-first from the given view; returns the first RecyclerView in child order, or null
        // when the tree has none.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findRecycler(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

}
