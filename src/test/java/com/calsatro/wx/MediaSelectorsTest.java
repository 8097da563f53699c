package com.calsatro.wx;

import static com.calsatro.wx.MediaFixtures.file;
import static com.calsatro.wx.MediaFixtures.gridNames;
import static com.calsatro.wx.MediaFixtures.item;
import static com.calsatro.wx.MediaFixtures.list;
import static com.calsatro.wx.MediaFixtures.openFromHome;
import static com.calsatro.wx.MediaFixtures.openFromRestore;
import static com.calsatro.wx.MediaFixtures.rowNames;
import static com.calsatro.wx.MediaFixtures.waitFor;
import static com.calsatro.wx.MediaFixtures.waitForVipAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.PriceConfig;
import app.event.RxBus;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import server.StandInServer;

/**
 * The image and file selectors, opened from the home hub and the WeChat restore tab on files put on
 * the emulated storage: each lists its own kind only; a tap opens the preview; confirm without
 * membership opens the payment screen with the selection, and members export.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectorsTest {

    private StandInServer server;

    /**
     * Runs before each test, so every test gets its own server and the full fixture set of files.
     */
    @Before
    public void setUp() throws Exception {
        server = MediaFixtures.setUp();
    }

    @After
    public void tearDown() {
        MediaFixtures.tearDown(server);
    }

    @Test
    public void photosFromHomeListOnlyImagesAndTapPreviewsWithDateSizeAndResolution() throws Exception {
        // Both are 64x48 like IMG_1.jpg, so if they are missing from the grid it is because of
        // their folder and not their size; the 2x2 tiny.jpg from the fixtures is the image dropped
        // for size.
        MediaFixtures.image(file("Pictures/WeiXin/wx.jpg"), "jpg", 64, 48);
        MediaFixtures.image(file("tencent/QQ_Images/qq.png"), "png", 64, 48);
        PictureSelectorMediaActivity selector = openFromHome(R.id.home_item_photo, PictureSelectorImageActivity.class);

        // Not the videos, documents, WeChat and QQ folders' pictures or the image under 1 KB
        assertEquals(list("IMG_1.jpg", "shot.png"), gridNames(selector));
        PicturePreviewActivity preview = preview(selector, "IMG_1.jpg");
        // The extra's default is true, so a false here shows the selector really passed false
        // without a membership answer.
        assertEquals("11", preview.getIntent().getStringExtra("businessMimeType"));
        assertFalse(preview.getIntent().getBooleanExtra("wx_is_vip", true));

        File photo = file("DCIM/Camera/IMG_1.jpg");
        // Builds the expected texts the same way the preview is expected to: the file's
        // modification time as a date, and its length in KB with at most two decimals, for example
        // 2560 bytes gives "2.5 KB".
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(photo.lastModified()));
        String size = new DecimalFormat("#.##").format(photo.length() / 1024.0) + " KB";
        assertEquals(preview.getString(R.string.picture_preview_imagetime, date), text(preview, R.id.time_text));
        assertEquals(preview.getString(R.string.picture_preview_size, size), text(preview, R.id.size_text));
        // The width and height of the 64x48 fixture image, passed as the two format arguments.
        assertEquals(preview.getString(R.string.picture_preview_size_details, "64", "48"), text(preview, R.id.resolution_text));
        assertNotNull(((ImageView) preview.findViewById(R.id.image_view2)).getDrawable());
    }

    @Test
    public void wechatImagesFromRestoreTabWithoutVipGoToPaymentWithSelection() throws Exception {
        // The restore tab's file_item row is the one that starts the chat image selector; the
        // test's backup folder extra points at storage that holds no backup.
        PictureSelectorMediaActivity selector = openFromRestore(R.id.file_item, PictureSelectorWechatImageActivity.class);

        // Only the WeChat folder's chat picture, known by its content as it has no extension
        assertEquals(list("th_chatpic"), gridNames(selector));
        // Lets the unpaid answer arrive first, so the confirm below runs with membership already
        // known to be absent.
        waitForVipAnswer();
        item(selector, "th_chatpic").findViewById(R.id.media_check).performClick();
        selector.findViewById(R.id.btn_picture_right).performClick();

        Intent pay = shadowOf(selector).getNextStartedActivity();
        assertEquals(PicturePaymentImagesActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("121", pay.getStringExtra("businessMimeType"));
        assertEquals(list("th_chatpic"), names(PriceConfig.selectedMedia));
    }

    @Test
    public void wechatFilesForMembersAreExportedToFilesFolder() throws Exception {
        // The restore tab's audio_item row starts the file selector, which lists only plan.docx
        // from the download folder.
        PictureSelectorMediaActivity selector = openFromRestore(R.id.audio_item, PictureSelectorFileActivity.class);

        assertEquals(list("plan.docx"), rowNames(selector));
        waitForVipAnswer();
        // What PayHttpClient.checkVipMember posts when the server answers "true" for 51
        RxBus.getDefault().post(new EventEntity(2849, null, true));
        // Delivers the posted event on the main looper before the row is checked, so the confirm
        // takes the member path and exports instead of opening payment.
        MediaFixtures.idle();
        item(selector, "plan.docx").findViewById(R.id.checkbox_item_delete).performClick();
        MediaFixtures.idle();
        selector.findViewById(R.id.btn_picture_right).performClick();

        final File copy = file("_Files/plan.docx");
        // Polled rather than asserted at once, since the copy into _Files is not done by the time
        // the click returns.
        waitFor(copy::exists);
        assertNull(shadowOf(selector).getNextStartedActivity());
        assertEquals(selector.getString(R.string.picture_export_file_sucess, "1", "_Files"),
                ShadowToast.getTextOfLatestToast());
        // The export is also expected to send a media scanner broadcast for the copied file.
        waitFor(() -> scanned(copy));
    }

    /** The preview's confirm without VIP: every image found on storage is paid for, a copy in /Images too. */
    @Test
    public void previewConfirmWithoutVipOpensPaymentWithTheImage() throws Exception {
        MediaFixtures.image(file("Images/saved.jpg"), "jpg", 64, 64);
        PictureSelectorMediaActivity selector = openFromHome(R.id.home_item_photo, PictureSelectorImageActivity.class);
        waitForVipAnswer();

        // Each image is previewed and confirmed on its own; the payList assertion expects exactly
        // that one name each time, so the list holds the last confirm's image and does not add to
        // earlier ones.
        for (String name : new String[]{"saved.jpg", "IMG_1.jpg"}) {
            PicturePreviewActivity preview = preview(selector, name);
            preview.findViewById(R.id.confirm_button).performClick();
            Intent pay = shadowOf(preview).getNextStartedActivity();
            assertEquals(PicturePaymentImagesActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals(list(name), names(PriceConfig.payList));
        }
    }

    /**
     * Opens the preview for one named cell: taps its thumbnail, builds the activity from the
     * started intent, and waits until the resolution text is filled, since the other preview
     * details are checked only after that.
     */
    private static PicturePreviewActivity preview(PictureSelectorMediaActivity selector, String name) throws Exception {
        item(selector, name).findViewById(R.id.media_thumb).performClick();
        Intent intent = shadowOf(selector).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), intent.getComponent().getClassName());
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup().get();
        final TextView resolution = preview.findViewById(R.id.resolution_text);
        waitFor(() -> resolution.length() > 0);
        return preview;
    }

    private static String text(PicturePreviewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Keeps the list's own order, unlike gridNames, which sorts.
     */
    private static List<String> names(List<LocalMedia> medias) {
        List<String> names = new java.util.ArrayList<>();
        for (LocalMedia media : medias) names.add(media.getName());
        return names;
    }

    /**
     * Searches every broadcast the shadow application recorded for a scan-file action whose data
     * is exactly the file's URI; any other broadcast is ignored.
     */
    private static boolean scanned(File file) {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())
                    && Uri.fromFile(file).equals(sent.getData())) {
                return true;
            }
        }
        return false;
    }
}
