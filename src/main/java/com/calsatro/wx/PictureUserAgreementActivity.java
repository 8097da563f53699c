/*
 * Shows one of six agreement texts: onCreate inflates the layout and calls initView, which reads
 * the "useragree" extra to choose a title and the text that AppInfo.readAgreement returns. The
 * text size depends on a RecoveryCache flag. The back image and system Back both close the screen.
 * Setup exceptions are caught in onCreate and only printed, so a failure part way leaves only the
 * views bound up to that point.
 */
package com.calsatro.wx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.RecoveryCache;
import app.util.AppInfo;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

import app.event.Subscribe;

public class PictureUserAgreementActivity extends PictureBaseActivity implements View.OnClickListener {

	public ImageView backButton;
	public TextView titleText;
	public TextView contentText;

	public PictureUserAgreementActivity() {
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
		// The back image is the only view registered with this listener, so other ids fall
		// through.
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The layout must be set before initView, because its findViewById calls search this
			// layout.
			setContentView(R.layout.picture_useragreement_activity);

			initView(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void initView(Bundle savedInstanceState) throws Exception {

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text);
		contentText = (TextView) findViewById(R.id.content_text);

		String where = getIntent().getStringExtra("useragree");
		// Uses 15sp text when RecoveryCache.isOldCareVersion20Enabled() is true and 13sp
		// otherwise.
		if (RecoveryCache.isOldCareVersion20Enabled()) {
			contentText.setTextSize(15);
		} else {
			contentText.setTextSize(13);
		}
		// Each code picks a title resource, formatted into wx_userpri, and an index for
		// readAgreement with 20 as its second argument. For example, "4" gives wx_sha and index 4,
		// so index 3 is never requested here. Any value outside "1" to "6" leaves both texts as
		// they were.
		if (where.equals("1")) {
			titleText.setText(getString(R.string.wx_userpri, getString(R.string.wx_service)));
			contentText.setText(AppInfo.readAgreement(context, 20, 0));
		} else if (where.equals("2")) {
			titleText.setText(getString(R.string.wx_userpri, getString(R.string.wx_pri)));
			contentText.setText(AppInfo.readAgreement(context, 20, 1));
		} else if (where.equals("3")) {
			titleText.setText(getString(R.string.wx_userpri, getString(R.string.wx_per)));
			contentText.setText(AppInfo.readAgreement(context, 20, 2));
		} else if (where.equals("4")) {
			titleText.setText(getString(R.string.wx_userpri, getString(R.string.wx_sha)));
			contentText.setText(AppInfo.readAgreement(context, 20, 4));
		} else if (where.equals("5")) {
			titleText.setText(getString(R.string.wx_userpri, getString(R.string.wx_use)));
			contentText.setText(AppInfo.readAgreement(context, 20, 5));
		} else if (where.equals("6")) {
			titleText.setText(getString(R.string.wx_userpri, getString(R.string.wx_pay)));
			contentText.setText(AppInfo.readAgreement(context, 20, 6));
		}

	}

}
