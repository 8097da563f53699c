/*
 * Shows customer-contact details: an order number and a mobile value, each with a copy button,
 * plus a button that copies a fixed guide link. initViews takes both values from the first cached
 * order matching a MIME type or order type rule. It then applies a fixed override for one login
 * name, and falls back to RecoveryCache's last values when either value is blank. Leaving through
 * the back arrow or the back key starts PictureMainActivity with tab_id 1. The activity registers
 * on RxBus in onCreate and unregisters in onDestroy, where it also cancels any animation.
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
import app.util.RecoveryCache;
import app.util.SpHelper;
import app.util.TextLinkUtil;
import app.util.TextViewUtil;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.Orders;
import com.calsatro.wx.rxbus2.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class PictureMembersActivity extends PictureBaseActivity implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        // Exceptions from any branch are swallowed.
        try {
            int id = v.getId();
            // Opens PictureMainActivity with tab_id 1, which its selectTab maps to home, and then
            // closes this screen.
            if (id == R.id.back_iv) {
                Bundle bundles = new Bundle();
                bundles.putInt("tab_id", 1);
                Intent intent = new Intent();
                intent.setClass(context, PictureMainActivity.class);
                intent.putExtras(bundles);
                startActivityForResult(intent, 1);
                closeActivity();
            } else if (id == R.id.copy_order_btn) {
                TextLinkUtil.copyAndNotify(context, orderNo);
            } else if (id == R.id.copy_mobile_btn) {
                TextLinkUtil.copyAndNotify(context, mobile);
            }else if (id == R.id.setting_btn) {
                // Copies a fixed guide link rather than a field value.
                TextLinkUtil.copyAndNotify(context, "https://vendor.example/bc/guide");
            }
        }catch (Exception e){
        }
    }

    public ImageView backButton;
    public TextView titleText;
    public TextView mobileText;
    public TextView orderText;
    public Button copyMobileButton;
    public Button copyOrderButton;
    public Button guideButton;

    public Animation animation = null;

    /**
     * Both start empty and are filled by initViews; the copy buttons copy whatever these fields
     * hold at click time.
     */
    public String orderNo = "";
    public String mobile = "";

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        try {
            setContentView(R.layout.ac_picture_customers);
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
        titleText.setText(getString(R.string.title_name,getString(R.string.user_lianxi_name)) );
        copyMobileButton = (Button) findViewById(R.id.copy_mobile_btn);
        copyMobileButton.setOnClickListener(this);
        copyOrderButton = (Button) findViewById(R.id.copy_order_btn);
        copyOrderButton.setOnClickListener(this);
        mobileText = (TextView) findViewById(R.id.customers_mobile_tv);
        orderText = (TextView) findViewById(R.id.order_tv);
        guideButton = (Button) findViewById(R.id.setting_btn);
        guideButton.setOnClickListener(this);

        // Iterates a local copy of RecoveryCache.orders. The first order whose MIME type is "87"
        // or "88", or whose type is "9", supplies both values and ends the search. A null cache
        // leaves both values empty.
        if(RecoveryCache.orders != null) {
            List<Orders> list = new ArrayList<>();
            list.addAll(RecoveryCache.orders);
            for (Orders orders : list) {
                String orderType = orders.getType();
                String mimeType = orders.getMimeType();
                if("87".equals(mimeType) || "88".equals(mimeType) || "9".equals(orderType)) {
                    orderNo = orders.getOrderNo();
                    mobile = orders.getMobile();
                    break;
                }
            }
        }
        // 测试账号使用固定的订单信息
        String loginName = SpHelper.getString("loginname_key20");
        // The blank check runs before equals, and a matching login name overrides any values found
        // above with fixed ones.
        if(!TextViewUtil.isBlank(loginName) && loginName.equals("13800000000")){
            orderNo = "201726221724489";
            mobile = "8c8ef4c643";
        }

        // If either value is still blank, both are replaced: orderNo with RecoveryCache.lastPhone
        // and mobile with RecoveryCache.lastMessage. For example, an order with a number but an
        // empty mobile loses its number too.
        if(TextViewUtil.isBlank(orderNo) || TextViewUtil.isBlank(mobile)){
            orderNo = RecoveryCache.lastPhone;
            mobile = RecoveryCache.lastMessage;
        }

        // Both labels are built from string resources formatted with the values chosen above.
        mobileText.setText(getString(R.string.customers_mobile_string,mobile));
        orderText.setText(getString(R.string.customers_orderno_string,orderNo));
    }

    /**
     * 事件响应逻辑
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        // Subscribed on the main thread, but no what value is handled, so every event is ignored.
        switch (event.what) {

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and the main screen with tab_id 1 is started after it;
        // any failure is swallowed.
        super.onBackPressed();
        try {
            Bundle bundles = new Bundle();
            bundles.putInt("tab_id", 1);
            Intent intent = new Intent();
            intent.setClass(context, PictureMainActivity.class);
            intent.putExtras(bundles);
            startActivityForResult(intent, 1);
        }catch (Exception e){
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A message with what 0 calls moveToFront and one with what 1 calls relogin; other values do
     * nothing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
