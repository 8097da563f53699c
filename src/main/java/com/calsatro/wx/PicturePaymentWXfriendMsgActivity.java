/*
 * Runs a paid-upgrade screen: the user picks one of three packages ("41", "82" or "85") and one of
 * four payment channels, then submits an order and runs the chosen payment flow. initViews reads
 * the session extras from the Intent and sets the defaults. onClick keeps businessMimeType,
 * payAmount, expireTime and payType in step with the checkboxes. The pay button runs
 * submitPayOrder on a worker thread, which hands off to createOrder on the UI thread. QR channels
 * show a code when RxBus event 2810 arrives, and they poll the order status every two seconds on a
 * single-thread executor until payment succeeds, a cap is reached or stopQuery becomes 1. After a
 * confirmed payment, applyChannelFlagsSelf writes flags to RecoveryCache and the success page
 * opens.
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
import app.event.RxBus;
import app.event.Subscribe;
import app.config.PriceConfig;
import app.util.AppInfo;
import app.util.ClickThrottle;
import app.util.DeviceUtils;
import app.util.OrderUtil;
import app.util.PayHttpClient;
import app.util.PermissionDialogs;
import app.util.RecoveryCache;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.superluo.textbannerlibrary.TextBannerView;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is the click listener for every tappable row and button, and it is also a dialog
 * dismiss listener; several of these paths end by setting stopQuery to 1.
 */
public class PicturePaymentWXfriendMsgActivity extends PictureBaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    public TextBannerView noticeBanner;
    public LinearLayout wechatScanLayout;
    public LinearLayout aliPayLayout;
    public LinearLayout wechatPayLayout;
    public CheckBox wechatScanCheckBox, aliPayCheckBox, wechatPayCheckBox;
    public TextView payAmountText, suggestPriceText;
    public Button payButton, noNetworkButton;
    /**
     * payAmount holds the raw PriceConfig value, and the display text and the Alipay calls divide
     * it by 100. payType selects the createOrder branch: 0 WeChat app, 1 Alipay app, 2 WeChat QR,
     * 3 Alipay QR.
     */
    public Integer payAmount, payType;
    /**
     * expireTime is a "yyyy-MM-dd HH:mm:ss" string one year after the last package choice; orderNo
     * is "20" followed by the current epoch milliseconds.
     */
    public String expireTime, businessType, businessMimeType, orderNo;
    public Context context;
    public ImageView qrCodeImage, closeButton;
    public CustomDialog noNetworkDialog, qrCodeDialog, loadingDialog;
    /**
     * stopQuery is shared between the UI thread and the poll workers: 0 lets a poll loop continue
     * and 1 makes it return after its next non-success query. queryCount is the loop counter of
     * whichever poll runs, and only the WeChat poll sets payResult to 1.
     */
    public int stopQuery, payResult, queryCount;
    public LinearLayout guanghuaLayout, panbianLayout, comboLayout, aliScanLayout;
    public CheckBox guanghuaCheckBox, panbianCheckBox, comboCheckBox, aliScanCheckBox;
    public TextView guanghuaAmountText, panbianAmountText, comboAmountText, privacyText, instructionsText, qrCodeHintText;

    /**
     * These four session values come from the Intent. They are copied into RecoveryCache after
     * each click and passed to OrderUtil.uploadOrder.
     */
    public String dbPath = "";
    public String backupFolder = "";
    public String userUid = "";
    public String nickname = "";
    /**
     * Cancelled and cleared in onDestroy.
     */
    public Animation animation = null;
    /**
     * Created and registered in initViews; used both to start WeChat payments and to query their
     * status.
     */
    public IWXAPI wxApi;


    public PicturePaymentWXfriendMsgActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 shows the base progress indicator and message 1 hides it; any other
                // value is ignored.
                switch (msg.what) {
                    case 0:
                        showProgress();
                        break;
                    case 1:

                        hideProgress();
                        break;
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
     * Delivered on the main thread. It maps numeric event codes, including the 2814 that this
     * class posts on failure, to UI actions; unknown codes do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity eventEntity) {
        switch (eventEntity.what) {

            case 2814:
                // This blocks the main thread for half a second before the loading dialog closes;
                // submitPayOrder and createOrder post 2814 when they fail.
                SystemClock.sleep(500);
                dismissLoadingDialog();
                break;

            // Runs a single Alipay status check, then opens either the success page or the failure
            // page.
            case 2845:
                checkPayResult();
                break;

            case 2853:
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                break;

            case 2811:
                Toast.makeText(this, getString(R.string.wx_pay_invoke_fail), Toast.LENGTH_LONG).show();
                break;

            //显示扫描支付二维码
            case 2810:

                Log.i("codeurl:", "生成支付二维码开始");

                // attach carries the text that is encoded into the QR image for a scan payment.
                showQrCodeDialog(eventEntity.attach);

                Log.i("codeurl:", "生成支付二维码结束");

                break;
            case 2844:
                Toast.makeText(this, getString(R.string.alipay_invoke_fail), Toast.LENGTH_LONG).show();
                break;
            case 2906:
                closePage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Polling stops as soon as back is pressed, before the user answers the dialog. Because
        // super.onBackPressed is not called, back alone never closes the page.
        stopQuery = 1;
        //提示用户是否继续支付
        PermissionDialogs.showTwoButtonDialog(baseContext, this, getString(R.string.friends_think_before_pay), getString(R.string.im_sure), getString(R.string.continue_to_pay), getString(R.string.cancel));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Mirrors the guarded registration in onCreate, so events no longer reach this activity
        // after it is destroyed.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }

        // Makes any running poll loop return after its next non-success query instead of querying
        // on for a page that is gone.
        stopQuery = 1;

        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Any dialog that reports to this listener hides the base progress indicator and ends
        // polling when it closes.
        super.hideProgress();

        stopQuery = 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The subscription has to exist before the pay button is used, because the QR code,
        // failures and loading-dialog dismissal all arrive as events.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        // Any exception from the layout or from initViews is only logged. For example, a missing
        // businessMimeType extra throws at equals, which leaves the views partly wired and skips
        // the network check.
        try {
            setContentView(R.layout.page_picture_payment_qrcodeinfo);
            initViews(savedInstanceState);

            //检查网络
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

    /**
     * Reads the session extras, wires every row and checkbox to onClick, and picks the default
     * package and channel. onCreate calls it once, before any click can arrive.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {

        context = baseContext;

        // Marks the recovery cache active and not loading while this page is up.
        RecoveryCache.setActive(true);

        RecoveryCache.setLoading(false);

        Intent intent = getIntent();

        //业务类型
        businessType = intent.getStringExtra("businessType");

        businessMimeType = intent.getStringExtra("businessMimeType");

        userUid = intent.getStringExtra("wx_user_entity_uid");

        backupFolder = intent.getStringExtra("wx_user_entity_backup_folder");

        dbPath = intent.getStringExtra("wx_user_entity_dbpath");


        nickname = intent.getStringExtra("wx_user_entity_nickname");

        // The extra read above is replaced, so uploadOrder always receives an empty nickname.
        nickname = "";

        noticeBanner = (TextBannerView) findViewById(R.id.noitce_tips2);

        // The rolling banner shows the notice list held in RecoveryCache.
        noticeBanner.setDatas(RecoveryCache.getRecoveryNotices());

        // Polling is allowed until a dismiss, back press, app payment or destroy sets this to 1.
        stopQuery = 0;

        RelativeLayout re = (RelativeLayout) findViewById(R.id.popu);

        closeButton = (ImageView) findViewById(R.id.btn_picture_payinfo_close);

        closeButton.setOnClickListener(this);

        suggestPriceText = (TextView) findViewById(R.id.suggest_price_amount);

        suggestPriceText.setText(getString(R.string.suggest_price_amount, getString(R.string.wechat_pay_price)));

        privacyText = (TextView) findViewById(R.id.secret);

        privacyText.setOnClickListener(this);

        payAmountText = (TextView) findViewById(R.id.pay_amount);

        instructionsText = (TextView) findViewById(R.id.instructions_text);

        instructionsText.setOnClickListener(this);

        guanghuaLayout = (LinearLayout) findViewById(R.id.guanghualayout);

        guanghuaLayout.setOnClickListener(this);

        panbianLayout = (LinearLayout) findViewById(R.id.panbianlayout);

        panbianLayout.setOnClickListener(this);

        comboLayout = (LinearLayout) findViewById(R.id.wx_picture_pay_myanmelayout2);

        comboLayout.setOnClickListener(this);

        guanghuaCheckBox = (CheckBox) findViewById(R.id.guanghua_checkbox);

        guanghuaCheckBox.setClickable(false);

        panbianCheckBox = (CheckBox) findViewById(R.id.panbian_checkbox);

        panbianCheckBox.setClickable(false);

        comboCheckBox = (CheckBox) findViewById(R.id.ansx_ram_recovery_checkbox2);

        comboCheckBox.setClickable(false);


        guanghuaAmountText = (TextView) findViewById(R.id.guanghua_amount);

        panbianAmountText = (TextView) findViewById(R.id.panbian_amount);

        comboAmountText = (TextView) findViewById(R.id.ramrecovery_amount2);


        // Labels show each price divided by 100 with integer division, so a stored 2990 appears as
        // "29".
        guanghuaAmountText.setText(getString(R.string.guangua_mode_desc,String.valueOf(PriceConfig.price41.intValue() / 100) ));

        panbianAmountText.setText(getString(R.string.panbian_mode_desc,String.valueOf(PriceConfig.price82.intValue() / 100)));

        comboAmountText.setText(getString(R.string.homemode_guanghua_description,String.valueOf(PriceConfig.price85.intValue() / 100)) );


        // "41" preselects the first package and hides the "82" row. Any other value, including
        // "85", preselects "82" and hides the "41" row. The combo row stays visible in both cases.
        if (businessMimeType.equals("41")) {

                panbianLayout.setVisibility(View.GONE);

                guanghuaCheckBox.setChecked(true);

                payAmountText.setText(getString(R.string.price_title, String.valueOf(PriceConfig.price41.intValue() / 100)));

                // Converting through the string form yields an Integer; a value whose text is not
                // an integer would throw NumberFormatException.
                payAmount = Integer.parseInt(String.valueOf(PriceConfig.price41));
                SimpleDateFormat df4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar cl = Calendar.getInstance();
                // Expiry is exactly one calendar year after now in the device time zone, then
                // formatted as text.
                cl.add(Calendar.YEAR, +1);
                expireTime = df4.format(cl.getTime());
        }else {

            guanghuaLayout.setVisibility(View.GONE);

            panbianCheckBox.setChecked(true);

            payAmountText.setText(getString(R.string.price_title, String.valueOf(PriceConfig.price82.intValue() / 100)));
            payAmount = Integer.parseInt(String.valueOf(PriceConfig.price82));
            SimpleDateFormat df5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cl = Calendar.getInstance();
            cl.add(Calendar.YEAR, +1);
            expireTime = df5.format(cl.getTime());

        }

        wechatScanLayout = (LinearLayout) findViewById(R.id.pp_alipay_querry);

        aliScanLayout = (LinearLayout) findViewById(R.id.wx_picture_paylayout3);

        aliPayLayout = (LinearLayout) findViewById(R.id.zhifubaolayout);

        // Both WeChat channel rows are hidden, so at first only Alipay app and Alipay QR can be
        // tapped, even though all four rows get listeners.
        wechatScanLayout.setVisibility(View.GONE);
        wechatPayLayout = (LinearLayout) findViewById(R.id.wechartystlayout);
        wechatPayLayout.setVisibility(View.GONE);

        wechatScanLayout.setOnClickListener(this);
        aliScanLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);

        wechatScanCheckBox = (CheckBox) findViewById(R.id.scanner_wechat_checkbox);

        aliScanCheckBox = (CheckBox) findViewById(R.id.scanner_alipay_checkbox);

        aliPayCheckBox = (CheckBox) findViewById(R.id.scanner_zhufubao_checkbox);

        wechatPayCheckBox = (CheckBox) findViewById(R.id.wx_picture_pay_type_checkbox);


        // The checked Alipay row matches the default payType of 1 set below.
        aliPayCheckBox.setChecked(true);
        // Making the checkboxes non-clickable sends taps to their parent rows, so onClick is the
        // only place that changes channel state and payType.
        wechatPayCheckBox.setClickable(false);
        aliPayCheckBox.setClickable(false);
        wechatScanCheckBox.setClickable(false);
        aliScanCheckBox.setClickable(false);

        payButton = (Button) findViewById(R.id.btn_picture_pay);

        payButton.setOnClickListener(this);

        payType = 1;

        //初始化微信API
        wxApi = WXAPIFactory.createWXAPI(baseContext, AppIdProvider.getAppId(20), true);

        wxApi.registerApp(AppIdProvider.getAppId(20));

        // This order number is provisional and is replaced on each pay tap. For example,
        // 1234567890123 ms gives "201234567890123".
        orderNo = "20" + System.currentTimeMillis();

    }

    /**
     * Sets RecoveryCache flags for the paid package: "41" sets recovery done, "82" sets scanning
     * and "85" sets both; any other value sets nothing. It is called from poll worker threads only
     * after a success status.
     */
    public final void applyChannelFlagsSelf() {
        if (businessMimeType.equals("41")) {
            RecoveryCache.setRecoveryDone(true);
        } else if (businessMimeType.equals("82")) {
            RecoveryCache.setScanning(true);
        } else if (businessMimeType.equals("85")) {
            RecoveryCache.setRecoveryDone(true);
            RecoveryCache.setScanning(true);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Shows the same confirmation as back, but it does not set stopQuery, so a running
            // poll continues.
            case R.id.btn_picture_payinfo_close:
                PermissionDialogs.showTwoButtonDialog(baseContext, PicturePaymentWXfriendMsgActivity.this, getString(R.string.friends_think_before_pay), getString(R.string.im_sure), getString(R.string.continue_to_pay), getString(R.string.cancel));
                break;
            case R.id.secret:

                // The privacy page opens with open_type "6". Its result is ignored because
                // onActivityResult is empty.
                Bundle bundle5 = new Bundle();
                bundle5.putString("open_type", "6");
                Intent i5 = new Intent();
                i5.setClass(baseContext, PictureUserPrivateActivity.class);
                i5.putExtras(bundle5);

                startActivityForResult(i5, 1);

                break;
            case R.id.instructions_text:

                Bundle bundle = new Bundle();
                Intent i4 = new Intent();
                i4.setClass(baseContext, PictureMineQuestionActivity.class);
                i4.putExtras(bundle);

                startActivityForResult(i4, 1);

                break;
            case R.id.guanghualayout:

                // Each package row updates five things together: businessMimeType, the three
                // checkboxes, the price text, payAmount and expireTime, with expiry restarted from
                // the moment of the tap.
                businessMimeType = "41";


                guanghuaCheckBox.setChecked(true);
                panbianCheckBox.setChecked(false);
                comboCheckBox.setChecked(false);

                payAmountText.setText(getString(R.string.price_title,String.valueOf(PriceConfig.price41.intValue() / 100)));

                payAmount = Integer.parseInt(String.valueOf(PriceConfig.price41));

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar cl = Calendar.getInstance();
                cl.add(Calendar.YEAR, +1);
                expireTime = df.format(cl.getTime());

                break;

            case R.id.panbianlayout:

                businessMimeType = "82";

                guanghuaCheckBox.setChecked(false);
                panbianCheckBox.setChecked(true);
                comboCheckBox.setChecked(false);

                payAmountText.setText(getString(R.string.price_title,String.valueOf(PriceConfig.price82.intValue() / 100)));

                payAmount = Integer.parseInt(String.valueOf(PriceConfig.price82));

                SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar cl2 = Calendar.getInstance();
                cl2.add(Calendar.YEAR, +1);
                expireTime = df2.format(cl2.getTime());

                break;

            case R.id.wx_picture_pay_myanmelayout2:

                businessMimeType = "85";

                guanghuaCheckBox.setChecked(false);
                panbianCheckBox.setChecked(false);
                comboCheckBox.setChecked(true);

                payAmountText.setText(getString(R.string.price_title,String.valueOf(PriceConfig.price85.intValue() / 100)));

                payAmount = Integer.parseInt(String.valueOf(PriceConfig.price85));

                SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar cl3 = Calendar.getInstance();
                cl3.add(Calendar.YEAR, +1);
                expireTime = df3.format(cl3.getTime());

                break;

            // The four channel rows are mutually exclusive; each clears the other three checkboxes
            // and sets the matching payType.
            case R.id.wechartystlayout:
                wechatPayCheckBox.setChecked(true);
                aliPayCheckBox.setChecked(false);
                wechatScanCheckBox.setChecked(false);
                aliScanCheckBox.setChecked(false);
                payType = 0;
                break;

            case R.id.zhifubaolayout:
                wechatPayCheckBox.setChecked(false);
                aliPayCheckBox.setChecked(true);
                wechatScanCheckBox.setChecked(false);
                aliScanCheckBox.setChecked(false);
                payType = 1;
                break;

            case R.id.pp_alipay_querry:
                wechatPayCheckBox.setChecked(false);
                aliPayCheckBox.setChecked(false);
                wechatScanCheckBox.setChecked(true);
                aliScanCheckBox.setChecked(false);
                payType = 2;
                break;

            case R.id.wx_picture_paylayout3:
                wechatPayCheckBox.setChecked(false);
                aliPayCheckBox.setChecked(false);
                wechatScanCheckBox.setChecked(false);
                aliScanCheckBox.setChecked(true);
                payType = 3;
                break;

            case R.id.btn_picture_pay:
                // Taps that isRapidClick reports as rapid are ignored, so a quick double tap does
                // not start two orders.
                if (!ClickThrottle.isRapidClick()) {
                    try {


                        //检查网络
                        if (!DeviceUtils.isNetworkAvailable(baseContext)) {

                            ToastUtils.showToast(baseContext, getString(R.string.no_network));

                            // Returning here also skips the RecoveryCache writes at the end of
                            // onClick.
                            return;

                        }

                        showLoadingDialog();

                        // Each pay attempt gets a fresh order number, so a retry does not reuse
                        // the previous order id.
                        orderNo = "20" + System.currentTimeMillis();

                        submitPayOrder();


                    } catch (Exception e) {
                        CrashReport.postCatchedException(e);


                        e.printStackTrace();
                    }
                }
                break;
        }


        // Runs after every click that does not return early, including close and channel taps. It
        // copies the session values and the current package into RecoveryCache.
        RecoveryCache.setDeviceName(backupFolder);

        RecoveryCache.setLastSource(dbPath);

        RecoveryCache.setSessionId(userUid);

        RecoveryCache.setPageToken(businessType);

        RecoveryCache.setLastKeyword(businessMimeType);


    }


    /**
     * Builds and shows the no-network dialog; its button dismisses the dialog and closes the page.
     */
    public final void showTipDialog() {

        final View contentView = getLayoutInflater().inflate(R.layout.nonetwork_mask_window, null);

        noNetworkDialog = new CustomDialog(this, 600, ViewGroup.LayoutParams.WRAP_CONTENT, contentView, R.style.dialog);

        noNetworkButton = (Button) noNetworkDialog.findViewById(R.id.cc_mask);

        noNetworkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    noNetworkDialog.dismiss();

                    // Any exception from dismissing the dialog or closing the page is swallowed.
                    closePage();


                } catch (Exception e) {

                }
            }
        });

        noNetworkDialog.show();

        WindowManager.LayoutParams params = noNetworkDialog.getWindow().getAttributes();
        // The window is 80% of the screen width, for example 864 px on a 1080 px screen, with
        // wrapped height.
        params.width = (int) (ScreenUtils.getScreenWidth(baseContext) * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        noNetworkDialog.getWindow().setAttributes(params);


    }

    /**
     * Uploads the order off the main thread. Only after a successful upload does createOrder run
     * on the UI thread; a failure posts 2814 and shows a no-network toast instead.
     */
    public final void submitPayOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // payType and payAmount are unboxed here, and the last two arguments are
                    // always empty strings.
                    OrderUtil.uploadOrder(context, orderNo, businessType, businessMimeType, payType.intValue(), payAmount.intValue(), expireTime, dbPath, backupFolder, userUid, nickname, "", "");


                } catch (Exception e) {
                    CrashReport.postCatchedException(e);

                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            EventEntity eventEntity = new EventEntity(2814,"","");
                            RxBus.getDefault().post(eventEntity);
                            ToastUtils.showToast(baseContext, getString(R.string.no_network));

                        }
                    });
                    // Returning keeps createOrder from running after a failed upload.
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        createOrder();
                    }
                });
            }

        }).start();
    }

    /**
     * Starts the payment for the current payType; a payType outside 0 to 3 starts nothing but
     * still records the cache values. Any exception is reported and posts 2814 so the loading
     * dialog closes.
     */
    public final void createOrder() {

        try {

            if (payType.intValue() == 0) {
                // App payments set stopQuery to 1, which ends any poll loop left over from an
                // earlier QR attempt.
                stopQuery = 1;

                String orderJson = PayHttpClient.buildOrderJson(orderNo, businessType, businessMimeType, payType.intValue(), payAmount.intValue(), expireTime, 0);
                //启动微信APP支付
                PayHttpClient.wechatPay(wxApi, orderJson, orderNo, "APP", AppInfo.getAppName(baseContext), payAmount);


            } else if (payType.intValue() == 1) {
                stopQuery = 1;
                //支付宝APP端支付
                String orderJson = PayHttpClient.buildOrderJson(orderNo, businessType, businessMimeType, payType.intValue(), payAmount.intValue(), expireTime, 0);

                // Alipay receives payAmount divided by 100, for example 2990 becomes 29, while the
                // WeChat calls receive the raw payAmount.
                PayHttpClient.aliPay(PicturePaymentWXfriendMsgActivity.this, orderJson, orderNo, AppInfo.getAppName(baseContext), Integer.valueOf(payAmount.intValue() / 100));


            } else if (payType.intValue() == 2) {
                //微信扫描支付
                stopQuery = 0;

                String orderJson = PayHttpClient.buildOrderJson(orderNo, businessType, businessMimeType, payType.intValue(), payAmount.intValue(), expireTime, 0);

                // Polling starts right after the request; the QR image itself arrives separately
                // through event 2810.
                PayHttpClient.wechatPay(wxApi, orderJson, orderNo, "NATIVE", AppInfo.getAppName(baseContext), payAmount);


                //开始查询微信支付结果
                pollNativePayResult();

            } else if (payType.intValue() == 3) {
                //支付宝扫描支付
                stopQuery = 0;

                // Alipay QR sends a minimal JSON body that holds only the payType.
                String orderJson = "{\"payType\":\"3\"}";

                PayHttpClient.aliScannerPay(orderJson, orderNo, AppInfo.getAppName(baseContext), Integer.valueOf(payAmount.intValue() / 100));


                //开始查询支付宝支付结果
                pollPayResult();

            }

            // These values are recorded only after the channel call returns without throwing;
            // orderNo becomes the cache's apiToken.
            RecoveryCache.setPageToken(businessType);

            RecoveryCache.setLastKeyword(businessMimeType);

            RecoveryCache.apiToken = orderNo;

        } catch (Exception e) {
            CrashReport.postCatchedException(e);


            e.printStackTrace();

            EventEntity eventEntity = new EventEntity(2814,"","");

            RxBus.getDefault().post(eventEntity);

        }
    }

    /**
     * 微信扫描支付查询
     */
    public void pollNativePayResult() {
        // Each poll gets its own single-thread executor. The shutdown call below lets the
        // submitted task run to the end but accepts no further tasks.
        ExecutorService cachedThreadPool = Executors.newFixedThreadPool(1);
        try {

            cachedThreadPool.submit(new Runnable() {
                @Override
                public void run() {

                    // At most 600 queries two seconds apart, about 20 minutes, before the loop
                    // gives up without any message.
                    queryCount = 0;

                    String tradeStatus;
                    try {
                        while (queryCount < 600) {
                            tradeStatus = PayHttpClient.wechatOrderQuery(wxApi, orderNo);

                            // Only the exact status "SUCCESS" counts as paid. A null status would
                            // throw, and the catch below would end the loop after only logging.
                            if (tradeStatus.equals("SUCCESS")) {

                                payResult = 1;

                                //支付成功,更新订单表的状态
                                OrderUtil.isOrderExists(orderNo);


                                // Sets the flags, opens the success page, then dismisses the QR
                                // dialog, whose dismiss listener sets stopQuery to 1.
                                applyChannelFlagsSelf();

                                Bundle bundle2 = new Bundle();

                                Intent i2 = new Intent();
                                i2.setClass(context, PicturePaymentSuccessActivity.class);
                                i2.putExtras(bundle2);
                                startActivityForResult(i2, 1);


                                //关闭二维码
                                qrCodeDialog.dismiss();

                                return;
                            } else {
                                // stopQuery is read only after a non-success result, so a stop
                                // takes effect within one query plus one two-second sleep.
                                if (stopQuery == 1) {
                                    return;
                                }
                            }

                            queryCount++;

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
        // This returns at once; the loop keeps running on the executor's thread.
        cachedThreadPool.shutdown();
    }

    /**
     * 显示二维码
     * 微信/支付宝扫描支付
     */
    public final void showQrCodeDialog(String codeUrl) {

        Log.i("codeurl:", "进入qrCodeDialog");

        // Builds the QR dialog for either scan channel; event 2810 calls this with the text to
        // encode.
        final View contentView = getLayoutInflater().inflate(R.layout.wx_qrcode_mask_window, null);

        qrCodeDialog = new CustomDialog(this, 700, 750, contentView, R.style.dialog);

        qrCodeImage = (ImageView) qrCodeDialog.findViewById(R.id.diaplay_qr_code);

        qrCodeHintText = (TextView) qrCodeDialog.findViewById(R.id.img_text);

        // Only Alipay QR changes the hint text; WeChat QR keeps the layout's default hint.
        if (payType.intValue() == 3) {
            qrCodeHintText.setText(getString(R.string.alipay_scanner_src));
        }

        Log.i("codeurl:", "createImage执行前");

        // The bitmap is a square 60% of the screen width, for example 648 px on a 1080 px screen.
        Bitmap mBitmap = CodeUtils.createImage(codeUrl, (int) (ScreenUtils.getScreenWidth(baseContext) * 0.6), (int) (ScreenUtils.getScreenWidth(baseContext) * 0.6), null);

        Log.i("codeurl:", "createImage执行后");

        qrCodeImage.setImageBitmap(mBitmap);


        // Closing the QR dialog, whether the user does it or the WeChat poll does, sets stopQuery
        // to 1 and so ends the poll.
        qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                try {
                    if (qrCodeDialog != null) {

                        stopQuery = 1;

                        qrCodeDialog.dismiss();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        qrCodeDialog.show();

        WindowManager.LayoutParams params = qrCodeDialog.getWindow().getAttributes();
        // The window is square at 80% of the screen width, for example 864 by 864 px on a 1080 px
        // screen.
        params.width = (int) (ScreenUtils.getScreenWidth(baseContext) * 0.8);
        params.height = (int) (ScreenUtils.getScreenWidth(baseContext) * 0.8);
        qrCodeDialog.getWindow().setAttributes(params);


        Log.i("codeurl:", "出qrCodeDialog");
   }

    /**
     * Shown by the pay button before submitPayOrder runs, sized at 80% by 30% of the screen width,
     * for example 864 by 324 px. Event 2814 closes it.
     */
    public final void showLoadingDialog() {
        final View contentView = getLayoutInflater().inflate(R.layout.creating_order_dialog, null);
        loadingDialog = new CustomDialog(this, 600, 600, contentView, R.style.dialog);
        loadingDialog.show();
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenWidth(baseContext) * 0.8);
        params.height = (int) (ScreenUtils.getScreenWidth(baseContext) * 0.3);
        loadingDialog.getWindow().setAttributes(params);
    }

    public void dismissLoadingDialog() {
        try {
            // The null and isShowing checks let this run even if no loading dialog was ever shown
            // or it is already closed.
            if (loadingDialog!=null&&loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    //支付宝扫描支付查询
    public void pollPayResult() {
        // Alipay QR poll: at most 450 queries two seconds apart, about 15 minutes. Unlike the
        // WeChat poll, it leaves the QR dialog open and payResult unchanged on success.
        ExecutorService cachedThreadPool = Executors.newFixedThreadPool(1);
        try {

            cachedThreadPool.submit(new Runnable() {
                @Override
                public void run() {

                    queryCount = 0;

                    String tradeStatus;
                    try {
                        while (queryCount < 450) {
                            tradeStatus = PayHttpClient.aliOrderQuery(orderNo);

                            // Either TRADE_FINISHED or TRADE_SUCCESS counts as paid; any other
                            // status means the loop keeps waiting unless stopQuery is 1.
                            if (tradeStatus.equals("TRADE_FINISHED") || tradeStatus.equals("TRADE_SUCCESS")) {

                                //支付成功,更新订单表的状态
                                OrderUtil.isOrderExists(orderNo);

                                applyChannelFlagsSelf();

                                Bundle bundle2 = new Bundle();

                                Intent i2 = new Intent();
                                i2.setClass(context, PicturePaymentSuccessActivity.class);
                                i2.putExtras(bundle2);
                                startActivityForResult(i2, 1);


                                return;
                            } else {
                                if (stopQuery == 1) {

                                    return;
                                }
                            }

                            queryCount++;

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
        cachedThreadPool.shutdown();
    }

    /**
     * 检查支付结果
     */
    public void checkPayResult() {
        // Makes a single Alipay query for the current orderNo on a one-off executor. A paid status
        // opens the success page; any other status opens the failure page.
        ExecutorService cachedThreadPool = Executors.newFixedThreadPool(1);
        try {

            cachedThreadPool.submit(new Runnable() {
                @Override
                public void run() {

                    String tradeStatus;
                    try {
                        //检查订单结果
                        tradeStatus = PayHttpClient.aliOrderQuery(orderNo);

                        // Both paid statuses also set the package flags. If the query throws, the
                        // error is only logged and neither page opens.
                        if (tradeStatus.equals("TRADE_FINISHED") || tradeStatus.equals("TRADE_SUCCESS")) {

                            //支付成功,更新订单表的状态
                            OrderUtil.isOrderExists(orderNo);

                            applyChannelFlagsSelf();

                            Bundle bundle2 = new Bundle();

                            Intent i2 = new Intent();
                            i2.setClass(context, PicturePaymentSuccessActivity.class);
                            i2.putExtras(bundle2);
                            startActivityForResult(i2, 1);

                        } else {

                            Bundle bundle2 = new Bundle();

                            Intent i2 = new Intent();
                            i2.setClass(context, PicturePaymentFailureActivity.class);
                            i2.putExtras(bundle2);
                            startActivityForResult(i2, 1);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        cachedThreadPool.shutdown();
    }


}
