/*
 * Runs a checkout screen where the user picks one of two price plans and a payment method.
 * Pressing pay creates an order number and uploads the order on a background thread, then on the
 * main thread starts either an app payment or a scan-to-pay flow through PayHttpClient. Results
 * come back as RxBus events handled in eventBus, which shows the QR code, shows error toasts,
 * closes the loading dialog or triggers a one-off payment check. For scan payments a single-thread
 * executor queries the order status every two seconds and opens the success page once the order is
 * paid. The main thread and the poll thread share orderNo, payType and cancelFlag, and setting
 * cancelFlag to 1 ends a poll at its next unpaid result.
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
import app.dialog.CustomDialog;
import app.event.Subscribe;
import app.config.PriceConfig;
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
import app.event.RxBus;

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
 * 图片支付
 */
public class PicturePaymentAudiosActivity extends PictureBaseActivity
        implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Filled in initViews with a copy of PriceConfig.mediaList; only its size is sent with each
     * order.
     */
    public List<LocalMedia> selectedMedia = new ArrayList<>();
    public Context appContext;

    public ImageView ivBack;//返回按钮

    public String businessType; // 业务类型
    /**
     * Read from the launching Intent's "businessMimeType" extra in initViews and again on each
     * plan choice, then sent with the order and stored in RecoveryCache after submission.
     */
    public String businessMimeType;

    /**
     * Created and registered in initViews; the WeChat order and query calls in PayHttpClient take
     * it as an argument.
     */
    public IWXAPI wxApi;//微信

    public TextBannerView bannerView;   //banner

    /**
     * Replaced on every pay press by the literal "20" followed by System.currentTimeMillis(), so
     * 1700000000000 gives "201700000000000"; the poll threads read it while querying.
     */
    public String orderNo;//订单号
    /**
     * Kept in the unit of the PriceConfig prices: WeChat calls receive it unchanged, while the
     * labels and the Alipay calls divide it by 100 with integer division, so 2990 is shown and
     * passed to Alipay as 29.
     */
    public Integer payAmount;//支付金额
    /**
     * Formatted as yyyy-MM-dd HH:mm:ss from the device clock: one year ahead for the monthly
     * option and fifty years ahead for the yearly option.
     */
    public String expireTime;//到期时间
    /**
     * Values 0 to 3 select the branch in submitOrder; initViews defaults it to 1 and hides the
     * rows for 0 and 2, so the layout only offers 1 and 3.
     */
    public Integer payType;//支付类型

    public CustomDialog payDialog;//无网络时的提示弹窗
    public Button btnDialogCancel;//提示弹窗的按钮
    public CustomDialog loadingDialog;//加载窗口

    /**
     * Rebuilt on each 2810 event; dismissing it stops polling through its dismiss listener.
     */
    public CustomDialog qrCodeDialog;
    public ImageView ivQrCode;

    public TextView tvTitle;//标题
    public TextView tvPayAmount;//支付金额
    public TextView tvPriceOne;
    public TextView tvPriceTwo;
    public TextView tvUserPrivacy;
    public TextView tvMineQuestion;

    public CheckBox cbMonthly;
    public CheckBox cbYearly;

    public Button btnPay;//确认支付按钮
    public LinearLayout llPayTypeTwo;//微信扫码支付
    public LinearLayout llPayTypeThree;//支付宝扫码支付
    public LinearLayout llPayMonthly;
    public LinearLayout llPayYearly;
    public LinearLayout llPayTypeOne;//支付宝支付
    public LinearLayout llPayTypeZero;//微信APP支付

    public CheckBox cbPayTypeTwo;//微信扫码支付
    public CheckBox cbPayTypeThree;//支付宝扫码支付
    public CheckBox cbPayTypeOne;//支付宝支付
    public CheckBox cbPayTypeZero;//微信APP支付

    public Animation animation = null;

    public TextView tvQrTip;
    /**
     * Written on the main thread and read by the poll thread between queries; submitOrder resets
     * it to 0 only for the scan types, just before it starts a poll.
     */
    public int cancelFlag;//取消标记，1-停止轮询
    /**
     * Set to 1 only by the WeChat poller on success; the Alipay paths leave it unchanged.
     */
    public int paidFlag;//是否支付标记，0-未支付，1-已支付

    /**
     * Reset to 0 at the start of each poll loop and used as the loop counter by both pollers.
     */
    public int pollCount; // 轮询次数

    public PicturePaymentAudiosActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                if (what != 0) {
                    if (what == 1) {
                        dismissProgressDialog();
                    }
                } else {
                    showProgressDialog();
                }
            }
        };
        new Handler();
        new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Receives RxBus events on the main thread and switches on the event code; codes without a
     * case are ignored. Registration starts in onCreate and ends in onDestroy, so events posted
     * outside that window are not received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity msg) {
        int what = msg.what;
        switch (what) {
            case 2810:
                // 显示支付二维码
                Log.i("codeurl:", "生成支付二维码开始");
                // msg.attach carries the text that is encoded into the QR image.
                showQrCodeDialog(msg.attach);
                Log.i("codeurl:", "生成支付二维码结束");
                break;

            case 2811:
                Toast.makeText(this, getString(R.string.wx_pay_invoke_fail), Toast.LENGTH_LONG).show();
                break;

            case 2814:
                // Blocks the main thread for 500 ms before closing the loading dialog;
                // saveOrderAsync and submitOrder post 2814 when they fail, so this is how the
                // dialog closes after those errors.
                SystemClock.sleep(500);
                dismissLoadingDialog();
                break;

            case 2853:
                Toast.makeText(this, getString(R.string.net_connet_err), Toast.LENGTH_LONG).show();
                break;

            case 2906:
                closeActivity();
                break;

            case 2844:
                Toast.makeText(this, getString(R.string.alipay_invoke_fail), Toast.LENGTH_LONG).show();
                break;

            case 2845:
                // 查询一次支付结果
                checkPayResultOnce();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered check prevents this instance from being registered a second time.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        try {
            // A RecoveryCache flag chooses between two layouts; both must contain every view id
            // that initViews looks up, because a missing view makes findViewById return null and
            // the resulting exception is only printed below.
            if(RecoveryCache.isOldCareVersion20Enabled()){
                setContentView(R.layout.picture_activity_old_care_payment_audios);
            }else{
                setContentView(R.layout.picture_activity_payment_audios);
            }

            initViews(savedInstanceState);
            // Without a network connection the blocking dialog appears at once; its button closes
            // the screen.
            if (!DeviceUtils.isNetworkAvailable(this)) {
                showPayDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        // Stops a running poll after its next unpaid result, so the poll thread may still finish
        // one query after the activity is destroyed.
        cancelFlag = 1;
        if(animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes the base class progress dialog and stops polling whenever a dialog that reports
        // to this listener is dismissed.
        super.dismissProgressDialog();
        cancelFlag = 1;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Polling stops before the confirm dialog appears, and super.onBackPressed is not called,
        // so back never leaves the screen directly; ivBack shows the same dialog but leaves
        // cancelFlag unchanged.
        cancelFlag = 1;
        PermissionDialogs.showTwoButtonDialog(mContext, this, getString(R.string.order_wx_reminder), getString(R.string.rec_reminder), getString(R.string.continue_rec), getString(R.string.stop_rec));
    }

    /**
     * Results from the pages started with request code 1 are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        // Rows act as radio buttons by hand: initViews makes the check boxes non-clickable, and
        // each row checks its own box and clears the others.
        int id = v.getId();
        Bundle bundle;

        if (id == R.id.ivBack) {
            PermissionDialogs.showTwoButtonDialog(mContext, this, getString(R.string.order_wx_reminder), getString(R.string.rec_reminder), getString(R.string.continue_rec), getString(R.string.stop_rec));

        } else if(id == R.id.tvUserPrivacy) {
            bundle = new Bundle();
            bundle.putString("open_type", "6");
            Intent intent = new Intent();
            intent.setClass(mContext, PictureUserPrivateActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);

        } else if(id == R.id.tvMineQuestion) {
            bundle = new Bundle();
            Intent intent = new Intent();
            intent.setClass(mContext, PictureMineQuestionActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);

        } else if(id == R.id.llPayMonthly) {
            // Monthly option: shows the price divided by 100, keeps the undivided price in
            // payAmount and sets expiry one year from now; for example, priceOne 2990 displays 29
            // while payAmount stays 2990.
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            cbMonthly.setChecked(true);
            cbYearly.setChecked(false);
            tvPayAmount.setText(getString(R.string.picture_payment_Total, String.valueOf(PriceConfig.priceOne / 100)));
            payAmount = Integer.parseInt(String.valueOf(PriceConfig.priceOne));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);
            expireTime = formatter.format(cal.getTime());

        } else if(id == R.id.llPayYearly) {
            // Mirrors the monthly branch, using priceTwo and an expiry fifty years from now.
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            cbMonthly.setChecked(false);
            cbYearly.setChecked(true);
            tvPayAmount.setText(getString(R.string.picture_payment_Total, String.valueOf(PriceConfig.priceTwo / 100)));
            payAmount = Integer.parseInt(String.valueOf(PriceConfig.priceTwo));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 50);
            expireTime = formatter.format(cal.getTime());

        } else if (id == R.id.llPayTypeZero) {
            // Each pay type row checks its own box, clears the other three and sets the payType
            // that submitOrder branches on.
            cbPayTypeZero.setChecked(true);
            cbPayTypeOne.setChecked(false);
            cbPayTypeTwo.setChecked(false);
            cbPayTypeThree.setChecked(false);
            payType = 0;//微信APP支付

        } else if (id == R.id.llPayTypeOne) {
            cbPayTypeZero.setChecked(false);
            cbPayTypeOne.setChecked(true);
            cbPayTypeTwo.setChecked(false);
            cbPayTypeThree.setChecked(false);
            payType = 1;//支付宝支付

        } else if (id == R.id.llPayTypeTwo) {
            cbPayTypeZero.setChecked(false);
            cbPayTypeOne.setChecked(false);
            cbPayTypeTwo.setChecked(true);
            cbPayTypeThree.setChecked(false);
            payType = 2;//微信扫码支付

        } else if (id == R.id.llPayTypeThree) {
            cbPayTypeZero.setChecked(false);
            cbPayTypeOne.setChecked(false);
            cbPayTypeTwo.setChecked(false);
            cbPayTypeThree.setChecked(true);
            payType = 3;//支付宝扫码支付

        } else if (id == R.id.btnPay) {
            // ClickThrottle drops rapid repeat presses, so one tap does not upload two orders.
            if (ClickThrottle.isRapidClick()) {
                return;
            }
            try {
                if (!DeviceUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.showToast(mContext, getString(R.string.net_connet_err));
                } else {
                    // The loading dialog stays up until a 2814 event closes it.
                    showLoadingDialog(); // 显示加载窗口
                    // Each press gets a new number, so the upload, the payment call and the
                    // pollers after a retry all refer to the new order.
                    orderNo = "20" + System.currentTimeMillis(); // 生成订单号
                    // Returns at once: the upload runs on a new thread, and submitOrder follows on
                    // the main thread.
                    saveOrderAsync(); // 异步保存订单

                }

            } catch (Exception e) {
                // Exceptions are reported to the crash reporter and printed.
                CrashReport.postCatchedException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交订单
     */
    public final void submitOrder() {
        // Called only from saveOrderAsync, and only after the upload succeeded, so the payment
        // uses the same orderNo that was uploaded. App payments set cancelFlag to 1 because
        // nothing is polled; the scan types reset it to 0 first, which also re-enables polling
        // after an earlier back press.
        try {
            if (payType == 0) { // 微信APP支付
                cancelFlag = 1;
                String order = PayHttpClient.buildOrderJson(
                        orderNo,
                        businessType,
                        businessMimeType,
                        payType,
                        payAmount,
                        expireTime,
                        selectedMedia.size());
                // WeChat receives payAmount unchanged, with trade type "APP".
                PayHttpClient.wechatPay(wxApi, order, orderNo, "APP", AppInfo.getAppName(mContext), payAmount);

            } else if (payType == 1) { // 支付宝
                cancelFlag = 1;
                String order = PayHttpClient.buildOrderJson(
                        orderNo,
                        businessType,
                        businessMimeType,
                        payType,
                        payAmount,
                        expireTime,
                        selectedMedia.size());
                // Alipay receives payAmount/100 by integer division, so 2990 becomes 29.
                PayHttpClient.aliPay(this, order, orderNo, AppInfo.getAppName(mContext), payAmount/100);

            } else if (payType == 2) { // 微信扫码支付
                cancelFlag = 0;
                String order = PayHttpClient.buildOrderJson(
                        orderNo,
                        businessType,
                        businessMimeType,
                        payType,
                        payAmount,
                        expireTime,
                        selectedMedia.size());
                // Same order request with trade type "NATIVE"; polling starts as soon as this call
                // returns.
                PayHttpClient.wechatPay(wxApi, order, orderNo, "NATIVE", AppInfo.getAppName(mContext) , payAmount);
                pollWxPayResult();

            } else if (payType == 3) { // 支付宝扫码支付
                cancelFlag = 0;
                // Unlike the other branches, this order body contains only the pay type, not the
                // plan, expiry or media count.
                String order = "{\"payType\":\"3\"}";
                PayHttpClient.aliScannerPay(order, orderNo, AppInfo.getAppName(mContext), payAmount/100);
                pollAlipayResult();
            }

            // Reached for every payType, including values outside 0 to 3 that start no payment; it
            // stores the business type, mime type and order number in RecoveryCache.
            RecoveryCache.setPageToken(businessType);//业务类型
            RecoveryCache.setLastKeyword(businessMimeType);
            RecoveryCache.apiToken = orderNo;//订单号


        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            // Posting 2814 closes the loading dialog that the pay button opened.
            EventEntity event = new EventEntity(2814, "", "");
            RxBus.getDefault().post(event);
        }
    }

    /**
     * 初始化控件
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {
        // Called once from onCreate after setContentView; every lookup here depends on the chosen
        // layout, and any exception propagates to onCreate's catch.
        appContext = mContext;
        AppInitializer.initialize();
        RecoveryCache.setActive(false);
        RecoveryCache.setLoading(false);
        businessType = getIntent().getStringExtra("businessType"); // 业务类型
        businessMimeType = getIntent().getStringExtra("businessMimeType");
        // Copied, so later additions to or removals from PriceConfig.mediaList do not change the
        // count sent with this order.
        selectedMedia = new ArrayList<>();
        selectedMedia.addAll(PriceConfig.mediaList);
        bannerView = findViewById(R.id.tvBannerView);

        bannerView.setDatas(RecoveryCache.getRecoveryNotices());
        // Allows polling until something sets the flag to 1.
        cancelFlag = 0;

        RelativeLayout mRlTitleBar = findViewById(R.id.rlTitleBar); // 标题栏
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.picture_head_title, getString(R.string.picture_order_payment)));

        tvPayAmount = findViewById(R.id.tvPayAmount);

        tvUserPrivacy = findViewById(R.id.tvUserPrivacy);
        tvUserPrivacy.setOnClickListener(this);

        tvMineQuestion = findViewById(R.id.tvMineQuestion);
        tvMineQuestion.setOnClickListener(this);

        llPayMonthly = findViewById(R.id.llPayMonthly);
        llPayMonthly.setOnClickListener(this);

        llPayYearly = findViewById(R.id.llPayYearly);
        llPayYearly.setOnClickListener(this);

        cbMonthly = findViewById(R.id.cbMonthly);
        // The check boxes only display state; the surrounding rows handle the clicks.
        cbMonthly.setClickable(false);
        cbYearly = findViewById(R.id.cbYearly);
        cbYearly.setClickable(false);

        tvPriceOne = findViewById(R.id.tvPriceOne);
        tvPriceTwo = findViewById(R.id.tvPriceTwo);
        // Both prices are shown divided by 100 with integer division.
        tvPriceOne.setText(getString(R.string.picture_payment_Standard_Desc01_count, String.valueOf(PriceConfig.priceOne / 100)));
        tvPriceTwo.setText(getString(R.string.picture_payment_Standard_Desc02_count, String.valueOf(PriceConfig.priceTwo / 100)));

        // Defaults match the monthly branch of onClick: the first price and an expiry one year
        // ahead.
        cbMonthly.setChecked(true);
        tvPayAmount.setText(getString(R.string.picture_payment_Total, String.valueOf(PriceConfig.priceOne / 100)));
        payAmount = Integer.parseInt(String.valueOf(PriceConfig.priceOne));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 1);
        expireTime = formatter.format(cal.getTime());

        llPayTypeTwo = findViewById(R.id.llPayTypeTwo);//微信扫码支付
        llPayTypeThree = findViewById(R.id.llPayTypeThree);//支付宝扫码支付
        llPayTypeOne = findViewById(R.id.llPayTypeOne);//支付宝支付
        // Rows for pay types 2 and 0 are hidden, leaving the Alipay app and Alipay scan rows,
        // although listeners are still attached to all four.
        llPayTypeTwo.setVisibility(View.GONE);//微信扫码支付
        llPayTypeZero = findViewById(R.id.llPayTypeZero);//微信APP支付
        llPayTypeZero.setVisibility(View.GONE);//微信APP支付
        llPayTypeTwo.setOnClickListener(this);
        llPayTypeThree.setOnClickListener(this);
        llPayTypeOne.setOnClickListener(this);
        llPayTypeZero.setOnClickListener(this);

        cbPayTypeTwo = findViewById(R.id.cbPayTypeTwo);//微信扫码支付
        cbPayTypeThree = findViewById(R.id.cbPayTypeThree);//支付宝扫码支付
        cbPayTypeOne = findViewById(R.id.cbPayTypeOne);//支付宝支付
        cbPayTypeZero = findViewById(R.id.cbPayTypeZero);//微信APP支付
        // The default selection is pay type 1, set here on the box and below in payType.
        cbPayTypeOne.setChecked(true);
        cbPayTypeZero.setClickable(false);
        cbPayTypeOne.setClickable(false);
        cbPayTypeTwo.setClickable(false);
        cbPayTypeThree.setClickable(false);

        btnPay = findViewById(R.id.btnPay);//确认支付按钮
        btnPay.setOnClickListener(this);
        payType = 1;//支付宝支付


        // The WXAPI is created and registered with the same AppIdProvider id before any WeChat
        // order call can use it.
        wxApi = WXAPIFactory.createWXAPI(mContext, AppIdProvider.getAppId(20), true);
        wxApi.registerApp(AppIdProvider.getAppId(20));

        // An initial order number; the pay button replaces it before each upload.
        orderNo = "20" + System.currentTimeMillis(); // 生成订单号
    }

    /**
     * 异步保存订单，成功后提交订单
     */
    public final void saveOrderAsync() {
        // The upload runs on a plain thread because it does network work. Both outcomes return to
        // the main thread through runOnUiThread: on failure to close the loading dialog and show a
        // toast, on success to call submitOrder.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrderUtil.uploadOrder(
                            appContext,
                            orderNo,
                            businessType,
                            businessMimeType,
                            payType.intValue(),
                            payAmount.intValue(),
                            expireTime,
                            selectedMedia.size());
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventEntity event = new EventEntity(2814, "", "");
                            RxBus.getDefault().post(event);
                            ToastUtils.showToast(mContext, getString(R.string.net_connet_err));
                        }
                    });
                    // Returning here prevents submitOrder from running for an order that was not
                    // uploaded.
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitOrder();
                    }
                });
            }
        }).start();
    }


    /**
     * 无网络时显示提示dialog
     */
    public final void showPayDialog() {
        // Inflated without a parent; CustomDialog receives the view and a 600 width that is
        // replaced once the dialog is shown.
        View dialogView = getLayoutInflater().inflate(R.layout.picture_payment_audios_pay_dialog, null);
        payDialog = new CustomDialog(
                this,
                600,
                WindowManager.LayoutParams.WRAP_CONTENT,
                dialogView,
                R.style.wx_loading_dialog);
        btnDialogCancel = payDialog.findViewById(R.id.btnDialogCancel);
        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    payDialog.dismiss();
                    closeActivity();
                } catch (Exception e) {
                    //ignore
                }
            }
        });
        payDialog.show();
        // Attributes are changed after show(): the width becomes 80% of ScreenUtils.getScreenSize,
        // so 1080 gives 864, and the height wraps the content.
        WindowManager.LayoutParams params = payDialog.getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenSize(mContext) * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        payDialog.getWindow().setAttributes(params);
    }

    /**
     * 显示二维码
     */
    public final void showQrCodeDialog(String codeUrl) {
        Log.i("codeurl:", "进入qrCodeDialog");
        // A new dialog is built on every call, replacing the previous reference.
        View dialogView = getLayoutInflater().inflate(R.layout.picture_payment_audios_qrcode_dialog, null);
        qrCodeDialog = new CustomDialog(
                this,
                700,
                750,
                dialogView,
                R.style.wx_loading_dialog);
        ivQrCode = qrCodeDialog.findViewById(R.id.ivQrCodeBottom);
        tvQrTip = qrCodeDialog.findViewById(R.id.tvQrTip);
        // Only the Alipay scan type changes the tip; other types keep the layout's text.
        if (payType == 3) {
            tvQrTip.setText(getString(R.string.picture_ali_scan_pay_reminder));
        }

        Log.i("codeurl:", "createImage执行前");
        // The QR bitmap is square at 60% of the screen size value, so 1080 gives 648 pixels per
        // side.
        Bitmap mBitmap = CodeUtils.createImage(codeUrl, (int)(ScreenUtils.getScreenSize(mContext)*0.6), (int)(ScreenUtils.getScreenSize(mContext)*0.6), null);
        Log.i("codeurl:", "createImage执行后");
        ivQrCode.setImageBitmap(mBitmap);

        // Any dismissal, whether by the user or by the WeChat poller after success, sets
        // cancelFlag to 1 and so ends polling.
        qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (null != qrCodeDialog) {
                        cancelFlag = 1;//停止轮询
                        qrCodeDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        qrCodeDialog.show();
        // After show(), the window is set to 80% of the screen size value on both sides.
        WindowManager.LayoutParams params = qrCodeDialog.getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenSize(mContext) * 0.8);
        params.height = (int) (ScreenUtils.getScreenSize(mContext) * 0.8);;
        qrCodeDialog.getWindow().setAttributes(params);
        Log.i("codeurl:", "出qrCodeDialog");
    }


    /**
     * 显示加载窗口
     */
    public final void showLoadingDialog() {
        // Creates a new dialog on each call, and dismissLoadingDialog closes only the one
        // referenced last; the window becomes 80% by 30% of the screen size value.
        View dialogView = getLayoutInflater().inflate(R.layout.picture_payment_audios_loading_dialog, null);
        loadingDialog = new CustomDialog(
                this,
                600,
                600,
                dialogView,
                R.style.wx_loading_dialog);
        loadingDialog.show();
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenSize(mContext) * 0.8);
        params.height = (int) (ScreenUtils.getScreenSize(mContext) * 0.3);
        loadingDialog.getWindow().setAttributes(params);
    }

    /**
     * 关闭加载窗口
     */
    public void dismissLoadingDialog() {
        // Does nothing when no dialog was built or it is already closed; errors from dismiss are
        // printed and swallowed.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 轮询微信Native下单支付结果
     * 每2秒查询一次，最多600次
     */
    public void pollWxPayResult() {
        // A one-thread executor runs the loop. Calling shutdown() right after submit lets the task
        // finish and then frees the thread, so this method returns immediately.
        ExecutorService mESPool = Executors.newFixedThreadPool(1);
        try {
            mESPool.submit(new Runnable() {
                @Override
                public void run() {
                    pollCount = 0;
                    try {
                        // At most 600 queries two seconds apart, about 20 minutes plus query time.
                        while (pollCount < 600) {
                            String strResult = PayHttpClient.wechatOrderQuery(wxApi, orderNo); // 查订单

                            // Only the exact string "SUCCESS" counts as paid; every other result
                            // waits and retries.
                            if (strResult.equals("SUCCESS")) {
                                paidFlag = 1;//已支付
                                OrderUtil.isOrderExists(orderNo);
                                // 跳转到支付成功页面
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                intent.setClass(appContext, PicturePaymentSuccessActivity.class);
                                intent.putExtras(bundle);
                                // The success page is started from the poll thread, then the QR
                                // dialog is dismissed, and its listener sets cancelFlag to 1.
                                startActivityForResult(intent, 1);
                                qrCodeDialog.dismiss();
                                return;
                            } else {
                                // Cancellation is checked only after an unpaid result, so a paid
                                // result returned after a cancel still opens the success page;
                                // otherwise the loop ends within one sleep and one query.
                                if (cancelFlag == 1) {
                                    return;
                                }
                                pollCount++;
                                SystemClock.sleep(2000);
                            }
                        }

                    } catch (Exception e) {
                        // An exception from a query ends the poll with no retry.
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        mESPool.shutdown();
    }

    /**
     * 轮询支付宝下单支付结果
     * 总计15分钟
     */
    public void pollAlipayResult() {
        // Same structure as pollWxPayResult, but with 450 queries two seconds apart, 900 s or 15
        // minutes.
        ExecutorService mESPool = Executors.newFixedThreadPool(1);
        try {
            mESPool.submit(new Runnable() {
                @Override
                public void run() {
                    pollCount = 0;
                    try {
                        while (pollCount < 450) { //总计15分钟
                            String strTrade = PayHttpClient.aliOrderQuery(orderNo);
                            // Either TRADE_FINISHED or TRADE_SUCCESS counts as paid; unlike the
                            // WeChat poll, this one neither sets paidFlag nor dismisses the QR
                            // dialog.
                            if (strTrade.equals("TRADE_FINISHED") || strTrade.equals("TRADE_SUCCESS")) {
                                OrderUtil.isOrderExists(orderNo);

                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                intent.setClass(appContext, PicturePaymentSuccessActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                                return;
                            } else {
                                if (cancelFlag == 1) {
                                    return;
                                }
                                pollCount++;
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
        mESPool.shutdown();
    }

    /**
     * 查询支付结果一次
     */
    public void checkPayResultOnce() {
        // One query with no retry: any status other than TRADE_FINISHED or TRADE_SUCCESS opens the
        // failure page at once.
        ExecutorService mESPool = Executors.newFixedThreadPool(1);
        try {
            mESPool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Always queries the Alipay side, whatever payType was chosen.
                        String strTrade = PayHttpClient.aliOrderQuery(orderNo);
                        if (!(strTrade.equals("TRADE_FINISHED") || strTrade.equals("TRADE_SUCCESS"))) {

                            // 未支付，跳转到支付失败页面
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            intent.setClass(appContext, PicturePaymentFailureActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);

                        } else {
                            // Before opening the success page it calls OrderUtil.isOrderExists, as
                            // both pollers do.
                            OrderUtil.isOrderExists(orderNo);

                            // 订单已支付，跳转到支付成功页面
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            intent.setClass(appContext, PicturePaymentSuccessActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        }


                    } catch (Exception e) {
                        // If the query throws, neither page opens.
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        mESPool.shutdown();
    }
}
