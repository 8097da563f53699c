/*
 * Collects a WeChat ID from the user and runs a paid order for it, priced from PriceConfig.price.
 * initViews reads the business type and mode from the intent, fills the labels, and defaults to
 * Alipay app payment. A submit click validates the input, shows a loading dialog and mints a new
 * order number, then calls createOrder, which uploads the order off the main thread and on success
 * calls placeOrder on the UI thread. placeOrder hands off to the chosen channel and, for the two
 * QR-code channels, starts a background poller that opens the success page once the order is paid.
 * RxBus events drive the QR dialog, toasts, loading-dialog dismissal, one-shot result queries and
 * page closing; setting the shared payStatus field to 1 makes both polling loops exit.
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
import android.widget.EditText;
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
import app.util.AppInitializer;
import app.util.ClickThrottle;
import app.util.DeviceUtils;
import app.util.OrderUtil;
import app.util.PayHttpClient;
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
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 微信原始ID添加
public class PicturePaymentWxidAddActivity extends PictureBaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Read from the intent extra "businessType" in initViews, and stored into RecoveryCache as the
     * page token after placeOrder.
     */
    public String businessType; // 业务类型
    /**
     * Starts as the intent extra, but initViews and the amount-row click both overwrite it with
     * "81", so that is the value sent with orders.
     */
    public String businessMimeType; // 具体业务标识

    /**
     * Set to appContext in initViews; the background pollers use it to build the intents for the
     * result pages.
     */
    public Context context;

    /**
     * Shared by pollWxPayResult and pollTradeStatus; each polling task resets it to 0 when it
     * starts.
     */
    public int pollCount; // 监听变量
    /**
     * Set to 1 by pollWxPayResult when the WeChat query reports SUCCESS.
     */
    public int resultFlag; // 监听标记
    /**
     * Set to 1 by back press, onDestroy, dialog dismissal and the app-payment branches of
     * placeOrder; placeOrder sets it to 0 for the QR channels; the polling loops return once they
     * read 1.
     */
    public int payStatus; // 支付状态 0:正常 1:取消支付

    /**
     * Defaults to 1 in initViews, changes only through the payment-method rows in onClick, and is
     * read by placeOrder and showQrCodeDialog.
     */
    public Integer payType; // 支付方式 0：微信原生支付 1支付宝APP支付 2：微信NATIVE 3：支付宝扫码支付
    /**
     * Held in fen; divided by 100 with integer division for display, e.g. a price of 9900 shows as
     * 99.
     */
    public Integer amount; // 交易金额 单位分
    /**
     * Formatted as yyyy-MM-dd HH:mm:ss; regenerated on an amount-row click, not on submit.
     */
    public String orderTime; // 订单时间

    /**
     * initViews hides layoutType2 and layoutType0, so only the two Alipay rows can be tapped.
     */
    public LinearLayout layoutType1; // 支付宝APP支付
    public LinearLayout layoutType2; // 微信NATIVE支付
    public LinearLayout layoutType3; // 支付宝扫码支付
    public LinearLayout layoutType0; // 微信原生支付

    /**
     * All four are made non-clickable in initViews; onClick checks one and clears the other three,
     * so they behave like a radio group.
     */
    public CheckBox checkType1;
    public CheckBox checkType2;
    public CheckBox checkType3;
    public CheckBox checkType0;

    /**
     * Created and registered with the app id in initViews; passed to the WeChat payment and
     * order-query calls.
     */
    public IWXAPI wxApi; // 微信api
    /**
     * Built as "20" plus the current epoch milliseconds, e.g. 1234567890123 gives
     * "201234567890123"; replaced on every submit, and the pollers read the field live.
     */
    public String orderNo; // 内部订单号

    /**
     * A new instance replaces this one on each showLoadingDialog call; event 2814 dismisses it.
     */
    public CustomDialog loadingDialog; // 加载中
    /**
     * Built in showQrCodeDialog; the WeChat poller dismisses it once the order is paid.
     */
    public CustomDialog qrCodeDialog; // 二维码支付中
    /**
     * Shown from onCreate when no network is available.
     */
    public CustomDialog tipDialog; // 加载失败

    public ImageView qrCodeImage;
    public TextView qrHintText;
    public Button tipButton;

    public ImageView backButton;
    public TextBannerView banner;

    public TextView titleText;
    public TextView payAmountText;
    public TextView agreementLink; // 服务协议
    public TextView questionLink; // 常见问题

    public Button submitButton; // 提交
    /**
     * Only cancelled and cleared in onDestroy.
     */
    public Animation loadingAnimation = null;

    public LinearLayout amountLayout;
    public CheckBox amountCheck;
    public TextView amountText; // 恢复价格显示

    public EditText wxidInput; // 微信号
    /**
     * Trimmed text of wxidInput captured at submit time and passed to OrderUtil.uploadOrder.
     */
    public String wxid; // 微信号
    /**
     * Comes from the intent extra "is_wx_original_id_add", default false; when false, the input
     * hint, the labels and the empty-input message switch to the alternate strings.
     */
    public boolean isOriginalIdAdd; // 微信原始ID添加

    public TextView accountLabel; // 微信号：
    public TextView nicknameLabel; // 微信方微信呢称：
    public TextView phoneLabel; // 微信方手机号：
    public TextView amountLabel; // 产品价格：
    public TextView descriptionLabel; // 使用说明：
    public TextView remarkLabel; // 温馨提示：

    /**
     * Handles RxBus events with MAIN thread mode, switching on the event's what code; codes not
     * listed fall to default and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity messageEvent){
        switch ( messageEvent.what ){
            // The event's attach string is the text that gets encoded into the QR image.
            case 2810: // 生成支付二维码
                Log.i("codeurl:","生成支付二维码开始" );
                showQrCodeDialog(messageEvent.attach);
                Log.i("codeurl:","生成支付二维码结束" );
                break;
            case 2811:
                Toast.makeText(PicturePaymentWxidAddActivity.this, getString(R.string.txt_payment_failed), Toast.LENGTH_LONG).show();
                break;
            case 2844:
                Toast.makeText(PicturePaymentWxidAddActivity.this, getString(R.string.txt_payment_network_failed), Toast.LENGTH_LONG).show();
                break;
            case 2853:
                Toast.makeText(PicturePaymentWxidAddActivity.this, getString(R.string.txt_network_failed), Toast.LENGTH_LONG).show();
                break;
            case 2906: // 关闭页面
                closePage();
                break;
            case 2814: // 关闭加载框
                // Sleeps 500 ms on the delivering thread before dismissing, so the loading dialog
                // stays up at least that long after the event arrives.
                SystemClock.sleep(500);
                dismissLoadingDialog();
                break;
            case 2845: // 查询支付结果
                // A one-shot Alipay status query, unlike the loops started by placeOrder.
                queryTradeResult();
                break;
            default:
                break;
        }
    }

    // 下单
    public final void createOrder(){
        // The upload runs on a new thread; placeOrder is scheduled on the UI thread only when
        // uploadOrder returns without throwing.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    OrderUtil.uploadOrder(context,orderNo,businessType,businessMimeType,payType,amount,orderTime,0,wxid);
                }catch (Exception e){
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                    // On failure, posts 2814 to close the loading dialog that submit opened and
                    // shows a toast; the return keeps placeOrder from running.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventEntity msg = new EventEntity(2814, "", "");
                            RxBus.getDefault().post(msg);
                            ToastUtils.show(appContext, getString(R.string.txt_network_failed));
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        placeOrder();
                    }
                });
            }
        }).start();
    }

    /**
     * 返回操作
     */
    @Override
    public void onBackPressed() {
        // Setting payStatus to 1 makes any running poll exit at its next check before the page
        // closes.
        super.onBackPressed();
        payStatus = 1;
        closePage();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                closePage();
                break;
            case R.id.aggrement_txt: // 服务协议
                // Opens the agreement screen with open_type "6".
                Bundle bundle = new Bundle();
                bundle.putString("open_type","6");
                Intent intent = new Intent();
                intent.setClass(appContext, PictureUserPrivateActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);

                break;
            case R.id.method_txt: // 常见问题

                Bundle bundle1 = new Bundle();
                Intent intent2 = new Intent();
                intent2.setClass(appContext, PictureMineQuestionActivity.class);
                intent2.putExtras(bundle1);
                startActivityForResult(intent2, 1);
                break;
            case R.id.amount_layout: // 选择金额
                // Re-applies the same single-price defaults that initViews sets, plus a fresh
                // orderTime.
                businessMimeType = "81";
                amountCheck.setChecked(true);
                // Integer division for display, e.g. a price of 9900 fen shows as 99.
                payAmountText.setText(getString(R.string.txt_pay_amount,String.valueOf(PriceConfig.price/100)));
                amount = Integer.parseInt(String.valueOf(PriceConfig.price));
                orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); // 生成订单时间
                break;
            case R.id.alipay_btn: // 支付宝APP支付
                // Each method row checks its own box, clears the other three and sets the matching
                // payType value (0 to 3).
                checkType1.setChecked(true);
                checkType2.setChecked(false);
                checkType3.setChecked(false);
                checkType0.setChecked(false);
                payType = 1;


                break;
            case R.id.wechat_btn: // 微信NATIVE支付
                checkType2.setChecked(true);
                checkType1.setChecked(false);
                checkType3.setChecked(false);
                checkType0.setChecked(false);
                payType = 2;

                break;
            case R.id.alipay_btn_scanner: // 支付宝扫码支付
                checkType1.setChecked(false);
                checkType2.setChecked(false);
                checkType3.setChecked(true);
                checkType0.setChecked(false);
                payType = 3;

                break;
            case R.id.wechat_native_btn: // 微信原生支付
                checkType0.setChecked(true);
                checkType1.setChecked(false);
                checkType2.setChecked(false);
                checkType3.setChecked(false);
                payType = 0;
                break;
            case R.id.submit_btn:

                // Returns early on rapid repeat taps so one tap sequence does not start two
                // orders.
                if(ClickThrottle.isRapidClick())
                    return;
                try{
                    if(!DeviceUtils.isNetworkAvailable(appContext) ){
                        //提示网络未连接
                        ToastUtils.show(appContext, getString(R.string.txt_network_failed));
                        return;
                    }
                    // Trimmed, so input made only of spaces counts as empty below.
                    wxid = wxidInput.getText().toString().trim();

                    if(wxid.isEmpty()){ // 微信号为空

                        // The empty-input message depends on isOriginalIdAdd, matching the hint
                        // set in initViews.
                        if(!isOriginalIdAdd)
                            ToastUtils.show(appContext, getString(R.string.txt_wx_original_id_no_hint));
                        else
                            ToastUtils.show(appContext, getString(R.string.txt_wx_original_id_hint));

                        return;
                    }
                    // The loading dialog opened here is closed later by event 2814 when the upload
                    // or placeOrder fails.
                    showLoadingDialog();
                    // A fresh order number per submit; pollTradeStatus compares against this field
                    // to stop polling for an older order.
                    orderNo = "20" + System.currentTimeMillis(); // 下单

                    //上传订单信息
                    createOrder();
                }catch (Exception e){
                    // Exceptions are reported to the crash reporter and then swallowed.
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered check keeps the activity from registering with RxBus twice.
        if(!RxBus.getDefault().isRegistered(this))
            RxBus.getDefault().register(this);

        try{
            // The RecoveryCache flag picks between two layouts; initViews looks up the same view
            // ids in either one.
            if(RecoveryCache.isOldCareVersion20Enabled())
                setContentView(R.layout.activity_picture_add_whatsapp_wxid);
            else
                setContentView(R.layout.activity_picture_add_whatsapp_wxid_2);

            initViews(savedInstanceState);
            // Checked after the views are built; the tip dialog's button closes the page.
            if(!DeviceUtils.isNetworkAvailable(this)) showTipDialog();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so no more events reach this activity after destruction.
        if(RxBus.getDefault().isRegistered(this))
            RxBus.getDefault().unregister(this);

        // Makes running polling loops exit at their next check, roughly within one 2 s sleep plus
        // one query.
        payStatus = 1;
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the base-class loading view and sets payStatus to 1, which stops polling.
        super.hideLoading();
        payStatus = 1;
    }


    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    /**
     * Message 0 shows and message 1 hides the base-class loading view; other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showLoading();
                    break;
                case 1:
                    hideLoading();
                    break;
                default:
                    break;
            }
        }
    };

    Handler mHandler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    // 轮询微信支付结果
    public void pollWxPayResult() {
        // A one-thread pool per call; shutdown below lets the submitted task finish and then lets
        // the thread end.
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        try{
            executorService.submit(new Runnable() { // 检查支付结果线程
                @Override
                public void run() {
                    // Reset at the start of each run so the 600-query limit counts from this
                    // order.
                    pollCount = 0;
                    try{
                        // Up to 600 queries 2 s apart, about 20 minutes plus query time.
                        while(pollCount < 600){
                            String status = "";
                            // Queries WeChat for the current value of orderNo.
                            status = PayHttpClient.wechatOrderQuery(wxApi, orderNo);

                            if (status.equals("SUCCESS")) {
                                resultFlag = 1;
                                // The result of isOrderExists is not used; the success page opens
                                // right after it.
                                OrderUtil.isOrderExists(orderNo);
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                intent.setClass(context, PicturePaymentSuccessActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                                // Dismissing triggers the QR dialog's dismiss listener, which also
                                // sets payStatus to 1.
                                qrCodeDialog.dismiss();
                                return;
                            }

                            // Cancellation is checked only after the status, so an order found
                            // paid on this pass still opens the success page.
                            if(payStatus == 1){ // 主动取消
                                return;
                            }
                            pollCount++;
                            // Sleeps 2 s between queries.
                            SystemClock.sleep(2000);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        executorService.shutdown();
    }

    // 轮询支付结果
    public void pollTradeStatus() {
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        try{
            executorService.submit(new Runnable() { // 检查支付结果线程
                @Override
                public void run() {
                    pollCount = 0;
                    // Captures orderNo at start; if a later submit replaces it, the check below
                    // ends this loop.
                    final String polledOrderNo = orderNo; // a later submit's poll takes over
                    try{
                        // Up to 450 queries 2 s apart, about 15 minutes plus query time.
                        while(pollCount < 450){
                            String status = "";
                            status = PayHttpClient.aliOrderQuery(orderNo);

                            // Either of the two Alipay success statuses counts as paid.
                            if (status.equals("TRADE_FINISHED") || status.equals("TRADE_SUCCESS")) {

                                OrderUtil.isOrderExists(orderNo);
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                intent.setClass(context, PicturePaymentSuccessActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                                return;
                            }

                            // Exits when the user cancels or when orderNo no longer matches the
                            // order this loop started for.
                            if(payStatus == 1 || !polledOrderNo.equals(orderNo)){ // 主动取消
                                return;
                            }
                            pollCount++;

                            SystemClock.sleep(2000);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        executorService.shutdown();
    }

    // 查询交易结果
    public void queryTradeResult() {
        // Runs one Alipay query on a one-thread pool that shuts down once the task completes.
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        try{
            executorService.submit(new Runnable() { // 检查支付结果线程
                @Override
                public void run() {
                    try{
                        String status = PayHttpClient.aliOrderQuery(orderNo);

                        // Any other status, including an empty one, opens the failure page; an
                        // exception opens neither page.
                        if (status.equals("TRADE_FINISHED") || status.equals("TRADE_SUCCESS")) {

                            OrderUtil.isOrderExists(orderNo);
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            intent.setClass(context, PicturePaymentSuccessActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                            return;
                        }
                        else{

                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            intent.setClass(context, PicturePaymentFailureActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        executorService.shutdown();
    }

    /**
     * 显示加载失败提示框
     */
    public final void showTipDialog(){
        View tipView = getLayoutInflater().inflate(R.layout.dialog_tip, null);
        // Created at 600 by wrap-content, then resized once shown.
        tipDialog = new CustomDialog(this, 600, ViewGroup.LayoutParams.WRAP_CONTENT, tipView, R.style.Dialog);
        tipButton = (Button) tipDialog.findViewById(R.id.dialog_tip_btn);
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    tipDialog.dismiss();
                    closePage();
                }catch (Exception e){

                }
            }
        });
        // Window attributes are set after show(); width becomes 80% of the screen, e.g. 864 px on
        // a 1080 px screen.
        tipDialog.show();
        WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
        lp.width = (int) (ScreenUtils.getScreenWidth(appContext) * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(lp);
    }

    /**
     * 隐藏加载图
     */
    public void dismissLoadingDialog() {
        try{
            // The null and isShowing checks make repeated 2814 events harmless.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public final void placeOrder(){
        String json = "";
        try{
            // Branches 0 and 1 hand off to the payment apps and set payStatus to 1 so no earlier
            // poll keeps running; branches 2 and 3 set it to 0 and start a poller.
            if(payType == 0){ // 微信原生支付
                payStatus = 1; // 关闭轮训
                json = PayHttpClient.buildOrderJson(orderNo, businessType, businessMimeType , payType,amount,orderTime,0);
                PayHttpClient.wechatPay(wxApi, json, orderNo, "APP", AppInfo.getAppName(appContext),amount);
            }
            else if(payType == 1){  // 支付宝APP支付
                payStatus = 1; // 关闭轮训
                json = PayHttpClient.buildOrderJson(orderNo, businessType, businessMimeType , payType,amount,orderTime,0);
                // Alipay receives whole yuan by integer division, e.g. 9900 fen becomes 99.
                PayHttpClient.aliPay(this, json, orderNo, AppInfo.getAppName(appContext), amount/100);

            }
            else if(payType == 2){ // 微信NATIVE支付
                payStatus = 0; // 启动轮询
                json = PayHttpClient.buildOrderJson(orderNo, businessType, businessMimeType, payType,amount,orderTime,0);
                // Native WeChat payment with trade type "NATIVE"; polling starts immediately after
                // the call returns.
                PayHttpClient.wechatPay(wxApi, json, orderNo, "NATIVE", AppInfo.getAppName(appContext), amount);
                pollWxPayResult(); // 检查支付结果

            }
            else if(payType == 3){ // 支付宝扫码支付
                payStatus = 0; // 启动轮询

                // Scanner payment sends a fixed JSON body carrying payType 3 instead of the
                // buildOrderJson result.
                PayHttpClient.aliScannerPay("{\"payType\":\"3\"}", orderNo, AppInfo.getAppName(appContext), amount/100);
                pollTradeStatus(); // 检查支付结果
            }

            //使用支付key存储支付产生的订单号
            RecoveryCache.setPageToken(businessType);
            RecoveryCache.setLastKeyword(businessMimeType);
            RecoveryCache.apiToken = orderNo;
        }catch (Exception e){
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            // On failure, posts 2814 so the loading dialog from submit is dismissed.
            EventEntity msg = new EventEntity(2814, "", "");
            RxBus.getDefault().post(msg);
        }
    }

    /**
     * 显示加载中图
     */
    public final void showLoadingDialog() {

        View viewLoading = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        // Created at 600 by 600, then resized to 80% by 30% of the screen width, e.g. 864 by 324
        // px on a 1080 px screen.
        loadingDialog = new CustomDialog(this, 600, 600, viewLoading, R.style.Dialog);
        loadingDialog.show();
        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
        lp.width = (int) (ScreenUtils.getScreenWidth(appContext) * 0.8);
        lp.height = (int) (ScreenUtils.getScreenWidth(appContext) * 0.3);
        loadingDialog.getWindow().setAttributes(lp);
    }

    public final void initViews(Bundle savedInstanceState) throws Exception{
        // Later used by the pollers to start the result activities.
        context = appContext;

        // Runs AppInitializer and clears the RecoveryCache active and loading flags before the
        // intent extras are read.
        AppInitializer.init();
        RecoveryCache.setActive(false);
        RecoveryCache.setLoading(false);

        businessType = getIntent().getStringExtra("businessType");
        businessMimeType = getIntent().getStringExtra("businessMimeType");
        isOriginalIdAdd = getIntent().getBooleanExtra("is_wx_original_id_add", false);

        banner = (TextBannerView) findViewById(R.id.textBanner);
        banner.setDatas(RecoveryCache.getRecoveryNotices());

        // Starts at 0 so the pollers can run until something sets it to 1.
        payStatus = 0;

        RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.rl_action_bar); // 标题栏
        backButton = (ImageView) findViewById(R.id.back); // 返回按钮
        backButton.setOnClickListener(this);

        wxidInput = (EditText) findViewById(R.id.wxid_input);
        // Alternate hint when not in original-ID mode.
        if(!isOriginalIdAdd)
            wxidInput.setHint(R.string.txt_wx_mine_hint);
        wxid = "";

        titleText = (TextView) findViewById(R.id.title_recovery);
        titleText.setText(getString(R.string.txt_title_recovery, getString(R.string.txt_wxid_change)));

        agreementLink = (TextView) findViewById(R.id.aggrement_txt);
        agreementLink.setOnClickListener(this);

        payAmountText = (TextView) findViewById(R.id.pay_amount);

        questionLink = (TextView) findViewById(R.id.method_txt);
        questionLink.setOnClickListener(this);

        accountLabel = (TextView) findViewById(R.id.account_txt); // 微信号：
        nicknameLabel = (TextView) findViewById(R.id.nickname_txt); // 微信方微信呢称：
        phoneLabel = (TextView) findViewById(R.id.phone_txt); // 微信方手机号：
        amountLabel = (TextView) findViewById(R.id.amount_txt); // 产品价格：
        descriptionLabel = (TextView) findViewById(R.id.description_txt); // 使用说明：
        remarkLabel = (TextView) findViewById(R.id.remark_txt); // 温馨提示：

        // Swaps all six labels to the alternate strings when not in original-ID mode.
        if(!isOriginalIdAdd){
            accountLabel.setText(getString(R.string.txt_wx_original_id));
            nicknameLabel.setText(getString(R.string.txt_wx_mine_nickname));
            phoneLabel.setText(getString(R.string.txt_wx_mine_phone));
            amountLabel.setText(getString(R.string.txt_wx_product_amount));
            descriptionLabel.setText(getString(R.string.txt_wx_original_id_mine_description));
            remarkLabel.setText(getString(R.string.txt_wx_mine_remark));
        }


        amountLayout = (LinearLayout) findViewById(R.id.amount_layout);
        amountLayout.setOnClickListener(this);

        amountCheck = (CheckBox) findViewById(R.id.amount_check);
        // Not clickable itself; tapping amountLayout is what sets it.
        amountCheck.setClickable(false);

        amountText = (TextView) findViewById(R.id.amount_text);
        amountText.setText(getString(R.string.txt_recovery_amount, String.valueOf(PriceConfig.price/100)));

        // The same defaults the amount-row click applies, so the single price starts out selected.
        businessMimeType = "81";
        amountCheck.setChecked(true);
        payAmountText.setText(getString(R.string.txt_pay_amount,String.valueOf(PriceConfig.price/100)));
        amount = Integer.parseInt(String.valueOf(PriceConfig.price));
        orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); // 生成订单时间

        layoutType2 = (LinearLayout) findViewById(R.id.wechat_btn);
        layoutType3 = (LinearLayout) findViewById(R.id.alipay_btn_scanner);
        layoutType1 = (LinearLayout) findViewById(R.id.alipay_btn);
        layoutType0 = (LinearLayout) findViewById(R.id.wechat_native_btn);

        // The WeChat rows are hidden but still get listeners below.
        layoutType2.setVisibility(View.GONE);
        layoutType0.setVisibility(View.GONE);
        layoutType2.setOnClickListener(this);
        layoutType3.setOnClickListener(this);
        layoutType1.setOnClickListener(this);
        layoutType0.setOnClickListener(this);

        checkType2 = (CheckBox) findViewById(R.id.wechat_btn_check);
        checkType1 = (CheckBox) findViewById(R.id.alipay_btn_check);
        checkType3 = (CheckBox) findViewById(R.id.alipay_btn_scanner_check);
        checkType0 = (CheckBox) findViewById(R.id.wechat_native_btn_check);

        // Matches the default payType of 1 set further down.
        checkType1.setChecked(true);

        checkType0.setClickable(false);
        checkType1.setClickable(false);
        checkType2.setClickable(false);
        checkType3.setClickable(false);

        submitButton = (Button) findViewById(R.id.submit_btn); // 提交
        submitButton.setOnClickListener(this);

        payType = 1;

        // The same AppIdProvider id, with argument 20, is used to create the API and to register
        // it.
        wxApi = WXAPIFactory.createWXAPI(appContext, AppIdProvider.getAppId(20), true);
        wxApi.registerApp(AppIdProvider.getAppId(20));

        // A starting order number; each submit replaces it before the order is uploaded.
        orderNo = "20" + System.currentTimeMillis(); // 内部订单编号
    }

    /**
     * 显示微信在线支付二维码窗口
     */
    public final void showQrCodeDialog(String codeurl) {

        Log.i("codeurl:","进入qrCodeDialog" );
        View qrCodeView = getLayoutInflater().inflate(R.layout.dialog_picture_payment, null);
        // Created at 700 by 750, then resized after show to a square of 80% of the screen width.
        qrCodeDialog = new CustomDialog(this, 700, 750, qrCodeView, R.style.Dialog);

        qrCodeImage = (ImageView) qrCodeDialog.findViewById(R.id.qr_code_image);
        qrHintText = (TextView) qrCodeDialog.findViewById(R.id.qr_code_hint);
        // Only payType 3 replaces the hint; other types keep the layout's text.
        if(payType == 3)
            qrHintText.setText(getString(R.string.txt_pay_scanner));

        Log.i("codeurl:","createImage执行前" );
        // Square QR bitmap at 60% of the screen width, e.g. 648 px on a 1080 px screen.
        Bitmap bitmap = CodeUtils.createImage(codeurl, (int) (ScreenUtils.getScreenWidth(appContext) * 0.6), (int) (ScreenUtils.getScreenWidth(appContext) * 0.6), null);
        Log.i("codeurl:","createImage执行后" );
        qrCodeImage.setImageBitmap(bitmap);

        // Whether the user closes it or the poller dismisses it, this listener sets payStatus to 1
        // and stops polling.
        qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try{
                    if (qrCodeDialog != null) {
                        payStatus = 1;
                        qrCodeDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Shown before its window attributes are changed, as in the other dialogs.
        qrCodeDialog.show();
        WindowManager.LayoutParams lp = qrCodeDialog.getWindow().getAttributes();
        lp.width = (int) (ScreenUtils.getScreenWidth(appContext) * 0.8);
        lp.height = (int) (ScreenUtils.getScreenWidth(appContext) * 0.8);
        qrCodeDialog.getWindow().setAttributes(lp);
        Log.i("codeurl:","出qrCodeDialog" );
    }
}
