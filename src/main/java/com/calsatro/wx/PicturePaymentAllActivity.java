/*
 * Runs a purchase screen: it reads a business type and mime code from the launching Intent, shows
 * matching prices and texts, and lets the user pick a price option and one of four payment
 * channels before paying. A pay tap builds an order number (plus a token for some codes);
 * requestPayOrder uploads the order on a worker thread, then hands over to createOrder on the UI
 * thread, which starts the chosen channel. The QR channels then poll the order status every two
 * seconds on a single-thread executor until success, until cancelFlag becomes 1, or until the poll
 * limit is reached. Results also arrive as RxBus events handled by eventBus, which shows the QR
 * code, shows toasts, closes the progress dialog and starts the media export after a confirmed
 * payment. Worker code reaches the activity's fields through the static accessors at the bottom.
 */
package com.calsatro.wx;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.config.AppIdProvider;
import app.config.PriceConfig;
import app.dialog.CustomDialog;
import app.event.RxBus;
import app.event.Subscribe;
import app.util.AppInfo;
import app.util.AppInitializer;
import app.util.ClickThrottle;
import app.util.DeviceUtils;
import app.util.MediaExporter;
import app.util.OrderUtil;
import app.util.PayHttpClient;
import app.util.PermissionDialogs;
import app.util.PermissionUtils;
import app.util.RecoveryCache;
import app.util.ResourceUtils;
import app.util.RomDetector;
import app.util.RomType;
import app.util.ScreenUtils;
import app.util.SignUtils;
import app.util.TextHighlight;
import app.util.TextViewUtil;
import app.util.ToastUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.superluo.textbannerlibrary.TextBannerView;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is also the dismiss listener passed to the two-button exit dialog, so dismissing
 * that dialog runs onDismiss and sets cancelFlag to 1.
 */
public class PicturePaymentAllActivity extends PictureBaseActivity implements View.OnClickListener,
        DialogInterface.OnDismissListener {
    public TextView standardPriceText, discountPriceText;
    public TextView subtitleText;
    public TextView descriptionText;
    public TextView originalPriceText, bannerPriceText;
    /**
     * Channel rows and checkboxes are numbered to match payChannel values 0 to 3; rows 0 and 2 are
     * hidden in initViews.
     */
    public LinearLayout layoutChannel2, layoutChannel3, layoutChannel1, layoutChannel0;
    public CheckBox checkChannel2, checkChannel3, checkChannel1, checkChannel0;
    public RelativeLayout optionLayout1, optionLayout2;
    public CheckBox checkOption1, checkOption2;
    public TextView romTipText, qrTipText;
    public Button payButton;
    public ImageView backButton;
    public Button confirmButton;
    public CustomDialog tipDialog, progressDialog, qrCodeDialog;
    public TextBannerView bannerView;
    public Context appContext;
    public TextView serviceAgreementText;
    public IWXAPI wxApi;
    /**
     * Selected channel, 0 to 3, starting at 1 in initViews: 0 and 1 start an in-app WeChat or
     * Alipay payment, while 2 and 3 start QR-code payments that are then polled.
     */
    public Integer payChannel;
    /**
     * Price in hundredths of the shown unit, taken from PriceConfig: 3900 is displayed as 39 and
     * passed as 39 to the Alipay calls.
     */
    public Integer payAmount;
    /**
     * Formatted "yyyy-MM-dd HH:mm:ss" as 50 years after the moment the price option was last set.
     */
    public String expireTime;
    /**
     * Filled from PriceConfig.selectedMedia in initViews; its size goes into the uploaded order
     * and its items are what exportPaidMedia exports.
     */
    public List<LocalMedia> mediaList = new ArrayList<LocalMedia>();
    /**
     * Replaced with a fresh value on every pay tap, then read by the upload, the payment calls and
     * both pollers.
     */
    public String orderNo;
    public Animation animation = null;
    /**
     * businessMimeType comes straight from the Intent; businessType comes from the Intent or,
     * after option 2 is chosen, from mapBusinessTypeToCode.
     */
    public String businessType, businessMimeType;
    /**
     * Stop signal for the poll loops: 1 makes a running poll exit at its next non-success check,
     * and createOrder sets it to 0 just before a poll starts.
     */
    public int cancelFlag;
    /**
     * Shared by both poll loops; each loop resets it to 0 when it starts.
     */
    public int pollCount;
    /**
     * Set to 1 by the WeChat poll when the query reports SUCCESS.
     */
    public int paymentStatus;
    public ImageView qrImageView;
    public TextView headerText;

    /**
     * Delivered on the main thread by RxBus; codes not listed below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        int type = event.what;
        switch (type) {
            // The event's attach field carries the text that is encoded into the payment QR code.
            case 2810:
                Log.i("codeurl:", "生成支付二维码开始");
                showQrCodeDialog(event.attach);
                Log.i("codeurl:", "生成支付二维码结束");
                break;
            case 2811:
                Toast.makeText(this, getString(R.string.wx_pay_invoke_fail), Toast.LENGTH_LONG).show();
                break;
            case 2814:
                // Waits 500 ms before closing the progress dialog; requestPayOrder and createOrder
                // post this code when they fail.
                SystemClock.sleep(500);
                dismissProgressDialog();
                break;
            case 2853:
                Toast.makeText(this, getString(R.string.network_error_create_order), Toast.LENGTH_LONG).show();
                break;
            case 2906:
                closeActivity();
                break;
            case 2844:
                Toast.makeText(this, getString(R.string.alipay_invoke_fail), Toast.LENGTH_LONG).show();
                break;
            case 2845:
                // Runs a single Alipay status query, which in turn posts 2941 on success or 2942
                // otherwise.
                checkPayResultOnce();
                break;
            case 2941:
                // Posted by the pollers and checkPayResultOnce after a confirmed payment, so the
                // export runs on the main thread.
                exportPaidMedia();
                break;
            case 2942:
                ToastUtils.show(context, getString(R.string.alipay_payment_fail));
                break;
        }
    }

    /**
     * Message 0 shows and message 1 dismisses the dialog managed by the base class.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showDialog();
                    break;
                case 1:
                    dismissDialog();
                    break;
            }
        }
    };

    private Handler handler = new Handler();

    private Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    public void onBackPressed() {
        cancelFlag = 1;
        PermissionDialogs.showTwoButtonDialog(context, this, getString(R.string.pay_title), getString(R.string.pay_qut2), getString(R.string.pay_qut), getString(R.string.pay_no));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            PermissionDialogs.showTwoButtonDialog(context, this, getString(R.string.pay_title), getString(R.string.pay_qut2), getString(R.string.pay_qut), getString(R.string.pay_no));
        } else if (view.getId() == R.id.rl_option1) {
            // Reloads businessType from the Intent because choosing option 2 may have replaced it
            // with a mapped code.
            this.businessType = getIntent().getStringExtra("businessType");
            this.businessMimeType = getIntent().getStringExtra("businessMimeType");
            checkOption1.setChecked(true);
            checkOption2.setChecked(false);
            // Going through String.valueOf and parseInt turns the configured price into an int;
            // for example 3900 stays 3900.
            payAmount = Integer.parseInt(String.valueOf(PriceConfig.standardPrice));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            // 设置过期时间为50年后
            calendar.add(Calendar.YEAR, 50);
            // 获取过期时间并格式化
            expireTime = simpleDateFormat.format(calendar.getTime());
            // The accent border marks the selected option; the other option's border is reset.
            optionLayout1.setBackground(ResourceUtils.getDrawable(context, R.drawable.border_accent));
            optionLayout2.setBackground(ResourceUtils.getDrawable(context, R.drawable.border_normal));
        } else if (view.getId() == R.id.rl_option2) {
            // Option 2 derives businessType from the mime code, for example "20" gives "2" and
            // "12" gives "1".
            this.businessMimeType = getIntent().getStringExtra("businessMimeType");
            this.businessType = mapBusinessTypeToCode(businessMimeType);
            checkOption1.setChecked(false);
            checkOption2.setChecked(true);
            payAmount = Integer.parseInt(String.valueOf(PriceConfig.discountPrice));
            // Mime codes 11, 12, 20, 30 and 50 use the special discount price instead of the plain
            // discount, matching the price initViews shows for them.
            switch (businessMimeType) {
                case "11":
                case "12":
                case "20":
                case "30":
                case "50":
                    payAmount = Integer.parseInt(String.valueOf(PriceConfig.specialDiscountPrice));
                    break;
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            // 设置过期时间为50年后
            calendar.add(Calendar.YEAR, 50);
            // 获取过期时间并格式化
            expireTime = simpleDateFormat.format(calendar.getTime());
            optionLayout1.setBackground(ResourceUtils.getDrawable(context, R.drawable.border_normal));
            optionLayout2.setBackground(ResourceUtils.getDrawable(context, R.drawable.border_accent));
        } else if (view.getId() == R.id.tv_user_service) {
            // Opens the service agreement page with open_type "3" and returns before any other
            // branch runs.
            Bundle b = new Bundle();
            b.putString("open_type", "3");
            Intent intent = new Intent();
            intent.setClass(context, PictureUserPrivateActivity.class);
            intent.putExtras(b);
            startActivityForResult(intent, 1);
            return;
        } else if (view.getId() == R.id.layout_channel0) {
            // The four channel rows act as a radio group: exactly one checkbox ends up checked and
            // payChannel records its index.
            checkChannel0.setChecked(true);
            checkChannel1.setChecked(false);
            checkChannel2.setChecked(false);
            checkChannel3.setChecked(false);
            payChannel = 0;
        } else if (view.getId() == R.id.layout_channel1) {
            checkChannel0.setChecked(false);
            checkChannel1.setChecked(true);
            checkChannel2.setChecked(false);
            checkChannel3.setChecked(false);
            payChannel = 1;
        } else if (view.getId() == R.id.layout_channel2) {
            checkChannel0.setChecked(false);
            checkChannel1.setChecked(false);
            checkChannel2.setChecked(true);
            checkChannel3.setChecked(false);
            payChannel = 2;
        } else if (view.getId() == R.id.layout_channel3) {
            checkChannel0.setChecked(false);
            checkChannel1.setChecked(false);
            checkChannel2.setChecked(false);
            checkChannel3.setChecked(true);
            payChannel = 3;
        } else if (view.getId() == R.id.payBtn) {
            // Repeated fast taps are dropped, so one burst of taps creates a single order.
            if (ClickThrottle.isRapidClick()) {
                return;
            }
            try {
                if (DeviceUtils.isNetworkAvailable(context)) {
                    // Clears the cached number and token pair so values from a previous order are
                    // not carried over when this order needs no token.
                    RecoveryCache.lastPhone = "";
                    RecoveryCache.lastMessage = "";
                    payToken = "";
                    // The progress dialog stays up until event 2814 or another dismiss closes it.
                    showProgressDialog();
                    // A new order number on every tap: "20" followed by the current epoch
                    // milliseconds, so 1234567890123 gives "201234567890123".
                    orderNo = "20" + System.currentTimeMillis();
                    try {
                        // Only mime codes 87 and 88 or businessType "9" get a token; every other
                        // order uploads an empty one.
                        if (("87".equals(businessMimeType)) || ("88".equals(businessMimeType)) || ("9".equals(this.businessType))) {
                            payToken = SignUtils.md5Hex(orderNo);
                            // An MD5 hex digest is 32 characters, so the token keeps its first 10.
                            if (payToken.length() == 32) {
                                payToken = payToken.substring(0, 10);
                            }
                            // fall back to a fixed token when none could be derived
                            if (TextViewUtil.isBlank(payToken)) {
                                payToken = "56dn3s7790";
                            }
                            // The order number goes into lastPhone and the token into lastMessage.
                            RecoveryCache.lastPhone = orderNo;
                            RecoveryCache.lastMessage = payToken;
                        }
                    } catch (Exception ep) {
                        // Any failure while hashing falls back to the same fixed token and still
                        // records the pair.
                        payToken = "56dn3s7790";
                        RecoveryCache.lastPhone = orderNo;
                        RecoveryCache.lastMessage = "56dn3s7790";
                    }
                    // The upload and the payment itself continue asynchronously from here.
                    requestPayOrder();
                } else {
                    // When offline, only a toast is shown and no dialog is opened.
                    ToastUtils.show(context, getString(R.string.network_error_create_order));
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered guard keeps a recreated activity from being registered twice.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        try {
            setContentView(R.layout.picture_activity_payment_all);
            initViews(savedInstanceState);
            // The offline tip dialog's only button closes the activity.
            if (!DeviceUtils.isNetworkAvailable(this)) {
                showTipDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        // Setting cancelFlag makes a poll that is still running stop at its next check.
        this.cancelFlag = 1;
        if (this.animation != null) {
            this.animation.cancel();
            this.animation = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes the base-class dialog and stops any poll, because this listener is attached to
        // the exit dialog.
        super.dismissDialog();
        cancelFlag = 1;
    }

    /**
     * Uploads the order fields on a new thread, then calls createOrder on the UI thread only if
     * the upload returned normally. If the upload throws, it posts 2814 to close the progress
     * dialog, shows a toast and returns, so no payment is started.
     */
    public final void requestPayOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // All values are read through the static accessors at upload time, so they
                    // reflect the channel and price chosen before the tap.
                    OrderUtil.uploadOrder(getAppContext(PicturePaymentAllActivity.this),
                            getOrderNo(PicturePaymentAllActivity.this), getBusinessType(PicturePaymentAllActivity.this), getBusinessMimeType(PicturePaymentAllActivity.this),
                            getPayChannel(PicturePaymentAllActivity.this).intValue(),
                            getPayAmount(PicturePaymentAllActivity.this).intValue(), getExpireTime(PicturePaymentAllActivity.this),
                            getMediaList(PicturePaymentAllActivity.this).size(), getPayToken(PicturePaymentAllActivity.this));
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventEntity eventEntity1 = new EventEntity(2814, "", "");
                            RxBus.getDefault().post(eventEntity1);
                            ToastUtils.show(context, getString(R.string.network_error_create_order));
                        }

                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        triggerCreateOrder(PicturePaymentAllActivity.this);
                    }
                });

            }
        }).start();
    }

    /**
     * The static setters store the value and return it.
     */
    public static int setCancelFlag(PicturePaymentAllActivity refExample, int val) {
        refExample.cancelFlag = val;
        return val;
    }

    public static int setPollCount(PicturePaymentAllActivity refExample, int val) {
        refExample.pollCount = val;
        return val;
    }

    public static int setPaymentStatus(PicturePaymentAllActivity refExample, int val) {
        refExample.paymentStatus = val;
        return val;
    }

    /**
     * Polls the WeChat order status on a single-thread executor: up to 600 queries 2 seconds
     * apart, about 20 minutes. On SUCCESS it marks the payment, checks the order, reloads members
     * for this device id, opens the success page, closes the QR dialog, posts 2941 for the export
     * and sets the RecoveryCache flags.
     */
    public void pollWxPayResult() {
        final ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // The counter is reset at the start of each poll because the field is shared
                    // with the Alipay poll.
                    setPollCount(PicturePaymentAllActivity.this, 0);
                    try {
                        while (getPollCount(PicturePaymentAllActivity.this) < 600) {
                            String wxQueryResult = PayHttpClient.wechatOrderQuery(getWxApi(PicturePaymentAllActivity.this), getOrderNo(PicturePaymentAllActivity.this));
                            if (wxQueryResult.equals("SUCCESS")) {
                                setPaymentStatus(PicturePaymentAllActivity.this, 1);
                                OrderUtil.isOrderExists(getOrderNo(PicturePaymentAllActivity.this));
                                PayHttpClient.loadVipMembers(DeviceUtils.getDeviceId(appContext));
                                Bundle b = new Bundle();
                                Intent intent = new Intent();
                                intent.setClass(getAppContext(PicturePaymentAllActivity.this), PicturePaymentAllSuccessActivity.class);
                                intent.putExtras(b);
                                startActivityForResult(intent, 1);
                                getQrCodeDialog(PicturePaymentAllActivity.this).dismiss();
                                EventEntity eventEntity = new EventEntity(2941, "", "");
                                RxBus.getDefault().post(eventEntity);
                                markPaySuccessFlags();
                                break;
                            } else if (getCancelFlag(PicturePaymentAllActivity.this) == 1) {
                                break;
                            } else {
                                // The counter is only incremented on a non-success result, so the
                                // limit counts failed queries.
                                incrementPollCount(PicturePaymentAllActivity.this);
                                SystemClock.sleep(2000);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // shutdown lets the submitted loop finish and stops the pool from taking new work.
        executor.shutdown();
    }

    /**
     * Same loop as the WeChat poll but limited to 450 queries 2 seconds apart, about 15 minutes.
     * It treats TRADE_FINISHED or TRADE_SUCCESS as paid, and it neither closes the QR dialog nor
     * sets paymentStatus.
     */
    public void pollAlipayResult() {
        final ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    setPollCount(PicturePaymentAllActivity.this, 0);
                    try {
                        while (getPollCount(PicturePaymentAllActivity.this) < 450) {
                            String wxQueryResult = PayHttpClient.aliOrderQuery(getOrderNo(PicturePaymentAllActivity.this));
                            if (wxQueryResult.equals("TRADE_FINISHED") || wxQueryResult.equals("TRADE_SUCCESS")) {
                                OrderUtil.isOrderExists(getOrderNo(PicturePaymentAllActivity.this));
                                PayHttpClient.loadVipMembers(DeviceUtils.getDeviceId(appContext));
                                Bundle b = new Bundle();
                                Intent intent = new Intent();
                                intent.setClass(getAppContext(PicturePaymentAllActivity.this), PicturePaymentAllSuccessActivity.class);
                                intent.putExtras(b);
                                startActivityForResult(intent, 1);
                                EventEntity eventEntity = new EventEntity(2941, "", "");
                                RxBus.getDefault().post(eventEntity);
                                markPaySuccessFlags();
                                break;
                            } else if (getCancelFlag(PicturePaymentAllActivity.this) == 1) {
                                break;
                            } else {
                                incrementPollCount(PicturePaymentAllActivity.this);
                                SystemClock.sleep(2000);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        executor.shutdown();
    }

    /**
     * Makes a single Alipay status query without a loop or cancel check; success takes the same
     * steps as the poll, and any other status posts 2942 so a failure toast is shown on the main
     * thread.
     */
    public void checkPayResultOnce() {
        final ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String wxQueryResult = PayHttpClient.aliOrderQuery(getOrderNo(PicturePaymentAllActivity.this));
                        if (wxQueryResult.equals("TRADE_FINISHED") || wxQueryResult.equals("TRADE_SUCCESS")) {
                            OrderUtil.isOrderExists(getOrderNo(PicturePaymentAllActivity.this));
                            PayHttpClient.loadVipMembers(DeviceUtils.getDeviceId(appContext));
                            Bundle b = new Bundle();
                            Intent intent = new Intent();
                            intent.setClass(getAppContext(PicturePaymentAllActivity.this), PicturePaymentAllSuccessActivity.class);
                            intent.putExtras(b);
                            startActivityForResult(intent, 1);
                            EventEntity eventEntity = new EventEntity(2941, "", "");
                            RxBus.getDefault().post(eventEntity);
                            markPaySuccessFlags();
                        } else {
                            EventEntity eventEntity = new EventEntity(2942, "", "");
                            RxBus.getDefault().post(eventEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        executor.shutdown();
    }

    /**
     * The confirm button closes both the dialog and the activity, so no payment can start without
     * a network connection.
     */
    public final void showTipDialog() {
        LayoutInflater mInflater = getLayoutInflater();
        View itemView = mInflater.inflate(R.layout.tip_layout, null, false);
        tipDialog = new CustomDialog(this, 600, ViewGroup.LayoutParams.WRAP_CONTENT, itemView, R.style.pop_anim_style);
        confirmButton = (Button) tipDialog.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getTipDialog(PicturePaymentAllActivity.this).dismiss();
                    closeActivity();
                } catch (Exception e) {
                }
            }
        });
        // The window is sized after show(): 80% of the screen width, so 1080 px gives 864, with
        // the height wrapping its content.
        tipDialog.show();
        WindowManager.LayoutParams wl = tipDialog.getWindow().getAttributes();
        wl.width = (int) (ScreenUtils.getScreenWidth(context) * 0.80);
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(wl);
    }

    /**
     * Does nothing when the dialog was never created or is already closed, and swallows errors
     * from dismiss.
     */
    public void dismissProgressDialog() {
        try {
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts payment for payChannel. Channels 0 and 1 set cancelFlag to 1 because no poll follows
     * them. Channels 2 and 3 set it to 0 before polling, since a flag of 1 would end the poll
     * after its first non-success query. The QR image for those channels is shown by
     * showQrCodeDialog through event 2810.
     */
    public final void createOrder() {
        try {
            if (payChannel == 0) {
                this.cancelFlag = 1;
                String orderJson = PayHttpClient.buildOrderJson(orderNo, businessType, businessMimeType, payChannel, payAmount, expireTime, mediaList.size());
                PayHttpClient.wechatPay(wxApi, orderJson, orderNo, "APP", AppInfo.getAppName(context), payAmount);
            } else if (payChannel == 1) {
                this.cancelFlag = 1;
                String orderJson = PayHttpClient.buildOrderJson(orderNo, businessType, businessMimeType, payChannel, payAmount, expireTime, mediaList.size());
                // Alipay takes the amount divided by 100: 3900 becomes 39.
                PayHttpClient.aliPay(this, orderJson, orderNo, AppInfo.getAppName(context), Integer.valueOf(this.payAmount / 100));
            } else if (payChannel == 2) {
                this.cancelFlag = 0;
                String orderJson = PayHttpClient.buildOrderJson(orderNo, businessType, businessMimeType, payChannel, payAmount, expireTime, mediaList.size());
                PayHttpClient.wechatPay(wxApi, orderJson, orderNo, "NATIVE", AppInfo.getAppName(context), payAmount);
                pollWxPayResult();
            } else if (payChannel == 3) {
                this.cancelFlag = 0;
                // The scanner request passes a fixed payType of "3" instead of the full order
                // JSON.
                PayHttpClient.aliScannerPay("{\"payType\":\"3\"}", orderNo, AppInfo.getAppName(context), Integer.valueOf(this.payAmount / 100));
                pollAlipayResult();
            }
            // After any channel starts, RecoveryCache keeps the business codes and the order
            // number; these lines are skipped if a channel call throws.
            RecoveryCache.setPageToken(this.businessType);
            RecoveryCache.setLastKeyword(this.businessMimeType);
            RecoveryCache.apiToken = orderNo;
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            // A failure closes the progress dialog through event 2814 after being sent to crash
            // reporting.
            EventEntity eventEntity = new EventEntity(2814, "", "");
            RxBus.getDefault().post(eventEntity);
        }
    }

    /**
     * Each call builds a new dialog and sizes it after show() to 80% by 30% of the screen width;
     * 1080 px gives 864 by 324.
     */
    public final void showProgressDialog() {
        LayoutInflater mInflater = getLayoutInflater();
        View itemView = mInflater.inflate(R.layout.progress_layout, null, false);
        progressDialog = new CustomDialog(this, 600, 600, itemView, R.style.pop_anim_style);
        progressDialog.show();
        WindowManager.LayoutParams wl = progressDialog.getWindow().getAttributes();
        wl.width = (int) (ScreenUtils.getScreenWidth(context) * 0.80);
        wl.height = (int) (ScreenUtils.getScreenWidth(context) * 0.30);
        progressDialog.getWindow().setAttributes(wl);
    }

    /**
     * Runs after a confirmed payment through event 2941. It returns early for mime codes 87 and
     * 88, when storage permission is lacking, or when there is no media. Otherwise it exports the
     * chosen items by kind; code 65 only raises the loading flag. Errors are swallowed.
     */
    public void exportPaidMedia() {
        try {
            if (businessMimeType.equals("87") || businessMimeType.equals("88")) {
                return;
            }
            // From Android 11 the app-level storage check decides; below that it returns only if
            // neither the write nor the read permission is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // 11以上的处理流程，有权限的话直接执行业务
                if (!PermissionUtils.hasStoragePermission()) {
                    return;
                }
            } else {
                if (ContextCompat.checkSelfPermission(appContext, "android.permission.WRITE_EXTERNAL_STORAGE")
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(appContext, "android.permission.READ_EXTERNAL_STORAGE")
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // Codes 11 and 12 export images, 50 and 51 files, 30 audio and 20 videos; other codes
            // export nothing.
            switch (businessMimeType) {
                case "11":
                case "12":
                    if (mediaList == null || mediaList.size() == 0) {
                        return;
                    }
                    MediaExporter.exportImages(appContext, mediaList);
                    break;
                case "51":
                case "50":
                    if (mediaList == null || mediaList.size() == 0) {
                        return;
                    }
                    MediaExporter.exportFiles(appContext, mediaList);
                    break;
                case "30":
                    if (mediaList == null || mediaList.size() == 0) {
                        return;
                    }
                    MediaExporter.exportAudios(appContext, mediaList);
                    break;
                case "20":
                    if (mediaList == null || mediaList.size() == 0) {
                        return;
                    }
                    MediaExporter.exportVideos(appContext, mediaList);
                    break;
                case "65":
                    RecoveryCache.setLoading(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each check is independent, so several flags can be set at once: mime code 87 with
     * businessType "9" sets cancelled twice along with paused, finished and visible.
     */
    public void markPaySuccessFlags() {
        if ("87".equals(businessMimeType)) {
            RecoveryCache.cancelled = true;
        }
        if ("88".equals(businessMimeType)) {
            RecoveryCache.finished = true;
        }
        if ("86".equals(businessMimeType)) {
            RecoveryCache.visible = true;
        }
        if ("9".equals(businessType)) {
            RecoveryCache.paused = true;
            RecoveryCache.cancelled = true;
            RecoveryCache.finished = true;
            RecoveryCache.visible = true;
        }
        if ("61".equals(businessMimeType)) {
            RecoveryCache.selected = true;
        }
        if ("62".equals(businessMimeType)) {
            RecoveryCache.expanded = true;
        }
        if ("64".equals(businessMimeType)) {
            RecoveryCache.verified = true;
        }
    }

    /**
     * Must run after setContentView. If businessMimeType is missing from the Intent, the first
     * equals call throws, onCreate catches it, and the views after that point stay unset.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {
        // context is inherited from the base class; appContext holds a copy for the worker
        // threads.
        appContext = context;
        AppInitializer.init();
        // Clears the active and loading flags before a new purchase starts.
        RecoveryCache.setActive(false);
        RecoveryCache.setLoading(false);
        this.businessType = getIntent().getStringExtra("businessType");
        this.businessMimeType = getIntent().getStringExtra("businessMimeType");
        // A fresh copy, so later changes to PriceConfig.selectedMedia do not affect this order's
        // media count.
        mediaList = new ArrayList<LocalMedia>();
        mediaList.addAll(PriceConfig.selectedMedia);
        bannerView = (TextBannerView) findViewById(R.id.banner_view);
        bannerView.setDatas(RecoveryCache.getRecoveryNotices());
        // Starts with polling allowed; only a QR poll reads this value.
        this.cancelFlag = 0;
        RelativeLayout parentView = (RelativeLayout) findViewById(R.id.parentView);
        backButton = (ImageView) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        headerText = (TextView) findViewById(R.id.headText);
        headerText.setText(getString(R.string.pay_header, getString(R.string.pay_tip_left)));
        romTipText = (TextView) findViewById(R.id.rom_tip);
        subtitleText = (TextView) findViewById(R.id.tv_subtitle);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        originalPriceText = (TextView) findViewById(R.id.tv_whole_price);
        bannerPriceText = (TextView) findViewById(R.id.banner_price);
        // The original and banner prices are drawn with a strike-through.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        bannerPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        serviceAgreementText = (TextView) findViewById(R.id.tv_user_service);
        // The service agreement keyword inside the privacy tip is coloured with the primary
        // colour; tapping the text opens the agreement through onClick.
        String[] keywords = new String[]{"《服务说明》"};
        int[] colors = new int[]{ResourceUtils.getColorSafe(this, R.color.colorPrimary)};
        serviceAgreementText.setText(TextHighlight.highlightKeywords(getString(R.string.tip_privacy), keywords, colors));
        serviceAgreementText.setOnClickListener(this);
        optionLayout1 = (RelativeLayout) findViewById(R.id.rl_option1);
        optionLayout1.setOnClickListener(this);
        optionLayout2 = (RelativeLayout) findViewById(R.id.rl_option2);
        optionLayout2.setOnClickListener(this);
        checkOption1 = (CheckBox) findViewById(R.id.option1_check);
        // Option and channel checkboxes are not clickable, so only row taps in onClick change
        // them.
        checkOption1.setClickable(false);
        checkOption2 = (CheckBox) findViewById(R.id.option2_check);
        checkOption2.setClickable(false);
        standardPriceText = (TextView) findViewById(R.id.standardPriceText);
        discountPriceText = (TextView) findViewById(R.id.discountPriceText);
        // Prices are shown as whole units: a configured 3900 is displayed as "39".
        standardPriceText.setText(getString(R.string.yuan, String.valueOf(PriceConfig.standardPrice.intValue() / 100)));
        discountPriceText.setText(getString(R.string.yuan_discount, String.valueOf(PriceConfig.discountPrice.intValue() / 100)));
        AppInfo.getChannel(context);
        // The default amount matches option 1, which is checked below.
        payAmount = Integer.parseInt(String.valueOf(PriceConfig.standardPrice));
        // Picks texts by mime code. For 12, 20, 30 and 50 the texts depend on which of two ROM
        // types is detected; any other ROM keeps the layout's texts. Codes 11, 12, 20, 30 and 50
        // also show the special discount price that option 2 charges.
        if (businessMimeType.equals("11")) {
            descriptionText.setText(getString(R.string.photo_rec));
            subtitleText.setText(getString(R.string.single_rec_image));
            discountPriceText.setText(getString(R.string.yuan_discount, String.valueOf(PriceConfig.specialDiscountPrice.intValue() / 100)));
        } else if (businessMimeType.equals("12")) {
            if (RomDetector.getRomType() == RomType.HUAWEI) {
                descriptionText.setText(getString(R.string.wx_qq_image_rec));
                subtitleText.setText(getString(R.string.single_rec_wxqqpic));
                romTipText.setText(R.string.super_rec_desc3);
            } else if (RomDetector.getRomType() == RomType.XIAOMI) {
                descriptionText.setText(getString(R.string.wx_qq_image_rec1));
                subtitleText.setText(getString(R.string.single_rec_wxqqpic1));
                romTipText.setText(R.string.super_rec_desc2);
            }
            discountPriceText.setText(getString(R.string.yuan_discount, String.valueOf(PriceConfig.specialDiscountPrice.intValue() / 100)));
        } else if (businessMimeType.equals("20")) {
            if (RomDetector.getRomType() == RomType.HUAWEI) {
                descriptionText.setText(getString(R.string.video_research));
                subtitleText.setText(getString(R.string.single_rec_video));
                romTipText.setText(R.string.super_rec_desc3);
            } else if (RomDetector.getRomType() == RomType.XIAOMI) {
                descriptionText.setText(getString(R.string.wx_home_recvvideo));
                subtitleText.setText(getString(R.string.single_rec_video1));
                romTipText.setText(R.string.super_rec_desc2);
            }
            discountPriceText.setText(getString(R.string.yuan_discount, String.valueOf(PriceConfig.specialDiscountPrice.intValue() / 100)));
        } else if (businessMimeType.equals("30")) {
            if (RomDetector.getRomType() == RomType.HUAWEI) {
                descriptionText.setText(getString(R.string.audio_research));
                subtitleText.setText(getString(R.string.single_rec_audio));
                romTipText.setText(R.string.super_rec_desc3);
            } else if (RomDetector.getRomType() == RomType.XIAOMI) {
                descriptionText.setText(getString(R.string.wx_home_recvaudio));
                subtitleText.setText(getString(R.string.single_rec_audio1));
                romTipText.setText(R.string.super_rec_desc2);
            }
            discountPriceText.setText(getString(R.string.yuan_discount, String.valueOf(PriceConfig.specialDiscountPrice.intValue() / 100)));
        } else if (businessMimeType.equals("50")) {
            if (RomDetector.getRomType() == RomType.HUAWEI) {
                descriptionText.setText(getString(R.string.file_research));
                subtitleText.setText(getString(R.string.single_rec_file));
                romTipText.setText(R.string.super_rec_desc3);
            } else if (RomDetector.getRomType() == RomType.XIAOMI) {
                descriptionText.setText(getString(R.string.wx_home_recvfile));
                subtitleText.setText(getString(R.string.single_rec_file1));
                romTipText.setText(R.string.super_rec_desc2);
            }
            discountPriceText.setText(getString(R.string.yuan_discount, String.valueOf(PriceConfig.specialDiscountPrice.intValue() / 100)));
        } else if (businessMimeType.equals("87")) {
            descriptionText.setText(getString(R.string.wx_msg_rec));
            subtitleText.setText(getString(R.string.single_rec_wxmsg));
        } else if (businessMimeType.equals("88")) {
            descriptionText.setText(getString(R.string.wx_friend_rec));
            subtitleText.setText(getString(R.string.single_rec_wxfriend));
        } else if (businessMimeType.equals("86")) {
            descriptionText.setText(getString(R.string.wx_home_billrecovery));
            subtitleText.setText(getString(R.string.single_rec_wxbill));
        }
        // 获取当前日期和时间
        checkOption1.setChecked(true);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // The default expiry is 50 years from now, the same rule onClick applies on each option
        // tap.
        calendar.add(Calendar.YEAR, 50);
        // 获取过期时间并格式化
        expireTime = simpleDateFormat.format(calendar.getTime());
        layoutChannel2 = (LinearLayout) findViewById(R.id.layout_channel2);
        layoutChannel3 = (LinearLayout) findViewById(R.id.layout_channel3);
        layoutChannel1 = (LinearLayout) findViewById(R.id.layout_channel1);
        // Only channel rows 1 and 3 stay visible; row 1 is checked and payChannel is set to 1 to
        // match.
        layoutChannel2.setVisibility(View.GONE);
        layoutChannel0 = (LinearLayout) findViewById(R.id.layout_channel0);
        layoutChannel0.setVisibility(View.GONE);
        layoutChannel2.setOnClickListener(this);
        layoutChannel3.setOnClickListener(this);
        layoutChannel1.setOnClickListener(this);
        layoutChannel0.setOnClickListener(this);
        checkChannel2 = (CheckBox) findViewById(R.id.checkbox_channel2);
        checkChannel3 = (CheckBox) findViewById(R.id.checkbox_channel3);
        checkChannel1 = (CheckBox) findViewById(R.id.checkbox_channel1);
        checkChannel0 = (CheckBox) findViewById(R.id.checkbox_channel0);
        checkChannel1.setChecked(true);
        checkChannel0.setClickable(false);
        checkChannel1.setClickable(false);
        checkChannel2.setClickable(false);
        checkChannel3.setClickable(false);
        payButton = (Button) findViewById(R.id.payBtn);
        payButton.setOnClickListener(this);
        payChannel = 1;
        // The WeChat API is created and registered with the id from AppIdProvider index 20 before
        // any WeChat payment is started.
        wxApi = WXAPIFactory.createWXAPI(context, AppIdProvider.getAppId(20), true);
        wxApi.registerApp(AppIdProvider.getAppId(20));
        // A provisional order number; every pay tap replaces it.
        orderNo = "20" + System.currentTimeMillis();
    }

    /**
     * Encodes codeUrl into a square QR bitmap sized to 60% of the screen width, so 1080 px gives
     * 648. It shows the bitmap in a dialog sized 80% by 80% of the width after show(). Channel 3
     * gets the Alipay tip text. Closing the dialog sets cancelFlag to 1, so the running poll stops
     * at its next check.
     */
    public final void showQrCodeDialog(String codeUrl) {
        Log.i("codeurl:", "进入qrCodeDialog");
        LayoutInflater mInflater = getLayoutInflater();
        View itemView = mInflater.inflate(R.layout.qrcode_layout, null, false);
        qrCodeDialog = new CustomDialog(this, 700, 750, itemView, R.style.pop_anim_style);
        qrImageView = (ImageView) qrCodeDialog.findViewById(R.id.iv_qr_result);
        qrTipText = (TextView) qrCodeDialog.findViewById(R.id.tv_qr_tip);
        if (payChannel == 3) {
            qrTipText.setText(getString(R.string.alipay_qr_tip));
        }
        Log.i("codeurl:", "createImage执行前");
        Bitmap mBitmap = CodeUtils.createImage(codeUrl, (int) (ScreenUtils.getScreenWidth(context) * 0.60),
                (int) (ScreenUtils.getScreenWidth(context) * 0.60), null);
        Log.i("codeurl:", "createImage执行后");
        qrImageView.setImageBitmap(mBitmap);
        qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (getQrCodeDialog(PicturePaymentAllActivity.this) != null) {
                        setCancelFlag(PicturePaymentAllActivity.this, 1);
                        getQrCodeDialog(PicturePaymentAllActivity.this).dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        qrCodeDialog.show();
        WindowManager.LayoutParams wl = qrCodeDialog.getWindow().getAttributes();
        wl.width = (int) (ScreenUtils.getScreenWidth(context) * 0.80);
        wl.height = (int) (ScreenUtils.getScreenWidth(context) * 0.80);
        qrCodeDialog.getWindow().setAttributes(wl);
        Log.i("codeurl:", "出qrCodeDialog");
    }

    /**
     * A blank code maps to "9". Known codes group by media kind, for example "11" and "12" give
     * "1" and "86" gives "8"; any unknown code such as "65" also gives "9".
     */
    public String mapBusinessTypeToCode(String businessMimeType) {
        if (TextViewUtil.isBlank(businessMimeType)) {
            return "9";
        }
        switch (businessMimeType) {
            case "20":
                return "2";
            case "11":
            case "12":
                return "1";
            case "30":
                return "3";
            case "50":
                return "5";
            case "87":
            case "88":
            case "86":
                return "8";
            default:
                return "9";
        }
    }

    /**
     * The static accessors let the anonymous Runnables read and change this instance's fields;
     * they are plain field reads with no locking.
     */
    public static Context getAppContext(PicturePaymentAllActivity refExample) {
        return refExample.appContext;
    }

    public static String getOrderNo(PicturePaymentAllActivity refExample) {
        return refExample.orderNo;
    }

    public static CustomDialog getTipDialog(PicturePaymentAllActivity refExample) {
        return refExample.tipDialog;
    }

    public static CustomDialog getQrCodeDialog(PicturePaymentAllActivity refExample) {
        return refExample.qrCodeDialog;
    }

    public static int getCancelFlag(PicturePaymentAllActivity refExample) {
        return refExample.cancelFlag;
    }

    public static int getPollCount(PicturePaymentAllActivity refExample) {
        return refExample.pollCount;
    }

    /**
     * Returns the count from before the increment, so a count of 4 returns 4 and leaves 5.
     */
    public static int incrementPollCount(PicturePaymentAllActivity refExample) {
        return refExample.pollCount++;
    }

    public static IWXAPI getWxApi(PicturePaymentAllActivity refExample) {
        return refExample.wxApi;
    }

    public static String getBusinessType(PicturePaymentAllActivity refExample) {
        return refExample.businessType;
    }

    public static String getBusinessMimeType(PicturePaymentAllActivity refExample) {
        return refExample.businessMimeType;
    }

    public static Integer getPayChannel(PicturePaymentAllActivity refExample) {
        return refExample.payChannel;
    }

    public static Integer getPayAmount(PicturePaymentAllActivity refExample) {
        return refExample.payAmount;
    }

    public static String getExpireTime(PicturePaymentAllActivity refExample) {
        return refExample.expireTime;
    }

    public static List getMediaList(PicturePaymentAllActivity refExample) {
        return refExample.mediaList;
    }

    public static String getPayToken(PicturePaymentAllActivity refExample) {
        return refExample.payToken;
    }

    /**
     * Called on the UI thread by requestPayOrder after the upload succeeds.
     */
    public static void triggerCreateOrder(PicturePaymentAllActivity refExample) {
        refExample.createOrder();
    }

    /**
     * Cleared on every pay tap and set only for mime codes 87 and 88 or businessType "9"; it is
     * sent with the order upload.
     */
    public String payToken = "";
}
