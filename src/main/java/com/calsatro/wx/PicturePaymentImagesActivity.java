/*
 * Runs a payment screen where the user picks a plan and a payment method, then pays for the order.
 * The plan rows shown depend on the "businessMimeType" extra, and each plan choice sets
 * priceInCents and expireTime. On submit, a background thread uploads the order, and submitOrder
 * then runs on the UI thread and dispatches on payType to PayHttpClient. Types 2 and 3 start a
 * worker thread that polls the order status every 2 s until success, until cancelFlag becomes 1,
 * or until a count limit. RxBus events from the payment code drive the QR dialog, the toasts,
 * loading-dialog dismissal and the final result check, while cancelFlag and pollCount are shared
 * between the UI and polling threads.
 */
package com.calsatro.wx;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import app.config.AppIdProvider;
import app.config.PriceConfig;
import app.dialog.CustomDialog;
import app.event.RxBus;
import app.event.Subscribe;
import app.util.AppInfo;
import app.util.AppInitializer;
import app.util.ClickThrottle;
import app.util.DeviceUtils;
import app.util.OrderUtil;
import app.util.PayHttpClient;
import app.util.PermissionDialogs;
import app.util.RecoveryCache;
import app.util.ScreenUtils;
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Payment page for the selected pictures: the user picks a plan and a payment method,
 * then the order is submitted and its status is polled.
 */
public class PicturePaymentImagesActivity extends PictureBaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Replaced in initViews with a copy of PriceConfig.selectedMedia; only its size is sent with
     * an order.
     */
    public List<LocalMedia> selectedMedia = new ArrayList<>();
    public ImageView closeButton, qrCodeImage;
    public TextView titleText;
    public TextView payAmountText;
    public TextView privacyLink;
    public TextView questionLink;
    public TextView priceTextPrimary;
    public TextView priceTextSecondary;
    public TextView priceTextF;
    public TextView priceTextI;
    public LinearLayout optionLayoutA;
    public LinearLayout optionLayoutB;
    public LinearLayout optionLayoutF;
    public LinearLayout optionLayoutI;
    public LinearLayout optionLayout0;
    public LinearLayout optionLayout1;
    public LinearLayout optionLayout2;
    public LinearLayout optionLayout3;
    public CheckBox optionCheckA;
    public CheckBox optionCheckB;
    public CheckBox optionCheckF;
    public CheckBox optionCheckI;
    public CheckBox optionCheck0;
    public CheckBox optionCheck1;
    public CheckBox optionCheck2;
    public CheckBox optionCheck3;
    public Button payButton;
    public TextBannerView bannerView;
    public Animation animation = null;
    public IWXAPI wxApi;
    public String businessType;
    public String businessMimeType;
    /**
     * Order number built as "20" followed by the current epoch milliseconds. It is regenerated on
     * every submit and used as the key for the upload, the payment calls, the status queries and
     * the cache.
     */
    public String outTradeNo;
    /**
     * Plan expiry as "yyyy-MM-dd HH:mm:ss" in local time: now plus 1 year for plans A, F and I,
     * and plus 50 years for plan B.
     */
    public String expireTime;
    /**
     * Payment method chosen in onClick and read by submitOrder: 0 and 2 go to WeChat (app and QR),
     * 1 and 3 go to Alipay (app and scan). Starts at 1.
     */
    public Integer payType;
    /**
     * Price of the selected plan in cents, taken from PriceConfig. The screen shows it divided by
     * 100, so with integer prices the cents are dropped, e.g. 9950 shows as 99.
     */
    public Integer priceInCents;
    /**
     * Stop signal for the polling loops: 0 lets them keep querying, 1 ends them at their next
     * non-success answer. It is written from the UI thread and read from the worker thread.
     */
    public int cancelFlag;
    /**
     * Set to 1 only by the WeChat polling loop when the query returns "SUCCESS".
     */
    public int paySuccessFlag;
    /**
     * Shared query counter for both polling loops; each loop resets it to 0 when it starts and
     * advances it through incrementPollCount.
     */
    public int pollCount;
    /**
     * Copy of the base class context taken in initViews, so the worker threads can build intents
     * through getAppContext.
     */
    public Context appContext;
    /**
     * Each show method builds a new dialog and overwrites its field, so only the latest instance
     * can be reached for dismissal.
     */
    public CustomDialog qrCodeDialog, confirmDialog, loadingDialog;
    public Button confirmButton;
    public TextView qrCodeTipText;

    public PicturePaymentImagesActivity() {
        // These objects are created but not kept
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        showWaitingDialog();
                        break;
                    case 1:
                        dismissDialog();
                        break;
                    default:
                        break;
                }
            }
        };

        new Handler();

        new Runnable() {
            public void run() {
            }
        };
    }

    /**
     * Receives RxBus events on the main thread and switches on EventEntity.what. Unknown codes are
     * ignored, so a new event code needs its own case here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        switch (event.what) {
            case 2810:
                // attach holds the code url shown as a QR code
                showQrCodeDialog(event.attach);
                break;
            case 2811:
                Toast.makeText(PicturePaymentImagesActivity.this, getString(R.string.text_toast_internal_error), Toast.LENGTH_LONG).show();
                break;
            case 2814:
                // Order submission failed, close the loading dialog
                SystemClock.sleep(500);
                dismissLoadingDialog();
                break;
            case 2853:
                Toast.makeText(PicturePaymentImagesActivity.this, getString(R.string.text_toast_network_abnormal), Toast.LENGTH_LONG).show();
                break;
            case 2906:
                closeActivity();
                break;
            case 2844:
                Toast.makeText(PicturePaymentImagesActivity.this, getString(R.string.text_toast_missing_businessId), Toast.LENGTH_LONG).show();
                break;
            case 2845:
                // Runs the one-shot Alipay status query, which opens either the success page or
                // the failure page.
                checkPayResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Set before the exit dialog appears, so any running polling loop stops at its next
        // non-success answer, whatever the user then chooses.
        cancelFlag = 1;
        PermissionDialogs.showTwoButtonDialog(context, this, getString(R.string.text_alert_exit_comfirm_tip), getString(R.string.text_alert_exit_comfirm_title), getString(R.string.text_alert_exit_comfirm_ok), getString(R.string.text_alert_exit_comfirm_cancel));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the same exit confirmation as onBackPressed but does not set cancelFlag
            // itself.
            case R.id.close_button:
                PermissionDialogs.showTwoButtonDialog(context, this, getString(R.string.text_alert_exit_comfirm_tip), getString(R.string.text_alert_exit_comfirm_title), getString(R.string.text_alert_exit_comfirm_ok), getString(R.string.text_alert_exit_comfirm_cancel));
                break;

            case R.id.footer_privacy_link:
                Bundle privacy_in = new Bundle();
                // The "6" open_type value is passed through unchanged to
                // PictureUserPrivateActivity.
                privacy_in.putString("open_type", "6");
                Intent i_to_privacy = new Intent();
                i_to_privacy.setClass(context, PictureUserPrivateActivity.class);
                i_to_privacy.putExtras(privacy_in);
                // Request code 1 is used for every started page, and onActivityResult ignores all
                // results.
                startActivityForResult(i_to_privacy, 1);
                break;

            case R.id.footer_question_link:
                Bundle question_in = new Bundle();
                Intent i_to_question = new Intent();
                i_to_question.setClass(context, PictureMineQuestionActivity.class);
                i_to_question.putExtras(question_in);
                startActivityForResult(i_to_question, 1);
                break;

            case R.id.camera_multi_choose_option_layout_A:
                businessMimeType = getIntent().getStringExtra("businessMimeType");
                optionCheckA.setChecked(true);
                optionCheckB.setChecked(false);
                optionCheckF.setChecked(false);
                optionCheckI.setChecked(false);
                payAmountText.setText(getString(R.string.text_generateOrder_payment_price, String.valueOf(PriceConfig.yearPrice / 100)));
                // Converts the PriceConfig value through a string into an Integer. parseInt
                // accepts only an integral string, so the configured price must be a whole number
                // of cents.
                priceInCents = Integer.parseInt(String.valueOf(PriceConfig.yearPrice));
                SimpleDateFormat timeYearA = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar calA = Calendar.getInstance();
                // Adding to Calendar.YEAR keeps the month, day and time of day, so the plan
                // expires at this same moment one year later.
                calA.add(Calendar.YEAR, 1);
                Date dateA = calA.getTime();
                expireTime = timeYearA.format(dateA);
                break;

            case R.id.camera_multi_choose_option_layout_B:
                businessMimeType = getIntent().getStringExtra("businessMimeType");
                optionCheckA.setChecked(false);
                optionCheckB.setChecked(true);
                optionCheckF.setChecked(false);
                optionCheckI.setChecked(false);
                payAmountText.setText(getString(R.string.text_generateOrder_payment_price, String.valueOf(PriceConfig.lifetimePrice / 100)));
                priceInCents = Integer.parseInt(String.valueOf(PriceConfig.lifetimePrice));
                SimpleDateFormat timeYearB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar calB = Calendar.getInstance();
                // Plan B sets the expiry 50 years ahead instead of 1, with the same format.
                calB.add(Calendar.YEAR, 50);
                Date dateB = calB.getTime();
                expireTime = timeYearB.format(dateB);
                break;

            case R.id.camera_multi_choose_option_layout_F:
                businessMimeType = getIntent().getStringExtra("businessMimeType");
                optionCheckA.setChecked(false);
                optionCheckB.setChecked(false);
                optionCheckF.setChecked(true);
                optionCheckI.setChecked(false);
                payAmountText.setText(getString(R.string.text_generateOrder_payment_price, String.valueOf(PriceConfig.specialYearPrice / 100)));
                priceInCents = Integer.parseInt(String.valueOf(PriceConfig.specialYearPrice));
                SimpleDateFormat timeYearF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar calF = Calendar.getInstance();
                calF.add(Calendar.YEAR, 1);
                Date dateF = calF.getTime();
                expireTime = timeYearF.format(dateF);
                break;

            case R.id.camera_multi_choose_option_layout_I:
                businessMimeType = "84";
                optionCheckA.setChecked(false);
                optionCheckB.setChecked(false);
                optionCheckF.setChecked(false);
                optionCheckI.setChecked(true);
                payAmountText.setText(getString(R.string.text_generateOrder_payment_price, String.valueOf(PriceConfig.extraYearPrice / 100)));
                priceInCents = Integer.parseInt(String.valueOf(PriceConfig.extraYearPrice));
                SimpleDateFormat timeYearI = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar calI = Calendar.getInstance();
                calI.add(Calendar.YEAR, 1);
                Date dateI = calI.getTime();
                expireTime = timeYearI.format(dateI);
                break;

            // The payment rows check their box by hand and store the code that submitOrder
            // switches on. Rows 0 and 2 are hidden in initViews but keep their listeners.
            case R.id.pay_option0:
                optionCheck0.setChecked(true);
                optionCheck1.setChecked(false);
                optionCheck2.setChecked(false);
                optionCheck3.setChecked(false);
                payType = 0;
                break;

            case R.id.pay_option1:
                optionCheck0.setChecked(false);
                optionCheck1.setChecked(true);
                optionCheck2.setChecked(false);
                optionCheck3.setChecked(false);
                payType = 1;
                break;

            case R.id.pay_option2:
                optionCheck0.setChecked(false);
                optionCheck1.setChecked(false);
                optionCheck2.setChecked(true);
                optionCheck3.setChecked(false);
                payType = 2;
                break;

            case R.id.pay_option3:
                optionCheck0.setChecked(false);
                optionCheck1.setChecked(false);
                optionCheck2.setChecked(false);
                optionCheck3.setChecked(true);
                payType = 3;
                break;

            case R.id.pay_submit_button:
                // ClickThrottle drops repeated taps so that one tap starts only one order.
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                try {
                    // Offline submits only show a toast: no dialog, no new order number and no
                    // upload.
                    if (!DeviceUtils.isNetworkAvailable(context)) {
                        ToastUtils.showToast(context, getString(R.string.text_toast_network_abnormal));
                        return;
                    } else {
                        // Shown before the background upload starts. It is closed through event
                        // 2814 on failure, since the upload thread posts that event when it fails.
                        showLoadingDialog();

                        // A fresh number for every attempt, so retrying after a failed upload
                        // never reuses the previous order number.
                        outTradeNo = "20" + System.currentTimeMillis();

                        // Upload the order info, then call submitOrder()
                        createOrderInBackground();
                    }
                } catch (Exception ce) {
                    // Report caught exception
                    CrashReport.postCatchedException(ce);
                    // Caught exceptions are sent to Bugly and printed, and the screen stays as it
                    // is.
                    ce.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guard prevents a second registration if onCreate runs again on the same instance;
        // onDestroy unregisters.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }

        // Set all controls
        try {
            // Both layouts must contain every view ID that initViews looks up. A missing ID gives
            // a null view, and the resulting exception is caught below, leaving the screen partly
            // set up.
            if (RecoveryCache.isOldCareVersion20Enabled()) {
                setContentView(R.layout.activity_picture_selection_payment_old);
            } else {
                setContentView(R.layout.activity_picture_selection_payment);
            }
            initViews(savedInstanceState);

            // Show a network notice when there is no connection
            if (!DeviceUtils.isNetworkAvailable(this)) {
                // When the screen opens offline, a notice is shown whose button closes the
                // activity.
                showConfirmDialog();
            }
        } catch (Exception e) {
            // Any setup failure, including a null businessMimeType extra, is only printed and the
            // activity stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering stops RxBus from delivering payment events to a destroyed activity.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }

        // Ends any polling loop at its next non-success answer, so the worker thread stops after
        // the screen is gone.
        cancelFlag = 1;

        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.dismissDialog();
        cancelFlag = 1;
    }

    /**
     * Nothing extra is saved. After recreation, onCreate runs initViews again, which resets the
     * plan, payType and outTradeNo to their defaults.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Start a new thread for WeChat pay polling.
     */
    public void startWxPayPolling() {
        // A single-thread executor runs the one polling task; shutdown at the end lets that task
        // finish and then lets the thread end.
        final ExecutorService exec = Executors.newFixedThreadPool(1);
        try {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Reset when the task starts, not when the method is called, because the
                    // counter is shared with the Alipay loop.
                    pollCount = 0;
                    try {
                        // Query at most 600 times
                        while ((pollCount < 600)) {
                            String result = PayHttpClient.wechatOrderQuery(wxApi, outTradeNo);

                            // A null result throws here, and the catch below ends the polling.
                            if (result.equals("SUCCESS")) {
                                paySuccessFlag = 1;
                                // The return value is not used; the call only runs for its own
                                // effect on the order.
                                OrderUtil.isOrderExists(outTradeNo);

                                // Open the success page
                                Bundle success_in = new Bundle();
                                Intent i_to_success = new Intent();
                                i_to_success.setClass(getAppContext(PicturePaymentImagesActivity.this), PicturePaymentSuccessActivity.class);
                                i_to_success.putExtras(success_in);
                                startActivityForResult(i_to_success, 1);

                                // Closing the QR dialog also runs its dismiss listener, which sets
                                // cancelFlag to 1.
                                getQrCodeDialog(PicturePaymentImagesActivity.this).dismiss();
                                // Stop inquiry after success
                                break;
                            } else {
                                // On user cancel, flag = 1, cancel inquiry
                                if (getCancelFlag(PicturePaymentImagesActivity.this) == 1) {
                                    break;
                                }

                                // Post-increment through the static helper: a count of 5 becomes 6
                                // before the next pass of the loop.
                                incrementPollCount(PicturePaymentImagesActivity.this);

                                // Sleep 2s before querying again to prevent over frequency
                                SystemClock.sleep(2000);
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Execute
            exec.submit(task);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // shutdown does not interrupt the submitted task; it only stops the executor from
        // accepting more tasks.
        exec.shutdown();
    }

    /**
     * Start a new thread for Alipay polling.
     */
    public void startAlipayPolling() {
        // Same scheme as startWxPayPolling, but with the Alipay query, a limit of 450 passes
        // (about 900 s, or 15 minutes) and two accepted success states.
        final ExecutorService exec = Executors.newFixedThreadPool(1);
        try {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    pollCount = 0;
                    try {
                        // Query at most 450 times, 2s apart
                        while ((pollCount < 450)) {
                            String result = PayHttpClient.aliOrderQuery(outTradeNo);

                            // Either status counts as paid. Unlike the WeChat loop, this one
                            // neither sets paySuccessFlag nor closes the QR dialog.
                            if (result.equals("TRADE_FINISHED") || result.equals("TRADE_SUCCESS")) {
                                OrderUtil.isOrderExists(outTradeNo);

                                // Open the success page
                                Bundle success_in = new Bundle();
                                Intent i_to_success = new Intent();
                                i_to_success.setClass(getAppContext(PicturePaymentImagesActivity.this), PicturePaymentSuccessActivity.class);
                                i_to_success.putExtras(success_in);
                                startActivityForResult(i_to_success, 1);

                                break;
                            } else {
                                // On user cancel, flag = 1, cancel inquiry
                                if (getCancelFlag(PicturePaymentImagesActivity.this) == 1) {
                                    break;
                                }

                                incrementPollCount(PicturePaymentImagesActivity.this);

                                // Sleep 2s before querying again to prevent over frequency
                                SystemClock.sleep(2000);
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Execute
            exec.submit(task);

        } catch (Exception e) {
            e.printStackTrace();
        }

        exec.shutdown();
    }

    /**
     * Query Alipay payment result.
     */
    public void checkPayResult() {
        // Asks once, on a worker thread, for the status of outTradeNo. Any answer other than the
        // two success states opens the failure page; an exception opens no page at all.
        final ExecutorService exec = Executors.newFixedThreadPool(1);
        try {
            Runnable task = new Runnable() {
                @Override
                public void run() {

                    try {
                        String result = PayHttpClient.aliOrderQuery(outTradeNo);

                        if (result.equals("TRADE_FINISHED") || result.equals("TRADE_SUCCESS")) {

                            OrderUtil.isOrderExists(outTradeNo);

                            // Open the success page
                            Bundle success_in = new Bundle();
                            Intent i_to_success = new Intent();
                            i_to_success.setClass(getAppContext(PicturePaymentImagesActivity.this), PicturePaymentSuccessActivity.class);
                            i_to_success.putExtras(success_in);
                            startActivityForResult(i_to_success, 1);

                        } else {
                            // Open the failure page
                            Bundle failure_in = new Bundle();
                            Intent i_to_failure = new Intent();
                            i_to_failure.setClass(getAppContext(PicturePaymentImagesActivity.this), PicturePaymentFailureActivity.class);
                            i_to_failure.putExtras(failure_in);
                            startActivityForResult(i_to_failure, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Execute
            exec.submit(task);

        } catch (Exception e) {
            e.printStackTrace();
        }

        exec.shutdown();
    }

    /**
     * These static accessors let the anonymous inner classes and other code read and write this
     * instance's fields through an explicit activity reference.
     */
    public static Context getAppContext(PicturePaymentImagesActivity activity) {
        return activity.appContext;
    }

    public static String getOutTradeNo(PicturePaymentImagesActivity activity) {
        return activity.outTradeNo;
    }

    public static CustomDialog getQrCodeDialog(PicturePaymentImagesActivity activity) {
        return activity.qrCodeDialog;
    }

    public static int getCancelFlag(PicturePaymentImagesActivity activity) {
        return activity.cancelFlag;
    }

    public static int getPollCount(PicturePaymentImagesActivity activity) {
        return activity.pollCount;
    }

    /**
     * Returns the value before the increment, e.g. 5, while the field becomes 6; the polling loops
     * ignore the return value.
     */
    public static int incrementPollCount(PicturePaymentImagesActivity activity) {
        return activity.pollCount++;
    }

    public static IWXAPI getWxApi(PicturePaymentImagesActivity activity) {
        return activity.wxApi;
    }

    public static String getBusinessType(PicturePaymentImagesActivity activity) {
        return activity.businessType;
    }

    public static String getBusinessMimeType(PicturePaymentImagesActivity activity) {
        return activity.businessMimeType;
    }

    public static Integer getPayType(PicturePaymentImagesActivity activity) {
        return activity.payType;
    }

    public static Integer getPriceInCents(PicturePaymentImagesActivity activity) {
        return activity.priceInCents;
    }

    public static String getExpireTime(PicturePaymentImagesActivity activity) {
        return activity.expireTime;
    }

    public static List getSelectedMedia(PicturePaymentImagesActivity activity) {
        return activity.selectedMedia;
    }

    public static void runSubmitOrder(PicturePaymentImagesActivity activity) {
        activity.submitOrder();
    }

    public static CustomDialog getConfirmDialog(PicturePaymentImagesActivity activity) {
        return activity.confirmDialog;
    }

    /**
     * Returns the new value, so a caller can assign it back, as the QR dialog's dismiss listener
     * does.
     */
    public static int setCancelFlag(PicturePaymentImagesActivity activity, int flag) {
        activity.cancelFlag = flag;
        return activity.cancelFlag;
    }

    public static int setPollCount(PicturePaymentImagesActivity activity, int count) {
        activity.pollCount = count;
        return activity.pollCount;
    }

    public static int setPaySuccessFlag(PicturePaymentImagesActivity activity, int flag) {
        activity.paySuccessFlag = flag;
        return activity.paySuccessFlag;
    }

    // Initialize all views and settings
    public final void initViews(Bundle savedInstanceState) throws Exception {
        // Must run before any polling starts, because the worker threads build intents from
        // appContext.
        appContext = context;
        // Resets two RecoveryCache flags each time the screen is set up, before anything else
        // reads them.
        RecoveryCache.setActive(false);
        RecoveryCache.setLoading(false);

        AppInitializer.init();

        // Initialize intent data
        businessType = getIntent().getStringExtra("businessType");
        businessMimeType = getIntent().getStringExtra("businessMimeType");
        // addAll copies the element references into a new list, so later changes to
        // PriceConfig.selectedMedia do not change what this screen sends.
        selectedMedia = new ArrayList<>();
        selectedMedia.addAll(PriceConfig.selectedMedia);

        bannerView = (TextBannerView) findViewById(R.id.tv_banner);
        // The banner text comes from RecoveryCache.getRecoveryNotices at setup time and is not
        // refreshed afterwards.
        bannerView.setDatas(RecoveryCache.getRecoveryNotices());

        // Starts at 0 so that a polling loop started from this screen is not stopped at once.
        cancelFlag = 0;


        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.header_layout);
        closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.payment_tip_title);

        titleText.setText(getString(R.string.text_generateOrder_payment_confirm_title, getString(R.string.simple_app_name)));

        payAmountText = (TextView) findViewById(R.id.payment_price);

        privacyLink = (TextView) findViewById(R.id.footer_privacy_link);
        privacyLink.setOnClickListener(this);
        questionLink = (TextView) findViewById(R.id.footer_question_link);
        questionLink.setOnClickListener(this);


        optionLayoutA = findViewById(R.id.camera_multi_choose_option_layout_A);
        optionLayoutA.setOnClickListener(this);
        optionLayoutB = findViewById(R.id.camera_multi_choose_option_layout_B);
        optionLayoutB.setOnClickListener(this);
        optionCheckA = findViewById(R.id.camera_multi_choose_option_A);
        optionCheckA.setClickable(false);
        optionCheckB = findViewById(R.id.camera_multi_choose_option_B);
        optionCheckB.setClickable(false);

        priceTextPrimary = findViewById(R.id.camera_multi_choose_price_primary);
        priceTextSecondary = findViewById(R.id.camera_multi_choose_price_secondary);

        // Plan labels use the same divide-by-100 display as the pay amount, e.g. 19900 is shown as
        // 199.
        priceTextPrimary.setText(getString(R.string.text_camera_multi_choose_price_A, String.valueOf(PriceConfig.yearPrice / 100)));
        priceTextSecondary.setText(getString(R.string.text_camera_multi_choose_price_B, String.valueOf(PriceConfig.lifetimePrice / 100)));

        optionLayoutF = findViewById(R.id.camera_multi_choose_option_layout_F);
        optionLayoutF.setOnClickListener(this);
        optionLayoutI = findViewById(R.id.camera_multi_choose_option_layout_I);
        optionLayoutI.setOnClickListener(this);
        optionCheckF = findViewById(R.id.camera_multi_choose_option_F);
        optionCheckF.setClickable(false);
        optionCheckI = findViewById(R.id.camera_multi_choose_option_I);
        optionCheckI.setClickable(false);

        priceTextF = findViewById(R.id.camera_multi_choose_price_F);
        priceTextI = findViewById(R.id.camera_multi_choose_price_I);

        priceTextF.setText(getString(R.string.text_camera_multi_choose_price_F, String.valueOf(PriceConfig.specialYearPrice / 100)));
        priceTextI.setText(getString(R.string.text_camera_multi_choose_price_I, String.valueOf(PriceConfig.extraYearPrice / 100)));

        if (businessMimeType.equals("121")) {
            optionLayoutA.setVisibility(View.GONE);
            optionLayoutB.setVisibility(View.GONE);

            optionCheckF.setChecked(true);
            payAmountText.setText(getString(R.string.text_generateOrder_payment_price, String.valueOf(PriceConfig.specialYearPrice / 100)));
            // Each branch sets priceInCents and expireTime for the preselected plan, so a submit
            // without tapping any plan still sends a complete order.
            priceInCents = Integer.parseInt(String.valueOf(PriceConfig.specialYearPrice));

            SimpleDateFormat timeYearF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calF = Calendar.getInstance();
            calF.add(Calendar.YEAR, 1);
            Date dateF = calF.getTime();
            expireTime = timeYearF.format(dateF);

        } else {
            optionLayoutF.setVisibility(View.GONE);
            optionLayoutI.setVisibility(View.GONE);

            optionCheckA.setChecked(true);
            payAmountText.setText(getString(R.string.text_generateOrder_payment_price, String.valueOf(PriceConfig.yearPrice / 100)));
            priceInCents = Integer.parseInt(String.valueOf(PriceConfig.yearPrice));

            SimpleDateFormat timeYearA = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calA = Calendar.getInstance();
            calA.add(Calendar.YEAR, 1);
            Date dateA = calA.getTime();
            expireTime = timeYearA.format(dateA);
        }


        optionLayout2 = (LinearLayout) findViewById(R.id.pay_option2);
        optionLayout3 = (LinearLayout) findViewById(R.id.pay_option3);
        optionLayout1 = (LinearLayout) findViewById(R.id.pay_option1);
        // Methods 0 and 2 start hidden, leaving 1 and 3 visible, with 1 checked to match the
        // default payType.
        optionLayout2.setVisibility(View.GONE);
        optionLayout0 = (LinearLayout) findViewById(R.id.pay_option0);
        optionLayout0.setVisibility(View.GONE);
        optionLayout2.setOnClickListener(this);
        optionLayout3.setOnClickListener(this);
        optionLayout1.setOnClickListener(this);
        optionLayout0.setOnClickListener(this);

        optionCheck2 = (CheckBox) findViewById(R.id.option2_check);
        optionCheck3 = (CheckBox) findViewById(R.id.option3_check);
        optionCheck1 = (CheckBox) findViewById(R.id.option1_check);
        optionCheck0 = (CheckBox) findViewById(R.id.option0_check);
        optionCheck1.setChecked(true);
        // Making the boxes non-clickable sends every tap to the row's listener, which keeps the
        // selection and payType in step.
        optionCheck0.setClickable(false);
        optionCheck1.setClickable(false);
        optionCheck2.setClickable(false);
        optionCheck3.setClickable(false);

        payButton = (Button) findViewById(R.id.pay_submit_button);
        payButton.setOnClickListener(this);

        // Init pay type on Alipay
        payType = 1;

        // Init wxapi
        wxApi = WXAPIFactory.createWXAPI(context, AppIdProvider.getAppId(20), true);
        wxApi.registerApp(AppIdProvider.getAppId(20));

        // Placeholder order number; the submit handler replaces it before any order is uploaded.
        outTradeNo = "20" + System.currentTimeMillis();
    }

    /**
     * Called on the UI thread only after the upload succeeds. It chooses the payment call by
     * payType, then caches businessType, businessMimeType and outTradeNo.
     */
    public final void submitOrder() {
        try {
            if (payType == 0) {
                // Types 0 and 1 start no polling here, so cancelFlag is set to 1 to stop any loop
                // left over from an earlier attempt.
                cancelFlag = 1;
                // Order data for WeChat pay
                String rawWxOrderInfo = PayHttpClient.buildOrderJson(outTradeNo, businessType, businessMimeType, payType, priceInCents, expireTime, selectedMedia.size());

                // "APP" is the WeChat in-app trade type, and WeChat receives the amount in cents.
                PayHttpClient.wechatPay(wxApi, rawWxOrderInfo, outTradeNo, "APP", AppInfo.getAppName(context), priceInCents);

            } else if (payType == 1) {

                cancelFlag = 1;
                String rawAliOrderInfo = PayHttpClient.buildOrderJson(outTradeNo, businessType, businessMimeType, payType, priceInCents, expireTime, selectedMedia.size());

                // Alipay receives whole currency units by integer division, e.g. 1990 cents is
                // sent as 19.
                PayHttpClient.aliPay(this, rawAliOrderInfo, outTradeNo, AppInfo.getAppName(context), priceInCents / 100);

            } else if (payType == 2) {

                // Set to 0 before polling starts, because the loop ends on its first non-success
                // answer if the flag is 1.
                cancelFlag = 0;
                String rawWxOrderInfo = PayHttpClient.buildOrderJson(outTradeNo, businessType, businessMimeType, payType, priceInCents, expireTime, selectedMedia.size());

                // "NATIVE" is the WeChat QR-code trade type; the code URL comes back as event
                // 2810, which shows the QR dialog.
                PayHttpClient.wechatPay(wxApi, rawWxOrderInfo, outTradeNo, "NATIVE", AppInfo.getAppName(context), priceInCents);

                startWxPayPolling();

            } else if (payType == 3) {

                cancelFlag = 0;
                // Scan payment sends only the payType as order JSON, not the full order built by
                // buildOrderJson.
                String rawOrderInfo = "{\"payType\":\"" + payType + "\"}";

                PayHttpClient.aliScannerPay(rawOrderInfo, outTradeNo, AppInfo.getAppName(context), priceInCents / 100);

                startAlipayPolling();
            }

            // Save order info to cache storage
            RecoveryCache.setPageToken(businessType);
            RecoveryCache.setLastKeyword(businessMimeType);

            // Remember the order number
            RecoveryCache.apiToken = outTradeNo;

        } catch (Exception e) {
            // Report caught exception
            CrashReport.postCatchedException(e);
            e.printStackTrace();

            // Posting 2814 makes eventBus close the loading dialog after its 500 ms pause.
            EventEntity event = new EventEntity(2814, "", "");
            RxBus.getDefault().post(event);

            return;
        }
    }

    /**
     * Builds a new QR dialog each time and stores it in qrCodeDialog, replacing any earlier
     * reference. Example: on a 1080 px wide screen, the QR bitmap is 648 px square inside an 864
     * by 864 window.
     */
    public final void showQrCodeDialog(final String codeurl) {
        Log.i("codeurl:", "进入qrCodeDialog");

        LayoutInflater factory = getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.picture_alert_dialog_qrcode, null);
        qrCodeDialog = new CustomDialog(PicturePaymentImagesActivity.this, 700, 750, textEntryView, R.style.MyAlertDialog);

        qrCodeImage = (ImageView) qrCodeDialog.findViewById(R.id.codeIV);
        qrCodeTipText = (TextView) qrCodeDialog.findViewById(R.id.alert_QRcode_tip_futhor);
        // Only Alipay scan payment changes the tip text; WeChat keeps the layout's default text.
        if (payType == 3) {
            qrCodeTipText.setText(getString(R.string.text_tip_alipay_scan_futher));
        }

        Log.i("codeurl:", "createImage执行前");

        Bitmap qrcodeBitmap = CodeUtils.createImage(codeurl, (int) (ScreenUtils.getScreenWidth(context) * 0.6), (int) (ScreenUtils.getScreenWidth(context) * 0.6), null);

        Log.i("codeurl:", "createImage执行后");

        qrCodeImage.setImageBitmap(qrcodeBitmap);

        // Closing the QR dialog in any way sets cancelFlag to 1, which ends the running polling
        // loop at its next non-success answer.
        qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    if (null != getQrCodeDialog(PicturePaymentImagesActivity.this)) {
                        cancelFlag = setCancelFlag(PicturePaymentImagesActivity.this, 1);

                        getQrCodeDialog(PicturePaymentImagesActivity.this).dismiss();
                    }
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        });

        // The window size is set after show(), replacing the layout params with 80% of the screen
        // width on both sides.
        qrCodeDialog.show();

        WindowManager.LayoutParams layoutParams = qrCodeDialog.getWindow().getAttributes();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(context) * 0.8);

        qrCodeDialog.getWindow().setAttributes(layoutParams);
        Log.i("codeurl:", "出qrCodeDialog");
    }

    public final void showLoadingDialog() {

        LayoutInflater factory = getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.picture_alert_dialog_loading, null);
        // Each call creates a new dialog, and dismissLoadingDialog only reaches the latest one. On
        // a 1080 px screen the window is 864 by 324 px.
        loadingDialog = new CustomDialog(PicturePaymentImagesActivity.this, 600, 600, textEntryView, R.style.MyAlertDialog);
        loadingDialog.show();

        WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(context) * 0.3);

        loadingDialog.getWindow().setAttributes(layoutParams);
    }

    public void dismissLoadingDialog() {
        try {
            // The null and isShowing checks make repeated calls harmless; other failures are only
            // printed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showConfirmDialog() {

        LayoutInflater factory = getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.picture_alert_dialog_network_confirm, null);
        // Offline notice shown from onCreate. Its only button closes both the dialog and the
        // activity, and any exception there is swallowed without output.
        confirmDialog = new CustomDialog(PicturePaymentImagesActivity.this, 600, ViewGroup.LayoutParams.WRAP_CONTENT, textEntryView, R.style.MyAlertDialog);

        confirmButton = (Button) confirmDialog.findViewById(R.id.networkConfirmBtn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getConfirmDialog(PicturePaymentImagesActivity.this).dismiss();
                    closeActivity();
                } catch (Exception ce) {
                }
            }
        });

        confirmDialog.show();

        WindowManager.LayoutParams layoutParams = confirmDialog.getWindow().getAttributes();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        confirmDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Uploads the order on a plain thread, reading the fields through the static accessors when
     * the thread runs. A failure posts 2814 and shows a toast on the UI thread, and submitOrder
     * then never runs.
     */
    public final void createOrderInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrderUtil.uploadOrder(getAppContext(PicturePaymentImagesActivity.this), getOutTradeNo(PicturePaymentImagesActivity.this), getBusinessType(PicturePaymentImagesActivity.this),
                            getBusinessMimeType(PicturePaymentImagesActivity.this), getPayType(PicturePaymentImagesActivity.this), getPriceInCents(PicturePaymentImagesActivity.this),
                            getExpireTime(PicturePaymentImagesActivity.this), getSelectedMedia(PicturePaymentImagesActivity.this).size());
                } catch (Exception ex) {
                    CrashReport.postCatchedException(ex);
                    ex.printStackTrace();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventEntity event = new EventEntity(2814, "", "");
                            RxBus.getDefault().post(event);

                            ToastUtils.showToast(context, getString(R.string.text_toast_network_abnormal));
                        }
                    });

                    // Returning here keeps the payment from starting for an order that was never
                    // uploaded.
                    return;
                }

                // Submit the payment once the order has been uploaded
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runSubmitOrder(PicturePaymentImagesActivity.this);
                    }
                });
            }
        }).start();
    }

    /**
     * Left empty, so results from the privacy, question, success and failure pages are all
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
