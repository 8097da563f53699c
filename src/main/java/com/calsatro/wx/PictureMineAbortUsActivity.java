/*
 * Shows the about-us screen. initViews wires the back arrow to closeActivity and sets the title
 * from title_name formatted with mine_about_us_button. onCreate registers on RxBus before
 * inflating the layout, and onDestroy unregisters and cancels any animation. Events and activity
 * results are received but not acted on.
 */
package com.calsatro.wx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.RxBus;
import app.event.Subscribe;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

public class PictureMineAbortUsActivity extends PictureBaseActivity implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            closeActivity();
        }
    }

    public ImageView backButton;
    public TextView titleText;

    public Animation animation = null;

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is checked first so this subscriber is added at most once.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        // Any exception from inflating or initViews is printed, and the activity stays open.
        try {
            setContentView(R.layout.ac_picture_about_us);
            initViews(savedInstanceState);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        if(animation != null){
            animation.cancel();
            animation = null;
        }
    }

    /** 各个组件初始化*/
    public final void initViews(Bundle savedInstanceState) throws Exception{
        backButton = (ImageView) findViewById(R.id.back_iv);
        backButton.setOnClickListener(this);
        titleText = (TextView)findViewById(R.id.title_toptv); // 设置标题
        titleText.setText(getString(R.string.title_name,getString(R.string.mine_about_us_button)) );
    }

    /**
     * 事件响应逻辑
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        // No what value is handled, so every event is ignored.
        switch (event.what) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message with what 0 calls moveToFront and one with what 1 calls relogin; other
            // values do nothing.
            switch (msg.what) {
                case 0:
                    moveToFront();
                    break;

                case 1:
                    relogin();
                    break;
            }
        }
    };

    private Handler delayHandler = new Handler();

    private Runnable idleTask = new Runnable() {
        @Override
        public void run() {
        }
    };
}
