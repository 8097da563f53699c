/*
 * Checks where each result page sends the user, with the page opened right after its payment
 * screen so that all it acts on is what that screen left behind. Success and failure pages are
 * judged by the next started intent and by which activities are finishing. The WeChat Pay page is
 * driven by calling onResp with a hand-built PayResp; for the paid cases the test marks the order
 * paid on the server first, so the page's own query finds it paid.
 */
package com.calsatro.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calsatro.wx.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.util.RecoveryCache;

/**
 * The pages a payment ends on, opened as the payment screens open them (an empty bundle, the flow
 * in RecoveryCache as the screen left it), and WeChat Pay's result page.
 */
public class PaymentResultPagesTest extends PaymentTestBase {

    /** WeChat messages and friends (85) paid: the success page goes back to that WeChat account, both unlocked. */
    @Test
    public void successPageOfWeChatPaymentReturnsToAccount() {
        Bundle b = extras("8", "82");
        b.putString("wx_user_entity_uid", "wxid_me");
        b.putString("wx_user_entity_backup_folder", "/sdcard/bk");
        b.putString("wx_user_entity_dbpath", "/sdcard/bk/EnMicroMsg.db");
        PicturePaymentWXfriendMsgActivity pay = open(PicturePaymentWXfriendMsgActivity.class, b);
        // Tapping the combined plan records the flow the success page follows; PaymentScreensTest
        // shows this layout orders 85 instead of the 82 from the extras.
        click(pay, R.id.wx_picture_pay_myanmelayout2);
        PicturePaymentSuccessActivity done = open(PicturePaymentSuccessActivity.class, new Bundle());
        assertEquals(done.getString(R.string.wechat_backup_success_back_to_knowledge),
                ((TextView) done.findViewById(R.id.tw_wechat_backup_btn)).getText().toString());
        click(done, R.id.tw_wechat_backup_btn);
        // The success page got an empty bundle, so the uid and database path below matching the
        // payment screen's bundle proves they reached it through shared state.
        Intent next = shadowOf(done).getNextStartedActivity();
        assertEquals(WeMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wxid_me", next.getStringExtra("wx_user_entity_uid"));
        assertEquals("/sdcard/bk/EnMicroMsg.db", next.getStringExtra("wx_user_entity_dbpath"));
        assertEquals(2, next.getIntExtra("tab_id", 0));
        assertTrue(next.getBooleanExtra("is_wx_friend_vip", false));
        assertTrue(next.getBooleanExtra("is_wx_msg_vip", false));
        // The success page also finishes the payment screen behind it, so back does not return to
        // paying.
        assertTrue(pay.isFinishing());
    }

    /** Quick image clean (65) paid: the success page just closes, and so does the payment screen. */
    @Test
    public void successPageOfQuickCleanCloses() {
        // No plan or channel is tapped: the 65 extras alone set the flow in which the success
        // button only closes.
        PicturePaymentClearActivity pay = open(PicturePaymentClearActivity.class, extras("6", "65"));
        PicturePaymentSuccessActivity done = open(PicturePaymentSuccessActivity.class, new Bundle());
        click(done, R.id.tw_wechat_backup_btn);
        assertNull(shadowOf(done).getNextStartedActivity());
        assertTrue(done.isFinishing());
        assertTrue(pay.isFinishing());
    }

    /** The failure page: its button only closes it; its link opens the home tab and closes the payment screen. */
    @Test
    public void failurePageButtonClosesAndLinkGoesHome() {
        PicturePaymentImagesActivity pay = open(PicturePaymentImagesActivity.class, extras("1", "11"));
        PicturePaymentFailureActivity first = open(PicturePaymentFailureActivity.class, new Bundle());
        // The plain button closes only this page and starts nothing; the payment screen stays
        // alive, as the next assert checks.
        click(first, R.id.tw_btn);
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        // A second failure page is opened because the first is already finishing; its link, unlike
        // the button, starts home and ends the payment screen.
        PicturePaymentFailureActivity second = open(PicturePaymentFailureActivity.class, new Bundle());
        click(second, R.id.tw_wechat_backup_failure_btn_link);
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(PictureMainActivity.class.getName(), next.getComponent().getClassName());
        // Tab 1 here, while the videos success page in PaymentScreensTest asks for tab 2.
        assertEquals(1, next.getIntExtra("tab_id", 0));
        assertTrue(second.isFinishing());
        assertTrue(pay.isFinishing());
    }

    /** WeChat Pay answers "user cancelled" (errCode -2): the result page shows its failure layout. */
    @Test
    public void weChatPayCancelShowsFailureLayout() {
        WXPayEntryActivity page = open(WXPayEntryActivity.class, new Bundle());
        PayResp resp = new PayResp();
        resp.errCode = -2;
        page.onResp(resp);
        // Idling applies the view changes onResp posts to the main thread before their visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.llPayError).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.llPaySuccess).getVisibility());
        // A cancel toasts the order-pending string rather than a failure text, and the test pins
        // that exact string.
        assertEquals(page.getString(R.string.wx_pay_msg_order_pending), ShadowToast.getTextOfLatestToast());
        click(page, R.id.btnPayErrorBack);
        assertTrue(page.isFinishing());
    }

    /** WeChat Pay answers 0: the page asks the server; paid (the test marks it) shows success and unlocks friends (82). */
    @Test
    public void weChatPayDoneAsksServerAndUnlocks() throws Exception {
        Bundle b = extras("8", "82");
        b.putString("wx_user_entity_uid", "wxid_me");
        PicturePaymentWXfriendMsgActivity pay = open(PicturePaymentWXfriendMsgActivity.class, b);
        click(pay, R.id.panbianlayout);
        // Marked paid before the page opens, so the page's first server query already finds it
        // paid.
        server.markPaid(pay.orderNo);
        WXPayEntryActivity page = open(WXPayEntryActivity.class, new Bundle());
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // extData carries the order number as JSON under "No"; with an empty bundle this is the
        // only place the test hands the page the order number.
        resp.extData = "{\"No\":\"" + pay.orderNo + "\"}";
        page.onResp(resp);
        // The expected status is built from the same two string resources, so the check holds in
        // any language.
        String paid = page.getString(R.string.wx_pay_txt_progress_format, page.getString(R.string.wx_pay_txt_status_success));
        TextView status = page.findViewById(R.id.tvPayStatus);
        // The server query finishes off the main thread, so this waits until the status text turns
        // to the paid one.
        pump(() -> paid.equals(status.getText().toString()), 5000);
        assertEquals(paid, status.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.llPayError).getVisibility());
        // In the 85 test of PaymentScreensTest both flags are true; with 82 only the one read by
        // isScanning is set.
        assertTrue(RecoveryCache.isScanning());
        assertFalse(RecoveryCache.isRecoveryDone());
    }

    /** The continue button follows a payment: hidden while asking and after a cancel, shown once the order is paid. */
    @Test
    public void weChatPayContinueOnlyAfterPaid() throws Exception {
        PicturePaymentWXfriendMsgActivity pay = open(PicturePaymentWXfriendMsgActivity.class, extras("8", "82"));
        click(pay, R.id.panbianlayout);
        PayResp resp = new PayResp();
        resp.errCode = -2;
        WXPayEntryActivity cancelled = open(WXPayEntryActivity.class, new Bundle());
        // Checked before any answer too: the continue button starts hidden.
        assertFalse(cancelled.findViewById(R.id.btnPayErrorContinue).isShown());
        cancelled.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.findViewById(R.id.btnPayErrorContinue).isShown());

        // A fresh page takes the paid answer, since the first one has already shown its cancel
        // layout; the same PayResp is reused with new fields.
        server.markPaid(pay.orderNo);
        resp.errCode = 0;
        resp.extData = "{\"No\":\"" + pay.orderNo + "\"}";
        WXPayEntryActivity paid = open(WXPayEntryActivity.class, new Bundle());
        paid.onResp(resp);
        // isShown is true only when the button and every ancestor are visible, so this waits until
        // its whole layout is on screen.
        pump(() -> paid.findViewById(R.id.btnPayErrorContinue).isShown(), 5000);
        assertTrue(paid.findViewById(R.id.btnPayErrorContinue).isShown());
    }
}
