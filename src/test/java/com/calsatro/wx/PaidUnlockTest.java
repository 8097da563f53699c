package com.calsatro.wx;

import static com.calsatro.wx.MediaFixtures.file;
import static com.calsatro.wx.MediaFixtures.item;
import static com.calsatro.wx.MediaFixtures.openFromRestore;
import static com.calsatro.wx.MediaFixtures.waitFor;
import static com.calsatro.wx.MediaFixtures.waitForVipAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.PictureNaviHomeFragment;
import app.util.ClickThrottle;
import app.util.RecoveryCache;
import app.util.SpHelper;

/**
 * What a paid order unlocks, as the stand-in server answers from the orders the test marked paid:
 * the selectors export what was bought instead of charging again, the members page names a bought
 * package also after the app starts again, and WeChat messages bought stay unlocked from home.
 */
public class PaidUnlockTest extends PaymentTestBase {

    /** The selector's row ticked and confirmed, after the server's membership answer (taps a user's time apart). */
    static PictureSelectorMediaActivity confirm(int restoreRow, Class<?> selectorClass, String name) throws Exception {
        ClickThrottle.lastClickTime = 0;
        PictureSelectorMediaActivity selector = openFromRestore(restoreRow, selectorClass);
        waitForVipAnswer();
        MediaFixtures.idle();
        item(selector, name).findViewById(R.id.checkbox_item_delete).performClick();
        MediaFixtures.idle();
        selector.findViewById(R.id.btn_picture_right).performClick();
        ClickThrottle.lastClickTime = 0;
        return selector;
    }

    /** WeChat audio (31): paid once on the audio payment screen, the next confirm exports without paying. */
    @Test
    public void wechatAudioBoughtIsExportedTheNextTime() throws Exception {
        TestDevice.grantAllFilesAccess(true);
        MediaFixtures.bytes(file("tencent/MicroMsg/abc/voice2/0a/msg_1.amr"), "#!AMR\n");
        PictureSelectorMediaActivity selector = confirm(R.id.video_item, PictureSelectorAudioActivity.class, "msg_1.amr");
        PicturePaymentAudiosActivity a = open(PicturePaymentAudiosActivity.class, shadowOf(selector).getNextStartedActivity());
        a.findViewById(R.id.llPayTypeOne).performClick();
        assertEquals("31", pay(a, R.id.btnPay, () -> a.orderNo, true).getString("mimeType"));
        assertEquals(PicturePaymentSuccessActivity.class.getName(), startedClass(a, 5000));

        selector = confirm(R.id.video_item, PictureSelectorAudioActivity.class, "msg_1.amr");
        assertNull(shadowOf(selector).getNextStartedActivity());
        assertEquals(selector.getString(R.string.picture_export_audio_sucess, "1", "_Audios"), ShadowToast.getTextOfLatestToast());
    }

    /** WeChat files (51) go to the all-in-one payment screen; paid, they are exported to _Files with the files tip. */
    @Test
    public void wechatFilesPaidAreExportedToTheFilesFolder() throws Exception {
        TestDevice.grantAllFilesAccess(true);
        MediaFixtures.bytes(file("tencent/MicroMsg/Download/plan.docx"), "PK\u0003\u0004");
        PictureSelectorMediaActivity selector = confirm(R.id.audio_item, PictureSelectorFileActivity.class, "plan.docx");
        PicturePaymentAllActivity a = open(PicturePaymentAllActivity.class, shadowOf(selector).getNextStartedActivity());
        a.findViewById(R.id.layout_channel3).performClick();
        pay(a, R.id.payBtn, () -> a.orderNo, true);
        PicturePaymentAllSuccessActivity done = open(PicturePaymentAllSuccessActivity.class, started(a, 5000));
        waitFor(file("_Files/plan.docx")::exists);
        assertEquals(done.getString(R.string.Step1AddTipFiles, "1", "_Files"),
                ((TextView) done.findViewById(R.id.AddStepOneTip)).getText().toString());
    }

    /** A package (87): its order is on the members page, and again after the app starts anew. */
    @Test
    public void packageOrderIsOnTheMembersPageAfterARestart() throws Exception {
        PicturePaymentAllActivity a = open(PicturePaymentAllActivity.class, extras("8", "87"));
        a.findViewById(R.id.layout_channel3).performClick();
        String mobile = pay(a, R.id.payBtn, () -> a.orderNo, true).getString("mobile");
        open(PicturePaymentAllSuccessActivity.class, started(a, 5000));
        pump(() -> RecoveryCache.orders != null && RecoveryCache.orders.size() == 1, 3000);
        assertEquals(a.orderNo, RecoveryCache.orders.get(0).getOrderNo());

        // A new process: only what the server and the settings keep is left
        RecoveryCache.orders = new ArrayList<>();
        RecoveryCache.lastPhone = RecoveryCache.lastMessage = "";
        RecoveryCache.cancelled = false;
        SpHelper.putString("phone_init_finish20", "finish");
        RuntimeEnvironment.getApplication().onCreate();
        pump(() -> RecoveryCache.cancelled, 3000);
        PictureMembersActivity members = open(PictureMembersActivity.class, new Bundle());
        assertEquals(members.getString(R.string.customers_orderno_string, a.orderNo),
                ((TextView) members.findViewById(R.id.order_tv)).getText().toString());
        assertEquals(members.getString(R.string.customers_mobile_string, mobile),
                ((TextView) members.findViewById(R.id.customers_mobile_tv)).getText().toString());
    }

    /** Messages (41) paid by Alipay QR: from home, the account list opens with messages unlocked. */
    @Test
    public void messagesPaidByAlipayQrStayUnlockedFromHome() throws Exception {
        Bundle b = extras("4", "41");
        b.putString("wx_user_entity_uid", "wxid_me");
        PicturePaymentWXfriendMsgActivity a = open(PicturePaymentWXfriendMsgActivity.class, b);
        a.findViewById(R.id.guanghualayout).performClick();
        a.findViewById(R.id.wx_picture_paylayout3).performClick();
        pay(a, R.id.btn_picture_pay, () -> a.orderNo, true);
        assertEquals(PicturePaymentSuccessActivity.class.getName(), startedClass(a, 5000));

        TestDevice.grantAllFilesAccess(true);
        File db = new File(PictureNaviHomeFragment.getBackupRootDir(), "com.tencent.mm/a1/EnMicroMsg.db");
        db.getParentFile().mkdirs();
        assertTrue(db.createNewFile());
        SpHelper.putString("phone_init_finish20", "finish");
        PictureMainActivity main = open(PictureMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), PictureMainActivity.class));
        click(main, R.id.home_item_wx_msg);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(WeUserlistActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("is_wx_msg_vip", false));
        assertFalse(list.getBooleanExtra("is_wx_friend_vip", true));
    }
}
