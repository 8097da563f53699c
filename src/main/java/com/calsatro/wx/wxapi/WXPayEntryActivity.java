/*
 * Shows the result of a WeChat payment and then sends the user on to the next screen. The SDK
 * passes the pay response to onResp through handleIntent, called from onCreate or onNewIntent.
 * Error codes -1 and -2 post a failure event at once. Any other code takes the order number from
 * the response's extra data, and queryPayStatus asks the server for the trade state on one worker
 * thread. Results come back as EventEntity posts on RxBus, which eventBus handles on the main
 * thread by switching between the success and failure layouts. The primary button's target and
 * label depend on flags and codes that onCreate reads from RecoveryCache.
 */
package com.calsatro.wx.wxapi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.event.RxBus;
import app.event.Subscribe;
import app.selection.SelectionCache;
import app.util.AppInfo;
import app.util.ClickThrottle;
import app.util.DeviceUtils;
import app.util.MediaExporter;
import app.util.OrderUtil;
import app.util.PayHttpClient;
import app.util.PermissionUtils;
import app.util.RecoveryCache;
import app.util.RomDetector;
import app.util.RomType;
import app.util.ToastUtils;
import app.config.AppIdProvider;

import com.alibaba.fastjson.JSON;
import com.calsatro.wx.PictureBaseActivity;
import com.calsatro.wx.PictureMainActivity;
import com.calsatro.wx.PictureMembersActivity;
import com.calsatro.wx.PictureOrderClearDetailActivity;
import com.calsatro.wx.R;
import com.calsatro.wx.WeMainActivity;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Also serves as the SDK's event handler, so both request and response callbacks arrive on this
 * instance.
 */
public class WXPayEntryActivity extends PictureBaseActivity implements IWXAPIEventHandler
{
    /**
     * Created and registered in onCreate and reused by onNewIntent and the order query, so
     * onNewIntent must not run before onCreate.
     */
    private IWXAPI wxApi;
    private LinearLayout successLayout;
    private LinearLayout failureLayout;
    private TextView statusText;
    private ImageView statusIcon;
    /**
     * Holds this activity itself and is used only for the storage permission checks in
     * saveSelectedMedia.
     */
    private Context context;
    private Button primaryButton;
    private Button secondaryButton;
    private TextView linkText;
    private Animation animation = null;
    private int errCode;
    /**
     * These six values are copied from RecoveryCache getters whose names differ from the fields;
     * the button handlers and saveSelectedMedia read the copies, not the cache.
     */
    private String businessType;
    private String businessMimeType;
    private String userUid;
    private String backupFolder;
    private String dbPath;
    private String orderNo;
    /**
     * Filled only in onResp, from the JSON in the response's extra data; its "No" entry becomes
     * orderNo.
     */
    private Map payExtData;


    /**
     * Set from RecoveryCache in onCreate; when true, both the button label and the click route
     * take priority over the ROM-based choices.
     */
    private boolean isMemberOrder;
    private boolean isSpecialOrder;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity must be registered before handleIntent runs, because onResp may post result
        // events straight away.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_wepay_result);
        context = this;
        isMemberOrder = false;
        isSpecialOrder = false;


        // The same app id is used to create and to register the API, and the response intent is
        // handled only after that.
        wxApi = WXAPIFactory.createWXAPI(this, AppIdProvider.getAppId(20));
        wxApi.registerApp(AppIdProvider.getAppId(20));
        wxApi.handleIntent(getIntent(), this);


        statusText = (TextView) findViewById(R.id.tvPayStatus);
        // Starts in a querying state with the icon hidden; eventBus later replaces the text once a
        // result event arrives.
        statusText.setText(getString(R.string.wx_pay_txt_progress_format, getString(R.string.wx_pay_txt_status_querying)));
        statusIcon = (ImageView) findViewById(R.id.payResultIcon);
        statusIcon.setVisibility(View.INVISIBLE);
        successLayout = (LinearLayout) findViewById(R.id.llPaySuccess);
        failureLayout = (LinearLayout) findViewById(R.id.llPayError);
        primaryButton = (Button) findViewById(R.id.btnPayErrorContinue);


        // These cache reads come after handleIntent, so they see whatever the cache held when the
        // activity was created, not anything onResp changes later.
        isMemberOrder = RecoveryCache.isActive();
        isSpecialOrder = RecoveryCache.isLoading();
        businessType = RecoveryCache.getPageToken();
        businessMimeType = RecoveryCache.getLastKeyword();
        userUid = RecoveryCache.getSessionId();
        backupFolder = RecoveryCache.getDeviceName();
        dbPath = RecoveryCache.getLastSource();

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts 2906 on every click, before any branch; the special-order branch posts it
                // a second time.
                EventEntity eventEntity = new EventEntity(2906, "", "");
                RxBus.getDefault().post(eventEntity);

                // Branch order matters: a member order wins over a special order, which wins over
                // the ROM check. Anything else falls through to the main screen on tab 2.
                if (isMemberOrder) {
                    Bundle bundle = new Bundle();
                    bundle.putString("wx_user_entity_uid", userUid);
                    bundle.putString("wx_user_entity_backup_folder", backupFolder);
                    bundle.putString("wx_user_entity_dbpath", dbPath);
                    bundle.putString("businessType", businessType);
                    bundle.putString("businessMimeType", businessMimeType);

                    // Chooses tab and VIP flags from the two codes. For example, businessType "4"
                    // with mime "85" skips the second branch and reaches the last one, which gives
                    // tab 1 with both flags true. For "82" or "41", one flag comes from the cache.
                    // Codes not listed here add no tab or flags at all.
                    if (businessMimeType.equals("82")) {
                        bundle.putInt("tab_id", 2);
                        bundle.putBoolean("is_wx_friend_vip", true);
                        bundle.putBoolean("is_wx_msg_vip", RecoveryCache.isRecoveryDone());
                    } else if (!businessType.equals("4") && businessMimeType.equals("85")) {
                        bundle.putInt("tab_id", 2);
                        bundle.putBoolean("is_wx_friend_vip", true);
                        bundle.putBoolean("is_wx_msg_vip", true);
                    } else if (businessMimeType.equals("41")) {
                        bundle.putInt("tab_id", 1);
                        bundle.putBoolean("is_wx_msg_vip", true);
                        bundle.putBoolean("is_wx_friend_vip", RecoveryCache.isScanning());
                    } else if (businessType.equals("4") && businessMimeType.equals("85")) {
                        bundle.putInt("tab_id", 1);
                        bundle.putBoolean("is_wx_friend_vip", true);
                        bundle.putBoolean("is_wx_msg_vip", true);
                    }

                    // Only the navigation is throttled; the bundle is built and the 2906 event is
                    // posted even on a rapid second click.
                    if (!ClickThrottle.isRapidClick()) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, WeMainActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        closeActivity();
                    }
                }
                else if (isSpecialOrder) {
                    closeActivity();
                    EventEntity eventEntity2 = new EventEntity(2906, "", "");
                    RxBus.getDefault().post(eventEntity2);

                    EventEntity eventEntity3 = new EventEntity(2908, "", "");
                    RxBus.getDefault().post(eventEntity3);
                } else if (RomDetector.getRomType() == RomType.HUAWEI || RomDetector.getRomType() == RomType.XIAOMI){
                    if (businessMimeType.equals("87") || businessMimeType.equals("88")) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, PictureMembersActivity.class);
                        startActivityForResult(intent, 1);
                        closeActivity();
                    } else if ("86".equals(businessMimeType) || "61".equals(businessMimeType) || "62".equals(businessMimeType) || "64".equals(businessMimeType)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("businessMimeType", businessMimeType);
                        bundle.putString("businessType", businessType);
                        Intent intent = new Intent();
                        intent.setClass(mContext, PictureOrderClearDetailActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        closeActivity();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("tab_id", 1);
                        Intent intent = new Intent();
                        intent.setClass(mContext, PictureMainActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                        closeActivity();
                    }
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tab_id", 2);
                    Intent intent = new Intent();
                    intent.setClass(mContext, PictureMainActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    closeActivity();
                }
            }
        });

        secondaryButton = findViewById(R.id.btnPayErrorBack);
        // Only leaves the screen; unlike the other two controls it posts no event.
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickThrottle.isRapidClick()) {
                    closeActivity();
                }
            }
        });
        linkText = (TextView) findViewById(R.id.toBackup);
        // Always opens the main screen on tab 1 and posts 2906, whatever the order flags are.
        linkText.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view) {
                                            if (!ClickThrottle.isRapidClick()) {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("tab_id", 1);
                                                Intent intent = new Intent();
                                                intent.setClass(mContext, PictureMainActivity.class);
                                                intent.putExtras(bundle);
                                                startActivityForResult(intent, 1);
                                                EventEntity eventEntity = new EventEntity(2906, "", "");
                                                RxBus.getDefault().post(eventEntity);
                                                closeActivity();
                                            }
                                        }
                                    }
        );
        linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下滑线添加
        AppInfo.getChannel(mContext);

        // Label rules follow the same ROM and mime grouping as the click handler, except for "86".
        if (RomDetector.getRomType() == RomType.HUAWEI || RomDetector.getRomType() == RomType.XIAOMI) {
            String buttonText;
            if (businessMimeType.equals("87") || businessMimeType.equals("88")||businessMimeType.equals("86")) {
                buttonText = getString(R.string.order_go_buy_member);
                primaryButton.setText(buttonText);
            } else if ("61".equals(businessMimeType) || "62".equals(businessMimeType) || "64".equals(businessMimeType)) {
                buttonText = getString(R.string.order_check_details);
                primaryButton.setText(buttonText);
            } else {
                buttonText = getString(R.string.wx_pay_txt_to_recovery);
                primaryButton.setText(buttonText);
            }
        }

        // These checks run after the ROM label, so they override it; if both flags are set, the
        // special-offer text is the one that remains.
        if (isMemberOrder) {
            String buttonText = getString(R.string.wx_back_overview);
            primaryButton.setText(buttonText);
        }

        if (isSpecialOrder) {
            String buttonText = getString(R.string.btn_back_special_offer);
            primaryButton.setText(buttonText);
        }


    }

    /**
     * Receives the result events posted by onResp and queryPayStatus, which may come from the
     * worker thread, and runs them on the main thread so the views can be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity eventEntity) {
        switch (eventEntity.what) {

            // Success shows the success layout. On the two listed ROM types it also exports the
            // selection, and any exception from that export is dropped so the success display
            // stays.
            case 2812: {

                successLayout.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);
                statusText.setText(getString(R.string.wx_pay_txt_progress_format, getString(R.string.wx_pay_txt_status_success)));
                try {
                    if (RomDetector.getRomType() == RomType.HUAWEI || RomDetector.getRomType() == RomType.XIAOMI)
                        saveSelectedMedia();

                } catch (Exception e) {
                }
            }
            break;
            // 2813 covers failed queries, parse errors and any trade state other than SUCCESS.
            // 2854 differs only in the toast text.
            case 2813: {
                successLayout.setVisibility(View.GONE);
                failureLayout.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.wx_pay_txt_progress_format, getString(R.string.wx_pay_txt_status_failed)));
                ToastUtils.showToast(mContext, getString(R.string.wx_pay_msg_order_unpaid));
            }
            break;
            case 2854: {
                successLayout.setVisibility(View.GONE);
                failureLayout.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.wx_pay_txt_progress_format, getString(R.string.wx_pay_txt_status_failed)));
                ToastUtils.showToast(mContext, getString(R.string.wx_pay_msg_order_pending));
            }
            break;
        }
    }

    /**
     * Left empty, so the back key does nothing; the user leaves through one of the buttons.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so later result events posted by the worker thread no longer reach a
        // destroyed activity.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }

        // The field starts as null and is not given a value anywhere else, so this cancel runs
        // only if something else sets it.
        if (animation != null) {
            animation.cancel();
            animation = null;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that a later getIntent sees the new pay response, then
        // hands it to the same API instance.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests coming in from WeChat are ignored; this screen handles only responses.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every response type is logged, but only pay responses go on to be handled.
        Log.i("WXPayEntryActivity", "errCode = " + baseResp.errCode);
        try {
            if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                errCode = baseResp.errCode;
                // -1 maps to event 2813 and -2 maps to 2854. Every other code, including success,
                // is checked with the server instead of being trusted.
                if (errCode==-1){
                    EventEntity eventEntity = new EventEntity(2813, null, false);
                    RxBus.getDefault().post(eventEntity);

                }else if (errCode==-2){
                    EventEntity eventEntity = new EventEntity(2854, null, false);
                    RxBus.getDefault().post(eventEntity);

                }else {
                    // The extra data is read by its key from the bundle form of the response, with
                    // an empty string when it is absent.
                    baseResp.toString();
                    Bundle bundle = new Bundle();
                    baseResp.toBundle(bundle);
                    String payExtData = bundle.getString("_wxapi_payresp_extdata", "");
                    this.payExtData = (Map) JSON.parse(payExtData);
                    // Concatenating with "" turns a missing "No" entry into the text "null". A
                    // failed parse or a non-map result throws, which the catch below turns into
                    // 2813.
                    orderNo = this.payExtData.get("No") + "";
                    queryPayStatus();
                }

            }
        } catch (Exception e) {
            EventEntity eventEntity = new EventEntity(2813, null, false);
            RxBus.getDefault().post(eventEntity);
            e.printStackTrace();
        }
    }

    /**
     * Sets cache flags for the bought business code: "41" sets recovery done, "82" sets scanning,
     * and "85" sets both. Any other code changes nothing.
     */
    private void applyBusinessTypeFlags(String businessMimeType) {
        if (businessMimeType.equals("41")) {
            RecoveryCache.setRecoveryDone(true);
        } else if (businessMimeType.equals("82")) {
            RecoveryCache.setScanning(true);
        } else if (businessMimeType.equals("85")) {
            RecoveryCache.setRecoveryDone(true);
            RecoveryCache.setScanning(true);
        }
    }

    /**
     * Exports the cached selection by media type after a successful payment, and returns quietly
     * when storage access is missing, the selection is empty, or anything throws.
     */
    protected void saveSelectedMedia() {
        try {
            // From API level R onward, all-files access is required. Below that, it returns only
            // when both the write and the read permission are denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //android 11
                if (!PermissionUtils.isManageStorageGranted()) {
                    return;
                }
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            // Exports from a copy of the shared selection list, but each toast counts the live
            // list again, so the number can differ if the list changed in the meantime.
            List<LocalMedia> selectedMediaList = new ArrayList<>();
            selectedMediaList.addAll(SelectionCache.selectedMedia);

            // A null businessMimeType throws here, and the outer catch absorbs it.
            switch (businessMimeType) {
                case "11":
                case "12": // 图片类型
                    if (selectedMediaList.size() == 0)
                        return;
                    MediaExporter.exportImages(mContext, selectedMediaList);
                    // The count and a fixed label fill the format string; with three items
                    // selected, the count is passed as "3".
                    String msg = getString(R.string.wx_pay_msg_saved_images, String.valueOf(SelectionCache.selectedMedia.size()), "Images");
                    ToastUtils.showToast(mContext, msg);
                    break;
                case "50":
                    if (selectedMediaList.size() == 0)
                        return;
                    MediaExporter.exportFiles(mContext, selectedMediaList);
                    String msg3 = getString(R.string.wx_pay_msg_saved_files, String.valueOf(SelectionCache.selectedMedia.size()), "_Files");
                    ToastUtils.showToast(mContext, msg3);
                    break;

                case "30":
                    if (selectedMediaList.size() == 0)
                        return;
                    MediaExporter.exportAudios(mContext, selectedMediaList);
                    String msg2 = getString(R.string.wx_pay_msg_saved_audios, String.valueOf(SelectionCache.selectedMedia.size()), "_Audios");
                    ToastUtils.showToast(mContext, msg2);
                    break;
                case "20":
                    if (selectedMediaList.size() == 0)
                        return;
                    MediaExporter.exportVideos(mContext, selectedMediaList);
                    String msg1 = getString(R.string.wx_pay_msg_saved_videos, String.valueOf(SelectionCache.selectedMedia.size()), "_Videos");
                    ToastUtils.showToast(mContext, msg1);
                    break;
                // "65" exports nothing and only sets the loading flag in RecoveryCache.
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
     * Runs the server order query on a new single-thread pool and reports the outcome only through
     * RxBus events, never by returning a value.
     */
    protected void queryPayStatus() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String tradeStatus = PayHttpClient.wechatOrderQuery(wxApi, orderNo);
                        // Starts at 0x99 so that an unknown status string stays outside every
                        // named case.
                        int REQUEST_CODE = 0x99;
                        Log.i("TradeStatus:",tradeStatus + "  "+ orderNo);
                        // Each known status gets its own code, but only 0x00 is treated as
                        // success. For example, "NOTPAY" becomes 0x02 and goes to the default
                        // branch, which posts 2813.
                        switch (tradeStatus) {
                            case "SUCCESS":
                                REQUEST_CODE = 0x00;
                                break;
                            case "REFUND":
                                REQUEST_CODE = 0x01;
                                break;
                            case "NOTPAY":
                                REQUEST_CODE = 0x02;
                                break;
                            case "CLOSED":
                                REQUEST_CODE = 0x03;
                                break;
                            case "REVOKED":
                                REQUEST_CODE = 0x04;
                                break;
                            case "USERPAYING":
                                REQUEST_CODE = 0x05;
                                break;
                            case "PAYERROR":
                                REQUEST_CODE = 0x06;
                                break;
                            default:

                                break;
                        }
                        switch (REQUEST_CODE) {
                            case 0x00:
                                // On success it checks the order, loads VIP members for this
                                // device, and sets the business flags from the cache's last
                                // keyword, not from the businessMimeType field, before it posts
                                // 2812.
                                OrderUtil.isOrderExists(orderNo);
                                PayHttpClient.loadVipMembers(DeviceUtils.getDeviceId(mContext));
                                applyBusinessTypeFlags(RecoveryCache.getLastKeyword());
                                EventEntity eventSuccess = new EventEntity(2812, null, false);
                                RxBus.getDefault().post(eventSuccess);
                                break;
                            default:
                                EventEntity eventEntity = new EventEntity(2813, null, false);
                                RxBus.getDefault().post(eventEntity);
                                break;
                        }

                    } catch (Exception e) {
                        // Any exception in the query or in the success steps is reported as a
                        // failed payment.
                        EventEntity eventEntity = new EventEntity(2813, null, false);
                        RxBus.getDefault().post(eventEntity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // shutdown lets the task that was already submitted finish while accepting no more, so the
        // pool's thread ends after that one query.
        executor.shutdown(); //结束线程池
    }

}
