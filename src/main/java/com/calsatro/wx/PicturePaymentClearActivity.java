/*
 * Runs a checkout screen where the user picks one paid option and one payment channel, registers
 * an order, then starts either an in-app payment or a QR-code payment whose status is polled.
 * initViews reads the intent extras, fills the price labels and preselects the option that matches
 * businessMimeType. onClick keeps businessMimeType, totalAmount, orderTime and payType in step
 * with the checked rows. Tapping complete runs showLoadingDialog, then registerOrder on a worker
 * thread, then submitPayment back on the UI thread, which chooses the channel by payType. RxBus
 * events drive the rest: showing the QR dialog, dismissing the loading dialog, checking a finished
 * payment, or closing the page, while the int stopPolling is the shared flag every exit path sets
 * to 1 so the polling loops end.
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
 * 支付页面
 */
public class PicturePaymentClearActivity extends PictureBaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener{

	public Animation loadingAnimation = null;
	public Context appContext;
	public IWXAPI wxApi;
	/**
	 * Read from the intent and never changed here; it is passed unchanged into the order upload
	 * and the payment JSON, and saved into RecoveryCache as the page token.
	 */
	public String businessType;
	/**
	 * Holds the selected option code as a string. An incoming "63" is rewritten to "61", and both
	 * the yearly and the permanent option store "65", so only totalAmount and orderTime tell those
	 * two apart.
	 */
	public String businessMimeType;
	/**
	 * Built as "20" followed by the current millisecond count, so a count of 123 gives "20123". It
	 * is rebuilt on every complete tap, so each attempt gets a new number, and the same value is
	 * used by the status queries and stored in RecoveryCache.apiToken.
	 */
	public String orderNo;
	/**
	 * Formatted as yyyy-MM-dd HH:mm:ss. It is the current time for most options, one year ahead
	 * for the yearly "65" option and fifty years ahead for the permanent one.
	 */
	public String orderTime;
	/**
	 * Replaced in initViews by a copy of PriceConfig.defaultMedia. Only its size is sent, and only
	 * for "65" orders.
	 */
	public List<LocalMedia> selectedList = new ArrayList<>();
	public TextBannerView bannerView;

	public ImageView back;
	public TextView tvTitle;
	public TextView privacy;
	public LinearLayout option61Layout;
	public LinearLayout option62Layout;
	public LinearLayout option64Layout;
	public LinearLayout option86Layout;
	public TextView tvTip;
	public LinearLayout option65Layout;
	public LinearLayout option65PermanentLayout;
	public CheckBox option61CheckBox;
	public CheckBox option62CheckBox;
	public CheckBox option64CheckBox;
	public CheckBox op86CheckBox;
	public CheckBox op65CheckBox;
	public CheckBox op65PermanentCheckBox;
	public TextView op61Price;
	public TextView opp62Price;
	public TextView opp64Price;
	public TextView opp86Price;
	public TextView opp65Price;
	public TextView opp65PermanentPrice;
	public Button complete;
	public CustomDialog loadingDialog;
	public CustomDialog payDialog;
	public ImageView qrImg;
	public CustomDialog qrCodeDialog;
	public TextView tvPrice;
	public LinearLayout llnotice;
	public TextView tvnotice;
	public TextView tvinfo;
	/**
	 * Channel code read by submitPayment: 0 is in-app WeChat, 1 is in-app Alipay, 2 is a WeChat QR
	 * code with polling, and 3 is an Alipay scan code with polling. It defaults to 1 in initViews
	 * to match the preselected channel1CheckBox.
	 */
	public Integer payType;
	/**
	 * Raw price exactly as PriceConfig holds it, without the division by 100 used in the labels.
	 * It stays null until initViews or an option row sets it.
	 */
	public Integer totalAmount;
	public LinearLayout channel2Layout;
	public LinearLayout channel3Layout;
	public LinearLayout channel1Layout;
	public LinearLayout channel0Layout;
	public CheckBox channel2CheckBox;
	public CheckBox channel3CheckBox;
	public CheckBox channel1CheckBox;
	public CheckBox channel0CheckBox;
	public int paySuccess;
	/**
	 * 0 lets a polling loop keep querying; 1 makes it return at its next check. The UI thread
	 * writes this field and the polling worker thread reads it.
	 */
	public int stopPolling;
	/**
	 * Shared by both polling loops and reset to 0 when each loop starts.
	 */
	public int retryCount;
	public TextView question;
	public Button btnDialog;
	public TextView tvGetCodeTip;

	/**
	 * Dispatches on msg.what: 0 calls onCodeExpired and 1 calls resetPayment, both inherited from
	 * the base class, and any other code is ignored. The no-argument constructor binds the handler
	 * to the Looper of the thread that creates the activity, which is the main thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					onCodeExpired();
					break;
				case 1:
					resetPayment();
					break;
			}
		}
	};

	private Handler delayHandler = new Handler();

	// task that does nothing
	private Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};



	/**
	 * Runs on the main thread for every RxBus event. 2810 builds the QR dialog from event.attach,
	 * 2845 checks the Alipay result once, 2811, 2844 and 2853 show error toasts, 2814 closes the
	 * loading dialog, and 2906 calls the inherited finishPayment.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBus(EventEntity event) {
		switch (event.what) {
			case 2810:
				Log.i("codeurl:","生成支付二维码开始");
				showQrCodeDialog(event.attach);
				Log.i("codeurl:","生成支付二维码结束");
				break;
			case 2811:
				Toast.makeText(this,this.getString(R.string.net_error), Toast.LENGTH_LONG).show();
				break;
			case 2845:
				verifyPayResult();
				break;
			case 2844:
				Toast.makeText(this,this.getString(R.string.server_error), Toast.LENGTH_LONG).show();
				break;
			case 2814:
				// Pauses the main thread for 500 ms before the loading dialog is dismissed. No
				// other event or touch is handled during that pause.
				SystemClock.sleep(500);
				dismissLoadingDialog();
				break;
			case 2853:
				Toast.makeText(this,this.getString(R.string.no_network), Toast.LENGTH_LONG).show();
				break;
			case 2906:
				finishPayment();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The isRegistered check keeps this subscriber from being added to the bus twice;
		// onDestroy removes it.
		if (!RxBus.getDefault().isRegistered(this)) {
			RxBus.getDefault().register(this);//RxBus注册
		}
		try {
			// Both layouts must define every id looked up in initViews. A missing view throws
			// inside initViews, the catch below swallows it, and the page is left partly wired.
			if (!RecoveryCache.isOldCareVersion20Enabled()) {
				setContentView(R.layout.activity_payments_clear);//设置内容界面布局
			} else {
				setContentView(R.layout.activity_payments_clear_caring_20);
			}
			initViews(savedInstanceState);
			// The check runs after the views are built, so the failure dialog appears over the
			// finished page, and its button ends the page through finishPayment.
			if (!DeviceUtils.isNetworkAvailable(this)){
				showFailDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (RxBus.getDefault().isRegistered(this)) {
			RxBus.getDefault().unregister(this);//RxBus取消注册
		}
		// Setting the flag lets a running polling loop return after its current query, instead of
		// querying for its full retry budget after the page is gone.
		stopPolling = 1;
		if (loadingAnimation != null) {
			loadingAnimation.cancel();
			loadingAnimation = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// results of started activities are not handled here
	}

	/**
	 * Wires every view, preselects the option matching the businessMimeType extra, sets the
	 * default channel, and registers the WeChat API handle. It must finish before any click or
	 * event arrives, since those read the fields it sets.
	 */
	public final void initViews(Bundle savedInstanceState)throws Exception {

		appContext = this.context;
		AppInitializer.init();

		// Both flags are cleared on each entry; the "65" branch below sets the loading flag back
		// to true.
		RecoveryCache.setActive(false);
		RecoveryCache.setLoading(false);

		businessType = this.getIntent().getStringExtra("businessType");
		businessMimeType = this.getIntent().getStringExtra("businessMimeType");

		selectedList = new ArrayList<>();
		selectedList.addAll(PriceConfig.defaultMedia);

		bannerView = findViewById(R.id.tv1);
		List<String> datas = RecoveryCache.getRecoveryNotices();
		bannerView.setDatas(datas);
		// Cleared so that polling is allowed again for this page.
		stopPolling=0;

		RelativeLayout rltitle = (RelativeLayout) findViewById(R.id.rltitle);
		back = (ImageView)findViewById(R.id.ivBack);
		back.setOnClickListener(this);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.clear_method_desc,getString(R.string.picture_repair_self)));
		tvPrice = (TextView)findViewById(R.id.tvPrice);
		privacy = (TextView)findViewById(R.id.privacy);
		privacy.setOnClickListener(this);
		question = (TextView)findViewById(R.id.question);
		question.setOnClickListener(this);
		llnotice = (LinearLayout)findViewById(R.id.llnotice);
		tvnotice = (TextView)findViewById(R.id.tvnotice);
		option61Layout = (LinearLayout)findViewById(R.id.op61Layout);
		option61Layout.setOnClickListener(this);
		option62Layout = (LinearLayout)findViewById(R.id.op62Layout);
		option62Layout.setOnClickListener(this);
		option61CheckBox = (CheckBox)findViewById(R.id.op61CheckBox);
		option61CheckBox.setClickable(false);
		option62CheckBox = (CheckBox)findViewById(R.id.op62CheckBox);
		option62CheckBox.setClickable(false);
		op61Price = (TextView)findViewById(R.id.op61Price);
		opp62Price = (TextView)findViewById(R.id.op62Price);
		// Labels divide the stored price by 100 with integer division, which drops the remainder,
		// so a stored 1990 shows as "19".
		op61Price.setText(getString(R.string.op61_with_price,
				String.valueOf(PriceConfig.price61/100)));
		opp62Price.setText(getString(R.string.op62_with_price,
				String.valueOf(PriceConfig.price62/100)));
		option64Layout = (LinearLayout)findViewById(R.id.op64Layout);
		tvinfo=(TextView)findViewById(R.id.tvinfo);
		option64Layout.setOnClickListener(this);
		option64CheckBox = (CheckBox)findViewById(R.id.op64CheckBox);
		option64CheckBox.setClickable(false);
		opp64Price = (TextView)findViewById(R.id.op64Price);
		opp64Price.setText(getString(R.string.picture_repair_card_with_price,
				String.valueOf(PriceConfig.price64/100)));
		option86Layout = (LinearLayout)findViewById(R.id.op86Layout);
		option86Layout.setOnClickListener(this);
		op86CheckBox = (CheckBox)findViewById(R.id.op86CheckBox);
		op86CheckBox.setClickable(false);
		opp86Price = (TextView)findViewById(R.id.op86Price);
		opp86Price.setText(getString(R.string.op86_with_price,
				String.valueOf(PriceConfig.price86/100)));
		tvTip = (TextView)findViewById(R.id.tvTip);
		option65Layout = (LinearLayout)findViewById(R.id.op65Layout);
		option65Layout.setOnClickListener(this);
		op65CheckBox = (CheckBox)findViewById(R.id.op65CheckBox);
		op65CheckBox.setClickable(false);
		opp65Price = (TextView)findViewById(R.id.op65Price);
		opp65Price.setText(getString(R.string.op65_with_price,
				String.valueOf(PriceConfig.price65/100)));
		option65PermanentLayout = (LinearLayout)findViewById(R.id.op65PermanentLayout);
		option65PermanentLayout.setOnClickListener(this);
		op65PermanentCheckBox = (CheckBox)findViewById(R.id.op65PermanentCheckBox);
		op65PermanentCheckBox.setClickable(false);
		opp65PermanentPrice = (TextView)findViewById(R.id.op65PermanentPrice);
		opp65PermanentPrice.setText(getString(R.string.op65_permanent_with_price,
				String.valueOf(PriceConfig.price65Permanent/100)));


		// Preselects one option. "63" checks row 61 but leaves rows 61 and 62 visible. "64" and
		// "86" each leave only their own row. "65" leaves the yearly and permanent rows. Any other
		// value hides nothing, checks nothing, and leaves totalAmount and orderTime unset until a
		// row is tapped.
		if (businessMimeType.equals("63")){
			option61CheckBox.setChecked(true);
			businessMimeType = "61";
			option64Layout.setVisibility(View.GONE);
			option86Layout.setVisibility(View.GONE);
			option65Layout.setVisibility(View.GONE);
			option65PermanentLayout.setVisibility(View.GONE);
			tvTip.setText(getString(R.string.font_notice));
			tvPrice.setText(getString(R.string.price_total, String.valueOf(PriceConfig.price61/100)));
			// Parsing the string form of the price copies the undivided value, so the 1990 in the
			// example above stays 1990 here.
			totalAmount = Integer.parseInt(String.valueOf(PriceConfig.price61));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			orderTime= sdf.format(new Date());
		}else if (businessMimeType.equals("64")){
			tvTip.setVisibility(View.GONE);
			option64CheckBox.setChecked(true);
			businessMimeType = "64";
			option62Layout.setVisibility(View.GONE);
			option86Layout.setVisibility(View.GONE);
			option61Layout.setVisibility(View.GONE);
			option65Layout.setVisibility(View.GONE);
			option65PermanentLayout.setVisibility(View.GONE);
			llnotice.setVisibility(View.VISIBLE);
			tvnotice.setVisibility(View.VISIBLE);
			tvinfo.setText(R.string.picture_repair_card_warning2);
			tvPrice.setText(getString(R.string.price_total, String.valueOf(PriceConfig.price64/100)));
			totalAmount = Integer.parseInt(String.valueOf(PriceConfig.price64));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			orderTime= sdf.format(new Date());
		}else if (businessMimeType.equals("86")){
			businessMimeType = "86";
			tvTip.setText(getString(R.string.restore_card_desc));
			op86CheckBox.setChecked(true);
			option61Layout.setVisibility(View.GONE);
			option62Layout.setVisibility(View.GONE);
			option64Layout.setVisibility(View.GONE);
			option65Layout.setVisibility(View.GONE);
			option65PermanentLayout.setVisibility(View.GONE);
			llnotice.setVisibility(View.VISIBLE);
			tvnotice.setVisibility(View.VISIBLE);
			tvinfo.setText(R.string.picture_repair_card_warning);
			tvPrice.setText(getString(R.string.price_total, String.valueOf(PriceConfig.price86/100)));
			totalAmount = Integer.parseInt(String.valueOf(PriceConfig.price86));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			orderTime= sdf.format(new Date());
		}else if (businessMimeType.equals("65")){
			// Only the "65" path sets the RecoveryCache loading flag back to true after the reset
			// above.
			RecoveryCache.setLoading(true);
			businessMimeType = "65";
			op65CheckBox.setChecked(true);
			option61Layout.setVisibility(View.GONE);
			option62Layout.setVisibility(View.GONE);
			option86Layout.setVisibility(View.GONE);
			option64Layout.setVisibility(View.GONE);
			tvTip.setText(getString(R.string.font_notice));
			tvPrice.setText(getString(R.string.price_total, String.valueOf(PriceConfig.price65/100)));
			totalAmount = Integer.parseInt(String.valueOf(PriceConfig.price65));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Moves the order time one calendar year past now for the yearly option.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.YEAR,1);
			orderTime= sdf.format(c.getTime());
		}
		// Channels 2 and 0 are hidden, so unless the layouts change, the visible choices are 1 and
		// 3. Channel 1 is checked to match the payType of 1 set below.
		channel2Layout = (LinearLayout)findViewById(R.id.channel2Layout);
		channel3Layout = (LinearLayout)findViewById(R.id.channel3Layout);
		channel1Layout = (LinearLayout)findViewById(R.id.channel1Layout);
		channel2Layout.setVisibility(View.GONE);
		channel0Layout = (LinearLayout)findViewById(R.id.channel0Layout);
		channel0Layout.setVisibility(View.GONE);
		channel2Layout.setOnClickListener(this);
		channel3Layout.setOnClickListener(this);
		channel1Layout.setOnClickListener(this);
		channel0Layout.setOnClickListener(this);
		channel2CheckBox = (CheckBox)findViewById(R.id.channel2CheckBox);
		channel3CheckBox = (CheckBox)findViewById(R.id.channel3CheckBox);
		channel1CheckBox = (CheckBox)findViewById(R.id.channel1CheckBox);
		channel0CheckBox = (CheckBox)findViewById(R.id.channel0CheckBox);
		channel1CheckBox.setChecked(true);
		channel0CheckBox.setClickable(false);
		channel1CheckBox.setClickable(false);
		channel2CheckBox.setClickable(false);
		channel3CheckBox.setClickable(false);
		complete = (Button)findViewById(R.id.complete);
		complete.setOnClickListener(this);
		payType = 1;
		// The handle is created and registered with the id from AppIdProvider.getAppId(20). The
		// same handle is later passed to wechatPay and to the WeChat order query.
		wxApi = WXAPIFactory.createWXAPI(context, AppIdProvider.getAppId(20),true);
		wxApi.registerApp(AppIdProvider.getAppId(20));

		// Initial number only; the complete handler replaces it before any order is uploaded.
		orderNo = "20"+System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
				// Shows different confirmation texts for "86" than for every other option. Unlike
				// onBackPressed, this path leaves stopPolling unchanged.
				if ("86".equals(businessMimeType)) {
					PermissionDialogs.showTwoButtonDialog(context, this, getString(R.string.comfirm_exit_tip), getString(R.string.give_up_tip), getString(R.string.continue_complete), getString(R.string.confirm));
				} else {
					PermissionDialogs.showTwoButtonDialog(context, this, getString(R.string.comfirm_exit_tip), getString(R.string.give_up_tip2), getString(R.string.continue_upload), getString(R.string.cancel_retry));
				}
				break;
			case R.id.privacy:
				// Opens the privacy page with open_type "6" and request code 1. The question page
				// below uses the same request code, and onActivityResult ignores both results.
				Bundle bundle = new Bundle();
				bundle.putString("open_type", "6");
				Intent intent = new Intent();
				intent.setClass(context, PictureUserPrivateActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				break;
			case R.id.question:
				bundle = new Bundle();
				intent = new Intent();
				intent.setClass(context, PictureMineQuestionActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				break;
			// Each option row checks only its own box and clears the other five, then sets the
			// total label, totalAmount and orderTime. A new option row must clear all six boxes in
			// the same way, or two options can show as checked.
			case R.id.op61Layout:
				businessMimeType = "61";
				option61CheckBox.setChecked(true);
				option62CheckBox.setChecked(false);
				option64CheckBox.setChecked(false);
				op86CheckBox.setChecked(false);
				op65CheckBox.setChecked(false);
				op65PermanentCheckBox.setChecked(false);
				tvPrice.setText(getString(R.string.price_total, String.valueOf(PriceConfig.price61/100)));
				totalAmount = Integer.parseInt(String.valueOf(PriceConfig.price61));
				SimpleDateFormat sdf6161 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				orderTime= sdf6161.format(new Date());
				break;
			case R.id.op62Layout:
				businessMimeType = "62";
				option61CheckBox.setChecked(false);
				option62CheckBox.setChecked(true);
				option64CheckBox.setChecked(false);
				op86CheckBox.setChecked(false);
				op65CheckBox.setChecked(false);
				op65PermanentCheckBox.setChecked(false);
				tvPrice.setText(getString(R.string.price_total, String.valueOf(PriceConfig.price62/100)));
				totalAmount = Integer.parseInt(String.valueOf(PriceConfig.price62));
				SimpleDateFormat sdf6262 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				orderTime= sdf6262.format(new Date());
				break;
			case R.id.op64Layout:
				businessMimeType = "64";
				option61CheckBox.setChecked(false);
				option62CheckBox.setChecked(false);
				option64CheckBox.setChecked(true);
				op86CheckBox.setChecked(false);
				op65CheckBox.setChecked(false);
				op65PermanentCheckBox.setChecked(false);
				tvPrice.setText(getString(R.string.price_total, String.valueOf(PriceConfig.price64/100)));
				totalAmount = Integer.parseInt(String.valueOf(PriceConfig.price64));
				SimpleDateFormat sdf6464 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				orderTime= sdf6464.format(new Date());
				break;
			case R.id.op86Layout:
				businessMimeType = "86";
				option61CheckBox.setChecked(false);
				option62CheckBox.setChecked(false);
				option64CheckBox.setChecked(false);
				op86CheckBox.setChecked(true);
				op65CheckBox.setChecked(false);
				op65PermanentCheckBox.setChecked(false);
				tvPrice.setText(getString(R.string.price_total, String.valueOf(PriceConfig.price86/100)));
				totalAmount = Integer.parseInt(String.valueOf(PriceConfig.price86));
				SimpleDateFormat sdf8686 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				orderTime= sdf8686.format(new Date());
				break;
			case R.id.op65Layout:
				businessMimeType = "65";
				option61CheckBox.setChecked(false);
				option62CheckBox.setChecked(false);
				option64CheckBox.setChecked(false);
				op86CheckBox.setChecked(false);
				op65CheckBox.setChecked(true);
				op65PermanentCheckBox.setChecked(false);
				tvPrice.setText(getString(R.string.price_total, String.valueOf(PriceConfig.price65/100)));
				totalAmount = Integer.parseInt(String.valueOf(PriceConfig.price65));
				SimpleDateFormat sdf6565 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar c6565 = Calendar.getInstance();
				c6565.add(Calendar.YEAR,1);
				orderTime= sdf6565.format(c6565.getTime());
				break;
			// Sends the same code "65" as the yearly row, but with price65Permanent and an order
			// time fifty years ahead.
			case R.id.op65PermanentLayout:
				businessMimeType = "65";
				option61CheckBox.setChecked(false);
				option62CheckBox.setChecked(false);
				option64CheckBox.setChecked(false);
				op86CheckBox.setChecked(false);
				op65CheckBox.setChecked(false);
				op65PermanentCheckBox.setChecked(true);
				tvPrice.setText(getString(R.string.price_total, String.valueOf(PriceConfig.price65Permanent/100)));
				totalAmount = Integer.parseInt(String.valueOf(PriceConfig.price65Permanent));
				SimpleDateFormat sdf65Permanent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar c65Permanent = Calendar.getInstance();
				c65Permanent.add(Calendar.YEAR,50);
				orderTime= sdf65Permanent.format(c65Permanent.getTime());
				break;
			// Channel rows check only their own box and set the matching payType, which
			// submitPayment reads.
			case R.id.channel2Layout:
				channel2CheckBox.setChecked(true);
				channel3CheckBox.setChecked(false);
				channel1CheckBox.setChecked(false);
				channel0CheckBox.setChecked(false);
				payType = 2;
				break;
			case R.id.channel1Layout:
				channel2CheckBox.setChecked(false);
				channel3CheckBox.setChecked(false);
				channel1CheckBox.setChecked(true);
				channel0CheckBox.setChecked(false);
				payType = 1;
				break;
			case R.id.channel3Layout:
				channel2CheckBox.setChecked(false);
				channel3CheckBox.setChecked(true);
				channel1CheckBox.setChecked(false);
				channel0CheckBox.setChecked(false);
				payType = 3;
				break;
			case R.id.channel0Layout:
				channel2CheckBox.setChecked(false);
				channel3CheckBox.setChecked(false);
				channel1CheckBox.setChecked(false);
				channel0CheckBox.setChecked(true);
				payType = 0;
				break;
			case R.id.complete:
				// Rapid repeat taps are ignored. Otherwise, with a network, the loading dialog
				// appears before the worker thread starts, and a new order number is made so a
				// retry never reuses the last one. The RecoveryCache saves after the try block
				// still run for throttled taps, but the early return skips them when there is no
				// network.
				if (!ClickThrottle.isRapidClick()) {
					try {
						if (DeviceUtils.isNetworkAvailable(context)) {
							showLoadingDialog();
							orderNo = "20"+System.currentTimeMillis();
							registerOrder();

						} else {
							ToastUtils.showToast(context,getString(R.string.no_network));
							return;
						}
					} catch (Exception e) {
						CrashReport.postCatchedException(e);
						e.printStackTrace();
					}
				}
				RecoveryCache.setPageToken(businessType);
				RecoveryCache.setLastKeyword(businessMimeType);
				break;
		}
	}

	/**
	 * Uploads the order on a new thread. On any exception it posts 2814 to close the loading
	 * dialog, shows a toast, and returns, so submitPayment is never reached. On success it hands
	 * control to submitPayment on the UI thread.
	 */
	public final void registerOrder(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only "65" orders send the media count; every other option sends six empty
					// strings in the remaining positions.
					if(businessMimeType.equals("65")) {
						OrderUtil.uploadOrder(appContext, orderNo,businessType,businessMimeType,payType, totalAmount, orderTime, selectedList.size());
					}else {
						OrderUtil.uploadOrder(appContext, orderNo, businessType, businessMimeType, payType, totalAmount, orderTime, "","", "", "","", "");
					}
				} catch (Exception e) {
					CrashReport.postCatchedException(e);
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							///取消支付状态
							EventEntity eventEntity = new EventEntity(2814, "", "");
							RxBus.getDefault().post(eventEntity);
							ToastUtils.showToast(context, getString(R.string.no_network));
						}
					});
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						submitPayment();
					}
				});
			}
		}).start();
	}

	/**
	 * Queries WeChat up to 600 times, 2 seconds apart, which is about 20 minutes in all. On
	 * "SUCCESS" it sets paySuccess, opens the success screen, calls markPaymentComplete and closes
	 * the QR dialog. Calling shutdown right after submit does not cancel the queued task; it lets
	 * the pool's single thread end once the loop returns.
	 */
	public void pollWxPayStatus() {
		final ExecutorService executorService = Executors.newFixedThreadPool(1);
		try {
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					retryCount = 0;
					try {
						while (retryCount < 600){
							String tradeResult = PayHttpClient.wechatOrderQuery(wxApi, orderNo);
							if (tradeResult.equals("SUCCESS")){
								paySuccess = 1; //支付成功
								OrderUtil.isOrderExists(orderNo);

								Bundle bundle = new Bundle();
								Intent intent = new Intent();
								intent.setClass(appContext, PicturePaymentSuccessActivity.class);
								intent.putExtras(bundle);
								startActivityForResult(intent, 1);
								markPaymentComplete();
								qrCodeDialog.dismiss();
								break;
							}
							// The flag is checked after each query, so at least one query always
							// runs even if polling was already stopped.
							if (stopPolling == 1) return;
							retryCount++;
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
		executorService.shutdown();
	}
	/**
	 * Alipay counterpart of the WeChat loop: up to 450 queries, 2 seconds apart, about 15 minutes
	 * in all. Either TRADE_FINISHED or TRADE_SUCCESS counts as paid. This loop leaves paySuccess
	 * and the QR dialog untouched.
	 */
	public void pollAlipayStatus() {
		final ExecutorService executorService = Executors.newFixedThreadPool(1);
		try {
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					retryCount = 0;
					try {
						while (retryCount < 450){
							String tradeResult = PayHttpClient.aliOrderQuery(orderNo);
							if (tradeResult.equals("TRADE_FINISHED") || tradeResult.equals("TRADE_SUCCESS")){
								OrderUtil.isOrderExists(orderNo);

								Bundle bundle = new Bundle();
								Intent intent = new Intent();
								intent.setClass(appContext, PicturePaymentSuccessActivity.class);
								intent.putExtras(bundle);
								startActivityForResult(intent, 1);
								markPaymentComplete();
								break;
							}
							if (stopPolling == 1) return;
							retryCount++;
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
		executorService.shutdown();
	}

	/**
	 * Makes a single Alipay query after event 2845. A finished or successful trade opens the
	 * success screen and records completion, any other status opens the failure screen, and an
	 * exception from the query opens neither screen.
	 */
	public void verifyPayResult() {
		final ExecutorService executorService = Executors.newFixedThreadPool(1);
		try {
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						String tradeResult = PayHttpClient.aliOrderQuery(orderNo);
						if (tradeResult.equals("TRADE_FINISHED") || tradeResult.equals("TRADE_SUCCESS")){
							OrderUtil.isOrderExists(orderNo);

							Bundle bundle = new Bundle();
							Intent intent = new Intent();
							intent.setClass(appContext, PicturePaymentSuccessActivity.class);
							intent.putExtras(bundle);
							startActivityForResult(intent, 1);
							markPaymentComplete();
						}else{//支付未成功
							Bundle bundle = new Bundle();
							Intent intent = new Intent();
							intent.setClass(appContext, PicturePaymentFailureActivity.class);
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
		executorService.shutdown();
	}

	/**
	 * Built when there is no network at start-up. Its only button closes the dialog and ends the
	 * page.
	 */
	public final void showFailDialog() {
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_fail, null);
		payDialog = new CustomDialog(this, 600, ViewGroup.LayoutParams.WRAP_CONTENT, view , R.style.MyDialogStyle);
		btnDialog = (Button)payDialog.findViewById(R.id.btnDialog);
		btnDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					payDialog.dismiss();
					finishPayment();
				} catch (Exception e) {
					// ignored
				}
			}
		});
		payDialog.show();

		WindowManager.LayoutParams params = payDialog.getWindow().getAttributes();
		//获得屏幕宽高
		params.width = (int) (ScreenUtils.getScreenWidth(context)*0.8);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		payDialog.getWindow().setAttributes(params);
	}

	/**
	 * Guarded because 2814 can arrive when no loading dialog was ever shown, or after it has
	 * already closed.
	 */
	public void dismissLoadingDialog() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the payment for the current payType after the order is registered. Channels 0 and 1
	 * hand off to an in-app flow and need no polling, so they set stopPolling to 1. Channels 2 and
	 * 3 set it to 0 before their loops start, because a loop that sees 1 returns at once.
	 */
	public final void submitPayment() {
		try {
			if(payType == 0) {
				stopPolling = 1;
				String orderJson = PayHttpClient.buildOrderJson(orderNo,businessType, businessMimeType, payType, totalAmount, orderTime, 0);

				PayHttpClient.wechatPay(wxApi, orderJson, orderNo, "APP", AppInfo.getAppName(context),totalAmount);
			}else if(payType == 1){
				stopPolling = 1;
				String orderJson = PayHttpClient.buildOrderJson(orderNo,businessType, businessMimeType, payType, totalAmount, orderTime, 0);

				// Alipay calls receive totalAmount divided by 100, while WeChat calls receive it
				// unchanged, so a stored 1990 is sent as 19 and as 1990.
				PayHttpClient.aliPay(this,  orderJson, orderNo, AppInfo.getAppName(context), totalAmount/100);
			}else if (payType == 2){
				stopPolling = 0;
				String orderJson = PayHttpClient.buildOrderJson(orderNo,businessType, businessMimeType, payType, totalAmount, orderTime, 0);

				PayHttpClient.wechatPay(wxApi, orderJson, orderNo, "NATIVE", AppInfo.getAppName(context), totalAmount);
				pollWxPayStatus();
			}else if (payType == 3){
				stopPolling = 0;
				// The scan-code channel sends only payType in its JSON instead of the full order
				// JSON that buildOrderJson makes.
				String orderJson = "{\"payType\":\""+payType+"\"}";
				PayHttpClient.aliScannerPay(orderJson, orderNo, AppInfo.getAppName(context), totalAmount/100);
				pollAlipayStatus();
			}
			// These saves run only when the channel call did not throw; an exception skips them
			// and posts 2814 to close the loading dialog.
			RecoveryCache.setPageToken(businessType);
			RecoveryCache.setLastKeyword(businessMimeType);
			RecoveryCache.apiToken = orderNo;
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
			e.printStackTrace();
			///取消支付状态
			EventEntity eventEntity = new EventEntity(2814, "", "");
			RxBus.getDefault().post(eventEntity);
		}
	}

	/**
	 * A new dialog is built on every call. It is 80% of the screen width wide and 30% of the
	 * screen width high, so a 1080 px screen gives 864 by 324 px.
	 */
	public final void showLoadingDialog(){
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.loading_dialog, null);
		loadingDialog = new CustomDialog(this, 600,600, view , R.style.MyDialogStyle);
		loadingDialog.show();
		WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
		//获得屏幕宽高
		params.width = (int) (ScreenUtils.getScreenWidth(context)*0.8);
		params.height = (int) (ScreenUtils.getScreenWidth(context)*0.3);
		loadingDialog.getWindow().setAttributes(params);
	}



	/**
	 * Delegates to the base class resetPayment, then stops any running polling loop.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.resetPayment();
		stopPolling = 1;
	}

	/**
	 * Renders the code URL from event 2810 as a QR image in a new dialog. Only payType 3 swaps in
	 * the Alipay scan tip text.
	 */
	public final void showQrCodeDialog(String codeUrl){
		Log.i("codeurl:", "进入qrCodeDialog");
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.qr_code_dialog, null);
		qrCodeDialog = new CustomDialog(this, 700, 750, view , R.style.MyDialogStyle);
		qrImg = (ImageView)qrCodeDialog.findViewById(R.id.qrImg);
		tvGetCodeTip = (TextView)qrCodeDialog.findViewById(R.id.tvGetCodeTip);
		if(payType == 3){
			tvGetCodeTip.setText(getString(R.string.ali_scan_tip));
		}
		Log.i("codeurl:", "createImage执行前");
		// The bitmap is a square 60% of the screen width, so a 1080 px screen gives 648 px, drawn
		// inside a square dialog of 864 px.
		Bitmap bitmap = CodeUtils.createImage(codeUrl,(int) (ScreenUtils.getScreenWidth(context)*0.6),(int) (ScreenUtils.getScreenWidth(context)*0.6), null);
		Log.i("codeurl:", "createImage执行后");
		qrImg.setImageBitmap(bitmap);

		// Closing the QR dialog sets stopPolling, so the running loop ends at its next check,
		// within about one 2-second sleep.
		qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					if(qrCodeDialog != null){
						stopPolling =1;
						qrCodeDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		qrCodeDialog.show();

		WindowManager.LayoutParams params = qrCodeDialog.getWindow().getAttributes();
		//获得屏幕宽高
		params.width = (int) (ScreenUtils.getScreenWidth(context)*0.8);
		params.height = (int) (ScreenUtils.getScreenWidth(context)*0.8);
		qrCodeDialog.getWindow().setAttributes(params);
		Log.i("codeurl:", "出qrCodeDialog");
	}



	/**
	 * Sets one RecoveryCache flag for each option code "86", "61", "62" or "64". A "65" order sets
	 * none of them.
	 */
	public void markPaymentComplete(){

		if ("86".equals(businessMimeType)) {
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
	 * Stops polling before the confirmation dialog is shown, so a running loop ends even if the
	 * user then chooses to stay on the page.
	 */
	@Override
	public void onBackPressed() {
		stopPolling = 1;
		if ("86".equals(businessMimeType)) {
			PermissionDialogs.showTwoButtonDialog(context, this, getString(R.string.comfirm_exit_tip), getString(R.string.give_up_tip), getString(R.string.continue_complete), getString(R.string.confirm));
		} else {
			PermissionDialogs.showTwoButtonDialog(context, this, getString(R.string.comfirm_exit_tip), getString(R.string.give_up_tip2), getString(R.string.continue_upload), getString(R.string.cancel_retry));
		}
	}
}
