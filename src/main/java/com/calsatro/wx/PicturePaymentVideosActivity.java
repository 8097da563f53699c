/*
 * Shows a purchase screen where the user picks a plan and a payment method, uploads an order, then
 * starts a payment and follows its result. initViews fills the views and sets the defaults (a plan
 * chosen by mimeType, payType 1, a first orderNo), and onClick rewrites mimeType, amount,
 * expireTime and payType as rows are tapped. The buy button runs saveOrderInBackground on a worker
 * thread; only if the upload succeeds does it hand control back to the UI thread in submitOrder.
 * For payType 2 and 3 a single-thread executor queries the order every 2 seconds until it is paid,
 * cancelFlag becomes 1, or an attempt limit is reached. RxBus events drive the remaining UI steps,
 * and cancelFlag is the state shared between the UI thread and the poll loops.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.event.RxBus;
import app.event.Subscribe;
import app.util.AppInfo;
import app.util.DeviceUtils;
import app.util.AppInitializer;
import app.util.ClickThrottle;
import app.util.OrderUtil;
import app.util.PayHttpClient;
import app.util.PermissionDialogs;
import app.util.RecoveryCache;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.config.AppIdProvider;
import app.config.PriceConfig;
import app.dialog.CustomDialog;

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

public class PicturePaymentVideosActivity extends PictureBaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Replaced in initViews by a new list holding the entries of PriceConfig.selectedMedia; only
     * its size is sent with the order upload and the order JSON.
     */
    public List<LocalMedia> localMediaList = new ArrayList<>();
    /**
     * onDestroy cancels and clears this if it is set.
     */
    public Animation animation = null;
    // 轮询次数
    public int pollCount;
    /**
     * Set to 1 by the pollWxPayResult loop once the query returns SUCCESS; the Alipay poll and
     * checkPayResultOnce leave it untouched.
     */
    public int paidFlag;
    // 标识是否取消轮询
    public int cancelFlag;

    public ImageView backImage;
    public TextBannerView bannerView;
    public TextView priceText;
    public TextView questionText;
    public TextView agreementText;
    public LinearLayout monthLayout;
    public LinearLayout yearLayout;
    public LinearLayout singleLayout;
    public LinearLayout lifetimeLayout;
    public CheckBox monthCheck;
    public CheckBox yearCheck;
    public CheckBox singleCheck;
    public CheckBox lifetimeCheck;
    public TextView monthPrice;
    public TextView yearPrice;
    public TextView singlePrice;
    public TextView lifetimePrice;
    public LinearLayout payLayout0;
    public LinearLayout payLayout1;
    public LinearLayout payLayout2;
    public LinearLayout payLayout3;
    public CheckBox payCheck0;
    public CheckBox payCheck1;
    public CheckBox payCheck2;
    public CheckBox payCheck3;
    public Button payButton;
    public TextView titleText;

    public String orderNo;//订单号
    /**
     * Starts at 1 in initViews and is changed only by the four pay-method rows; submitOrder picks
     * its payment flow from this value.
     */
    public Integer payType;//支付类型
    public String mimeType;//产品类型
    /**
     * Held in hundredths of the shown price: the text uses integer division by 100, so a config
     * value of 1990 is displayed as "19".
     */
    public Integer amount;//金额
    /**
     * Formatted as "yyyy-MM-dd HH:mm:ss" at the moment of selection: one year ahead for the month,
     * single and lifetime rows and for the defaults, 50 years ahead for the year row.
     */
    public String expireTime;//有效日期

    /**
     * Created and registered in initViews with the same app id; wechatPay and wechatOrderQuery
     * both use it.
     */
    public IWXAPI wxApi;

    /**
     * Copied from hostContext in initViews so that the background threads can build intents and
     * upload the order with it.
     */
    public Context context;//上下文

    /**
     * Read from the "businessType" intent extra; it is sent with the order and saved to
     * RecoveryCache after submitOrder.
     */
    public String businessType;

    /**
     * Built only when onCreate finds no network; its close button also ends the activity.
     */
    public CustomDialog noticeDialog;
    public Button closeButton;
    /**
     * Replaced on every showQrCode call; closing it sets cancelFlag to 1, which ends any running
     * poll loop at its next check.
     */
    public CustomDialog qrDialog;
    public TextView qrTipText;
    public ImageView qrImage;
    /**
     * Shown when the buy button is pressed and hidden by hideLoadingDialog, which this class
     * reaches through event 2814.
     */
    public CustomDialog loadingDialog;

    /**
     * Runs on the main thread for each posted EventEntity and dispatches on its code. Code 2814 is
     * posted by this class itself when the upload or submitOrder fails. 2810 carries the URL to
     * render in attach, and 2845 triggers a single Alipay status query.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity eventEntity) {
        switch (eventEntity.what) {
            case 2906:
                closeActivity();
                break;
            case 2811:
                Toast.makeText(PicturePaymentVideosActivity.this, getString(R.string.request_error), Toast.LENGTH_LONG).show();
                break;
            case 2853:
                Toast.makeText(PicturePaymentVideosActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                break;
            case 2814:
                // The 500 ms pause blocks the UI thread before the loading dialog is hidden.
                SystemClock.sleep(500);
                hideLoadingDialog();
                break;
            case 2810:
                Log.i("codeurl:", "生成支付二维码开始");
                showQrCode(eventEntity.attach);
                Log.i("codeurl:", "生成支付二维码结束");
                break;
            case 2845:
                // The query runs on its own executor thread and ends on either the success screen
                // or the failure screen.
                checkPayResultOnce();
                break;
            case 2844:
                Toast.makeText(PicturePaymentVideosActivity.this, getString(R.string.ali_net_exception), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Sends message what 0 to handleResult and what 1 to dismissDialog; neither method is defined
     * in this class, so both come from the base class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    handleResult();
                    break;
                case 1:
                    dismissDialog();
                    break;
            }
        }
    };

    Handler mHandler = new Handler();
    private Runnable shuaxin = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Registers with RxBus before building views, so events that arrive while the UI is being set
     * up reach eventBus. Any exception from the layout or initViews is only printed, which can
     * leave the screen partly initialised.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered guard avoids registering the same instance twice with the bus.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        try {
            // A RecoveryCache flag selects which of the two layouts is inflated; initViews expects
            // the same view ids in both.
            if (RecoveryCache.isOldCareVersion20Enabled()) {
                setContentView(R.layout.activity_payment_videos_care);
            } else {
                setContentView(R.layout.media_project_permission_dialog);
            }
            initViews(savedInstanceState);

            // The network check runs after initViews, so the notice dialog opens over a screen
            // that is already filled.
            if (!DeviceUtils.isNetworkAvailable(PicturePaymentVideosActivity.this)) {
                showPayNoticeDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes taps by view id. A plan row checks its own box and clears the other three, then
     * recomputes the price text, amount and expireTime. A pay row does the same for the payment
     * boxes and sets payType 0–3. The boxes are made non-clickable in initViews, so the rows are
     * the only input.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_image) {
            // Opens the same two-button dialog as onBackPressed, but without setting cancelFlag.
            PermissionDialogs.showTwoButtonDialog(hostContext, this, getString(R.string.media_projection_message), getString(R.string.cancel), getString(R.string.global_settings), getString(R.string.confirm));
        } else if (v.getId() == R.id.question_text) {
            Bundle bundle = new Bundle();
            bundle.putString("open_type", "6");
            Intent intent = new Intent();
            intent.setClass(hostContext, PictureUserPrivateActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.agreement_text) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            intent.setClass(hostContext, PictureMineQuestionActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.month_layout) {
            // Reloads mimeType from the intent, which undoes the fixed "84" that the lifetime row
            // may have set.
            mimeType = getIntent().getStringExtra("businessMimeType");
            monthCheck.setChecked(true);
            yearCheck.setChecked(false);
            singleCheck.setChecked(false);
            lifetimeCheck.setChecked(false);
            // Example: a monthAmount of 2500 shows "25" and sets amount to 2500.
            priceText.setText(getString(R.string.payment_amount, String.valueOf(PriceConfig.monthAmount / 100)));
            amount = Integer.parseInt(String.valueOf(PriceConfig.monthAmount));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            expireTime = formatter.format(calendar.getTime());
        } else if (v.getId() == R.id.year_layout) {
            mimeType = getIntent().getStringExtra("businessMimeType");
            monthCheck.setChecked(false);
            yearCheck.setChecked(true);
            singleCheck.setChecked(false);
            lifetimeCheck.setChecked(false);
            priceText.setText(getString(R.string.payment_amount, String.valueOf(PriceConfig.yearAmount / 100)));
            amount = Integer.parseInt(String.valueOf(PriceConfig.yearAmount));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            // The year row is the only selection that adds 50 years instead of 1.
            calendar.add(Calendar.YEAR, 50);
            expireTime = formatter.format(calendar.getTime());
        } else if (v.getId() == R.id.single_layout) {
            mimeType = getIntent().getStringExtra("businessMimeType");
            monthCheck.setChecked(false);
            yearCheck.setChecked(false);
            singleCheck.setChecked(true);
            lifetimeCheck.setChecked(false);
            priceText.setText(getString(R.string.payment_amount, String.valueOf(PriceConfig.singleAmount / 100)));
            amount = Integer.parseInt(String.valueOf(PriceConfig.singleAmount));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            expireTime = formatter.format(calendar.getTime());
        } else if (v.getId() == R.id.lifetime_layout) {
            // Unlike the other rows, this row sets a fixed mimeType instead of the intent extra;
            // the value is then sent with the order and saved to RecoveryCache.
            mimeType = "84";
            monthCheck.setChecked(false);
            yearCheck.setChecked(false);
            singleCheck.setChecked(false);
            lifetimeCheck.setChecked(true);
            priceText.setText(getString(R.string.payment_amount, String.valueOf(PriceConfig.lifetimeAmount / 100)));
            amount = Integer.parseInt(String.valueOf(PriceConfig.lifetimeAmount));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            expireTime = formatter.format(calendar.getTime());
        } else if (v.getId() == R.id.check_pay_layout0) {
            payCheck0.setChecked(true);
            payCheck1.setChecked(false);
            payCheck2.setChecked(false);
            payCheck3.setChecked(false);
            payType = 0;
        } else if (v.getId() == R.id.check_pay_layout1) {
            payCheck0.setChecked(false);
            payCheck1.setChecked(true);
            payCheck2.setChecked(false);
            payCheck3.setChecked(false);
            payType = 1;
        } else if (v.getId() == R.id.check_pay_layout2) {
            payCheck0.setChecked(false);
            payCheck1.setChecked(false);
            payCheck2.setChecked(true);
            payCheck3.setChecked(false);
            payType = 2;
        } else if (v.getId() == R.id.check_pay_layout3) {
            payCheck0.setChecked(false);
            payCheck1.setChecked(false);
            payCheck2.setChecked(false);
            payCheck3.setChecked(true);
            payType = 3;
        } else if (v.getId() == R.id.buy_button) {
            // Repeated taps that ClickThrottle rejects return before any dialog or order number is
            // created.
            if (ClickThrottle.isRapidClick()) {
                return;
            }
            try {
                //检测网络是否可用
                if (!DeviceUtils.isNetworkAvailable(hostContext)) {
                    ToastUtils.show(hostContext, getString(R.string.network_error));
                    return;
                }
                // The loading dialog stays up until event 2814 arrives, which happens on an upload
                // or submit failure.
                showLoadingDialog();
                // Every press makes a new order number: "20" followed by the epoch milliseconds,
                // so 123456 becomes "20123456". The payment calls, the polls and RecoveryCache all
                // read this field.
                orderNo = "20" + System.currentTimeMillis();
                //异步执行保存数据
                saveOrderInBackground();
            } catch (Exception e) {
                // The exception is also sent to CrashReport.
                CrashReport.postCatchedException(e);
                e.printStackTrace();
            }

        }
    }

    /**
     * Sets cancelFlag before the dialog opens, so a running poll loop stops at its next check.
     * super is not called, so back does not close the activity on its own.
     */
    @Override
    public void onBackPressed() {
        cancelFlag = 1;
        PermissionDialogs.showTwoButtonDialog(hostContext, this, getString(R.string.media_projection_message), getString(R.string.cancel), getString(R.string.global_settings), getString(R.string.confirm));
    }


    //异步执行保存数据
    public final void saveOrderInBackground() {
        // The upload is network I/O and runs on a new thread. submitOrder is posted back to the UI
        // thread only after uploadOrder returns without throwing. On failure the code posts 2814
        // to hide the loading dialog, shows a toast and returns, so no payment starts for an order
        // that was not saved.
        Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 上传订单数据
                    OrderUtil.uploadOrder(context, orderNo, businessType, mimeType, payType, amount, expireTime, localMediaList.size());
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventEntity eventEntity = new EventEntity(2814, "", "");
                            RxBus.getDefault().post(eventEntity);
                            ToastUtils.show(hostContext, getString(R.string.network_error));
                        }
                    });
                    // Returning here keeps the success path below from running after a failed
                    // upload.
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitOrder();
                    }
                });
            }
        });
        thread1.start();
    }


    // 隐藏加载中弹框
    public void hideLoadingDialog() {
        // The null and isShowing checks make a call before showLoadingDialog, or a second call, do
        // nothing.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread after a successful upload. The in-app flows (0, 1) set cancelFlag to
     * 1, while the scan flows (2, 3) reset it to 0 before their poll starts, so a flag left over
     * from an earlier dismissal does not end the new loop at once. Other payType values start no
     * payment but still reach the RecoveryCache writes.
     */
    public final void submitOrder() {
        try {
            //支付类型: 0-微信 1-支付宝  2-微信扫码 3-支付宝扫码
            if (payType == 0) {
                cancelFlag = 1;
                //商品细节
                String detail = PayHttpClient.buildOrderJson(orderNo, businessType, mimeType, payType, amount, expireTime, localMediaList.size());
                //微信支付
                PayHttpClient.wechatPay(wxApi, detail, orderNo, "APP", AppInfo.getAppName(hostContext), amount);
            } else if (payType == 1) {
                cancelFlag = 1;
                //商品细节
                String detail = PayHttpClient.buildOrderJson(orderNo, businessType, mimeType, payType, amount, expireTime, localMediaList.size());
                //支付宝支付
                PayHttpClient.aliPay(PicturePaymentVideosActivity.this, detail, orderNo, AppInfo.getAppName(hostContext), amount / 100);
            } else if (payType == 2) {
                cancelFlag = 0;
                //商品细节
                String detail = PayHttpClient.buildOrderJson(orderNo, businessType, mimeType, payType, amount, expireTime, localMediaList.size());
                // This is the payType 0 call with "NATIVE" in place of "APP". Polling starts right
                // away and does not wait for the QR dialog that event 2810 opens.
                PayHttpClient.wechatPay(wxApi, detail, orderNo, "NATIVE", AppInfo.getAppName(hostContext), amount);
                // 线程池中获取线程，轮询支付状态
                pollWxPayResult();
            } else if (payType == 3) {
                cancelFlag = 0;
                //商品细节
                String detail = "{\"payType\":\"3\"}";
                PayHttpClient.aliScannerPay(detail, orderNo, AppInfo.getAppName(hostContext), amount / 100);
                // 线程池中获取线程，查询订单支付状态
                pollAlipayResult();
            }
            // These writes run only if none of the calls above threw; an exception jumps to the
            // catch block and posts 2814.
            RecoveryCache.setPageToken(businessType);
            RecoveryCache.setLastKeyword(mimeType);
            RecoveryCache.apiToken = orderNo;
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            // 关闭加载框
            EventEntity eventEntity = new EventEntity(2814, "", "");
            // Posting 2814 leads eventBus to hide the loading dialog.
            RxBus.getDefault().post(eventEntity);

        }
    }

    /**
     * Each call builds a new dialog and overwrites loadingDialog. The window is resized after
     * show(): on a 1080 px wide screen it becomes 864 × 324 px, that is 80% by 30% of the screen
     * width.
     */
    public final void showLoadingDialog() {
        View noticeView = getLayoutInflater().inflate(R.layout.card_notice_content_alert, null);
        //对话框赋值
        loadingDialog = new CustomDialog(this, 600, 600, noticeView, R.style.MyDialog);
        loadingDialog.show();

        //设置对话框大小
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(hostContext) * 0.8);
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(hostContext) * 0.3);
        window.setAttributes(layoutParams);
    }

    /**
     * Renders codeUrl as a square bitmap of 60% of the screen width (648 px on a 1080 px screen)
     * inside a dialog sized 80% × 80% of the width. Only payType 3 changes the tip text. The
     * dismiss listener is what stops polling when the user closes the QR code.
     */
    public final void showQrCode(String codeUrl) {
        Log.i("codeurl:", "进入qrCodeDialog");
        //自定义弹框
        View qrCodeView = getLayoutInflater().inflate(R.layout.payment_qr_code, null);
        //展示结果数据
        qrDialog = new CustomDialog(this, 700, 750, qrCodeView, R.style.MyDialog);
        qrImage = qrDialog.findViewById(R.id.image_qr_code);
        qrTipText = qrDialog.findViewById(R.id.text_qr_tip);
        if (payType == 3) {
            qrTipText.setText(getString(R.string.scan_to_complete_payment));
        }
        Log.i("codeurl:", "createImage执行前");
        Bitmap bitmap = CodeUtils.createImage(codeUrl, (int) (ScreenUtils.getScreenWidth(hostContext) * 0.6), (int) (ScreenUtils.getScreenWidth(hostContext) * 0.6), null);
        Log.i("codeurl:", "createImage执行后");
        qrImage.setImageBitmap(bitmap);
        //监听dialog关闭事件
        qrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // Setting cancelFlag here makes the poll loop exit at its next check, after at
                    // most one more 2-second sleep.
                    if (qrDialog != null) {
                        //停止轮询
                        cancelFlag = 1;
                        qrDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        qrDialog.show();
        //设置对话框大小
        Window window = qrDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(hostContext) * 0.8);
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(hostContext) * 0.8);
        window.setAttributes(layoutParams);
        Log.i("codeurl:", "出qrCodeDialog");
    }

    /**
     * Results from the success, failure and info screens started with request code 1 are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Sets cancelFlag after unregistering, so worker loops still running stop at their next check
     * instead of polling for the full limit.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        cancelFlag = 1;
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called for dialogs that have this activity as their dismiss listener; it runs the base class
     * dismissDialog and stops polling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.dismissDialog();
        cancelFlag = 1;
    }

    /**
     * 使用线程池查询微信支付结果
     */
    public void pollWxPayResult() {
        // Allows up to 600 queries 2 seconds apart, roughly 20 minutes plus query time. Success is
        // checked before cancelFlag, so a paid result found after a cancel is still acted on.
        // pollCount is a shared field that is reset when the task starts. Any exception inside the
        // loop ends polling and is only printed.
        int maxAttempts = 600;
        // A one-thread executor runs the loop. shutdown() after submit lets the queued task finish
        // and then releases the thread, so this method returns at once.
        ExecutorService es = Executors.newFixedThreadPool(1);
        try {
            // 提交任务
            es.submit(new Runnable() {
                @Override
                public void run() {
                    pollCount = 0;
                    try {
                        while (pollCount < maxAttempts) {
                            String payStatus = PayHttpClient.wechatOrderQuery(wxApi, orderNo);
                            if (payStatus.equals("SUCCESS")) {
                                paidFlag = 1;
                                OrderUtil.isOrderExists(orderNo);
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                // The success screen is started from the worker thread; dismissing
                                // qrDialog then fires its listener, which sets cancelFlag to 1.
                                intent.setClass(context, PicturePaymentSuccessActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                                //关闭支付二维码
                                qrDialog.dismiss();
                                break;
                            } else if (cancelFlag == 1) {
                                break;
                            }
                            pollCount++;
                            // 每隔2秒轮询一次
                            SystemClock.sleep(2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // shutdown does not interrupt the submitted task; the loop ends only through its own
        // exits.
        es.shutdown();
    }

    /**
     * 使用线程池查询阿里支付结果
     */
    public void pollAlipayResult() {
        // Allows 450 queries 2 seconds apart, about 15 minutes. Either TRADE_FINISHED or
        // TRADE_SUCCESS counts as paid. Unlike the WeChat loop, this one neither sets paidFlag nor
        // dismisses qrDialog.
        int maxAttempts = 450;
        ExecutorService es = Executors.newFixedThreadPool(1);
        try {
            // 提交任务
            es.submit(new Runnable() {
                @Override
                public void run() {
                    pollCount = 0;
                    try {
                        while (pollCount < maxAttempts) {
                            String payStatus = PayHttpClient.aliOrderQuery(orderNo);
                            if (payStatus.equals("TRADE_FINISHED") || payStatus.equals("TRADE_SUCCESS")) {
                                OrderUtil.isOrderExists(orderNo);
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                intent.setClass(context, PicturePaymentSuccessActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                                break;
                            } else if (cancelFlag == 1) {
                                break;
                            }
                            pollCount++;
                            // 每隔2秒轮询一次
                            SystemClock.sleep(2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        es.shutdown();
    }

    /**
     * 主动查询支付宝订单状态
     */
    public void checkPayResultOnce() {
        // Runs one query with no retry. Any status other than the two paid ones, including one
        // that is still pending, opens the failure screen.
        ExecutorService es = Executors.newFixedThreadPool(1);
        try {
            // 提交任务
            es.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String payStatus = PayHttpClient.aliOrderQuery(orderNo);
                        if (payStatus.equals("TRADE_FINISHED") || payStatus.equals("TRADE_SUCCESS")) {
                            OrderUtil.isOrderExists(orderNo);
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            intent.setClass(context, PicturePaymentSuccessActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        } else {
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            intent.setClass(context, PicturePaymentFailureActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        es.shutdown();
    }

    /**
     * Sets context first, because the worker threads use it, and reads mimeType before the branch
     * that depends on it. A mimeType of "21" shows the single and lifetime rows and preselects
     * single; any other value shows month and year and preselects month. Only pay rows 1 and 3
     * stay visible, and the default payType 1 matches the box checked here.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {
        context = hostContext;
        AppInitializer.init();
        RecoveryCache.setLoading(false);
        RecoveryCache.setActive(false);
        businessType = getIntent().getStringExtra("businessType");
        mimeType = getIntent().getStringExtra("businessMimeType");
        // A new list is used, so later additions to PriceConfig.selectedMedia do not change the
        // count sent with this order.
        localMediaList = new ArrayList<>();
        localMediaList.addAll(PriceConfig.selectedMedia);
        bannerView = findViewById(R.id.tv_marquee);
        List<String> notice = RecoveryCache.getRecoveryNotices();
        bannerView.setDatas(notice);
        // Starts with polling allowed; submitOrder sets the flag again for each payment.
        cancelFlag = 0;
        RelativeLayout activityView = findViewById(R.id.main_layout);
        backImage = findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
        titleText = findViewById(R.id.title_text);
        titleText.setText(getString(R.string.payment_title, getString(R.string.short_vedio)));
        priceText = findViewById(R.id.price_text);
        questionText = findViewById(R.id.question_text);
        questionText.setOnClickListener(this);
        agreementText = findViewById(R.id.agreement_text);
        agreementText.setOnClickListener(this);
        monthLayout = findViewById(R.id.month_layout);
        monthLayout.setOnClickListener(this);
        yearLayout = findViewById(R.id.year_layout);
        yearLayout.setOnClickListener(this);
        monthCheck = findViewById(R.id.check_month);
        // A non-clickable box does not consume the tap, so it reaches the row's listener, where
        // the exclusive selection is handled.
        monthCheck.setClickable(false);
        yearCheck = findViewById(R.id.check_year);
        yearCheck.setClickable(false);
        monthPrice = findViewById(R.id.price_month);
        yearPrice = findViewById(R.id.price_year);
        monthPrice.setText(getString(R.string.month_price, String.valueOf(PriceConfig.monthAmount / 100)));
        yearPrice.setText(getString(R.string.year_price, String.valueOf(PriceConfig.yearAmount / 100)));

        singleLayout = findViewById(R.id.single_layout);
        singleLayout.setOnClickListener(this);
        lifetimeLayout = findViewById(R.id.lifetime_layout);
        lifetimeLayout.setOnClickListener(this);
        singleCheck = findViewById(R.id.check_single);
        singleCheck.setClickable(false);
        lifetimeCheck = findViewById(R.id.check_lifetime);
        lifetimeCheck.setClickable(false);
        singlePrice = findViewById(R.id.price_single);
        lifetimePrice = findViewById(R.id.price_lifetime);
        singlePrice.setText(getString(R.string.single_price, String.valueOf(PriceConfig.singleAmount / 100)));
        lifetimePrice.setText(getString(R.string.lifetime_price, String.valueOf(PriceConfig.lifetimeAmount / 100)));
        if (mimeType.equals("21")) {
            monthLayout.setVisibility(View.GONE);
            yearLayout.setVisibility(View.GONE);
            singleCheck.setChecked(true);
            priceText.setText(getString(R.string.payment_amount, String.valueOf(PriceConfig.singleAmount / 100)));
            amount = Integer.parseInt(String.valueOf(PriceConfig.singleAmount));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            expireTime = formatter.format(calendar.getTime());
        } else {
            singleLayout.setVisibility(View.GONE);
            lifetimeLayout.setVisibility(View.GONE);
            monthCheck.setChecked(true);
            priceText.setText(getString(R.string.payment_amount, String.valueOf(PriceConfig.monthAmount / 100)));
            amount = Integer.parseInt(String.valueOf(PriceConfig.monthAmount));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            expireTime = formatter.format(calendar.getTime());
        }
        payLayout2 = findViewById(R.id.check_pay_layout2);
        payLayout3 = findViewById(R.id.check_pay_layout3);
        payLayout1 = findViewById(R.id.check_pay_layout1);
        // Hiding rows 0 and 2 leaves only payType 1 and 3 reachable from this screen.
        payLayout2.setVisibility(View.GONE);
        payLayout0 = findViewById(R.id.check_pay_layout0);
        payLayout0.setVisibility(View.GONE);
        payLayout2.setOnClickListener(this);
        payLayout3.setOnClickListener(this);
        payLayout1.setOnClickListener(this);
        payLayout0.setOnClickListener(this);
        payCheck2 = findViewById(R.id.check_pay2);
        payCheck3 = findViewById(R.id.check_pay3);
        payCheck1 = findViewById(R.id.check_pay1);
        payCheck0 = findViewById(R.id.check_pay0);
        payCheck1.setChecked(true);
        payCheck0.setClickable(false);
        payCheck1.setClickable(false);
        payCheck2.setClickable(false);
        payCheck3.setClickable(false);
        payButton = findViewById(R.id.buy_button);
        payButton.setOnClickListener(this);
        payType = 1;
        // The same getAppId(20) value is used to create and to register wxApi.
        wxApi = WXAPIFactory.createWXAPI(hostContext, AppIdProvider.getAppId(20), true);
        wxApi.registerApp(AppIdProvider.getAppId(20));
        // This is only a first order number; every buy press replaces it before the order is
        // uploaded.
        orderNo = "20" + System.currentTimeMillis();
    }

    // 网络不可用时弹出的提示框
    public final void showPayNoticeDialog() {
        //自定义弹框
        View noticeView = getLayoutInflater().inflate(R.layout.dialog_placeholder_icon, null);
        // The width is set again after show() to 80% of the screen width.
        noticeDialog = new CustomDialog(this, 600, ViewGroup.LayoutParams.WRAP_CONTENT, noticeView, R.style.MyDialog);
        // The close button both dismisses the notice and calls closeActivity, so a start without
        // network ends on this screen.
        closeButton = noticeDialog.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    noticeDialog.dismiss();
                    closeActivity();
                } catch (Exception ignored) {
                }
            }
        });
        noticeDialog.show();
        //设置对话框大小
        Window window = noticeDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(hostContext) * 0.8);
        // The height wraps its content while the width is 80% of the screen width, for example 864
        // px on a 1080 px screen.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }
}
