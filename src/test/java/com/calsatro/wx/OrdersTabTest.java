/*
 * Drives the Orders tab, the order detail screens its rows open, and the engineer list, all under
 * Robolectric with a paused main looper. Tests that need orders start a local order server, put
 * orders on it through OrderUtil or postOrder, and mark them paid; tearDown stops the server and
 * removes the client hook again. Screen-to-screen flow is checked by taking the intent a click
 * started from the shadow activity and building the next activity from it. Background work is
 * waited for with waitFor, which sleeps and then drains the main looper so that posted results
 * reach the views.
 */
package com.calsatro.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FileUtils2;
import app.util.OrderUtil;
import app.util.PayHttpClient;
import app.util.RecoveryCache;
import app.util.SpHelper;

import com.alibaba.fastjson.JSON;
import com.calsatro.wx.entity.EngineersEntity;
import com.calsatro.wx.entity.Orders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import server.StandInClient;
import server.StandInServer;

/** The Orders tab (nav_mine), the order detail screens its rows open, and the engineer service. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that need no server, which is how tearDown knows there is nothing to
     * stop.
     */
    private StandInServer server;
    /**
     * Set by openOrdersTab and by the engineer-entry test.
     */
    private PictureMainActivity main;

    @Before
    public void setUp() {
        // Gives the device a fixed ANDROID_ID so that every test runs as the same device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Stored before any screen is built, so it is in place whenever the main screen reads it.
        SpHelper.putString("phone_init_finish20", "finish");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
            StandInClient.uninstall();
        }
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including callbacks posted by
        // background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds in all, and drains the looper after
        // each sleep so that results from worker threads are applied before the next check.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails here, with no message, if the condition never became true within the time allowed.
        assertTrue(condition.getAsBoolean());
    }

    private static Intent nextStarted(Activity activity, Class<?> expected) {
        // Each call takes the next queued start, so successive calls walk through the activities
        // started in click order.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T opened(Activity from, Class<T> cls) {
        // setup() runs create, start and resume, so the returned screen has its views inflated and
        // bound.
        return Robolectric.buildActivity(cls, nextStarted(from, cls)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An order as a payment screen posts it to shop.example, paid at payTime, a membership of a year. */
    private void postOrder(String no, String type, String mime, String payTime) throws Exception {
        // Builds the order with the same values that uploadOrder is called with elsewhere; the pay
        // and membership times are then set by hand.
        Orders order = OrderUtil.createOrder(app, no, type, mime, 1, 2900, "", 1);
        order.setPayTime(payTime);
        // The membership ends one year after payment: "2024-05-01 10:00:00" gives "2025-05-01
        // 10:00:00".
        order.setVipTime((Integer.parseInt(payTime.substring(0, 4)) + 1) + payTime.substring(4));
        // Posting the JSON directly is what lets this chosen payTime reach the server, so the list
        // order can be predicted.
        PayHttpClient.postJson("http://shop.example:8108/orders", JSON.toJSONString(order));
        server.markPaid(no);
    }

    /** Main screen as the splash starts it, then a tap on the Orders tab; waits for the list. */
    private RecyclerView openOrdersTab() throws Exception {
        // Started with an explicit intent for the main screen, the same kind the splash sends.
        main = Robolectric.buildActivity(PictureMainActivity.class, new Intent(app, PictureMainActivity.class))
                .setup().get();
        main.findViewById(R.id.nav_mine).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.wx_cats_recyclerview);
        // The adapter is attached only once the order request has finished, so its presence marks
        // the end of loading.
        waitFor(() -> list.getAdapter() != null);
        // Without a measure and layout the RecyclerView binds no rows, and row() would find no
        // view holder.
        layout(list);
        return list;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static View row(RecyclerView list, int position) {
        // Only rows that have been laid out have a holder; a position off screen gives null, and
        // the call then fails.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The detail screen OrderUtil.openOrderDetail starts for an order of this kind. */
    private Intent detailIntent(String no, String type, String mime) {
        // A plain host activity just records which screen openOrderDetail starts and with what
        // extras.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OrderUtil.openOrderDetail(host, OrderUtil.createOrder(app, no, type, mime, 1, 2900, "", 1));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(mime, next);
        return next;
    }

    private static File writeFile(String dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Zero-filled content; only the size matters, for example 3 bytes versus 10 bytes to
            // tell two videos apart.
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void serverOrdersAreListedNewestFirstAndRowsOpenTheirDetail() throws Exception {
        // Four orders: two posted with fixed 2024 and 2023 pay times, one uploaded and paid on the
        // server, and one uploaded but never paid.
        server = TestDevice.startServer();
        postOrder("20240501", "1", "121", "2024-05-01 10:00:00");
        OrderUtil.uploadOrder(app, "20990002", "2", "21", 1, 2900, "", 1);
        server.markPaid("20990002");
        postOrder("20230101", "1", "121", "2023-01-01 08:00:00");
        OrderUtil.uploadOrder(app, "20990009", "2", "21", 1, 2900, "", 1); // never paid

        RecyclerView list = openOrdersTab();
        // The unpaid order is left out, which leaves three rows.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.wx_orders_layout_hint).getVisibility());
        // The order paid on the server leads the list, so its pay time is later than both fixed
        // ones; the 2024 order comes next and the 2023 order last.
        TextView type = row(list, 0).findViewById(R.id.order_item_type);
        assertEquals(OrderUtil.getOrderTypeName("21"), type.getText().toString());
        assertEquals(main.getString(R.string.SocialOrderNoLabel, "20990002"),
                ((TextView) row(list, 0).findViewById(R.id.order_item_orderno)).getText().toString());
        assertEquals(main.getString(R.string.SocialOrderNoLabel, "20240501"),
                ((TextView) row(list, 1).findViewById(R.id.order_item_orderno)).getText().toString());
        assertEquals("购买类型：一年期会员", ((TextView) row(list, 1).findViewById(R.id.order_item_purchase)).getText().toString());
        assertEquals(main.getString(R.string.SocialPayTimeLabel, "2023-01-01 08:00:00"),
                ((TextView) row(list, 2).findViewById(R.id.order_item_paytime)).getText().toString());

        // Each row opens the detail screen for its kind: mime 21 opens the video detail and mime
        // 121 the image detail.
        row(list, 0).performClick();
        Intent video = nextStarted(main, PictureOrderDetailVideoActivity.class);
        assertEquals("21", video.getStringExtra("businessMimeType"));
        row(list, 1).performClick();
        assertEquals("121", nextStarted(main, PictureOrderDetailActivity.class).getStringExtra("businessMimeType"));
    }

    @Test
    public void noOrdersShowTheEmptyHint() throws Exception {
        server = TestDevice.startServer();
        RecyclerView list = openOrdersTab();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wx_orders_layout_hint).getVisibility());
    }

    @Test
    public void refreshReloadsTheListAtMostOnceIn30Seconds() throws Exception {
        server = TestDevice.startServer();
        // The list is loaded once when the tab opens, and only afterwards is an order added and
        // paid.
        RecyclerView list = openOrdersTab();
        OrderUtil.uploadOrder(app, "20990003", "3", "31", 1, 1900, "", 1);
        server.markPaid("20990003");

        // The first refresh shows the refresh prompt and loads the list again, which now holds the
        // new order.
        main.findViewById(R.id.wx_orders_txt_refresh_goods).performClick();
        assertEquals(main.getString(R.string.wx_goods_prompt_refresh), ShadowToast.getTextOfLatestToast());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.wx_orders_layout_hint).getVisibility());

        OrderUtil.uploadOrder(app, "20990004", "3", "31", 1, 1900, "", 1);
        server.markPaid("20990004");
        // A second refresh inside the 30-second window only shows the limit toast; the order paid
        // in between must not appear.
        main.findViewById(R.id.wx_orders_txt_refresh_goods).performClick();
        assertEquals(main.getString(R.string.wx_refresh_time_limited), ShadowToast.getTextOfLatestToast());
        // Gives any reload that did start the time to finish, so the count check below does not
        // pass just because it ran too early.
        Thread.sleep(500);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void videoOrderDetailListsBoughtVideosAndSavesTheSelectedOne() throws Exception {
        // Files placed in the category folder for type 2 and mime 21 are what the video detail
        // lists.
        String dir = FileUtils2.getCategoryDirPath(app, "2", "21");
        writeFile(dir, "small.mp4", 3);
        writeFile(dir, "large.mp4", 10);
        PictureOrderDetailVideoActivity detail = Robolectric.buildActivity(PictureOrderDetailVideoActivity.class,
                detailIntent("20990021", "2", "21")).setup().get();
        // The title carries the file count, here 2.
        assertEquals(detail.getString(R.string.str_all, "2"), text(detail, R.id.picture_title));

        RecyclerView grid = detail.findViewById(R.id.picture_recycler);
        layout(grid);
        // Position 0 holds large.mp4, as the video_path asserted below shows.
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        cell.findViewById(R.id.media_thumb).performClick();
        Intent player = nextStarted(detail, PictureVideoPlayActivity.class);
        assertEquals(new File(dir, "large.mp4").getAbsolutePath(), player.getStringExtra("video_path"));
        // Videos opened from a bought order reach the player with wx_is_vip set to true.
        assertTrue(player.getBooleanExtra("wx_is_vip", false));

        // Only the first cell is checked, so the save copies large.mp4 alone; the last assertion
        // checks that small.mp4 is not copied.
        cell.findViewById(R.id.media_check).performClick();
        detail.findViewById(R.id.save).performClick();
        // The toast reports the number of files saved, 1, and the target folder _Videos.
        assertEquals(detail.getString(R.string.str_file_save_gallery_wx, "1", "_Videos"), ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory(), "_Videos/large.mp4");
        waitFor(() -> saved.length() == 10); // the copy creates the file before it writes it
        assertEquals(10, saved.length());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "_Videos/small.mp4").exists());
    }

    @Test
    public void imageAudioAndFileOrderDetailsListTheirOwnFilesAndPreviewThem() throws Exception {
        // Each row holds the type, the mime, a file to place, the expected detail screen, and the
        // expected preview screen, which is null when a tap opens nothing.
        Object[][] kinds = {{"1", "121", "a.jpg", PictureOrderDetailActivity.class, PicturePreviewActivity.class},
                {"3", "31", "b.mp3", PictureOrderDetailAudioActivity.class, PicturePlayAudioActivity.class},
                {"5", "51", "c.pdf", PictureOrderDetailFileActivity.class, null}};
        for (Object[] kind : kinds) {
            String dir = FileUtils2.getCategoryDirPath(app, (String) kind[0], (String) kind[1]);
            writeFile(dir, (String) kind[2], 5);
            // The order number is "2099" followed by the mime, for example "2099121".
            Intent intent = detailIntent("2099" + kind[1], (String) kind[0], (String) kind[1]);
            assertEquals(((Class<?>) kind[3]).getName(), intent.getComponent().getClassName());
            Activity detail = Robolectric.buildActivity(((Class<?>) kind[3]).asSubclass(Activity.class), intent).setup().get();
            // The title shows a count of 1, matching the single file placed for each kind.
            assertEquals(detail.getString(R.string.str_all, "1"), text(detail, R.id.picture_title));

            RecyclerView grid = detail.findViewById(R.id.picture_recycler);
            layout(grid);
            grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.media_thumb).performClick();
            Intent preview = shadowOf(detail).getNextStartedActivity();
            if (kind[4] == null) {
                // A file entry starts no activity when tapped, so there is nothing to take from
                // the queue.
                assertEquals(null, preview);
            } else {
                assertEquals(((Class<?>) kind[4]).getName(), preview.getComponent().getClassName());
            }
        }
    }

    @Test
    public void packageOrderDetailOpensImagesVideosAndFiles() {
        // A package order for mime 84 has three entries, each leading to a detail screen of its
        // own kind.
        Intent intent = detailIntent("20990084", "8", "84");
        PictureOrderDetailWxFileTcActivity detail = Robolectric.buildActivity(PictureOrderDetailWxFileTcActivity.class, intent)
                .setup().get();
        detail.findViewById(R.id.img_ll).performClick();
        assertEquals("121", nextStarted(detail, PictureOrderDetailActivity.class).getStringExtra("businessMimeType"));
        detail.findViewById(R.id.video_ll).performClick();
        assertEquals("21", nextStarted(detail, PictureOrderDetailVideoActivity.class).getStringExtra("businessMimeType"));
        detail.findViewById(R.id.file_ll).performClick();
        assertEquals("51", nextStarted(detail, PictureOrderDetailFileActivity.class).getStringExtra("businessMimeType"));
    }

    @Test
    public void engineerOrderDetailShowsOrderAndEngineerAndCopiesNumber() throws Exception {
        server = TestDevice.startServer();
        // Paid for 9900, which the detail shows as 99; the engineer it expects is entry 3 of
        // RecoveryCache.loadEngineers().
        OrderUtil.uploadOrder(app, "20990072", "7", "72", 1, 9900, "", "", "", "", "", "", "13800000000", "3");
        server.markPaid("20990072");
        // The pay time is read back from the server's stored order and formatted again, so the
        // check does not depend on the test's own clock.
        long paidAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(server.orders().get(0).getString("payTime")).getTime();
        RecyclerView list = openOrdersTab();
        row(list, 0).performClick();
        Intent intent = nextStarted(main, PictureOrderDetailWxFriendMsgRgActivity.class);

        PictureOrderDetailWxFriendMsgRgActivity detail = Robolectric.buildActivity(PictureOrderDetailWxFriendMsgRgActivity.class, intent)
                .setup().get();
        EngineersEntity engineer = RecoveryCache.loadEngineers().get(3);
        assertEquals(detail.getString(R.string.SocialOrderNoLabel, "20990072"), text(detail, R.id.SocialOrderNoText));
        assertEquals(detail.getString(R.string.SocialPayTimeLabel, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(paidAt))),
                text(detail, R.id.SocialPayTime));
        assertEquals(detail.getString(R.string.SocialPayMoneyLabel, "99"), text(detail, R.id.SocialPayMoney));
        assertEquals(detail.getString(R.string.SocialServiceEngineerLabel, engineer.getName()), text(detail, R.id.SocialServiceEngineer));
        ImageView head = detail.findViewById(R.id.SocialEngineersHeading);
        // The head picture must come from the engineer's own drawable resource.
        assertEquals(engineer.getHead(), shadowOf(head.getDrawable()).getCreatedFromResId());

        // Copying puts the order number on the clipboard and confirms it with a toast.
        detail.findViewById(R.id.SocialCopyOrderNoButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("20990072", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(detail.getString(R.string.SocialCopyDone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatIdOrderDetailShowsStoredPictureAndSavesItOnLongPress() throws Exception {
        // An 8x8 PNG is stored in the order's add-friends folder, where the detail screen finds it
        // by order number.
        File picture = new File(FileUtils2.getAddFriendsDir(app, "20990081"), "wxid_abc123.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = detailIntent("20990081", "8", "81");
        PictureOrderDetailWxidAddActivity detail = Robolectric.buildActivity(PictureOrderDetailWxidAddActivity.class, intent)
                .setup().get();
        // The tip names the stored file.
        assertEquals(detail.getString(R.string.SocialLongPressTip, "wxid_abc123.png"), text(detail, R.id.SocialLongPressTip));

        View panel = detail.findViewById(R.id.SocialSaveWxidToLocal);
        // A long press shows the save panel, and tapping the panel saves the picture and hides the
        // panel again.
        detail.findViewById(R.id.SocialMyAddWxidConfig).performLongClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(detail.getString(R.string.SocialDownLoadDone), ShadowToast.getTextOfLatestToast());
        // The saved copy is named after the stored file with ".jpg" added and has the same length
        // as that file.
        File saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/wxid_abc123.png.jpg");
        assertEquals(picture.length(), saved.length());
    }

    @Test
    public void cleaningAndBillOrderDetailsShowWhatWasBought() {
        // Cleaning orders (mime 61) and bill orders (mime 86) share one detail screen and differ
        // only in their type name and remark text.
        Intent intent = detailIntent("20990061", "6", "61");
        PictureOrderClearDetailActivity clear = Robolectric.buildActivity(PictureOrderClearDetailActivity.class, intent).setup().get();
        assertEquals(OrderUtil.getOrderTypeName("61"), text(clear, R.id.clear_detail_type));
        assertEquals(clear.getString(R.string.wx_clear_dealing1), text(clear, R.id.clear_detail_remark));

        PictureOrderClearDetailActivity bill = Robolectric.buildActivity(PictureOrderClearDetailActivity.class,
                detailIntent("20990086", "8", "86")).setup().get();
        assertEquals(OrderUtil.getOrderTypeName("86"), text(bill, R.id.clear_detail_type));
        assertEquals(bill.getString(R.string.wx_clear_dealing2), text(bill, R.id.clear_detail_remark));
    }

    @Test
    public void homeEngineerEntryListsEngineersAndOpensPaymentWithThePickedOne() {
        main = Robolectric.buildActivity(PictureMainActivity.class, new Intent(app, PictureMainActivity.class))
                .setup().get();
        idle();
        // The home engineer entry opens the engineer list for type 7 and mime 72.
        main.findViewById(R.id.home_item_engineer_friend).performClick();
        Intent intent = nextStarted(main, PictureEngineerListActivity.class);
        assertEquals("7", intent.getStringExtra("businessType"));
        assertEquals("72", intent.getStringExtra("businessMimeType"));

        PictureEngineerListActivity engineers = Robolectric.buildActivity(PictureEngineerListActivity.class, intent).setup().get();
        assertEquals(engineers.getString(R.string.media_tv_enabledearlywarning), text(engineers, R.id.fc_tv_title));
        RecyclerView list = engineers.findViewById(R.id.boa_rv_mediatypelist);
        layout(list);
        // The list shows seven engineers.
        assertEquals(7, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        // Positions count from zero while the head resources count from one, so row 3 shows
        // engineer_head4.
        assertEquals(R.mipmap.engineer_head4,
                shadowOf(((ImageView) row.findViewById(R.id.continue_item_head)).getDrawable()).getCreatedFromResId());

        // Picking a row stores that engineer as the selected one, and the payment screen is opened
        // with the same type and mime.
        row.performClick();
        Intent payment = nextStarted(engineers, PicturePaymentWxFriendMsgRgActivity.class);
        assertEquals("7", payment.getStringExtra("businessType"));
        assertEquals("72", payment.getStringExtra("businessMimeType"));
        assertEquals(3, RecoveryCache.getSelectedEngineer().getId());
    }

    /** The preview's save button is for bought images: hidden from the home selector, shown from an image order. */
    @Test
    public void previewSaveButtonOnlyFromABoughtOrder() throws Exception {
        server = MediaFixtures.setUp();
        PictureSelectorMediaActivity selector = MediaFixtures.openFromHome(R.id.home_item_photo, PictureSelectorImageActivity.class);
        MediaFixtures.item(selector, "IMG_1.jpg").findViewById(R.id.media_thumb).performClick();
        // isShown is true only if the button and all its parents are visible, so a hidden
        // container also hides the save button.
        assertFalse(opened(selector, PicturePreviewActivity.class).findViewById(R.id.download_button).isShown());

        writeFile(FileUtils2.getCategoryDirPath(app, "1", "121"), "a.jpg", 5);
        Activity detail = Robolectric.buildActivity(PictureOrderDetailActivity.class, detailIntent("20990121", "1", "121")).setup().get();
        RecyclerView grid = detail.findViewById(R.id.picture_recycler);
        layout(grid);
        row(grid, 0).findViewById(R.id.media_thumb).performClick();
        assertTrue(opened(detail, PicturePreviewActivity.class).findViewById(R.id.download_button).isShown());
    }

    /** Share to QQ is for members with a video of 2 GB or more: hidden in the home selector's player, shown for a bought one. */
    @Test
    public void qqShareOnlyForBoughtLargeVideos() throws Exception {
        server = MediaFixtures.setUp();
        PictureSelectorMediaActivity selector = MediaFixtures.openFromHome(R.id.home_item_video, PictureSelectorVideoActivity.class);
        MediaFixtures.item(selector, "trip.3gp").findViewById(R.id.media_thumb).performClick();
        assertFalse(opened(selector, PictureVideoPlayActivity.class).findViewById(R.id.btn_download).isShown());

        try (RandomAccessFile large = new RandomAccessFile(new File(FileUtils2.getCategoryDirPath(app, "2", "21"), "large.mp4"), "rw")) {
            // 2L << 30 is 2,147,483,648 bytes, exactly 2 GB, the smallest size that shows the
            // share button; setLength grows the file to that size without writing any data.
            large.setLength(2L << 30);
        }
        Activity detail = Robolectric.buildActivity(PictureOrderDetailVideoActivity.class, detailIntent("20990021", "2", "21")).setup().get();
        RecyclerView grid = detail.findViewById(R.id.picture_recycler);
        layout(grid);
        row(grid, 0).findViewById(R.id.media_thumb).performClick();
        assertTrue(opened(detail, PictureVideoPlayActivity.class).findViewById(R.id.btn_download).isShown());
    }

    /** A failed order request ends in the empty hint, not in a list that never fills. */
    @Test
    public void unreachableServerShowsTheEmptyHint() throws Exception {
        server = TestDevice.startServer();
        // Stopped straight after starting, so the order request is refused and fails.
        server.stop();
        RecyclerView list = openOrdersTab();
        // The request failure must still attach an adapter, or openOrdersTab would time out while
        // waiting for one.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wx_orders_layout_hint).getVisibility());
    }
}
