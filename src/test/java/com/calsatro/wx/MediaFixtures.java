package com.calsatro.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MediaAdapter;
import app.util.ClickThrottle;
import app.util.PayHttpClient;

import com.calsatro.wx.entity.LocalMedia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.StandInClient;
import server.StandInServer;

/** Storage, server and navigation shared by the media tests: the user's way into the five selectors. */
final class MediaFixtures {

    private MediaFixtures() {
    }

    /**
     * The stand-in server (its port is fixed, builds in other worktrees may hold it a moment), all-files
     * access granted by the user, and media of every kind on the emulated storage.
     */
    static StandInServer setUp() throws Exception {
        StandInServer server = TestDevice.startServer();
        ShadowEnvironment.addExternalDir("emulated/0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ClickThrottle.lastClickTime = 0;
        image(file("DCIM/Camera/IMG_1.jpg"), "jpg", 64, 48);
        image(file("Pictures/Screenshots/shot.png"), "png", 40, 30);
        image(file("DCIM/tiny.jpg"), "jpg", 2, 2);
        bytes(file("DCIM/Camera/VID_1.mp4"), "\0\0\0\u0018ftypisom");
        bytes(file("Movies/trip.3gp"), "\0\0\0\u0018ftyp3gp4");
        bytes(file("Music/song.mp3"), "ID3\u0003");
        bytes(file("Documents/report.pdf"), "%PDF-1.4");
        image(file("tencent/MicroMsg/abc/image2/0a/1b/th_chatpic"), "jpg", 50, 50);
        bytes(file("tencent/MicroMsg/Download/plan.docx"), "PK\u0003\u0004");
        bytes(file("tencent/MicroMsg/abc/voice2/0a/msg_1.amr"), "#!AMR\n");
        return server;
    }

    static void tearDown(StandInServer server) {
        if (server != null) server.stop();
        StandInClient.uninstall();
    }

    static File file(String relative) {
        return new File(Environment.getExternalStorageDirectory(), relative);
    }

    /** Home hub entry tapped: the selector it starts, after its scan. */
    static PictureSelectorMediaActivity openFromHome(int entry, Class<?> expected) throws Exception {
        PictureMainActivity main = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        idle();
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn_agree).performClick();
        }
        main.findViewById(entry).performClick();
        return startSelector(shadowOf(main).getNextStartedActivity(), expected);
    }

    /** Row of WeMainActivity's restore tab tapped: the selector it starts, after its scan. */
    static PictureSelectorMediaActivity openFromRestore(int row, Class<?> expected) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeMainActivity.class)
                .putExtra("tab_id", 3)
                .putExtra("wx_user_entity_backup_folder", file("Huawei/Backup").getPath());
        WeMainActivity main = Robolectric.buildActivity(WeMainActivity.class, intent).setup().get();
        idle();
        main.findViewById(row).performClick();
        return startSelector(shadowOf(main).getNextStartedActivity(), expected);
    }

    private static PictureSelectorMediaActivity startSelector(Intent intent, Class<?> expected) throws Exception {
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        PictureSelectorMediaActivity selector = (PictureSelectorMediaActivity) Robolectric
                .buildActivity((Class<? extends Activity>) expected, intent).setup().get();
        final TextView empty = selector.findViewById(R.id.tv_empty);
        final String done = selector.getString(R.string.picture_empty);
        waitFor(() -> done.contentEquals(empty.getText()));
        RecyclerView recycler = selector.findViewById(R.id.picture_recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return selector;
    }

    /** The names of a grid's media (its cells show thumbnails only), sorted. */
    static List<String> gridNames(Activity selector) {
        RecyclerView recycler = selector.findViewById(R.id.picture_recycler);
        List<String> names = new ArrayList<>();
        for (LocalMedia media : ((MediaAdapter) recycler.getAdapter()).getMediaList()) {
            names.add(media.getName());
        }
        Collections.sort(names);
        return names;
    }

    /** The names the list rows show, sorted. */
    static List<String> rowNames(Activity selector) {
        RecyclerView recycler = selector.findViewById(R.id.picture_recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    /** The cell or row of the named file (grid cells show no name: the adapter's item tells). */
    static View item(Activity selector, String name) {
        RecyclerView recycler = selector.findViewById(R.id.picture_recycler);
        RecyclerView.Adapter<?> adapter = recycler.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View view = recycler.findViewHolderForAdapterPosition(i).itemView;
            String shown = adapter instanceof MediaAdapter ? ((MediaAdapter) adapter).getMediaList().get(i).getName()
                    : ((TextView) view.findViewById(R.id.item_name)).getText().toString();
            if (shown.equals(name)) return view;
        }
        throw new AssertionError("not shown: " + name);
    }

    static List<String> list(String... names) {
        return Arrays.asList(names);
    }

    /** Lets the stand-in server's (unpaid) answer to the membership check arrive first. */
    static void waitForVipAnswer() throws InterruptedException {
        waitFor(() -> PayHttpClient.client.dispatcher().runningCallsCount() == 0
                && PayHttpClient.client.dispatcher().queuedCallsCount() == 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A real JPEG or PNG of noise. */
    static void image(File file, String format, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(width);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        file.getParentFile().mkdirs();
        assertTrue(ImageIO.write(image, format, file));
    }

    /** A file starting with the given header bytes, padded to 4 KB. */
    static void bytes(File file, String head) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(head.getBytes("ISO-8859-1"));
        out.write(new byte[4096]);
        out.close();
    }
}
