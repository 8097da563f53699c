/*
 * Shows a success page whose single button acts on state that initViews reads from RecoveryCache.
 * If the active flag is set, a tap opens WeMainActivity. The intent carries the cached uid,
 * folder, path and the two business strings, plus a tab and two vip flags chosen from those
 * strings. If the loading flag is set instead, a tap closes the page and posts events 2906 and
 * 2908. Otherwise the tap opens PictureMainActivity on tab 2 and closes the page. Every button tap
 * first posts event 2906. Bus registration is tied to onCreate and onDestroy.
 */
package com.calsatro.wx;

import android.content.Intent;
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
import app.util.RecoveryCache;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

public class PicturePaymentSuccessActivity extends PictureBaseActivity implements View.OnClickListener{

	public boolean isWeChatFlow;
	public boolean isQuickFlow;
	public String businessType;
	public String businessMimeType;
	public String userUid;
	public String backupFolder;
	public String dbPath;

    public ImageView imageView;
    public TextView titleText;
    public Button actionButton;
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
		// Both flags are reset before the view lookups. If a lookup throws, they stay false, and
		// onClick takes the last branch.
		this.isWeChatFlow = false;
		this.isQuickFlow = false;
		this.imageView = (ImageView) findViewById(R.id.tw_wechat_backup_illustration);
		this.imageView.setVisibility(View.INVISIBLE);
        this.titleText = (TextView) findViewById(R.id.tw_wechat_backup_failure_title);
        this.titleText.setText(getString(R.string.wechat_backup_failure_title, getString(R.string.slogan_and_apple_id_string_4)));
        this.actionButton = (Button) findViewById(R.id.tw_wechat_backup_btn);
        this.actionButton.setOnClickListener(this);

		this.isWeChatFlow = RecoveryCache.isActive();
		this.isQuickFlow = RecoveryCache.isLoading();
		this.businessType = RecoveryCache.getPageToken();
		this.businessMimeType = RecoveryCache.getLastKeyword();
		this.userUid = RecoveryCache.getSessionId();
		this.backupFolder = RecoveryCache.getDeviceName();
		this.dbPath = RecoveryCache.getLastSource();

		// When both cached flags are true, the second setText wins and shows the got-it label.
		// onClick still checks isWeChatFlow first and takes the WeChat branch.
		if (this.isWeChatFlow){
			this.actionButton.setText(R.string.wechat_backup_success_back_to_knowledge);
		}

		if (this.isQuickFlow){
			this.actionButton.setText(R.string.idle_manager_button_got_it);
		}

    }

    Runnable runnable = new Runnable() {
		@Override
		public void run() {

		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only taps on the action button pass this check.
		if(id != R.id.tw_wechat_backup_illustration && id == R.id.tw_wechat_backup_btn) {

			EventEntity eventEntity = new EventEntity(2906, "", "");
			RxBus.getDefault().post(eventEntity);

			if (this.isWeChatFlow) {
				Bundle bundle = new Bundle();
				bundle.putString("wx_user_entity_uid", this.userUid);
				bundle.putString("wx_user_entity_backup_folder", this.backupFolder);
				bundle.putString("wx_user_entity_dbpath", this.dbPath);
				bundle.putString("businessType", this.businessType);
				bundle.putString("businessMimeType", this.businessMimeType);
				// businessMimeType must be non-null, or this call throws a NullPointerException.
				// Tracing the branches: "82" gives tab 2 with the message flag from
				// isRecoveryDone. Type "1" with "85" gives tab 2 with both flags true. "41" gives
				// tab 1 with the friend flag from isScanning. Type "4" with "85" skips the second
				// branch and reaches the fourth, giving tab 1 with both flags true. Any other
				// value adds no tab or vip keys.
				if (this.businessMimeType.equals("82")) {
					bundle.putInt("tab_id", 2);
					bundle.putBoolean("is_wx_friend_vip", true);
					bundle.putBoolean("is_wx_msg_vip", RecoveryCache.isRecoveryDone());

				} else if ((!this.businessType.equals("4")) && this.businessMimeType.equals("85")) {
					bundle.putInt("tab_id", 2);
					bundle.putBoolean("is_wx_friend_vip", true);
					bundle.putBoolean("is_wx_msg_vip", true);

				} else if (this.businessMimeType.equals("41")) {
					bundle.putInt("tab_id", 1);
					bundle.putBoolean("is_wx_msg_vip", true);
					bundle.putBoolean("is_wx_friend_vip", RecoveryCache.isScanning());

				} else if (this.businessType.equals("4") && this.businessMimeType.equals("85")) {
					bundle.putInt("tab_id", 1);
					bundle.putBoolean("is_wx_friend_vip", true);
					bundle.putBoolean("is_wx_msg_vip", true);
				}
				// On a rapid click nothing is launched and the page stays open. This branch never
				// calls finishPage, even on a successful launch.
				if (!ClickThrottle.isRapidClick()) {
					Intent intent = new Intent();
					intent.setClass(context, WeMainActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
					return;
				}
			} else if (isQuickFlow) {
				// In this branch event 2906 is posted twice, once at the top of onClick and once
				// here, after finishPage.
				finishPage();

				EventEntity eventEntity1 = new EventEntity(2906, "", "");
				RxBus.getDefault().post(eventEntity1);

				EventEntity eventEntity2 = new EventEntity(2908, "", "");
				RxBus.getDefault().post(eventEntity2);

			} else {
				// Tab 2 is the only extra in the bundle. The request code 1 result is ignored by
				// onActivityResult.
				Bundle bundle = new Bundle();
				bundle.putInt("tab_id", 2);
				Intent intent = new Intent();
				intent.setClass(context, PictureMainActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				finishPage();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guard mirrors the one in onDestroy, so the activity is registered at most once.
		if (!RxBus.getDefault().isRegistered(this)) {
			RxBus.getDefault().register(this);
		}
    	try {
			// An error from inflation or initViews is only printed. The flags then keep whatever
			// values they had reached, and onClick acts on them.
			setContentView(R.layout.act_picture_restore_failure);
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
