/*
 * For each screen, the test fills the PriceConfig list that screen's caller fills, opens it with
 * extras holding the business type and mimeType, taps a plan and a payment channel, and submits
 * through pay, which hands back the order as the server received it. payRequest then shows which
 * Alipay endpoint was called and with what amounts, and startedClass or started shows which result
 * page followed. RecoveryCache flags show which flow the screen chose for the result page. The
 * order number is read from the activity's own field: outTradeNo on the images screen, orderNo on
 * the rest.
 */
package com.calsatro.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.config.PriceConfig;
import app.util.RecoveryCache;

import org.robolectric.shadows.ShadowToast;

/**
 * Buying a recovery on each payment screen, started with the extras its caller builds: pick a plan,
 * pick Alipay app or Alipay QR, pay. The order goes to the stand-in server, which answers unpaid
 * unless the test marks the order paid.
 */
public class PaymentScreensTest extends PaymentTestBase {

    /** Images, from the preview (PicturePreviewActivity:230-240): lifetime plan, Alipay app, unpaid. */
    @Test
    public void imagesAlipayAppUnpaidOpensFailurePage() throws Exception {
        // Two files queued, so the order's recoveryCount and the pay body's Cnt both come out as
        // 2: the count follows the list size.
        PriceConfig.payList.addAll(media("/sdcard/a.jpg", "/sdcard/b.jpg"));
        PicturePaymentImagesActivity a = open(PicturePaymentImagesActivity.class, extras("1", "11"));
        a.findViewById(R.id.camera_multi_choose_option_layout_B).performClick();
        a.findViewById(R.id.pay_option1).performClick();
        JSONObject o = pay(a, R.id.pay_submit_button, () -> a.outTradeNo, false);
        assertEquals(PicturePaymentFailureActivity.class.getName(), startedClass(a, 5000));
        assertEquals("11", o.getString("mimeType"));
        assertEquals(2, o.getIntValue("recoveryCount"));
        // The app-pay request keeps its parameters as a JSON string under "body", so it is parsed
        // a second time; the QR requests put them under "query", as the videos test reads.
        JSONObject body = JSON.parseObject(payRequest(a.outTradeNo).getString("body"));
        assertEquals("6800", body.getString("sumFee"));
        assertEquals("2", body.getString("Cnt"));
        // Alipay app goes to apppay.json, while the QR channel in the videos test goes to
        // appscannerpay.json.
        assertEquals("/v1/alipay/apppay.json", payRequest(a.outTradeNo).getString("path"));
    }

    /** Videos, from the video player (PictureVideoPlayActivity:184-193): year plan, Alipay QR, paid; the success page leads to the orders tab. */
    @Test
    public void videosAlipayQrPaidOpensSuccessPage() throws Exception {
        // Each screen reads its own list: videos use selectedMedia, clear uses selectedMediaList,
        // the others payList.
        PriceConfig.selectedMedia.addAll(media("/sdcard/v.mp4"));
        PicturePaymentVideosActivity a = open(PicturePaymentVideosActivity.class, extras("2", "20"));
        // year_layout is the plan whose price text reads 68 (see
        // videoPlansSayOneYearAndPermanent), the same 68 asserted as totalFee below.
        a.findViewById(R.id.year_layout).performClick();
        a.findViewById(R.id.check_pay_layout3).performClick();
        JSONObject o = pay(a, R.id.buy_button, () -> a.orderNo, true);
        PicturePaymentSuccessActivity done = open(PicturePaymentSuccessActivity.class, started(a, 5000));
        assertEquals("/v1/alipay/appscannerpay.json", payRequest(a.orderNo).getString("path"));
        assertEquals("68", payRequest(a.orderNo).getJSONObject("query").getString("totalFee"));
        assertEquals(1, o.getIntValue("recoveryCount"));
        click(done, R.id.tw_wechat_backup_btn);
        Intent next = shadowOf(done).getNextStartedActivity();
        assertEquals(PictureMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("the orders tab", 2, next.getIntExtra("tab_id", 0));
        assertTrue(done.isFinishing());
        assertTrue("2906 closes the payment screen", a.isFinishing());
    }

    /** Audios, from the audio player (PicturePlayAudioActivity:203-211): first plan, Alipay app, paid. */
    @Test
    public void audiosAlipayAppPaidOpensSuccessPage() throws Exception {
        PriceConfig.payList.addAll(media("/sdcard/a.amr"));
        PicturePaymentAudiosActivity a = open(PicturePaymentAudiosActivity.class, extras("3", "30"));
        a.findViewById(R.id.llPayMonthly).performClick();
        a.findViewById(R.id.llPayTypeOne).performClick();
        JSONObject o = pay(a, R.id.btnPay, () -> a.orderNo, true);
        assertEquals(PicturePaymentSuccessActivity.class.getName(), startedClass(a, 5000));
        assertEquals("30", o.getString("mimeType"));
        // The first plan of the audio screen carries 38 as its totalFee on the Alipay app route.
        assertEquals("38", payRequest(a.orderNo).getJSONObject("query").getString("totalFee"));
    }

    /** Clear, from the clean scan (PictureSelectorClearImageActivity:491-497): permanent 65, Alipay app, unpaid. */
    @Test
    public void clearAlipayAppUnpaidOpensFailurePage() throws Exception {
        // The list is assigned whole rather than appended to, so the count below is exactly this
        // one file.
        PriceConfig.selectedMediaList = new ArrayList<>(media("/sdcard/c.jpg"));
        PicturePaymentClearActivity a = open(PicturePaymentClearActivity.class, extras("6", "65"));
        a.findViewById(R.id.op65PermanentLayout).performClick();
        a.findViewById(R.id.channel1Layout).performClick();
        JSONObject o = pay(a, R.id.complete, () -> a.orderNo, false);
        assertEquals(PicturePaymentFailureActivity.class.getName(), startedClass(a, 5000));
        assertEquals("65", o.getString("mimeType"));
        assertEquals(1, o.getIntValue("recoveryCount"));
        // The loading flag is set even though the order stays unpaid, so the screen chooses the
        // quick flow when ordering, not on a paid answer.
        assertTrue("65 takes the quick flow", RecoveryCache.isLoading());
    }

    /** WeChat friend messages, from the friend details (WeNaviFriendDetailsInfoActivity:214-226): both (85), Alipay app, paid. */
    @Test
    public void wxFriendMsgComboPaidSetsBothUnlockFlags() throws Exception {
        Bundle b = extras("8", "82");
        b.putString("wx_user_entity_uid", "wxid_me");
        b.putString("wx_user_entity_backup_folder", "/sdcard/bk");
        b.putString("wx_user_entity_dbpath", "/sdcard/bk/EnMicroMsg.db");
        b.putString("wx_user_entity_nickname", "me");
        PicturePaymentWXfriendMsgActivity a = open(PicturePaymentWXfriendMsgActivity.class, b);
        // Tapping this layout switches the plan from the caller's 82 to 85, which the order's
        // mimeType shows below.
        a.findViewById(R.id.wx_picture_pay_myanmelayout2).performClick();
        a.findViewById(R.id.zhifubaolayout).performClick();
        JSONObject o = pay(a, R.id.btn_picture_pay, () -> a.orderNo, true);
        assertEquals(PicturePaymentSuccessActivity.class.getName(), startedClass(a, 5000));
        assertEquals("85", o.getString("mimeType"));
        // The uid travels from the caller's bundle into the order.
        assertEquals("wxid_me", o.getString("uid"));
        // Both unlock flags and the WeChat flow are set together; with 82 alone, only the
        // isScanning one is (see PaymentResultPagesTest).
        assertTrue(RecoveryCache.isRecoveryDone());
        assertTrue(RecoveryCache.isScanning());
        assertTrue("the success page takes the WeChat flow", RecoveryCache.isActive());
    }

    /** Engineer service, from the engineer list (EngineerAdapter:102-110): phone and ID, Alipay app, unpaid. */
    @Test
    public void engineerServiceFromListUnpaidOpensFailurePage() throws Exception {
        PicturePaymentWxFriendMsgRgActivity a = openEngineerScreen();
        ((EditText) a.findViewById(R.id.wximfor_telephone)).setText("13812345678");
        ((EditText) a.findViewById(R.id.wximfor_idnumber)).setText("12345");
        // The tap picks the payment channel; the test passes no extras, so the 71 below comes from
        // the engineer screen itself.
        a.findViewById(R.id.qrpay_layout).performClick();
        JSONObject o = pay(a, R.id.btn_pay_immediate, () -> a.orderNo, false);
        assertEquals(PicturePaymentFailureActivity.class.getName(), startedClass(a, 5000));
        // The screen sends the phone in the order's "mobile" field and the ID in its "qq" field.
        assertEquals("13812345678", o.getString("mobile"));
        assertEquals("12345", o.getString("qq"));
        assertEquals("71", o.getString("mimeType"));
    }

    /** Add a friend by WeChat id (WeNaviFriendDetailsInfoActivity:183-194): the order carries the id; Alipay QR shows the code; unpaid stays. */
    @Test
    public void wxidAddAlipayQrShowsCodeAndStaysUnpaid() throws Exception {
        Bundle b = extras("8", "81");
        b.putBoolean("is_wx_original_id_add", false);
        PicturePaymentWxidAddActivity a = open(PicturePaymentWxidAddActivity.class, b);
        ((EditText) a.findViewById(R.id.wxid_input)).setText("friend_id");
        // amount_layout is the plan that gives the totalFee of 28 asserted below.
        a.findViewById(R.id.amount_layout).performClick();
        a.findViewById(R.id.alipay_btn_scanner).performClick();
        JSONObject o = pay(a, R.id.submit_btn, () -> a.orderNo, false);
        pump(() -> a.qrCodeDialog != null && a.qrCodeDialog.isShowing(), 5000);
        assertTrue("QR code shown", a.qrCodeDialog.isShowing());
        assertEquals("81", o.getString("mimeType"));
        // The WeChat id travels in the order's "mobile" field, as the engineer phone does.
        assertEquals("friend_id", o.getString("mobile"));
        assertEquals("28", payRequest(a.orderNo).getJSONObject("query").getString("totalFee"));
        // With the code showing and the order unpaid, no result page opens within 300 ms; the poll
        // keeps waiting.
        assertNull(startedClass(a, 300));
    }

    /** All-in-one membership (businessType "9") from the preview: Alipay app, unpaid shows the code's toast. */
    @Test
    public void allPaymentUnpaidShowsToastAndStays() throws Exception {
        PriceConfig.payList.addAll(media("/sdcard/a.jpg"));
        // Business type 9 with mimeType 11: the all-in-one screen opened from the preview.
        PicturePaymentAllActivity a = open(PicturePaymentAllActivity.class, extras("9", "11"));
        a.findViewById(R.id.layout_channel1).performClick();
        pay(a, R.id.payBtn, () -> a.orderNo, false);
        // Waits on the toast itself, since unlike the single-type screens an unpaid order here
        // opens no failure page.
        pump(() -> a.getString(R.string.alipay_payment_fail).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(a.getString(R.string.alipay_payment_fail), ShadowToast.getTextOfLatestToast());
        assertNull(startedClass(a, 100));
        assertFalse(a.isFinishing());
        // paused stays false when unpaid; the paid test below finds it true with the other three
        // flags.
        assertFalse(RecoveryCache.paused);
    }

    /** All-in-one, paid (the test marks it): the membership flags, the export of the selection, and the success page counting it. */
    @Test
    public void allPaymentPaidSetsFlagsAndExportsSelection() throws Exception {
        TestDevice.grantAllFilesAccess(true);
        // A real file with a few bytes of content, so the export after payment has something to
        // copy.
        File src = new File(Environment.getExternalStorageDirectory(), "DCIM/lost.jpg");
        src.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        PriceConfig.payList.addAll(media(src.getPath()));
        PicturePaymentAllActivity a = open(PicturePaymentAllActivity.class, extras("9", "11"));
        a.findViewById(R.id.rl_option1).performClick();
        a.findViewById(R.id.layout_channel3).performClick();
        JSONObject o = pay(a, R.id.payBtn, () -> a.orderNo, true);
        PicturePaymentAllSuccessActivity done = open(PicturePaymentAllSuccessActivity.class, started(a, 5000));
        // The copy goes to Images under external storage and keeps its file name.
        File exported = new File(Environment.getExternalStorageDirectory(), "Images/lost.jpg");
        pump(exported::exists, 3000);
        assertTrue(exported.exists());
        // All four RecoveryCache flags are set only once the order is paid.
        assertTrue(RecoveryCache.paused && RecoveryCache.cancelled && RecoveryCache.finished && RecoveryCache.visible);
        assertEquals("9", o.getString("type"));
        // The screen leaves the order number in lastPhone and the order's mobile in lastMessage.
        assertEquals(a.orderNo, RecoveryCache.lastPhone);
        assertEquals(RecoveryCache.lastMessage, o.getString("mobile"));
        // The tip counts the one exported file and names Images, the folder it went to.
        assertEquals(done.getString(R.string.Step1AddTipDocument, "1", "Images"),
                ((TextView) done.findViewById(R.id.AddStepOneTip)).getText().toString());
        // StayHere opens home on tab 1 and finishes the payment screen too.
        click(done, R.id.StayHere);
        Intent next = shadowOf(done).getNextStartedActivity();
        assertEquals(PictureMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tab_id", 0));
        assertTrue(a.isFinishing());
    }

    /** The video screen's plans say what it sells: one year (month_layout) and fifty years, i.e. permanent (year_layout). */
    @Test
    public void videoPlansSayOneYearAndPermanent() {
        PicturePaymentVideosActivity a = open(PicturePaymentVideosActivity.class, extras("2", "20"));
        // The ids cross over: price_month holds the one-year plan's text and price_year the
        // permanent one's, as the test's doc says.
        assertEquals("年度会员 38元/年", ((TextView) a.findViewById(R.id.price_month)).getText().toString());
        assertEquals("永久会员 68元", ((TextView) a.findViewById(R.id.price_year)).getText().toString());
        assertEquals("年度", ((TextView) a.findViewById(R.id.check_month)).getText().toString());
        assertEquals("永久", ((TextView) a.findViewById(R.id.check_year)).getText().toString());
    }
}
