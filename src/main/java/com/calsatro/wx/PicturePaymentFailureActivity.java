/*
 * Shows a failure page. onCreate registers the activity with the default RxBus, inflates the
 * layout and wires the views through initViews, and onDestroy undoes the registration and cancels
 * any animation. A tap on the main button closes the page unless ClickThrottle reports a rapid
 * click. A tap on the underlined link opens PictureMainActivity on tab 1, posts event code 2906
 * and closes the page. The handler maps message 0 to showLoading and message 1 to hideLoading.
 */
package com.calsatro.wx;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.RxBus;
import app.event.Subscribe;
import app.util.ClickThrottle;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

public class PicturePaymentFailureActivity extends PictureBaseActivity implements View.OnClickListener{



    public ImageView imageView;
    public TextView titleText;
    public Button button;
    public TextView linkText;
    public Animation animation = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	 Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch(what){
				case 0:
					showLoading();
					break;

				case 1:
					hideLoading();
					break;

				default :
					break;
			}
		}
	};

	Handler postHandler = new Handler();

	@Override
	public void onBackPressed() {

	}

	public final void initViews(Bundle bundle) throws Exception{
    	this.imageView = (ImageView) findViewById(R.id.tw_wechat_backup_illustration);
        this.imageView.setVisibility(View.INVISIBLE);
        this.titleText = (TextView) findViewById(R.id.tw_wechat_backup_failure_title);
        // The title is a format string resource that takes a second string resource as its
        // argument.
        this.titleText.setText(getString(R.string.wechat_backup_failure_title, getString(R.string.slogan_and_apple_id_string_2)));
        this.button = (Button) findViewById(R.id.tw_btn);
        this.button.setOnClickListener(this);
        this.linkText = (TextView) findViewById(R.id.tw_wechat_backup_failure_btn_link);
        this.linkText.setOnClickListener(this);
        // The underline is added to the paint's flags (anti-aliasing stays).
        this.linkText.getPaint().setFlags(this.linkText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }

    Runnable runnable = new Runnable() {
		@Override
		public void run() {

		}
	};

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Taps on the illustration, or on any view that neither branch matches, do nothing.
		if(id != R.id.tw_wechat_backup_illustration) {
			if (id == R.id.tw_btn) {
				if (!ClickThrottle.isRapidClick()) {
					finishPage();
				}
			} else if (id == R.id.tw_wechat_backup_failure_btn_link) {
				// Tab 1 here differs from the success page, which opens the same activity on tab
				// 2.
				Bundle bundle = new Bundle();
				bundle.putInt("tab_id", 1);
				Intent intent = new Intent();
				intent.setClass(context, PictureMainActivity.class);
				intent.putExtras(bundle);
				// The request code is 1, but onActivityResult in this class ignores every result.
				startActivityForResult(intent, 1);
				EventEntity eventEntity = new EventEntity(2906, "", "");
				RxBus.getDefault().post(eventEntity);
				// The launch and the event post both come before finishPage, so they happen even
				// though this page closes.
				finishPage();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// The isRegistered guard stops a repeated onCreate from registering twice, and onDestroy
		// uses the same check before it unregisters.
		if (!RxBus.getDefault().isRegistered(this)) {
			RxBus.getDefault().register(this);
		}
    	try {
			setContentView(R.layout.act_picture_backup_failure);
			initViews(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (RxBus.getDefault().isRegistered(this)) {
			RxBus.getDefault().unregister(this);
		}
		if (animation != null) {
			animation.cancel();
			animation = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBus(final EventEntity event) {
		int why=event.what;
        switch (why){
        	default:
        		break; 
        }
	}
}
