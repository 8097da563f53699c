/*
 * Shows a web page chosen by the "open_type" extra in a WebView with JavaScript enabled. initView
 * maps the code to a title and a fixed URL, then loads it. A blank extra falls back to code "2".
 * Setup errors are caught and printed in onCreate, and Back or the back image closes the screen.
 */
package com.calsatro.wx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppInfo;
import app.util.RomDetector;
import app.util.RomType;
import app.util.TextViewUtil;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

import app.event.Subscribe;

public class PictureUserPrivateActivity extends PictureBaseActivity implements View.OnClickListener {

	public WebView webView;
	public ImageView backButton;
	public TextView titleText;
	/**
	 * Starts empty and is replaced only when the extra is one of "1" to "6".
	 */
	public String url = "";

	public PictureUserPrivateActivity() {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					finishActivity();
					break;
				case 1:
					showPrompt();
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

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBus(EventEntity event) {
		int tag = event.what;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.picture_userprivate_activity);

			initView(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void initView(Bundle savedInstanceState) throws Exception {

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text);
		// This is a default title; the branches below overwrite it once the code is known.
		titleText.setText(R.string.wx_pri);
		webView = (WebView) findViewById(R.id.browser_webview);

		String where = getIntent().getStringExtra("open_type");
		AppInfo.getChannel(context);

		// A blank extra therefore shows the same page as an explicit "2".
		if (TextViewUtil.isBlank(where)) {
			where = "2";
		}

		// Each code sets both the title resource and the page; for example, "5" shows wx_sha.
		if (where.equals("1")) {
			titleText.setText(R.string.wx_service);
			url = "https://vendor.example/ys/js_user_agreement";
		} else if (where.equals("2")) {
			titleText.setText(R.string.wx_pri);
			// Code "2" is the only code with two pages, chosen by the ROM type that RomDetector
			// reports.
			if (RomDetector.getRomType() == RomType.HUAWEI) {
				url = "https://vendor.example/ys/jshw";
			} else {
				url = "https://vendor.example/ys/js";
			}
		} else if (where.equals("3")) {
			titleText.setText(R.string.wx_remark);
			url = "https://vendor.example/ys/service_remark";
		} else if (where.equals("4")) {
			titleText.setText(R.string.wx_use);
			url = "https://vendor.example/ys/js_user_info";
		} else if (where.equals("5")) {
			titleText.setText(R.string.wx_sha);
			url = "https://vendor.example/ys/js_third_share";
		} else if (where.equals("6")) {
			titleText.setText(R.string.wx_per);
			url = "https://vendor.example/ys/js_user_payment_deal";
		}

		// A plain WebViewClient keeps link navigation inside this WebView. It is set before
		// loadUrl so the first load is covered as well.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);

	}

}
