package com.calsatro.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.RxBus;
import app.event.Subscribe;
import app.util.AppInitializer;
import app.util.ClickThrottle;
import app.util.RomDetector;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.rxbus2.ThreadMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StandInClient;
import server.StandInServer;

/**
 * Cleaning leftover images: the home tab's entry opens the classify screen, a source there opens
 * the clear scan over storage the test fills, "next" goes to payment, a paid order cleans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealSleepSystemClock.class, PhoneAsyncQueryHandler.class})
public class ClearImagesTest {
    private StandInServer server;
    private File root;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
        // The app's process starts at its main screen, whose class loads the native library.
        Class.forName(PictureMainActivity.class.getName(), true, getClass().getClassLoader());
        root = Environment.getExternalStorageDirectory();
        TestDevice.grantAllFilesAccess(false);
    }

    @After
    public void tearDown() {
        try {
            // Closing a scan screen stops its threads (through its progress dialog's dismissal).
            for (ActivityController<?> c : opened) {
                c.pause().stop().destroy();
            }
            idle();
        } finally {
            StandInClient.uninstall();
            server.stop();
        }
        // The ROM is detected anew in the next test, as in a new process.
        RomDetector.romType = null;
        AppInitializer.systemType = null;
    }

    /** The switch on the system's all-files access page. */
    // A JPEG stream of n bytes: SOI, one APP0 segment over the rest, EOI.
    static byte[] jpeg(int n) {
        byte[] b = new byte[n];
        b[0] = (byte) 0xFF; b[1] = (byte) 0xD8; b[2] = (byte) 0xFF; b[3] = (byte) 0xE0;
        b[4] = (byte) ((n - 6) >> 8); b[5] = (byte) (n - 6);
        for (int i = 6; i < n - 2; i++) b[i] = (byte) (i % 7);
        b[n - 2] = (byte) 0xFF; b[n - 1] = (byte) 0xD9;
        return b;
    }

    File plant(String relPath, byte[] data) throws Exception {
        File f = new File(root, relPath);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // The app ignores a tap within ClickThrottle's interval of the last one; a user's taps are further apart.
    static void pause() throws InterruptedException {
        long wait = ClickThrottle.lastClickTime + ClickThrottle.MIN_INTERVAL_MS + 20 - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The home tab's "clean images" entry. */
    PictureClearImagesClassifyActivity openClassify() {
        PictureMainActivity main = start(PictureMainActivity.class, null);
        main.findViewById(R.id.home_item_clear_image).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureClearImagesClassifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6", next.getStringExtra("businessType"));
        assertEquals("65", next.getStringExtra("businessMimeType"));
        return start(PictureClearImagesClassifyActivity.class, next);
    }

    /** Notes, on the scanning thread, when the scan screen posts its final list (2903). */
    public static class ScanEnd {
        final CountDownLatch posted = new CountDownLatch(1);

        @Subscribe(threadMode = ThreadMode.CURRENT_THREAD)
        public void onEvent(EventEntity event) {
            if (event.what == 2903) posted.countDown();
        }
    }

    /** Opens the clear scan the classify screen started and waits until it has shown its list. */
    PictureSelectorClearImageActivity scan(Intent open) throws Exception {
        assertEquals(PictureSelectorClearImageActivity.class.getName(), open.getComponent().getClassName());
        ScanEnd end = new ScanEnd();
        RxBus.getDefault().register(end);
        ActivityController<PictureSelectorClearImageActivity> c =
                Robolectric.buildActivity(PictureSelectorClearImageActivity.class, open).setup();
        opened.add(c);
        try {
            for (int i = 0; !end.posted.await(50, TimeUnit.MILLISECONDS); i++) {
                assertTrue(i < 400);
                idle();
            }
        } finally {
            RxBus.getDefault().unregister(end);
        }
        // The screen takes the same 2903 on the main thread, a moment after the scanning thread told ScanEnd.
        for (int i = 0; c.get().listReady != 1; i++) {
            assertTrue(i < 400);
            Thread.sleep(10);
            idle();
        }
        idle();
        return c.get();
    }

    /** Picks a source on the classify screen as the home tab opens it, all-files access already on. */
    PictureSelectorClearImageActivity scanSource(int categoryId) throws Exception {
        TestDevice.grantAllFilesAccess(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureClearImagesClassifyActivity.class);
        intent.putExtra("businessType", "6");
        intent.putExtra("businessMimeType", "65");
        PictureClearImagesClassifyActivity classify = start(PictureClearImagesClassifyActivity.class, intent);
        pause();
        classify.findViewById(categoryId).performClick();
        return scan(shadowOf(classify).getNextStartedActivity());
    }

    static RecyclerView grid(PictureSelectorClearImageActivity clear) {
        return clear.findViewById(R.id.wx_picture_recycler);
    }

    /** The size labels of the grid's cells, in their order. */
    static List<String> labels(PictureSelectorClearImageActivity clear) {
        RecyclerView grid = grid(clear);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.media_label)).getText().toString());
        }
        return labels;
    }

    static List<String> distinct(List<String> labels) {
        return new ArrayList<>(new LinkedHashSet<>(labels));
    }

    @Test
    public void allImagesAfterGrantingAccessFindsRecycleBinAndCameraImages() throws Exception {
        plant(".RecycleBinHW/x1", jpeg(5 * 1024));
        plant("DCIM/Camera/a.jpg", jpeg(3 * 1024));
        plant("DCIM/Camera/clip.mp4", new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
        plant("Download/notes.txt", new byte[4 * 1024]);
        plant(".RecycleBinHW/y1", new byte[2 * 1024]);

        PictureClearImagesClassifyActivity classify = openClassify();
        // Without access the screen explains it and opens nothing; back from settings without
        // switching it on still opens nothing.
        classify.findViewById(R.id.media_ll_category_1).performClick();
        assertNull(shadowOf(classify).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_btn_settings).performClick();
        shadowOf(classify).receiveResult(shadowOf(classify).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(classify).getNextStartedActivity());
        // Second try: access switched on in settings.
        pause();
        classify.findViewById(R.id.media_ll_category_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_btn_settings).performClick();
        TestDevice.grantAllFilesAccess(true);
        shadowOf(classify).receiveResult(shadowOf(classify).getNextStartedActivity(), Activity.RESULT_OK, null);
        PictureSelectorClearImageActivity clear = scan(shadowOf(classify).getNextStartedActivity());

        // The recycle-bin image is listed twice (the storage walk and the recycle-bin walk both find it).
        assertEquals(Arrays.asList("5KB", "3KB"), distinct(labels(clear)));
    }

    /** The gallery's caches: a blob cache of two JPEGs (6 KB, 4 KB), a thumbnail database of one (2.5 KB). */
    void plantGalleryCaches() throws Exception {
        // The gallery's blob cache: a header, then two whole JPEGs.
        ByteArrayOutputStream blobs = new ByteArrayOutputStream();
        blobs.write(new byte[]{0x10, 0x20, 0x30, 0x40, 0, 0, 0, 0});
        blobs.write(jpeg(6 * 1024));
        blobs.write(new byte[50]);
        blobs.write(jpeg(4 * 1024));
        plant("Android/data/com.android.gallery3d/cache/imgcache.0", blobs.toByteArray());
        plant("Android/data/com.android.gallery3d/cache/imgcache.1", new byte[3 * 1024]);
        // A thumbnail database: one image row, one row of other data.
        File db = plant("Android/data/com.android.gallery3d/cache/thumbs.db", new byte[0]);
        db.delete();
        SQLiteDatabase thumbs = SQLiteDatabase.openOrCreateDatabase(db, null);
        thumbs.execSQL("CREATE TABLE thumb (path TEXT, data BLOB)");
        thumbs.execSQL("INSERT INTO thumb VALUES (?, ?)", new Object[]{"/DCIM/Camera/gone.jpg", jpeg(2560)});
        thumbs.execSQL("INSERT INTO thumb VALUES (?, ?)", new Object[]{"/DCIM/Camera/x", new byte[3000]});
        thumbs.close();
    }

    @Test
    public void galleryCachesFindsImagesCarvedFromCacheFilesAndThumbnailDatabases() throws Exception {
        plantGalleryCaches();
        plant("Download/notes.txt", new byte[1024]);

        PictureSelectorClearImageActivity clear = scanSource(R.id.media_ll_category_2);

        assertEquals(Arrays.asList("6KB", "4KB", "2.5KB"), labels(clear));
    }

    @Test
    public void aMiuiScanKeepsTheGalleryFolderGrantTheCleanGoesThrough() throws Exception {
        // A Xiaomi phone (Android 13+) whose user granted the gallery's folder in Android/data.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V140");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri gallery = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents",
                "primary:Android/data/com.miui.gallery");
        resolver.takePersistableUriPermission(gallery, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        scanSource(R.id.media_ll_category_2);

        List<Uri> granted = new ArrayList<>();
        for (UriPermission p : resolver.getPersistedUriPermissions()) granted.add(p.getUri());
        assertEquals(Arrays.asList(gallery), granted);
    }

    @Test
    public void weChatFindsTheImagesOfTheWeChatFolders() throws Exception {
        plant("tencent/MicroMsg/0a1b/image2/ab/cd/th_pic.jpg", jpeg(3 * 1024));
        plant("Android/data/com.tencent.mm/MicroMsg/0a1b/image2/ef/01/pic2.jpg", jpeg(5 * 1024));
        // WeChat keeps its chat pictures without an extension
        plant("tencent/MicroMsg/0a1b/image2/12/34/1234abcd", jpeg(4 * 1024));
        plant("tencent/MicroMsg/0a1b/voice2/a.amr", "#!AMR\n".getBytes());
        plant("DCIM/Camera/a.jpg", jpeg(2 * 1024));

        PictureSelectorClearImageActivity clear = scanSource(R.id.media_ll_category_3);

        assertEquals(Arrays.asList("5KB", "4KB", "3KB"), labels(clear));
    }

    @Test
    public void tappingAnImagePreviewsIt() throws Exception {
        File pic = plant("tencent/MicroMsg/0a1b/image2/ab/cd/th_pic.jpg", jpeg(3 * 1024));
        PictureSelectorClearImageActivity clear = scanSource(R.id.media_ll_category_3);

        grid(clear).getChildAt(0).findViewById(R.id.media_thumb).performClick();

        Intent preview = shadowOf(clear).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<?> shown = (List<?>) preview.getSerializableExtra("selectList");
        assertEquals(pic.getPath(), ((LocalMedia) shown.get(0)).getPath());
    }

    @Test
    public void nextGoesToPaymentAndAPaidOrderCleansTheSelection() throws Exception {
        File big = plant("tencent/MicroMsg/0a1b/image2/ab/cd/big.jpg", jpeg(5 * 1024));
        File small = plant("tencent/MicroMsg/0a1b/image2/ab/cd/small.jpg", jpeg(3 * 1024));
        File kept = plant("tencent/MicroMsg/0a1b/image2/ab/cd/kept.jpg", jpeg(1024));
        PictureSelectorClearImageActivity clear = scanSource(R.id.media_ll_category_3);
        clear.findViewById(R.id.btn_picture_right).performClick();
        assertEquals(clear.getString(R.string.wx_please_select_media), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(clear).getNextStartedActivity());
        grid(clear).getChildAt(0).findViewById(R.id.media_check).performClick();
        grid(clear).getChildAt(1).findViewById(R.id.media_check).performClick();

        // The server's VIP check answered "not paid": next leads to the cleaning payment screen.
        clear.findViewById(R.id.btn_picture_right).performClick();
        Intent pay = shadowOf(clear).getNextStartedActivity();
        assertEquals(PicturePaymentClearActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("65", pay.getStringExtra("businessMimeType"));
        PicturePaymentClearActivity payment = start(PicturePaymentClearActivity.class, pay);
        assertEquals(2, payment.selectedList.size());
        assertTrue(big.exists() && small.exists());

        payAndClean(clear, payment, 2);
        assertFalse(big.exists() || small.exists());
        assertTrue(kept.exists());
        assertEquals(Arrays.asList("1KB"), labels(clear));
    }

    /** Pays on the payment screen (Alipay, the default channel; paid as soon as the server has the order), goes on from the success page and waits for the clean. */
    void payAndClean(PictureSelectorClearImageActivity clear, PicturePaymentClearActivity payment, int count) throws Exception {
        pause();
        payment.findViewById(R.id.complete).performClick();
        for (int i = 0; i < 200 && server.orders().isEmpty(); i++) {
            Thread.sleep(50);
        }
        server.markPaid(server.orders().get(0).getString("orderNo"));
        Intent success = null;
        for (int i = 0; i < 200 && success == null; i++) {
            idle();
            success = shadowOf(payment).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(PicturePaymentSuccessActivity.class.getName(), success.getComponent().getClassName());
        PicturePaymentSuccessActivity done = start(PicturePaymentSuccessActivity.class, success);
        done.findViewById(R.id.tw_wechat_backup_btn).performClick();
        String cleaned = clear.getString(R.string.clean_done_prefix, String.valueOf(count));
        for (int i = 0; i < 100 && !cleaned.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(cleaned, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidCleanOfGalleryCachesClearsThePicturesInsideTheirContainers() throws Exception {
        plantGalleryCaches();
        PictureSelectorClearImageActivity clear = scanSource(R.id.media_ll_category_2);
        grid(clear).getChildAt(0).findViewById(R.id.media_check).performClick();
        grid(clear).getChildAt(2).findViewById(R.id.media_check).performClick();
        clear.findViewById(R.id.btn_picture_right).performClick();
        payAndClean(clear, start(PicturePaymentClearActivity.class, shadowOf(clear).getNextStartedActivity()), 2);

        // A new scan finds only the picture left in the caches.
        assertEquals(Arrays.asList("4KB"), labels(scanSource(R.id.media_ll_category_2)));
    }
}
