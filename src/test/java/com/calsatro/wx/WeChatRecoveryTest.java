/*
 * Builds a phone backup on Robolectric's external storage, with two account folders that each hold
 * an unencrypted SQLite chat database, then drives the app's screens through it: the home hub, the
 * account picker, the chat and contact tabs, a chat, friend details, the group and
 * official-account lists, and the restore tab. Every test starts from the backup made in
 * buildBackup, then builds each next activity from the intent the previous one started, taken off
 * Robolectric's started-activity queue. Lists are read by laying out their RecyclerView and
 * joining the visible texts of each row, so assertions compare what a user would see. The two VIP
 * extras on the intent decide whether deleted messages and full ids show, or whether placeholder
 * texts and payment screens appear instead.
 */
package com.calsatro.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.ClickThrottle;


/**
 * WeChat recovery on a backup folder built here: Huawei/Backup with two accounts, each with its
 * own plain-SQLite EnMicroMsg.db holding WeChat's tables.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatRecoveryTest {

    /**
     * Text the tests expect where a deleted message is withheld without the message VIP flag; with
     * the flag the message itself shows, as the group chat test checks.
     */
    static final String HIDDEN = "[已删除消息，开通会员后查看]";

    /**
     * Backup root under external storage; tests compare intent extras against its path.
     */
    File root;
    /**
     * Database file of the first account, kept so intents can name it and so one test can
     * overwrite it.
     */
    File aliceDb;

    /**
     * Runs before each test and writes both accounts and all their rows again, so each test starts
     * from the same data.
     */
    @Before
    public void buildBackup() throws Exception {
        // all-files access (Environment.isExternalStorageManager on SDK 35 needs a storage volume)
        ShadowEnvironment.addExternalDir("emulated/0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // This path must equal the wx_restore_root_dir extra that the home hub passes to the
        // account picker, which the first test checks.
        root = new File(Environment.getExternalStorageDirectory(), "Huawei/Backup");
        // The rows are chosen for the lists the tests expect. The messages with msgSvrId 0 (ids 3,
        // 5 and 8) are the ones shown as deleted. wxid_eve has a message but no contact row, and
        // wxid_dave is a group member with no contact row. Message 7 is the oldest, so its chat
        // sorts below every other chat that has messages.
        aliceDb = account("a1", "wxid_alice", "Alice",
                "INSERT INTO rcontact VALUES ('wxid_alice', '', '', 'Alice', 1, 0)",
                "INSERT INTO rcontact VALUES ('wxid_bob', 'bob_w', '老鲍', 'Bob', 3, 0)",
                "INSERT INTO rcontact VALUES ('wxid_carol', '', '', 'Carol', 3, 0)",
                "INSERT INTO rcontact VALUES ('12345@chatroom', '', '', '家庭群', 2, 0)",
                "INSERT INTO rcontact VALUES ('gh_news', '', '', '新闻早报', 3, 24)",
                "INSERT INTO chatroom VALUES ('12345@chatroom', 'wxid_alice;wxid_bob;wxid_dave')",
                "INSERT INTO message VALUES (1, 101, 1, 0, 1000, 'wxid_bob', '你好', '')",
                "INSERT INTO message VALUES (2, 102, 1, 1, 2000, 'wxid_bob', '在吗', '')",
                "INSERT INTO message VALUES (3, 0, 1, 0, 3000, 'wxid_bob', '秘密', '')",
                "INSERT INTO message VALUES (4, 103, 1, 1, 4000, 'wxid_bob', '再见', '')",
                "INSERT INTO message VALUES (5, 0, 1, 0, 5000, '12345@chatroom', 'wxid_dave:\n大家好', '')",
                "INSERT INTO message VALUES (6, 104, 1, 1, 6000, '12345@chatroom', '收到', '')",
                "INSERT INTO message VALUES (7, 105, 1, 0, 500, 'gh_news', '今日新闻', '')",
                "INSERT INTO message VALUES (8, 0, 1, 0, 7000, 'wxid_eve', '删掉我了', '')");
        // A second account with one contact and one message, so the picker shows two rows, and
        // still shows one when the first database is made unreadable.
        account("b2", "wxid_zed", "Zed",
                "INSERT INTO rcontact VALUES ('wxid_yan', '', '', 'Yan', 3, 0)",
                "INSERT INTO message VALUES (1, 201, 1, 0, 1000, 'wxid_yan', 'hi', '')");
    }

    /**
     * Creates the account folder and a database with the four tables the app reads. It stores the
     * uid in userinfo row 2 and the nickname in row 4, which the picker shows as
     * 'Zed|微信号：wxid_zed'. It then runs the given SQL rows in order and returns the file.
     */
    File account(String dir, String uid, String nick, String... rows) {
        File db = new File(root, "com.tencent.mm/" + dir + "/EnMicroMsg.db");
        // openOrCreateDatabase creates the file but not its missing parent folders, so the folders
        // must exist first.
        db.getParentFile().mkdirs();
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
        sql.execSQL("CREATE TABLE userinfo (id INTEGER PRIMARY KEY, type INT, value TEXT)");
        sql.execSQL("CREATE TABLE rcontact (username TEXT PRIMARY KEY, alias TEXT, conRemark TEXT, nickname TEXT, type INTEGER, verifyFlag INTEGER)");
        sql.execSQL("CREATE TABLE chatroom (chatroomname TEXT PRIMARY KEY, memberlist TEXT)");
        sql.execSQL("CREATE TABLE message (msgId INTEGER PRIMARY KEY, msgSvrId INTEGER, type INT, isSend INT, createTime INTEGER, talker TEXT, content TEXT, imgPath TEXT)");
        sql.execSQL("INSERT INTO userinfo VALUES (2, 3, '" + uid + "')");
        sql.execSQL("INSERT INTO userinfo VALUES (4, 3, '" + nick + "')");
        for (String row : rows) {
            sql.execSQL(row);
        }
        // Closing releases the file before the activities open the same path.
        sql.close();
        return db;
    }

    /** The extras WxUserAdapter hands WeMainActivity for Alice. */
    Intent aliceIntent(int tab, boolean friendVip, boolean msgVip) {
        Intent intent = new Intent();
        intent.putExtra("wx_user_entity_uid", "wxid_alice");
        intent.putExtra("wx_user_entity_backup_folder", root.getPath());
        intent.putExtra("wx_user_entity_dbpath", aliceDb.getPath());
        intent.putExtra("wx_user_entity_nickname", "Alice");
        intent.putExtra("is_wx_friend_vip", friendVip);
        intent.putExtra("is_wx_msg_vip", msgVip);
        // tab_id picks the starting tab: the tests use 1 for chats, 2 for contacts and 3 for
        // restore, as the views they look up show.
        intent.putExtra("tab_id", tab);
        return intent;
    }

    /**
     * Polls up to 500 times. Each pass sleeps 10 ms and then runs everything queued on the paused
     * main looper, so background loading that posts its result back can deliver it; this caps a
     * wait at roughly five seconds. The condition is checked once more for the assertion, so a
     * success on the last pass still counts, and a timeout fails with 'timed out'.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * A fresh measure and layout binds rows for the adapter's current contents. A RecyclerView
     * only creates children for rows that fit, so the 20000-pixel height leaves room for every row
     * of these small lists; rows and row depend on that.
     */
    static RecyclerView loaded(RecyclerView list) throws InterruptedException {
        await(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The shown texts of each row, "|"-joined. */
    static List<String> rows(RecyclerView list) throws InterruptedException {
        // The list is laid out again on every call, so a call made after a search has changed the
        // data sees only the filtered rows.
        loaded(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getChildAt(i), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    /**
     * Walks the tree depth first in child order and appends each non-empty TextView text, with '|'
     * before every piece except the first. A view that is not VISIBLE is skipped together with its
     * whole subtree, so hidden labels never reach the assertions. For an account row this gives
     * 'Alice|微信号：wxid_alice'.
     */
    static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /**
     * Returns the child of the first row whose joined text contains the given piece. Child i
     * matches entry i because both come from the same laid-out children in the same order. A
     * missing text fails and lists every row shown.
     */
    static View row(RecyclerView list, String text) throws InterruptedException {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    /** A user's tap, later than the app's double-tap guard interval (ClickThrottle, wall clock). */
    static void click(View view) {
        // Zeroing the stored time lets clicks that follow each other within milliseconds in one
        // test each count as a new tap.
        ClickThrottle.lastClickTime = 0;
        // performClick returns false when no click listener ran, so this also checks that the view
        // is wired.
        assertTrue(view.performClick());
        // Runs the work the click posted to the main thread before the caller looks for its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(android.app.Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start. A
        // test that clicks several buttons checks each start right after its click; otherwise a
        // later check would see an earlier intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        // Compares the full class name of the component the intent targets.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static TextView text(android.app.Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void homeHubListsBothAccountsAndOpensTheChosenOne() throws Exception {
        PictureMainActivity main = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        // Finishes the work posted during setup before the tile is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(main.findViewById(R.id.home_item_wx_msg));
        Intent listIntent = started(main, WeUserlistActivity.class);
        assertEquals(root.getPath(), listIntent.getStringExtra("wx_restore_root_dir"));

        WeUserlistActivity list = Robolectric.buildActivity(WeUserlistActivity.class, listIntent).setup().get();
        assertEquals("选择微信账号", text(list, app.ecwx.R.id.title).getText().toString());
        RecyclerView users = list.findViewById(app.ecwx.R.id.recyclerView_wxuser_list);
        List<String> rows = rows(users);
        // One row per account folder, a1 and b2.
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.contains("Alice|微信号：wxid_alice"));
        assertTrue(rows.toString(), rows.contains("Zed|微信号：wxid_zed"));

        click(row(users, "Alice"));
        Intent account = started(list, WeMainActivity.class);
        assertEquals("wxid_alice", account.getStringExtra("wx_user_entity_uid"));
        assertEquals(aliceDb.getPath(), account.getStringExtra("wx_user_entity_dbpath"));
        assertEquals(root.getPath(), account.getStringExtra("wx_user_entity_backup_folder"));
        assertEquals("Alice", account.getStringExtra("wx_user_entity_nickname"));
        // The picker opens the chats tab, the same tab_id 1 the chat tests give aliceIntent.
        assertEquals(1, account.getIntExtra("tab_id", 0));
    }

    @Test
    public void chatListShowsDeletedCountsAndChatShowsMessagesInOrderWithoutVip() throws Exception {
        WeMainActivity main = Robolectric.buildActivity(WeMainActivity.class, aliceIntent(1, false, false)).setup().get();
        RecyclerView chats = main.findViewById(R.id.wx_bakup_contactList);
        List<String> rows = rows(chats);
        // Chats come newest first by their latest message: wxid_eve at 7000, the group at 6000, 老鲍
        // at 4000, 新闻早报 at 500, then Carol, who has no messages and shows only her name. wxid_eve
        // has no contact row, so it shows by id, and its only message is deleted, so its preview
        // is the hidden text.
        assertEquals(rows.toString(), 5, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("wxid_eve|" + HIDDEN));
        assertTrue(rows.get(1), rows.get(1).startsWith("家庭群|收到|"));
        // The group and 老鲍 each have one message with msgSvrId 0, and that count ends their rows.
        assertTrue(rows.get(1), rows.get(1).endsWith("|[共1条已删除消息]"));
        assertTrue(rows.get(2), rows.get(2).startsWith("老鲍|再见|"));
        assertTrue(rows.get(2), rows.get(2).endsWith("|[共1条已删除消息]"));
        assertTrue(rows.get(3), rows.get(3).startsWith("新闻早报|今日新闻|"));
        assertEquals("Carol", rows.get(4));
        // Without either VIP flag the footer is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.wx_footer).getVisibility());

        // 老鲍 is the conRemark of wxid_bob, which the list shows in place of the nickname Bob.
        click(row(chats, "老鲍"));
        Intent chatIntent = started(main, WeNavimsgChatActivity.class);
        WeNavimsgChatActivity chat = Robolectric.buildActivity(WeNavimsgChatActivity.class, chatIntent).setup().get();
        assertEquals("老鲍", text(chat, app.ecwx.R.id.title).getText().toString());
        List<String> messages = rows(chat.findViewById(app.ecwx.R.id.recyclerViewWxChat));
        // All four messages of this chat appear in createTime order, 1000 to 4000. The deleted
        // third keeps its place but shows HIDDEN, and its content never reaches the screen.
        assertEquals(4, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("你好"));
        assertTrue(messages.get(1), messages.get(1).contains("在吗"));
        assertTrue(messages.get(2), messages.get(2).contains(HIDDEN));
        assertFalse(messages.toString(), messages.toString().contains("秘密"));
        assertTrue(messages.get(3), messages.get(3).contains("再见"));

        click(chat.findViewById(app.ecwx.R.id.wx_message_bt_send));
        Intent pay = started(chat, PicturePaymentWXfriendMsgActivity.class);
        assertEquals("41", pay.getStringExtra("businessMimeType"));
    }

    @Test
    public void groupChatWithVipShowsDeletedMessagesAndStripsTheSender() throws Exception {
        // Only the message VIP flag is set, and the intent names the group directly, so the test
        // opens the chat without going through the chat list.
        Intent intent = aliceIntent(1, false, true);
        intent.putExtra("wx_contact_username", "12345@chatroom");
        intent.putExtra("wx_msgchat_conremark", "家庭群");
        WeNavimsgChatActivity chat = Robolectric.buildActivity(WeNavimsgChatActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(app.ecwx.R.id.recyclerViewWxChat);
        List<String> messages = rows(list);
        // Only messages 5 and 6 have the group as talker.
        assertEquals(2, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("大家好"));
        // Message 5 is stored as 'wxid_dave:' plus a newline plus the text, and the bubble must
        // show only the text.
        assertFalse(messages.get(0), messages.get(0).contains("wxid_dave:"));
        // Child 0 is deleted message 5. With VIP its text is shown in red instead of being
        // replaced.
        TextView deleted = list.getChildAt(0).findViewById(R.id.wx_msgchat_view_item_layout_l_text);
        assertEquals(Color.RED, deleted.getCurrentTextColor());
        // With the message VIP flag the ad view is gone.
        assertEquals(View.GONE, chat.findViewById(app.ecwx.R.id.ad_view).getVisibility());
    }

    @Test
    public void contactsTabListsFriendsByLetterAndDetailsMaskTheIdWithoutVip() throws Exception {
        WeMainActivity main = Robolectric.buildActivity(WeMainActivity.class, aliceIntent(2, false, false)).setup().get();
        RecyclerView friends = main.findViewById(R.id.city_list);
        List<String> rows = rows(friends);
        // Three fixed entry rows come first, then friends sorted by letter: Carol (C), 老鲍 (L) and
        // wxid_eve (W). The account itself, the group and 新闻早报 are not in this list. wxid_eve
        // shows by id because it has a message but no contact row.
        assertEquals(rows.toString(), 6, rows.size());
        assertEquals("群聊", rows.get(0));
        assertEquals("公众号", rows.get(1));
        assertEquals("群聊好友", rows.get(2));
        assertEquals("Carol", rows.get(3));
        assertEquals("老鲍", rows.get(4));
        assertEquals("wxid_eve", rows.get(5));
        // The friend that has messages but no contact row is drawn in red.
        TextView deletedFriend = friends.getChildAt(5).findViewById(R.id.wx_contact_title_name);
        assertEquals(Color.RED, deletedFriend.getCurrentTextColor());
        // Without the friend VIP flag the hint layout is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.friend_hint_layout).getVisibility());

        click(main.findViewById(R.id.payButton));
        assertEquals("82", started(main, PicturePaymentWXfriendMsgActivity.class).getStringExtra("businessMimeType"));

        click(row(friends, "老鲍"));
        Intent detailsIntent = started(main, WeNaviFriendDetailsInfoActivity.class);
        WeNaviFriendDetailsInfoActivity details = Robolectric.buildActivity(WeNaviFriendDetailsInfoActivity.class, detailsIntent).setup().get();
        assertEquals("老鲍", text(details, R.id.remark).getText().toString());
        String id = text(details, R.id.alias).getText().toString();
        // Without friend VIP the alias bob_w is shown as its first two characters followed by
        // stars, and the full alias never appears.
        assertTrue(id, id.contains("bo**********"));
        assertFalse(id, id.contains("bob_w"));

        click(details.findViewById(R.id.add_wxid));
        assertEquals("81", started(details, PicturePaymentWxidAddActivity.class).getStringExtra("businessMimeType"));
        click(details.findViewById(R.id.forward));
        assertEquals("82", started(details, PicturePaymentWXfriendMsgActivity.class).getStringExtra("businessMimeType"));
    }

    @Test
    public void friendDetailsWithVipShowTheWholeIdAndCopyIt() throws Exception {
        // Only the friend VIP flag is set, which hides the hint and, on the details screen, shows
        // the whole alias.
        WeMainActivity main = Robolectric.buildActivity(WeMainActivity.class, aliceIntent(2, true, false)).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.friend_hint_layout).getVisibility());
        click(row(main.findViewById(R.id.city_list), "老鲍"));
        WeNaviFriendDetailsInfoActivity details = Robolectric.buildActivity(WeNaviFriendDetailsInfoActivity.class,
                started(main, WeNaviFriendDetailsInfoActivity.class)).setup().get();
        assertEquals("微信号：bob_w", text(details, R.id.alias).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.send_forward).getVisibility());

        // The copy button puts the unmasked alias on the clipboard and confirms with a toast;
        // Robolectric keeps the text of the latest toast for the check.
        click(details.findViewById(R.id.copy_text));
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bob_w", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("微信号已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupsMembersAndOfficialAccountsShowTheirRows() throws Exception {
        // With the friend VIP flag the group list shows without its banner.
        WeMainActivity main = Robolectric.buildActivity(WeMainActivity.class, aliceIntent(2, true, false)).setup().get();
        RecyclerView friends = main.findViewById(R.id.city_list);

        click(row(friends, "群聊好友"));
        Intent groupsIntent = started(main, WeNaviFriendChildQLActivity.class);
        WeNaviFriendChildQLActivity groups = Robolectric.buildActivity(WeNaviFriendChildQLActivity.class, groupsIntent).setup().get();
        RecyclerView groupList = groups.findViewById(R.id.recyclerView);
        assertEquals(List.of("家庭群"), rows(groupList));
        assertEquals(View.GONE, groups.findViewById(R.id.vip_banner).getVisibility());

        click(groupList.getChildAt(0));
        Intent membersIntent = started(groups, WeNaviFriendChildQLHYActivity.class);
        WeNaviFriendChildQLHYActivity members = Robolectric.buildActivity(WeNaviFriendChildQLHYActivity.class, membersIntent).setup().get();
        // Members follow the group's memberlist order. wxid_alice shows as Alice, wxid_bob by its
        // remark 老鲍, and wxid_dave by id because it has no contact row.
        assertEquals(List.of("Alice", "老鲍", "wxid_dave"), rows(members.findViewById(R.id.recyclerView)));

        // The contact list built from main is still laid out, so it can be clicked again after the
        // other activities were built.
        click(row(friends, "公众号"));
        Intent gzhIntent = started(main, WeNaviFriendChildGZHActivity.class);
        WeNaviFriendChildGZHActivity gzh = Robolectric.buildActivity(WeNaviFriendChildGZHActivity.class, gzhIntent).setup().get();
        assertEquals(List.of("新闻早报"), rows(gzh.findViewById(R.id.recyclerView)));
    }

    @Test
    public void restoreTabRowsOpenTheSelectors() throws Exception {
        WeMainActivity main = Robolectric.buildActivity(WeMainActivity.class, aliceIntent(3, false, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(main.findViewById(R.id.file_item));
        started(main, PictureSelectorWechatImageActivity.class);
        click(main.findViewById(R.id.image_item));
        started(main, PictureSelectorVideoActivity.class);
        click(main.findViewById(R.id.audio_item));
        started(main, PictureSelectorFileActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.video_item).getVisibility());
    }

    @Test
    public void unreadableDatabaseGivesEmptyLists() throws Exception {
        // Replaces the first account's database with plain bytes, so SQLite cannot open it.
        try (FileOutputStream out = new FileOutputStream(aliceDb)) {
            out.write("not a database, still encrypted".getBytes());
        }
        Intent listIntent = new Intent().putExtra("wx_restore_root_dir", root.getPath())
                .putExtra("businessType", "4").putExtra("businessMimeType", "41");
        WeUserlistActivity list = Robolectric.buildActivity(WeUserlistActivity.class, listIntent).setup().get();
        // Only the readable second account is still listed.
        assertEquals(List.of("Zed|微信号：wxid_zed"), rows(list.findViewById(app.ecwx.R.id.recyclerView_wxuser_list)));

        WeMainActivity main = Robolectric.buildActivity(WeMainActivity.class, aliceIntent(1, false, false)).setup().get();
        // With tab_id 1 the chats fragment is the first fragment.
        app.WxBackupFragment chats = (app.WxBackupFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The test waits for the loading dialog to close, not for an adapter, because a null
        // adapter is also the state while loading is still running.
        await(() -> !chats.loadingDialog.isShowing());
        assertNull(((RecyclerView) main.findViewById(R.id.wx_bakup_contactList)).getAdapter());
    }

    @Test
    public void officialAccountSearchGivesHeadersAndIndexOfTheShownRows() throws Exception {
        // Adds three more rows with the same verifyFlag as 新闻早报 before the screen opens, so the
        // list spans two letters before 新闻早报.
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(aliceDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("INSERT INTO rcontact VALUES ('gh_alpha', '', '', 'Alpha Daily', 3, 24)");
        sql.execSQL("INSERT INTO rcontact VALUES ('gh_apex', '', '', 'Apex', 3, 24)");
        sql.execSQL("INSERT INTO rcontact VALUES ('gh_beta', '', '', 'Beta Daily', 3, 24)");
        sql.close();
        WeNaviFriendChildGZHActivity gzh = Robolectric.buildActivity(WeNaviFriendChildGZHActivity.class, aliceIntent(2, true, false)).setup().get();
        RecyclerView list = gzh.findViewById(R.id.recyclerView);
        // Rows are sorted by name, and 新闻早报 comes last.
        assertEquals(List.of("Alpha Daily", "Apex", "Beta Daily", "新闻早报"), rows(list));
        ((android.widget.EditText) gzh.findViewById(R.id.searchEdit)).setText("Daily");
        // Filtering on 'Daily' leaves Alpha Daily and Beta Daily, and each is now the first row
        // under its letter.
        assertEquals(List.of("Alpha Daily", "Beta Daily"), rows(list));
        // each shown row opens its letter's section, so both carry a header
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        assertTrue(layout.getTopDecorationHeight(list.getChildAt(0)) > 0);
        assertEquals(layout.getTopDecorationHeight(list.getChildAt(0)), layout.getTopDecorationHeight(list.getChildAt(1)));
        // the index bar holds A and B: its last letter is B
        View indexBar = gzh.findViewById(R.id.indexBar);
        // Lays the index bar out by hand at 40 by 200 pixels, so a touch position maps onto its
        // letters.
        indexBar.layout(0, 0, 40, 200);
        // The arguments are down time, event time, action, x, y and meta state. y 199 is the
        // bottom pixel, so the touch lands on the last letter.
        indexBar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 199, 0));
        assertEquals("B", text(gzh, R.id.tv_letter).getText().toString());
    }

    /** While a search filters the contacts, the section headers and the index bar follow the shown rows. */
    @Test
    public void contactSearchHeadsAndIndexesTheMatchedRows() throws Exception {
        WeMainActivity main = Robolectric.buildActivity(WeMainActivity.class, aliceIntent(2, false, false)).setup().get();
        // Loads and lays out the full list before the search text changes it.
        RecyclerView friends = loaded(main.findViewById(R.id.city_list));
        ((android.widget.EditText) main.findViewById(R.id.search_view)).setText("wxid");
        // 'wxid' matches only wxid_eve, and the three entry rows drop out too.
        assertEquals(List.of("wxid_eve"), rows(friends));
        assertTrue(friends.getLayoutManager().getTopDecorationHeight(friends.getChildAt(0)) > 0);

        // A touch at y 0 picks the bar's first letter, which is W because only wxid_eve remains.
        main.findViewById(R.id.index_bar).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 0, 0));
        assertEquals("W", text(main, R.id.tv_side_bar_hint).getText().toString());
    }
}
