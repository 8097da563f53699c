/*
 * Runs a payment screen that shows a selected engineer's profile, a price picked by grade, five
 * randomly drawn evaluations and the payment options, then takes a phone and ID number and starts
 * a payment. A pay tap checks the input, shows a loading dialog, creates an order number and
 * uploads the order on a worker thread. If the upload succeeds, submitPayOrder runs on the UI
 * thread and calls the WeChat or Alipay method that matches payType. Types 2 and 3 also start a
 * one-thread poller that queries the order status every 2 s until it succeeds, runs out of rounds,
 * or exitFlag becomes 1. RxBus events handled in eventBus show the QR dialog, show toasts, close
 * the page or run a single result check, and the shared state lives in public fields that static
 * accessors also expose.
 */
package com.calsatro.wx;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.EvaluateAdapter;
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
import app.util.TextHighlight;
import app.util.ToastUtils;

import com.calsatro.wx.entity.EngineersEntity;
import com.calsatro.wx.entity.EvaluateEntity;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener for the back icon, links, payment rows and pay button, and as a
 * dismiss listener that stops polling.
 */
public class PicturePaymentWxFriendMsgRgActivity extends PictureBaseActivity
		implements View.OnClickListener, DialogInterface.OnDismissListener {

	/**
	 * Engineer taken from RecoveryCache in initViews; null leaves the profile views unfilled and
	 * gradeType at 0.
	 */
	public EngineersEntity engineer;
	public RecyclerView evaluateList;
	public EvaluateAdapter evaluateAdapter;
	public ImageView avatarImage, backIcon, qrImage;
	public TextView nameText, gradeText, satisfactionText,
			adeptText, experienceText, numText, timeText, introText,
			tagText1, tagText2, tagText3, tagText4, tagText5, tagText6,
			titleText, tipText, priceText, protocolLink, questionLink, qrTitle;
	/**
	 * Raw label string, split on "、" into at most six tag texts.
	 */
	public String labelsRaw;
	public LinearLayout tagLayout, wxAppLayout, nativePayLayout, h5PayLayout, qrPayLayout;
	public EditText phoneInput, idInput;
	public CheckBox wxAppCheck, nativePayCheck, h5PayCheck, qrPayCheck;
	public Button payButton, confirmButton;
	public Animation animation = null;
	/**
	 * payType: 0 and 2 go to wechatPay as "APP" and "NATIVE", 1 goes to aliPay, and 3 goes to
	 * aliScannerPay; initViews sets it to 1. amount is the raw PriceConfig value, shown to the
	 * user divided by 100.
	 */
	public Integer payType, amount;
	public Context appContext;
	public IWXAPI wxApi;
	/**
	 * orderNo is "20" followed by the current epoch milliseconds. It is set in initViews and set
	 * again on each valid pay tap, so every attempt gets a new number.
	 */
	public String orderNo, phoneNumber, createTime, businessType, businessMimeType, idNumber;
	public int engineerId, gradeType;
	/**
	 * Round counter shared by both polling loops; each loop resets it to 0 when it starts.
	 */
	public int pollCount;
	/**
	 * Stop signal for the polling loops: 1 makes a running loop return at its next check, and 0
	 * lets it continue. It is set to 1 on back press, on destroy, on any dismiss, and for pay
	 * types 0 and 1.
	 */
	public int exitFlag;
	public CustomDialog loadingDialog, qrDialog, confirmDialog;
	/**
	 * Set to 1 only when the WeChat native poll sees "SUCCESS".
	 */
	public int payResult;
	public List<EvaluateEntity> allEvaluates = new ArrayList<>();
	/**
	 * Five entries drawn at random, with repeats allowed, from allEvaluates; this list backs the
	 * adapter.
	 */
	public List<EvaluateEntity> randomEvaluates = new ArrayList<>();

	public PicturePaymentWxFriendMsgRgActivity() {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0: {
						showProgress();
						break;
					}
					case 1: {
						hideProgress();
						break;
					}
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
	 * Polls the Alipay trade status for orderNo on a single-thread executor. It runs at most 450
	 * rounds with a 2 s sleep after each one, which is about 15 minutes in total.
	 */
	public void pollAlipayStatus() {
		ExecutorService executor = Executors
				.newFixedThreadPool(1);
		try {
			executor.submit(new Runnable() {

				@Override
				public void run() {
					// Reset here because pollWxNativeStatus also writes pollCount.
					pollCount = 0;
					try {
						while (pollCount < 450) {
							String tradeStatus = PayHttpClient.aliOrderQuery(orderNo);
							// Only these two statuses count as paid; any other status, including
							// an unpaid one, keeps the loop going.
							if (tradeStatus.equals("TRADE_FINISHED") || tradeStatus.equals("TRADE_SUCCESS")) {
								OrderUtil.isOrderExists(orderNo);
								Bundle bundle = new Bundle();
								Intent intent = new Intent();
								intent.setClass(appContext, PicturePaymentSuccessActivity.class);
								intent.putExtras(bundle);
								startActivityForResult(intent, 1);
								return;
							}
							// Checked after each query, so a stop request takes effect within one
							// query plus a 2 s sleep.
							if (exitFlag == 1) {
								return;
							}
							pollCount++;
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
		// shutdown lets the submitted loop finish and refuses new tasks, so the pool's thread
		// exits when the loop returns.
		executor.shutdown();
	}

	/**
	 * Runs one Alipay status query for orderNo, then opens the success page for TRADE_FINISHED or
	 * TRADE_SUCCESS and the failure page for any other status. If the query throws, the error is
	 * only printed and no page opens. It is triggered by event 2845.
	 */
	public void checkPayResult() {
		ExecutorService executor = Executors
				.newFixedThreadPool(1);
		try {
			executor.submit(new Runnable() {

				@Override
				public void run() {
					try {
						String tradeStatus = PayHttpClient.aliOrderQuery(orderNo);
						if (tradeStatus.equals("TRADE_FINISHED") || tradeStatus.equals("TRADE_SUCCESS")) {
							OrderUtil.isOrderExists(orderNo);
							Bundle bundle = new Bundle();
							Intent intent = new Intent();
							intent.setClass(appContext, PicturePaymentSuccessActivity.class);
							intent.putExtras(bundle);
							startActivityForResult(intent, 1);
						} else {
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
		executor.shutdown();
	}

	/**
	 * 加载中
	 */
	public final void showLoadingDialog() {
		// The 600 by 600 given to the constructor is replaced after show() with a size based on
		// the screen width: on a 1080 px wide screen the dialog becomes 864 by 324.
		View loadingView = getLayoutInflater().inflate(R.layout.loading, null);
		loadingDialog = new CustomDialog(PicturePaymentWxFriendMsgRgActivity.this, 600, 600, loadingView, R.style.dialog);
		loadingDialog.show();
		WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = (int)(ScreenUtils.getScreenWidth(context) * 0.8);
		lp.height = (int)(ScreenUtils.getScreenWidth(context) * 0.3);
		loadingDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Safe to call when the dialog was never created or is already closed; an exception from
	 * dismiss is only printed.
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
	 * Uploads the current order on a new thread, then hands control back to the UI thread. On
	 * success it calls submitPayOrder through runSubmitPayOrder. On failure it posts event 2814,
	 * which closes the loading dialog, shows a network-error toast, and does not submit.
	 */
	public final void requestPayOrder() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The values come from the static accessors, so they are the field values at
					// the moment this thread runs; the four empty strings fill positional
					// arguments.
					OrderUtil.uploadOrder(
							getAppContext(PicturePaymentWxFriendMsgRgActivity.this),
							getOrderNo(PicturePaymentWxFriendMsgRgActivity.this),
							getBusinessType(PicturePaymentWxFriendMsgRgActivity.this),
							getBusinessMimeType(PicturePaymentWxFriendMsgRgActivity.this),
							getPayType(PicturePaymentWxFriendMsgRgActivity.this).intValue(),
							getAmount(PicturePaymentWxFriendMsgRgActivity.this).intValue(),
							getCreateTime(PicturePaymentWxFriendMsgRgActivity.this),
							"", "", "", "",
							getIdNumber(PicturePaymentWxFriendMsgRgActivity.this),
							getPhoneNumber(PicturePaymentWxFriendMsgRgActivity.this),
							String.valueOf(getEngineerId(PicturePaymentWxFriendMsgRgActivity.this))
					);
				} catch (Exception e) {
					CrashReport.postCatchedException(e);
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							EventEntity eventEntity = new EventEntity(2814, "", "");
							RxBus.getDefault().post(eventEntity);
							ToastUtils.show(context,
									PicturePaymentWxFriendMsgRgActivity.this.getString(
											R.string.intn_error));
						}
					});
					// Stops here so that a failed upload never reaches submitPayOrder.
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						runSubmitPayOrder(PicturePaymentWxFriendMsgRgActivity.this);
					}
				});
			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Guarded so that a repeated onCreate does not register this instance with RxBus twice.
		if (!RxBus.getDefault().isRegistered(this)) {
			RxBus.getDefault().register(this);
		}
		try {
			// The RecoveryCache flag picks between two layouts; initViews looks up the same view
			// ids in either one.
			if (RecoveryCache.isOldCareVersion20Enabled()) {
				setContentView(R.layout.activity_picture_payment_wx_friend_msg_rg_new);
			} else {
				setContentView(R.layout.activity_picture_payment_wx_friend_msg_rg);
			}
			// Any exception from initViews, for example a missing businessMimeType extra or an
			// empty evaluation list, is caught below. Setup then stops partway through, and the
			// network check is skipped.
			initViews(savedInstanceState);
			boolean isNetworkAvailable = DeviceUtils.isNetworkAvailable(PicturePaymentWxFriendMsgRgActivity.this);
			if (!isNetworkAvailable) {
				// With no network, the confirm dialog's only button closes the page.
				showConfirmDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Results from the pages this activity starts with request code 1 are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Delivered on the main thread. Event 2814 sleeps 500 ms on that thread before closing the
	 * loading dialog; worker code posts it when an upload or a submit fails.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBus(final EventEntity event) {
		switch (event.what) {
			case 2810:
				Log.i("codeurl:", "生成支付二维码开始");
				// event.attach is the text encoded into the QR image.
				showQrCodeDialog(event.attach);
				Log.i("codeurl:", "生成支付二维码结束");
				break;
			case 2811:
				Toast.makeText(PicturePaymentWxFriendMsgRgActivity.this, getString(R.string.service_busy_h5), Toast.LENGTH_LONG).show();
				break;
			case 2814: {
				SystemClock.sleep(500);
				dismissLoadingDialog();
				break;
			}
			case 2853:
				Toast.makeText(PicturePaymentWxFriendMsgRgActivity.this, getString(R.string.intn_error), Toast.LENGTH_LONG).show();
				break;
			case 2906:
				closePage();
				break;
			case 2844:
				Toast.makeText(PicturePaymentWxFriendMsgRgActivity.this, getString(R.string.no_net_pay), Toast.LENGTH_LONG).show();
				break;
			case 2845:
				// Starts a single background status query instead of a polling loop.
				checkPayResult();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				// The back icon opens the same two-button leave dialog as the system back key, but
				// does not set exitFlag.
				PermissionDialogs.showTwoButtonDialog(context, PicturePaymentWxFriendMsgRgActivity.this, this.getString(R.string.remind), this.getString(R.string.appoint_or_leaf),
						this.getString(R.string.see_see_again), this.getString(R.string.determine));
				break;
			case R.id.privatelink:
				Bundle bundle = new Bundle();
				bundle.putString("open_type", "6");
				Intent intent = new Intent();
				intent.setClass(context, PictureUserPrivateActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				break;
			case R.id.questionlink:
				Bundle bundle1 = new Bundle();
				Intent intent1 = new Intent();
				intent1.setClass(context, PictureMineQuestionActivity.class);
				intent1.putExtras(bundle1);
				startActivityForResult(intent1, 1);
				break;
			// The four payment rows keep exactly one checkbox checked and set the matching
			// payType. The checkboxes are not clickable, so every tap on a row reaches this
			// switch.
			case R.id.miniprograms_layout:
				wxAppCheck.setChecked(true);
				qrPayCheck.setChecked(false);
				nativePayCheck.setChecked(false);
				h5PayCheck.setChecked(false);
				payType = 0;
				break;
			case R.id.qrpay_layout:
				wxAppCheck.setChecked(false);
				qrPayCheck.setChecked(true);
				nativePayCheck.setChecked(false);
				h5PayCheck.setChecked(false);
				payType = 1;
				break;
			case R.id.native_pay_layout:
				wxAppCheck.setChecked(false);
				qrPayCheck.setChecked(false);
				nativePayCheck.setChecked(true);
				h5PayCheck.setChecked(false);
				payType = 2;
				break;
			case R.id.h5_pay_layout:
				wxAppCheck.setChecked(false);
				qrPayCheck.setChecked(false);
				nativePayCheck.setChecked(false);
				h5PayCheck.setChecked(true);
				payType = 3;
				break;
			case R.id.btn_pay_immediate: {
				// Ignores taps that ClickThrottle reports as too rapid, which prevents duplicate
				// orders from a double tap.
				if (ClickThrottle.isRapidClick()) {
					return;
				}
				try {
					boolean isNetworkAvailable = DeviceUtils.isNetworkAvailable(PicturePaymentWxFriendMsgRgActivity.this);
					if (!isNetworkAvailable) {
						ToastUtils.show(context,
								this.getString(R.string.intn_error));
						return;
					}
					// The phone must be 11 digits starting with 1 and then 3 to 9; any other input
					// shows a toast and stops here.
					phoneNumber = phoneInput.getText().toString().trim();
					boolean validPhone = isValidPhone(phoneNumber);
					if (!validPhone) {
						ToastUtils.show(context, "请输入正确的手机号码");
						return;
					}
					idNumber = idInput.getText().toString().trim();
					boolean idNumberNumeric = isNumeric(idNumber);
					// The ID must be 1 to 11 digits. For example, "123" passes, while "12a" and a
					// 12-digit value are rejected.
					if (idNumber.isEmpty() || idNumber.length() > 11 || !idNumberNumeric) {
						ToastUtils.show(context,
								this.getString(R.string.please_enter_id_number));
						return;
					}
					showLoadingDialog();
					// A new order number for each attempt, for example "20" followed by the
					// current millisecond count.
					orderNo = "20" + System.currentTimeMillis();
					requestPayOrder();
				} catch (Exception e) {
					CrashReport.postCatchedException(e);
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Called on the UI thread after a successful upload. Types 0 and 1 set exitFlag to 1 and start
	 * no poller. Types 2 and 3 set exitFlag to 0 first, because a flag of 1 left over from an
	 * earlier attempt would end the new poll after its first query.
	 */
	public final void submitPayOrder() {
		try {
			if (payType == 0) {
				exitFlag = 1;
				String orderInfo = PayHttpClient.buildOrderJson(
						orderNo,
						businessType, businessMimeType,
						payType, amount,
						createTime, 0
				);
				PayHttpClient.wechatPay(
						wxApi, orderInfo, orderNo, "APP", AppInfo.getAppName(context), amount);
			} else if (payType == 1) {
				exitFlag = 1;
				String orderInfo = PayHttpClient.buildOrderJson(orderNo, businessType, businessMimeType, payType, amount, createTime, 0);
				// The Alipay calls receive amount / 100 in integer division, while the WeChat
				// calls get the raw amount. For example, 19950 becomes 199.
				PayHttpClient.aliPay(this, orderInfo, orderNo, AppInfo.getAppName(context), amount / 100);
			} else if (payType == 2) {
				exitFlag = 0;
				String orderInfo = PayHttpClient.buildOrderJson(
						orderNo,
						businessType, businessMimeType,
						payType, amount,
						createTime, 0
				);
				PayHttpClient.wechatPay(
						wxApi, orderInfo, orderNo, "NATIVE", AppInfo.getAppName(context), amount);
				pollWxNativeStatus();
			} else if (payType == 3) {
				exitFlag = 0;
				// For type 3, a fixed JSON string holding only payType is passed in place of
				// buildOrderJson output.
				String token = "{\"payType\":\"3\"}";
				PayHttpClient.aliScannerPay(token, orderNo, AppInfo.getAppName(context), amount / 100);
				pollAlipayStatus();
			}
			// Runs only if the chosen payment call did not throw. It stores the business type,
			// subtype and order number in RecoveryCache.
			RecoveryCache.setPageToken(businessType);
			RecoveryCache.setLastKeyword(businessMimeType);
			RecoveryCache.apiToken = orderNo;
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
			e.printStackTrace();
			// Any failure in the payment calls posts 2814 so the loading dialog still closes.
			EventEntity eventEntity = new EventEntity(2814, "", "");
			RxBus.getDefault().post(eventEntity);
		}
	}

	/**
	 * Builds a square QR dialog for codeUrl. The title changes only for payType 3. The bitmap side
	 * is 60% of the screen width, for example 648 px on a 1080 px screen, and the dialog window is
	 * 80% square, 864 px.
	 */
	public final void showQrCodeDialog(String codeUrl) {
		Log.i("codeurl:", "进入qrCodeDialog");
		// 加载布局文件
		View qrCode = getLayoutInflater().inflate(R.layout.dialog_wxscan_pay_code, null);
		qrDialog = new CustomDialog(PicturePaymentWxFriendMsgRgActivity.this, 700, 750, qrCode, R.style.dialog);
		qrImage = (ImageView) qrDialog.findViewById(R.id.qrimage);
		qrTitle = (TextView) qrDialog.findViewById(R.id.qr_title);
		if (payType == 3) {
			qrTitle.setText(getString(R.string.alipay_scanner_title));
		}
		Log.i("codeurl:", "createImage执行前");
		Bitmap bitmap = CodeUtils.createImage(codeUrl, (int)(ScreenUtils.getScreenWidth(context) * 0.6), (int)(ScreenUtils.getScreenWidth(context) * 0.6), null);
		Log.i("codeurl:", "createImage执行后");
		qrImage.setImageBitmap(bitmap);
		// Any dismissal of the QR dialog, including one by the user, sets exitFlag to 1, so the
		// poll that was started for this code stops at its next check.
		qrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					if (qrDialog != null) {
						exitFlag = 1;
						qrDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		qrDialog.show();
		WindowManager.LayoutParams lp = qrDialog.getWindow().getAttributes();
		lp.width = (int)(ScreenUtils.getScreenWidth(context) * 0.8);
		lp.height = (int)(ScreenUtils.getScreenWidth(context) * 0.8);
		qrDialog.getWindow().setAttributes(lp);
		Log.i("codeurl:", "出qrCodeDialog");
	}

	/**
	 * Shown when onCreate finds no network; its button dismisses the dialog and closes the page.
	 * The width is 80% of the screen, and the height wraps the content.
	 */
	public final void showConfirmDialog() {
		View confirmView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
		confirmDialog = new CustomDialog(PicturePaymentWxFriendMsgRgActivity.this, 600, WindowManager.LayoutParams.WRAP_CONTENT, confirmView, R.style.dialog);
		confirmButton = (Button) confirmDialog.findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					confirmDialog.dismiss();
					closePage();
				} catch (Exception e) {
				}
			}
		});
		confirmDialog.show();
		WindowManager.LayoutParams lp = confirmDialog.getWindow().getAttributes();
		lp.width = (int)(ScreenUtils.getScreenWidth(context) * 0.8d);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		confirmDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Polls the WeChat order status for orderNo on a single-thread executor. On success it records
	 * payResult, opens the success page and closes the QR dialog.
	 */
	public void pollWxNativeStatus() {
		ExecutorService executor = Executors
				.newFixedThreadPool(1);
		try {
			executor.submit(new Runnable() {

				@Override
				public void run() {
					pollCount = 0;
					try {
						// Same loop as pollAlipayStatus, but with 600 rounds of 2 s, about 20
						// minutes. Only "SUCCESS" ends it with a result; every other status keeps
						// polling.
						while (pollCount < 600) {
							String state = PayHttpClient.wechatOrderQuery(wxApi, orderNo);
							if (state.equals("SUCCESS")) {
								payResult = 1;
								OrderUtil.isOrderExists(orderNo);
								Bundle bundle = new Bundle();
								Intent intent = new Intent();
								intent.setClass(appContext, PicturePaymentSuccessActivity.class);
								intent.putExtras(bundle);
								startActivityForResult(intent, 1);
								qrDialog.dismiss();
								return;
							}
							if (exitFlag == 1) {
								return;
							}
							pollCount++;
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
		executor.shutdown();
	}

	/**
	 * Reads the intent extras and the cached engineer, fills the views, draws the evaluations,
	 * sets the price and amount, and sets up the payment choices. It also creates the WeChat API
	 * object and the first order number.
	 */
	public final void initViews(Bundle savedInstanceState) throws Exception {
		appContext = context;
		AppInitializer.init();
		// Both RecoveryCache flags are turned off each time this screen is set up.
		RecoveryCache.setActive(false);
		RecoveryCache.setLoading(false);
		businessType = getIntent().getStringExtra("businessType");
		businessMimeType = getIntent().getStringExtra("businessMimeType");
		// The cached selection is read once and reset right after.
		engineer = RecoveryCache.getSelectedEngineer();
		RecoveryCache.resetSelectedEngineer();
		avatarImage = (ImageView)findViewById(R.id.engineer_avatar);
		tagLayout = (LinearLayout)findViewById(R.id.tag_layout);
		nameText = (TextView)findViewById(R.id.engineer_name);
		gradeText = (TextView)findViewById(R.id.engineer_grade);
		satisfactionText = (TextView)findViewById(R.id.engineer_satisfaction);
		adeptText = (TextView)findViewById(R.id.engineer_adept);
		experienceText = (TextView)findViewById(R.id.engineer_experience);
		numText = (TextView)findViewById(R.id.engineer_num);
		timeText = (TextView)findViewById(R.id.engineer_time);
		introText = (TextView)findViewById(R.id.engineer_intro);
		tagText1 = (TextView)findViewById(R.id.tag_text1);
		tagText2 = (TextView)findViewById(R.id.tag_text2);
		tagText3 = (TextView)findViewById(R.id.tag_text3);
		tagText4 = (TextView)findViewById(R.id.tag_text4);
		tagText5 = (TextView)findViewById(R.id.tag_text5);
		tagText6 = (TextView)findViewById(R.id.tag_text6);
		if (engineer != null) {
			gradeType = engineer.getGrade_type();
			engineerId = engineer.getId();
			avatarImage.setImageResource(engineer.getHead());
			nameText.setText(engineer.getName());
			gradeText.setText(engineer.getGrade());
			satisfactionText.setText(getString(R.string.satisfaction, engineer.getSatisfaction()));
			adeptText.setText(TextHighlight.highlightText(
					engineer.getAdept(), "擅长：", "#EB980C"));
			experienceText.setText(TextHighlight.highlightRange(
					engineer.getExperience(), 0, 1, "#6690ef"));
			numText.setText(TextHighlight.highlightRange(engineer.getNum(), 0, 6, "#6690ef"));
			timeText.setText(TextHighlight.highlightRange(engineer.getTime(), 0, 2, "#6690ef"));
			introText.setText(engineer.getIntro());
			try {
				labelsRaw = engineer.getLabel();
				String[] parts = labelsRaw.split("、");
				// With six or more labels the tag row is shown with six tags. With fewer labels
				// the row is hidden, but four tags are still filled. With fewer than four labels
				// the array index throws, and the empty catch skips the rest of the tag setup.
				if (parts.length >= 6) {
					tagLayout.setVisibility(View.VISIBLE);
					tagText1.setText(getString(R.string.tag_format, parts[0]));
					tagText2.setText(getString(R.string.tag_format, parts[1]));
					tagText3.setText(getString(R.string.tag_format, parts[2]));
					tagText4.setText(getString(R.string.tag_format, parts[3]));
					tagText5.setText(getString(R.string.tag_format, parts[4]));
					tagText6.setText(getString(R.string.tag_format, parts[5]));
				} else {
					tagLayout.setVisibility(View.GONE);
					tagText1.setText(getString(R.string.tag_format, parts[0]));
					tagText2.setText(getString(R.string.tag_format, parts[1]));
					tagText3.setText(getString(R.string.tag_format, parts[2]));
					tagText4.setText(getString(R.string.tag_format, parts[3]));
				}
			} catch (Exception e) {

			}
		}
		// Starts with polling allowed for this screen instance.
		exitFlag = 0;
		RelativeLayout reLayout = (RelativeLayout)findViewById(R.id.reLayout);
		backIcon = (ImageView)findViewById(R.id.back);
		backIcon.setOnClickListener(this);
		titleText = (TextView)findViewById(R.id.title_name);
		titleText.setText(getString(R.string.service_title_address, getString(R.string.paywithoutaddress)));
		tipText = (TextView)findViewById(R.id.remind_tip);
		priceText = (TextView)findViewById(R.id.pay_price);
		protocolLink = (TextView)findViewById(R.id.privatelink);
		protocolLink.setOnClickListener(this);
		questionLink = (TextView)findViewById(R.id.questionlink);
		questionLink.setOnClickListener(this);
		phoneInput = (EditText)findViewById(R.id.wximfor_telephone);
		idInput = (EditText)findViewById(R.id.wximfor_idnumber);
		allEvaluates = RecoveryCache.loadEvaluations();
		Random random = new Random();
		// Draws five times, so repeats are possible. An empty allEvaluates makes nextInt(0) throw,
		// which ends initViews.
		for (int i = 0; i < 5; i++) {
			int index = random.nextInt(allEvaluates.size());
			EvaluateEntity evaluate = allEvaluates.get(index);
			randomEvaluates.add(evaluate);
		}
		evaluateList = (RecyclerView)findViewById(R.id.evaluate_list);
		evaluateList.setLayoutManager(new LinearLayoutManager(this));
		evaluateAdapter = new EvaluateAdapter(PicturePaymentWxFriendMsgRgActivity.this, randomEvaluates);
		evaluateList.setAdapter(evaluateAdapter);
		evaluateAdapter.refresh();
		// The two branches set price and amount the same way; the "71" subtype only changes the
		// tip text to remind_2 instead of remind_1. If businessMimeType is null, equals throws
		// here.
		if (businessMimeType.equals("71")) {
			int gradeType = this.gradeType;
			// Grades 1, 2 and 3 map to their own PriceConfig price, and any other grade, including
			// 0 when no engineer was loaded, uses the grade-one price. The label shows the price
			// divided by 100, for example 19900 as "199".
			if (gradeType == 1) {
				priceText.setText(getString(R.string.pay_price_format,
						String.valueOf(PriceConfig.gradeOnePrice / 100)));
				amount = Integer.parseInt(String.valueOf(PriceConfig.gradeOnePrice));
			} else if (gradeType == 2) {
				priceText.setText(getString(R.string.pay_price_format,
						String.valueOf(PriceConfig.gradeTwoPrice / 100)));
				amount = Integer.parseInt(String.valueOf(PriceConfig.gradeTwoPrice));
			} else if (gradeType == 3) {
				priceText.setText(getString(R.string.pay_price_format,
						String.valueOf(PriceConfig.gradeThreePrice / 100)));
				amount = Integer.parseInt(String.valueOf(PriceConfig.gradeThreePrice));
			} else {
				priceText.setText(getString(R.string.pay_price_format,
						String.valueOf(PriceConfig.gradeOnePrice / 100)));
				amount = Integer.parseInt(String.valueOf(PriceConfig.gradeOnePrice));
			}
			tipText.setText(R.string.remind_2);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The order creation time is taken when the page opens, not when the user taps pay.
			createTime = dateFormat.format(new Date());
		} else {
			int gradeType = this.gradeType;
			if (gradeType == 1) {
				priceText.setText(getString(R.string.pay_price_format,
						String.valueOf(PriceConfig.gradeOnePrice / 100)));
				amount = Integer.parseInt(String.valueOf(PriceConfig.gradeOnePrice));
			} else if (gradeType == 2) {
				priceText.setText(getString(R.string.pay_price_format,
						String.valueOf(PriceConfig.gradeTwoPrice / 100)));
				amount = Integer.parseInt(String.valueOf(PriceConfig.gradeTwoPrice));
			} else if (gradeType == 3) {
				priceText.setText(getString(R.string.pay_price_format,
						String.valueOf(PriceConfig.gradeThreePrice / 100)));
				amount = Integer.parseInt(String.valueOf(PriceConfig.gradeThreePrice));
			} else {
				priceText.setText(getString(R.string.pay_price_format,
						String.valueOf(PriceConfig.gradeOnePrice / 100)));
				amount = Integer.parseInt(String.valueOf(PriceConfig.gradeOnePrice));
			}
			tipText.setText(R.string.remind_1);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			createTime = dateFormat.format(new Date());
		}
		nativePayLayout = (LinearLayout)findViewById(R.id.native_pay_layout);
		h5PayLayout = (LinearLayout)findViewById(R.id.h5_pay_layout);
		qrPayLayout = (LinearLayout)findViewById(R.id.qrpay_layout);
		// The native and mini-program rows are hidden, so only the QR and H5 rows can be picked;
		// QR (payType 1) is the default.
		nativePayLayout.setVisibility(View.GONE);
		wxAppLayout = (LinearLayout)findViewById(R.id.miniprograms_layout);
		wxAppLayout.setVisibility(View.GONE);
		nativePayLayout.setOnClickListener(this);
		h5PayLayout.setOnClickListener(this);
		qrPayLayout.setOnClickListener(this);
		wxAppLayout.setOnClickListener(this);
		nativePayCheck = (CheckBox)findViewById(R.id.native_pay_check);
		h5PayCheck = (CheckBox)findViewById(R.id.h5_pay_check);
		qrPayCheck = (CheckBox)findViewById(R.id.qrpay_check);
		wxAppCheck = (CheckBox)findViewById(R.id.miniprograms_check);
		wxAppCheck.setClickable(false);
		qrPayCheck.setClickable(false);
		nativePayCheck.setClickable(false);
		h5PayCheck.setClickable(false);
		qrPayCheck.setChecked(true);
		payButton = (Button)findViewById(R.id.btn_pay_immediate);
		payButton.setOnClickListener(this);
		payType = 1;
		// The WeChat API object is created and registered with the app id that AppIdProvider
		// returns for 20; submitPayOrder and the native poll pass it to PayHttpClient.
		wxApi = WXAPIFactory.createWXAPI(context, AppIdProvider.getAppId(20), true);
		wxApi.registerApp(AppIdProvider.getAppId(20));
		orderNo = "20" + System.currentTimeMillis();
	}

	/**
	 * Returns false for null, empty or blank input, and otherwise true only when every character
	 * is 0 to 9. Leading or trailing spaces fail the regex, so callers trim first.
	 */
	public boolean isNumeric(String str) {
		if (str == null || "".equals(str.trim())) {
			return false;
		}
		if (!str.matches("^[0-9]*$")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a touch-down is checked, and the event is always passed on to the normal dispatch
		// afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// getCurrentFocus may return null; in that case the instanceof test below returns
			// false, so getWindowToken is never called on null.
			if (isTouchOutsideEditText(v, ev)) {
				IBinder windowToken = v.getWindowToken();
				hideKeyboard(windowToken);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Set before the leave dialog appears, so a running poll stops even if the user chooses to
		// stay.
		exitFlag = 1;
		PermissionDialogs.showTwoButtonDialog(context, PicturePaymentWxFriendMsgRgActivity.this, this.getString(R.string.remind), this.getString(R.string.appoint_or_leaf),
				this.getString(R.string.see_see_again), this.getString(R.string.determine));
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its window
	 * bounds. The comparisons are strict, so a touch exactly on an edge counts as outside.
	 */
	public final boolean isTouchOutsideEditText(View v, MotionEvent ev) {
		if (v instanceof EditText) {
			int[] location = {0, 0};
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
		}
		return false;
	}

	public final void hideKeyboard(IBinder token) {
		// Both inputs lose focus even when no token is available to hide the keyboard.
		phoneInput.clearFocus();
		idInput.clearFocus();
		if (token != null) {
			InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if (im != null) {
				im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public boolean isValidPhone(String phone) {
		// Exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more digits.
		String regex = "^[1][3456789][0-9]{9}$";
		return Pattern.compile(regex).matcher(phone).matches();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (RxBus.getDefault().isRegistered(this)) {
			RxBus.getDefault().unregister(this);
		}
		// Stops any poll that is still running, so it will not open pages for a destroyed activity
		// after its next check.
		exitFlag = 1;
		if (animation != null) {
			animation.cancel();
			animation = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any dialog that uses this activity as its dismiss listener hides the progress view and
		// stops polling.
		super.hideProgress();
		exitFlag = 1;
	}

	/**
	 * Static accessors give worker code and other classes read and write access to this activity's
	 * fields; each one reads or writes its field directly.
	 */
	public static Context getAppContext(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.appContext;
	}

	public static int setExitFlag(PicturePaymentWxFriendMsgRgActivity activity, int flag) {
		activity.exitFlag = flag;
		return flag;
	}

	public static int setPollCount(PicturePaymentWxFriendMsgRgActivity activity, int count) {
		activity.pollCount = count;
		return count;
	}

	public static String getOrderNo(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.orderNo;
	}

	public static IWXAPI getWxApi(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.wxApi;
	}

	/**
	 * Post-increment: returns the count from before the increment, for example 4 when the field
	 * then becomes 5.
	 */
	public static int incrementPollCount(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.pollCount++;
	}

	public static CustomDialog getQrDialog(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.qrDialog;
	}

	/**
	 * Lets requestPayOrder's worker thread call submitPayOrder through a UI-thread runnable.
	 */
	public static void runSubmitPayOrder(PicturePaymentWxFriendMsgRgActivity activity) {
		activity.submitPayOrder();
	}

	public static int getExitFlag(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.exitFlag;
	}

	public static CustomDialog getConfirmDialog(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.confirmDialog;
	}

	public static int setPayResult(PicturePaymentWxFriendMsgRgActivity activity, int result) {
		activity.payResult = result;
		return result;
	}

	public static int getPollCount(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.pollCount;
	}

	public static int getEngineerId(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.engineerId;
	}

	public static String getPhoneNumber(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.phoneNumber;
	}

	public static Integer getPayType(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.payType;
	}

	public static String getIdNumber(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.idNumber;
	}

	public static Integer getAmount(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.amount;
	}

	public static String getCreateTime(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.createTime;
	}

	public static String getBusinessType(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.businessType;
	}

	public static String getBusinessMimeType(PicturePaymentWxFriendMsgRgActivity activity) {
		return activity.businessMimeType;
	}

}
