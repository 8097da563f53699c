/*
 * Robolectric tests of the backup flow that starts at the main screen's message entry. When
 * storage holds no backup, that entry leads either to a web tutorial chosen by ROM or to a wizard
 * whose steps download, install, open or remove the backup app and report to StandInServer. setUp
 * provides external storage, all-files access, a fixed ANDROID_ID, the apk path under that id,
 * cleared ROM detection and an empty FileProvider cache; tearDown stops any server, removes the
 * client hook and drops ROM overrides. Helpers tap with the click throttle reset, take started
 * intents from the activity shadows, and await polls with real sleeps and main-looper idles.
 */
package com.calsatro.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

import app.util.AppInitializer;
import app.util.ClickThrottle;
import app.util.RomDetector;
import server.StandInClient;
import server.StandInServer;

/**
 * Getting a WeChat backup: the home hub's WeChat entry without a backup, the tutorial per system,
 * the Huawei backup wizard against the stand-in server, and the explanation dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class WeBackupTest {

    /**
     * Package name of the backup app; installBackupApp registers it, and the tests expect the
     * wizard to launch and remove this package.
     */
    static final String KO = "com.huawei.KoBackup";
    /**
     * Set as ANDROID_ID; the downloaded apk and the path of the install URI both sit under a
     * folder with this name.
     */
    static final String DEVICE_ID = "a1b2c3d4e5f60718";
    /**
     * Every tutorial URL must start with this prefix; the page path for each system follows it.
     */
    static final String COURSE = "http://vendor.example/upload/course/";

    /**
     * Only the wizard tests start it; the others leave it null and tearDown skips stopping it.
     */
    StandInServer server;
    ShadowPackageManager packages;
    /**
     * Where the tests expect the wizard's download: a file under the DEVICE_ID folder on external
     * storage.
     */
    File apk;

    @Before
    public void setUp() {
        // Adds the emulated external volume before the apk path is derived from external storage
        // below.
        ShadowEnvironment.addExternalDir("emulated/0");
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apk = new File(Environment.getExternalStorageDirectory(), DEVICE_ID + "/download/HuaweiBackup.apk");
        // Starts every test with no ROM property and no cached detection, so the default system is
        // what is seen first.
        system(null, null);
        // a new app process: FileProvider has read no roots yet (they hold this test's storage)
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once instead of leaving a stale cache behind.
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        StandInClient.uninstall();
        // leave no detected ROM behind for the next test
        ShadowSystemProperties.reset();
        // Also clears the two cached detections, which resetting the properties alone would leave
        // in place.
        system(null, null);
    }

    /** The user's all-files access switch (Environment.isExternalStorageManager). */
    static void allFilesAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the op by its raw string for the app's own uid; the tests pass MODE_ALLOWED or
        // MODE_ERRORED.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** The phone's ROM as its system property says (a new app process detects it again). */
    static void system(String property, String value) {
        if (property != null) {
            // Overrides pile up until ShadowSystemProperties.reset, which is why the tutorial test
            // resets between systems.
            ShadowSystemProperties.override(property, value);
        }
        // Both statics hold a detected ROM; nulling them makes the next check read the properties
        // again.
        RomDetector.romType = null;
        AppInitializer.systemType = null;
    }

    void installBackupApp(String version) throws Exception {
        // Only versionName separates the two wizard paths in these tests: the lower version leads
        // to a two-step wizard, the higher one to three steps.
        PackageInfo info = new PackageInfo();
        info.packageName = KO;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = KO;
        packages.installPackage(info);
        // A launcher activity with MAIN, LAUNCHER and DEFAULT lets an intent to open the package
        // resolve to KO.MainActivity.
        ComponentName launcher = new ComponentName(KO, KO + ".MainActivity");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(launcher, filter);
    }
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms sleep and an idle, about 10 s, stopping as soon as done
        // holds; the final assert reports a timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void click(View view) {
        // performClick returns false when no click listener ran, so a tap on a dead view fails the
        // test.
        ClickThrottle.lastClickTime = 0;
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so successive calls read
        // starts in turn; the test fails when none is left or the intent names another class.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The hub's WeChat-message entry with no backup on storage. */
    Intent fromHub(Class<?> expected) {
        // A fresh main screen on each call; the idle lets its start-up work run before the entry
        // is tapped.
        PictureMainActivity main = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(main.findViewById(R.id.home_item_wx_msg));
        Intent next = started(main, expected);
        // The entry passes mime type 41 whichever screen it opens.
        assertEquals("41", next.getStringExtra("businessMimeType"));
        return next;
    }

    String tutorialUrl() {
        // The tutorial screen is built from the hub's intent, so the ROM check that chose the
        // screen and the one that chooses the page run under the same properties.
        WeBackupLeanDocActivity doc = Robolectric.buildActivity(WeBackupLeanDocActivity.class,
                fromHub(WeBackupLeanDocActivity.class)).setup().get();
        WebView web = doc.findViewById(R.id.wv_course_webview);
        // The page is read from the WebView shadow's last loaded URL; nothing is fetched.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void tutorialLoadsThePageOfTheSystem() throws Exception {
        // With no property set, the default page is expected; before each later system() call,
        // reset removes the previous override so only one ROM property is set at a time.
        assertEquals(COURSE + "hwnormal/hw_normal_course.html", tutorialUrl());
        system("ro.miui.ui.version.name", "V14");
        assertEquals(COURSE + "xm/xiaom_course.html", tutorialUrl());
        ShadowSystemProperties.reset();
        system("ro.build.version.opporom", "V13");
        assertEquals(COURSE + "oppo/oppo_course.html", tutorialUrl());
        ShadowSystemProperties.reset();
        system("ro.build.display.id", "Flyme 10.0");
        assertEquals(COURSE + "mz/mzu_course.html", tutorialUrl());
    }

    @Test
    public void wizardDownloadsTheBackupAppAndGoesToTheStepOfTheVersion() throws Exception {
        // Step one downloads from the server, so it must be running before the hub is tapped.
        server = TestDevice.startServer();
        system("ro.build.version.emui", "EmotionUI_12.0.0");
        installBackupApp("6.1.0.300");
        Intent low = fromHub(WeBackupConfigurationSteponeActivity.class);
        // With the lower version installed the hub passes false; the default of true makes a
        // missing extra fail.
        assertFalse(low.getBooleanExtra("wx_ishwx_hight_version", true));
        ActivityController<WeBackupConfigurationSteponeActivity> first = Robolectric.buildActivity(WeBackupConfigurationSteponeActivity.class, low).setup();
        WeBackupConfigurationSteponeActivity one = first.get();
        assertEquals("第1步，共2步", ((TextView) one.findViewById(R.id.tv_title)).getText().toString());
        // peek leaves the start queued for started to check; step one moves on only once its
        // download ends, which takes real time.
        await(() -> shadowOf(one).peekNextStartedActivity() != null);
        Intent two = started(one, WeBackupConfigurationStepTwoActivity.class);
        assertEquals("41", two.getStringExtra("businessMimeType"));
        // The saved file has the server's APK_SIZE, and the progress text shows the download
        // complete.
        assertEquals(StandInServer.APK_SIZE, apk.length());
        assertEquals("100%", ((TextView) one.findViewById(R.id.text_config_percent)).getText().toString());

        // Destroying the first step keeps it from reacting to the second download; deleting the
        // apk forces a new download.
        first.destroy();
        assertTrue(apk.delete());
        installBackupApp("12.0.1.300");
        Intent high = fromHub(WeBackupConfigurationSteponeActivity.class);
        // The higher version flips the extra to true; the default of false makes a missing extra
        // fail.
        assertTrue(high.getBooleanExtra("wx_ishwx_hight_version", false));
        WeBackupConfigurationSteponeActivity oneHigh = Robolectric.buildActivity(WeBackupConfigurationSteponeActivity.class, high).setup().get();
        assertEquals("第1步，共3步", ((TextView) oneHigh.findViewById(R.id.tv_title)).getText().toString());
        await(() -> shadowOf(oneHigh).peekNextStartedActivity() != null);
        // With the higher version, step one goes to step three, not step two.
        started(oneHigh, WeBackupConfigurationStepThreeActivity.class);
        assertEquals(StandInServer.APK_SIZE, apk.length());
    }

    @Test
    public void completeDownloadedFileSkipsTheDownload() throws Exception {
        // Puts a file of this length at the apk path before step one opens.
        apk.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(7701044);
        }
        Intent intent = new Intent().putExtra("businessType", "4").putExtra("businessMimeType", "41")
                .putExtra("wx_ishwx_hight_version", false);
        // no server runs: only the skip path can get to the next step
        WeBackupConfigurationSteponeActivity one = Robolectric.buildActivity(WeBackupConfigurationSteponeActivity.class, intent).setup().get();
        // No server runs, so reaching step two with the length unchanged shows the file was kept,
        // not downloaded again.
        await(() -> shadowOf(one).peekNextStartedActivity() != null);
        started(one, WeBackupConfigurationStepTwoActivity.class);
        assertEquals("100%", ((TextView) one.findViewById(R.id.text_config_percent)).getText().toString());
        assertEquals(7701044, apk.length());
    }

    @Test
    public void stepTwoInstallsOpensTheBackupAppAndGoesToTheAccountList() throws Exception {
        // Built directly with the extras the hub passes for the lower version, so no server or
        // download is involved.
        Intent intent = new Intent().putExtra("businessType", "4").putExtra("businessMimeType", "41")
                .putExtra("wx_ishwx_hight_version", false);
        WeBackupConfigurationStepTwoActivity two = Robolectric.buildActivity(WeBackupConfigurationStepTwoActivity.class, intent).setup().get();
        TextView step = two.findViewById(R.id.tv_title);
        assertEquals("第2步，共2步", step.getText().toString());
        View action = two.findViewById(R.id.btn_config_action);

        // The first tap, with the backup app not installed, asks the system to install the apk.
        click(action);
        Intent install = shadowOf(two).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The apk is passed through the app's FileProvider as a content URI with read permission
        // granted, not as a file URI.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.calsatro.wx.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(DEVICE_ID + "/download/HuaweiBackup.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        installBackupApp("6.1.0.300");
        // The package is installed before RESULT_OK arrives, so the screen finds it on the result;
        // the next tap then launches the backup app by package.
        shadowOf(two).receiveResult(install, Activity.RESULT_OK, null);
        click(action);
        assertEquals(KO, shadowOf(two).getNextStartedActivity().getComponent().getPackageName());

        // The third tap goes to the account list with the backup folder on external storage,
        // forwards both business extras and finishes step two.
        click(action);
        Intent list = started(two, WeUserlistActivity.class);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Huawei/Backup").getPath(),
                list.getStringExtra("wx_restore_root_dir"));
        assertEquals("4", list.getStringExtra("businessType"));
        assertEquals("41", list.getStringExtra("businessMimeType"));
        assertTrue(two.isFinishing());
    }

    @Test
    public void stepThreeRemovesTheNewerBackupAppFirst() throws Exception {
        // An installed higher version together with the higher-version extra makes step three ask
        // for removal first.
        installBackupApp("12.0.1.300");
        Intent intent = new Intent().putExtra("businessType", "8").putExtra("businessMimeType", "82")
                .putExtra("wx_ishwx_hight_version", true);
        WeBackupConfigurationStepThreeActivity three = Robolectric.buildActivity(WeBackupConfigurationStepThreeActivity.class, intent).setup().get();
        TextView step = three.findViewById(R.id.tv_title);
        assertEquals("第2步，共3步", step.getText().toString());

        click(three.findViewById(R.id.btn_config_action));
        Intent uninstall = shadowOf(three).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + KO, uninstall.getDataString());
        // A cancelled uninstall leaves the title on the second of three steps.
        shadowOf(three).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        assertEquals("第2步，共3步", step.getText().toString());

        // Only after the package is removed does the OK result move the title on; the next tap
        // then installs.
        packages.removePackage(KO);
        shadowOf(three).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertEquals("第3步，共3步", step.getText().toString());
        click(three.findViewById(R.id.btn_config_action));
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(three).getNextStartedActivity().getAction());
    }

    /**
     * Set by dialogOfType so that closes checks the same host finishes.
     */
    PictureGlobalDialogActivity host;

    Dialog dialogOfType(int type) {
        Intent intent = new Intent().putExtra("GLOBAL_DIALOGA_TYPE", type);
        // The host shows its dialog during setup, so the latest dialog is the one this host made.
        host = Robolectric.buildActivity(PictureGlobalDialogActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    void closes(Dialog dialog, int closeId) {
        click(dialog.findViewById(closeId));
        // Closing must both dismiss the dialog and finish the host screen.
        assertFalse(dialog.isShowing());
        assertTrue(host.isFinishing());
    }

    @Test
    public void explanationDialogsShowTheirTextAndClose() throws Exception {
        // Read from resources, so the checks follow whatever R.string.app_name holds.
        String app = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        Dialog folder = dialogOfType(0);
        assertTrue(text(folder, R.id.scan_tip_tv).contains("【使用此文件夹】"));
        closes(folder, R.id.folder_scan_btn);

        Dialog accessibility = dialogOfType(1);
        assertTrue(text(accessibility, R.id.scan_tip_tv).contains("【" + app + "】"));
        closes(accessibility, R.id.close_iv);

        Dialog background = dialogOfType(2);
        assertEquals("开启后台运行权限", text(background, R.id.title_tv));
        assertTrue(text(background, R.id.content_tv).contains("开启以下权限"));
        closes(background, R.id.close_iv);

        // The manufacturer set here, with the cached detections cleared, makes type 2 hide its
        // title and show a different text.
        ShadowBuild.setManufacturer("HONOR");
        system(null, null);
        Dialog honor = dialogOfType(2);
        assertEquals(View.GONE, honor.findViewById(R.id.title_tv).getVisibility());
        assertTrue(text(honor, R.id.content_tv).contains("允许" + app + "在后台运行"));
    }

    @Test
    public void backArrowClosesTheExplanationScreen() {
        Intent intent = new Intent().putExtra("GLOBAL_DIALOGA_TYPE", 1);
        PictureGlobalDialogActivity host = Robolectric.buildActivity(PictureGlobalDialogActivity.class, intent).setup().get();
        // The back arrow finishes the host without any dialog button being tapped.
        click(host.findViewById(R.id.back_iv));
        assertTrue(host.isFinishing());
    }

    @Test
    public void grantingStorageOpensTheJobAndExplainsBackgroundRunOnce() throws Exception {
        // Access starts refused, so the entry tap shows the dialog with the settings button.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        PictureMainActivity main = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(main.findViewById(R.id.home_item_wx_msg));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cd_btn_settings));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        // A cancelled result while access is still refused starts nothing.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Access is granted before the OK result, so the result handler finds it on.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        // the explanation goes on top of the job's screen (the latest start comes first here)
        Intent tip = started(main, PictureGlobalDialogActivity.class);
        // Type 2 is the background-run explanation checked in the dialog test.
        assertEquals(2, tip.getIntExtra("GLOBAL_DIALOGA_TYPE", -1));
        started(main, WeBackupLeanDocActivity.class);

        // A second tap with access on opens the tutorial again but no explanation, which is shown
        // only once.
        click(main.findViewById(R.id.home_item_wx_msg));
        started(main, WeBackupLeanDocActivity.class);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    WeBackupConfigurationSteponeActivity one;

    /** Huawei phone without a backup: the hub's WeChat entry, step one downloads, then step two. */
    WeBackupConfigurationStepTwoActivity wizardToStepTwo() throws Exception {
        // Sets up the server and ROM like the download test, but without installing the backup app
        // first.
        server = TestDevice.startServer();
        system("ro.build.version.emui", "EmotionUI_12.0.0");
        one = Robolectric.buildActivity(WeBackupConfigurationSteponeActivity.class,
                fromHub(WeBackupConfigurationSteponeActivity.class)).setup().get();
        // one is kept in a field so that the test can check it finishes.
        await(() -> shadowOf(one).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(WeBackupConfigurationStepTwoActivity.class,
                started(one, WeBackupConfigurationStepTwoActivity.class)).setup().get();
    }

    @Test
    public void stepOneClosesOnceTheNextStepStarts() throws Exception {
        wizardToStepTwo();
        // else it stays subscribed, and the next run's download starts a stray step from it
        assertTrue(one.isFinishing());
    }

    @Test
    public void wizardReportsOpeningTheBackupAppAndTheBackupToTheServer() throws Exception {
        WeBackupConfigurationStepTwoActivity two = wizardToStepTwo();
        View action = two.findViewById(R.id.btn_config_action);
        click(action);
        installBackupApp("6.1.0.300");
        // The install intent is taken off the queue and answered with OK once the package is
        // installed; the next tap opens the backup app.
        shadowOf(two).receiveResult(shadowOf(two).getNextStartedActivity(), Activity.RESULT_OK, null);
        click(action);
        // Opening the backup app sends one log with DEVICE_ID as phoneId; await gives the request
        // up to about 10 s.
        await(() -> server.backupLogs().size() == 1);
        assertEquals(DEVICE_ID, server.backupLogs().get(0).getString("phoneId"));

        File db = new File(Environment.getExternalStorageDirectory(), "Huawei/Backup/com.tencent.mm/1/EnMicroMsg.db");
        // Both calls must return true, so the folder must not exist yet; with this file in place,
        // the next tap is expected to report a successful backup.
        assertTrue(db.getParentFile().mkdirs() && db.createNewFile());
        click(action);
        await(() -> server.backupSuccesses().size() == 1);
        assertEquals(DEVICE_ID, server.backupSuccesses().get(0).getString("phoneId"));
    }
}
