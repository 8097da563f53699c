package com.calsatro.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DeviceUtils;
import app.util.OrderUtil;
import app.util.PayHttpClient;
import app.util.SpHelper;

import com.alibaba.fastjson.JSONObject;
import com.calsatro.wx.widget.lswitch.LSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.StandInClient;
import server.StandInServer;

/** The Mine tab (the main screen's nav_search tab) and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * The keys under which the app keeps login, consent and the large-text setting; tests write
     * them before starting screens and check them after taps.
     */
    private static final String LOGIN_KEY = "loginname_key20";
    private static final String CONSENT_KEY = "phone_init_finish20";
    private static final String LARGE_TEXT_KEY = "isopenoldcareversion20";

    /**
     * The server starts only in the tests that need it, and main is reassigned each time
     * openMineTab runs.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private PictureMainActivity main;

    @Before
    public void setUp() {
        // Fixes ANDROID_ID before each test; the tests compare DeviceUtils.getDeviceId against
        // what the server recorded, so both sides see the same device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void tearDown() {
        // JUnit makes a new instance per test, so server is null in the tests that never start one
        // and there is nothing to stop or uninstall.
        if (server != null) {
            server.stop();
            StandInClient.uninstall();
        }
    }

    /** Starts the main screen as the splash does (consent already given) and taps the Mine tab. */
    private PictureMainActivity openMineTab() {
        // Consent must be stored before the screen is built; the consent test builds the main
        // screen without this key and finds the consent dialog in the way instead.
        SpHelper.putString(CONSENT_KEY, "finish");
        main = Robolectric.buildActivity(PictureMainActivity.class, new Intent(app, PictureMainActivity.class))
                .setup().get();
        // The Mine tab is the nav_search button; idling lets the tab switch settle before rows are
        // clicked.
        main.findViewById(R.id.nav_search).performClick();
        idle();
        return main;
    }

    /**
     * Works on the current main, so it must follow openMineTab or an assignment of main.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times with a 50 ms sleep, about 10 s at most, idling the main looper each
     * round so callbacks from background work run; if the condition is still false the final
     * assertion fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Takes the next intent from the activity's queue of started intents, so successive calls see
     * successive starts; it fails if nothing was started or if another class was.
     */
    private Intent nextStarted(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void loginWithValidPhoneGreetsPutsUserRecordThenLogsOut() throws Exception {
        server = TestDevice.startServer();
        openMineTab();
        click(R.id.wx_mine_btn_login);
        Intent intent = nextStarted(main, PictureMineLoginActivity.class);
        PictureMineLoginActivity login = Robolectric.buildActivity(PictureMineLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.wx_mine_edit_phone)).setText("13812345678");
        login.findViewById(R.id.wx_mine_btn_submit).performClick();
        idle();

        assertTrue(login.isFinishing());
        assertEquals("13812345678", SpHelper.getString(LOGIN_KEY));
        assertEquals(main.getString(R.string.wx_main_mine_hello, "13812345678"), text(R.id.wx_mine_txt_nickname));
        assertEquals(main.getString(R.string.wx_main_mine_logout), text(R.id.wx_mine_btn_login));
        assertEquals(View.VISIBLE, main.findViewById(R.id.wx_mine_layout_nickname).getVisibility());
        // The user record reaches the server asynchronously, so the test waits for exactly one
        // record before reading it.
        waitFor(() -> server.users().size() == 1);
        JSONObject user = server.users().get(0);
        assertEquals(DeviceUtils.getDeviceId(app), user.getString("phoneId"));
        assertEquals(20, user.getIntValue("apkId"));
        assertEquals(0, user.getIntValue("isDel"));
        assertNotNull(user.getString("createTime"));

        // The same button now reads logout; clicking it starts no screen, removes the login key
        // and hides the nickname.
        click(R.id.wx_mine_btn_login);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(SpHelper.contains(LOGIN_KEY));
        assertEquals(main.getString(R.string.wx_main_mine_login_click), text(R.id.wx_mine_btn_login));
        assertFalse(main.findViewById(R.id.wx_mine_txt_nickname).isShown());
    }

    @Test
    public void invalidOrEmptyPhoneIsRefusedWithToast() {
        PictureMineLoginActivity login = Robolectric.buildActivity(PictureMineLoginActivity.class,
                new Intent(app, PictureMineLoginActivity.class)).setup().get();
        // Empty, an eleven-digit number starting 128, ten digits and twelve digits all must be
        // refused with the same toast.
        for (String phone : new String[]{"", "12812345678", "1381234567", "138123456789"}) {
            // Clears earlier toasts so the assertion sees only this attempt's toast; the phone is
            // the failure message, which names the failing case.
            ShadowToast.reset();
            ((EditText) login.findViewById(R.id.wx_mine_edit_phone)).setText(phone);
            login.findViewById(R.id.wx_mine_btn_submit).performClick();
            idle();
            assertEquals(phone, login.getString(R.string.wx_mine_phonenumber_error), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(login.isFinishing());
        assertFalse(SpHelper.contains(LOGIN_KEY));
    }

    @Test
    public void accountCancellationMarksUserDeletedUnbindsOrdersAndClearsLogin() throws Exception {
        server = TestDevice.startServer();
        String phoneId = DeviceUtils.getDeviceId(app);
        // Seeds the server with a live user for this device and one order, so cancellation has a
        // record to mark deleted and an order to unbind.
        PayHttpClient.putJson("http://service.example:8108/user",
                "{\"id\":7,\"phoneId\":\"" + phoneId + "\",\"apkId\":20,\"isDel\":0}");
        OrderUtil.uploadOrder(app, "20990001", "2", "21", 1, 2900, "", 1);
        SpHelper.putString(LOGIN_KEY, "13812345678");

        openMineTab();
        click(R.id.wx_mine_btn_hint);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.wx_btn_logout).performClick();
        idle();

        // Cancellation removes consent as well as login locally, and the server side is then
        // awaited: the order's isDel becomes "1" and the user gets isDel 1 with an editTime.
        assertFalse(dialog.isShowing());
        assertFalse(SpHelper.contains(LOGIN_KEY));
        assertFalse(SpHelper.contains(CONSENT_KEY));
        waitFor(() -> main.getString(R.string.wx_main_mine_logged_toast).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "1".equals(server.orders().get(0).getString("isDel")));
        JSONObject user = server.users().get(0);
        assertEquals(1, user.getIntValue("isDel"));
        assertNotNull(user.getString("editTime"));
    }

    @Test
    public void largeTextSwitchIsStoredAndNextViewUsesLargeLayout() {
        openMineTab();
        LSwitch lswitch = main.findViewById(R.id.lswitch);
        float normalSize = ((TextView) main.findViewById(R.id.wx_mine_btn_login)).getTextSize();
        assertFalse(lswitch.isChecked());

        lswitch.performClick();
        idle();
        // On is stored as the string "true"; off, below, removes the key rather than storing
        // false.
        assertEquals("true", SpHelper.getString(LARGE_TEXT_KEY));
        assertEquals(main.getString(R.string.old_care_version_on), ShadowToast.getTextOfLatestToast());

        // The large text shows only in views built after the switch, so the screen is finished and
        // the tab opened again before the text size is compared.
        main.finish();
        openMineTab();
        LSwitch again = main.findViewById(R.id.lswitch);
        assertTrue(again.isChecked());
        assertTrue(((TextView) main.findViewById(R.id.wx_mine_btn_login)).getTextSize() > normalSize);

        again.performClick();
        idle();
        assertFalse(SpHelper.contains(LARGE_TEXT_KEY));
        assertEquals(main.getString(R.string.old_care_version_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceWithoutWeChatShowsTooOldToast() {
        openMineTab();
        // The contact dialog's button targets an app that is not installed on the test device, so
        // it closes the dialog and shows the fixed toast asserted below.
        click(R.id.wx_mine_btn_contact);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.wx_main_mine_contact_info),
                ((TextView) dialog.findViewById(R.id.wx_popup_msg_content)).getText().toString());
        dialog.findViewById(R.id.wx_popup_btn_contact).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("当前微信版本不支持", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void legalRowsOpenTheirPagesInWebView() {
        openMineTab();
        int[] rows = {R.id.wx_mine_btn_privacy, R.id.wx_mine_btn_user_agreement,
                R.id.wx_mine_btn_third_party, R.id.wx_mine_btn_info_sharing};
        // Pairs with rows by index: the privacy row loads the "js_user_agreement" page and the
        // user agreement row the "js" page, as the code maps them.
        String[] pages = {"js_user_agreement", "js", "js_user_info", "js_third_share"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            // Each iteration takes its own started intent, so a row that started nothing would
            // fail here rather than reuse an earlier start.
            Intent intent = nextStarted(main, PictureUserPrivateActivity.class);
            PictureUserPrivateActivity page = Robolectric.buildActivity(PictureUserPrivateActivity.class, intent).setup().get();
            WebView webView = page.findViewById(R.id.browser_webview);
            assertEquals("https://vendor.example/ys/" + pages[i], shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void permissionRowsOfferMissingPermissionsAndRefreshAfterSettings() {
        // With all-files access off and camera and location never granted, all three rows show the
        // settings offer.
        TestDevice.grantAllFilesAccess(false);
        openMineTab();
        click(R.id.wx_mine_btn_permission);
        Intent intent = nextStarted(main, PermissionManageActivity.class);
        PermissionManageActivity screen = Robolectric.buildActivity(PermissionManageActivity.class, intent).setup().get();
        String offer = screen.getString(R.string.txt_settings);
        TextView camera = screen.findViewById(R.id.camera_status);
        assertEquals(offer, ((TextView) screen.findViewById(R.id.storage_status)).getText().toString());
        assertEquals(offer, ((TextView) screen.findViewById(R.id.location_status)).getText().toString());
        assertEquals(offer, camera.getText().toString());

        camera.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(2935, settings.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The result code is RESULT_CANCELED, yet the status still turns to enabled, so the screen
        // re-checks the permission whatever the settings screen returns.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.txt_enabled), camera.getText().toString());
        // Empties the queue of starts for result, so the final null check sees only what the
        // second camera click starts.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // Drops the screen's own start by the Mine tab.
        }
        // Once the permission is granted, tapping the status starts no settings screen.
        camera.performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void aboutUsPageOpensAndIcpLinkOpensItsUrl() {
        openMineTab();
        click(R.id.wx_mine_btn_abort);
        Intent intent = nextStarted(main, PictureMineAbortUsActivity.class);
        PictureMineAbortUsActivity about = Robolectric.buildActivity(PictureMineAbortUsActivity.class, intent).setup().get();
        // The title is the title_name format filled with the about button's text.
        assertEquals(about.getString(R.string.title_name, about.getString(R.string.mine_about_us_button)),
                ((TextView) about.findViewById(R.id.title_toptv)).getText().toString());
        about.findViewById(R.id.back_iv).performClick();
        assertTrue(about.isFinishing());

        TextView icp = main.findViewById(R.id.wx_mine_text_icp_link);
        Spanned spanned = (Spanned) icp.getText();
        // The first clickable span in the footer text is the registration link; its covered text
        // and the URL its click starts with ACTION_VIEW are both checked.
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        assertEquals("桂ICP备20000089号-2A", spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
        link.onClick(icp);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://beian.miit.gov.cn", browser.getDataString());
    }

    @Test
    public void faqRowOpensQuestionsAndAnswers() {
        openMineTab();
        click(R.id.wx_mine_btn_question);
        Intent intent = nextStarted(main, PictureMineQuestionActivity.class);
        PictureMineQuestionActivity faq = Robolectric.buildActivity(PictureMineQuestionActivity.class, intent).setup().get();
        LinearLayout list = faq.findViewById(R.id.question_list);
        assertEquals(LinearLayout.VERTICAL, list.getOrientation());
        // The list holds 16 children, the first two being the first question and its answer.
        assertEquals(16, list.getChildCount());
        assertEquals(faq.getString(R.string.picture_our_question01_Q), ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(faq.getString(R.string.picture_our_question01_A), ((TextView) list.getChildAt(1)).getText().toString());
        faq.findViewById(R.id.back_iv).performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void consentDialogLinkShowsAgreementTextFromAssets() throws Exception {
        // No consent key is stored here, so building the main screen shows the consent dialog that
        // the test reads.
        main = Robolectric.buildActivity(PictureMainActivity.class, new Intent(app, PictureMainActivity.class))
                .setup().get();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView content = consent.findViewById(R.id.agree_tv_content);
        Spanned spanned = (Spanned) content.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The first clickable span of the consent text opens the user agreement screen with the
        // useragree extra set to "1".
        links[0].onClick(content);
        Intent intent = nextStarted(main, PictureUserAgreementActivity.class);
        assertEquals("1", intent.getStringExtra("useragree"));

        PictureUserAgreementActivity page = Robolectric.buildActivity(PictureUserAgreementActivity.class, intent).setup().get();
        String shown = ((TextView) page.findViewById(R.id.content_text)).getText().toString();
        // The page text is expected to start with its heading line and to contain the agreement
        // page's address.
        assertTrue(shown, shown.startsWith("用户协议\n"));
        assertTrue(shown, shown.contains("https://vendor.example/ys/js_user_agreement"));
    }

    /** With the server out of reach the deregistration is not reported as done. */
    @Test
    public void failedAccountCancellationShowsRequestError() throws Exception {
        server = TestDevice.startServer();
        // Stopping the server right after starting it makes the cancellation request fail, which
        // should end in the request_error toast and not the logged-out one.
        server.stop();
        SpHelper.putString(LOGIN_KEY, "13812345678");
        openMineTab();
        click(R.id.wx_mine_btn_hint);
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_btn_logout).performClick();
        idle();

        waitFor(() -> main.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
