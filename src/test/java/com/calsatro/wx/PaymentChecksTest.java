/*
 * Drives payment screens with bad input or a dropped QR code and checks that no order reaches the
 * server and no result page opens. The input tests fill the fields, tap the pay button and read
 * the latest toast, then pause and confirm the server's order list is empty. The QR tests place an
 * unpaid order, cancel its dialog through closeQrCode, and only then mark the order paid, so a
 * poll still running would be caught opening the success page. clickText lets the leave-prompt
 * test press a dialog button by its label.
 */
package com.calsatro.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;

import app.config.PriceConfig;
import app.dialog.CustomDialog;

import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.robolectric.shadows.ShadowToast;

/**
 * The checks the payment jobs rest on: the engineer screen's phone rule and ID, the WeChat-id
 * screen's non-empty id, closing the QR code stopping the poll, and the leave-page prompt.
 */
public class PaymentChecksTest extends PaymentTestBase {

    /** The engineer screen refuses a bad phone number and a bad ID; nothing is ordered. */
    @Test
    public void engineerScreenRefusesBadPhoneAndId() throws Exception {
        PicturePaymentWxFriendMsgRgActivity a = openEngineerScreen();
        EditText phone = a.findViewById(R.id.wximfor_telephone);
        EditText id = a.findViewById(R.id.wximfor_idnumber);
        // The ID 12345 is one the engineer test in PaymentScreensTest gets past, so this toast can
        // only come from the phone number.
        phone.setText("12812345678");
        id.setText("12345");
        click(a, R.id.btn_pay_immediate);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Now the phone is the one accepted in PaymentScreensTest, so the ID toast comes from the
        // twelve-digit ID alone; the next try shows a short ID with a letter in it is refused as
        // well.
        phone.setText("13812345678");
        id.setText("123456789012");
        click(a, R.id.btn_pay_immediate);
        assertEquals(a.getString(R.string.please_enter_id_number), ShadowToast.getTextOfLatestToast());
        id.setText("12a45");
        click(a, R.id.btn_pay_immediate);
        assertEquals(a.getString(R.string.please_enter_id_number), ShadowToast.getTextOfLatestToast());
        // The pause gives any background order request time to land before the server's list is
        // read; without it an empty list could just mean the request had not arrived yet.
        Thread.sleep(100);
        assertTrue(server.orders().isEmpty());
    }

    /** The WeChat-id screen refuses an empty (or blank) id; nothing is ordered. */
    @Test
    public void wxidAddRefusesBlankId() throws Exception {
        Bundle b = extras("8", "81");
        b.putBoolean("is_wx_original_id_add", false);
        PicturePaymentWxidAddActivity a = open(PicturePaymentWxidAddActivity.class, b);
        ((EditText) a.findViewById(R.id.wxid_input)).setText("   ");
        // The id holds only spaces, so this toast shows only if the screen trims the input before
        // its emptiness check.
        click(a, R.id.submit_btn);
        assertEquals(a.getString(R.string.txt_wx_original_id_no_hint), ShadowToast.getTextOfLatestToast());
        Thread.sleep(100);
        assertTrue(server.orders().isEmpty());
    }

    /** Waits for the QR code, backs out of it as the user does, and checks that the poll stops there. */
    private static int closeQrCode(Supplier<CustomDialog> dialog, IntSupplier pollCount) throws Exception {
        // The dialog appears only after the order comes back, so this waits up to 5000 ms for it
        // to exist and show; reading it sooner would give null.
        pump(() -> dialog.get() != null && dialog.get().isShowing(), 5000);
        dialog.get().cancel(); // the user backs out of the QR code
        // Idling runs the cancel handling queued on the main thread, which is what has to stop the
        // poll.
        shadowOf(Looper.getMainLooper()).idle();
        // The first pause lets a query already under way finish before the count is sampled; the
        // 300 ms after it gives a poll still running time to add a query, which the assert would
        // catch.
        Thread.sleep(100);
        int stoppedAt = pollCount.getAsInt();
        Thread.sleep(300);
        assertEquals("no query after the close", stoppedAt, pollCount.getAsInt());
        return stoppedAt;
    }

    /** Closing the QR code stops the poll: paying afterwards no longer opens the success page. */
    @Test
    public void closingQrDialogStopsThePoll() throws Exception {
        // One queued item, as in the images test of PaymentScreensTest, where the order's
        // recoveryCount follows the size of this list.
        PriceConfig.payList.addAll(media("/sdcard/a.jpg"));
        PicturePaymentImagesActivity a = open(PicturePaymentImagesActivity.class, extras("1", "11"));
        a.findViewById(R.id.pay_option3).performClick();
        // false leaves the order unpaid, so the poll has nothing to stop on but the close.
        pay(a, R.id.pay_submit_button, () -> a.outTradeNo, false);
        int stoppedAt = closeQrCode(() -> a.qrCodeDialog, () -> a.pollCount);
        assertTrue("the poll had not run out", stoppedAt < 450);
        // Marking paid only after the close is the real check: a live poll would now see paid and
        // open the success page, so startedClass must give null within 500 ms.
        server.markPaid(a.outTradeNo);
        assertNull(startedClass(a, 500));
    }

    /** On the WeChat-id screen too, closing the QR code stops the Alipay poll. */
    @Test
    public void wxidAddClosingQrDialogStopsThePoll() throws Exception {
        PicturePaymentWxidAddActivity a = open(PicturePaymentWxidAddActivity.class, extras("8", "81"));
        ((EditText) a.findViewById(R.id.wxid_input)).setText("friend_id");
        // The scanner button picks Alipay QR, the channel that shows the dialog and polls.
        a.findViewById(R.id.alipay_btn_scanner).performClick();
        pay(a, R.id.submit_btn, () -> a.orderNo, false);
        closeQrCode(() -> a.qrCodeDialog, () -> a.pollCount);
        server.markPaid(a.orderNo);
        assertNull(startedClass(a, 500));
    }

    /** Back on a payment screen asks first: "继续恢复" keeps the screen, "停止恢复" leaves it. */
    @Test
    public void leavePromptKeepsOrLeavesAsItsButtonsSay() throws Exception {
        PicturePaymentAudiosActivity a = open(PicturePaymentAudiosActivity.class, extras("3", "30"));
        // Back only raises the prompt; the activity stays open until one of its buttons is
        // pressed.
        a.onBackPressed();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        clickText(prompt, a.getString(R.string.continue_rec));
        assertTrue(!a.isFinishing());
        // A second back raises a new prompt, and getLatestDialog returns that one rather than the
        // dismissed first.
        a.onBackPressed();
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog(), a.getString(R.string.stop_rec));
        assertTrue(a.isFinishing());
    }

    /**
     * Searches the dialog's whole view tree for the exact text and requires exactly one match, so
     * a wrong or shared label fails the test; it then clicks and idles the main looper so the
     * button's handler has run before the caller asserts.
     */
    private static void clickText(android.app.Dialog dialog, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
