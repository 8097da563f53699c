/*
 * Starts the app's activities under Robolectric against the local server from TestDevice, which
 * tearDown stops. startMain takes PictureMainActivity through its lifecycle and then runs the main
 * looper's queued work. Dialogs, toasts and tab selection done in posted tasks are then in place
 * before a test checks them. The tests cover the launcher path through the splash, tab choice by
 * the tab_id extra, the consent dialog and the flag it stores, routing by business MIME type, and
 * leaving by pressing back twice.
 */
package com.calsatro.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.SpHelper;
import server.StandInClient;
import server.StandInServer;

/** The app starts as Android starts it: launcher intent, splash, then the main screen with its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
    }

    @After
    public void tearDown() {
        StandInClient.uninstall();
        server.stop();
    }

    private PictureMainActivity startMain(Intent intent) {
        PictureMainActivity main = Robolectric.buildActivity(PictureMainActivity.class, intent).setup().get();
        // Without this idle, tasks the activity posted during setup would not have run when the
        // test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void launcherOpensMainScreenWithThreeTabs() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calsatro.wx");
        assertNotNull(launch);
        PictureSplashActivity splash = Robolectric.buildActivity(PictureSplashActivity.class, launch).setup().get();
        Intent next = null;
        // Polls for the splash's next screen for up to 50 rounds of 100 ms, five seconds in all,
        // since it may not be started at once.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(PictureMainActivity.class.getName(), next.getComponent().getClassName());
        PictureMainActivity main = startMain(next);
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        // Three menu entries; with no tab_id the home tab starts selected and its fragment is
        // shown.
        assertEquals(3, nav.getMenu().size());
        assertEquals(R.id.nav_home, nav.getSelectedItemId());
        assertTrue(main.homeFragment.isVisible());
    }

    @Test
    public void tabIdPicksTheTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureMainActivity.class);
        // tab_id 2 selects the mine tab and 3 the search tab; the same intent is reused with its
        // extra overwritten before the second start.
        intent.putExtra("tab_id", 2);
        BottomNavigationView nav = startMain(intent).findViewById(R.id.bottom_nav);
        assertEquals(R.id.nav_mine, nav.getSelectedItemId());
        intent.putExtra("tab_id", 3);
        nav = startMain(intent).findViewById(R.id.bottom_nav);
        assertEquals(R.id.nav_search, nav.getSelectedItemId());
    }

    @Test
    public void firstStartAsksConsentOnceAndAgreeingKeepsIt() {
        TestDevice.grantAllFilesAccess(false);
        PictureMainActivity main = startMain(new Intent());
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.agree_btn_agree).performClick();
        // Agreeing stores "finish" under phone_init_finish20, the key the other tests preset to
        // get past the dialog.
        assertEquals("finish", SpHelper.getString("phone_init_finish20"));
        assertFalse(consent.isShowing());
        startMain(new Intent());
        // The latest dialog is still the first one, so the second start showed no new consent
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() == consent);
        assertFalse(main.isFinishing());
    }

    @Test
    public void decliningConsentLeavesTheApp() {
        PictureMainActivity main = startMain(new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn_disagree).performClick();
        assertTrue(main.isFinishing());
        // Declining finishes the screen and stores nothing under the key.
        assertNull(SpHelper.getString("phone_init_finish20"));
    }

    @Test
    public void hubRoutesAMimeToItsScreenAndIgnoresUnknownOnes() {
        // Presetting the flag skips the consent dialog, as the consent test shows after agreeing.
        SpHelper.putString("phone_init_finish20", "finish");
        TestDevice.grantAllFilesAccess(true);
        PictureMainActivity main = startMain(new Intent());
        // "65" is the type the home tab's image-cleaning entry sends; it opens the classify screen
        // and passes the type on as businessMimeType.
        main.homeFragment.navigateByMimeType("65");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureClearImagesClassifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("65", next.getStringExtra("businessMimeType"));
        main.homeFragment.navigateByMimeType("999");
        // An unknown type starts nothing and throws nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinASecondLeaves() {
        SpHelper.putString("phone_init_finish20", "finish");
        PictureMainActivity main = startMain(new Intent());
        // The first press only shows a toast; the second, right after, finishes the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
