/*
 * Runs after a payment. It reads a business type and a mime type code from RecoveryCache, then
 * uses the code to choose the action button's label and the secondary tip text. Pressing the
 * action button posts event 2906 on RxBus, starts one of three activities depending on the code
 * and closes this screen. The back button is hidden and the back key does nothing, so the action
 * button is the only way forward.
 */
package com.calsatro.wx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.config.PriceConfig;
import app.event.RxBus;
import app.event.Subscribe;
import app.util.RecoveryCache;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

@SuppressLint("HandlerLeak")
public class PicturePaymentAllSuccessActivity extends PictureBaseActivity implements OnClickListener {

    public PicturePaymentAllSuccessActivity ()
    {
        new Handler()
        {
            @Override
            public void handleMessage(@NonNull Message msg)
            {
                super.handleMessage(msg);
                switch(msg.what)
                {
                    case 1 : dismissLoading();	break;
                    case 0 : showLoading(); 	 break;
                }
            }
        };

        Handler handler = new Handler();
        Runnable task = new Runnable() {

            @Override
            public void run() {
            }
        };

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(!RxBus.getDefault().isRegistered(this))
        {
            RxBus.getDefault().register(this);
        }

        // Errors from inflating the layout or from initViews are printed, and the screen is left
        // as far as it got.
        try
        {
            setContentView(R.layout.yl_activity_all_payment_success);

            this.initViews(savedInstanceState);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }



    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }


    public ImageView backButton;
    public TextView titleView;
    public Button actionButton;
    public TextView tipView; //二级提示文字
    public Animation animation = null;

    public String businessType; //业务类型
    public String payMimeType;


    public final void initViews(Bundle savedInstanceState) throws Exception
    {
        backButton =  findViewById(R.id.backHome);
        // Hidden rather than removed, so the layout keeps its position. Together with the empty
        // onBackPressed, this leaves the action button as the only way out.
        backButton.setVisibility(View.INVISIBLE);
        titleView = findViewById(R.id.ylTitleText);
        titleView.setText(getString(R.string.pageTitle2,getString(R.string.WxNavTabOrders)));
        actionButton = findViewById(R.id.StayHere);
        actionButton.setOnClickListener(this);
        tipView = findViewById(R.id.AddStepOneTip);
        // Both values come from RecoveryCache rather than from the Intent, so payMimeType may be
        // null if nothing was cached.
        businessType = RecoveryCache.getPageToken();
        payMimeType = RecoveryCache.getLastKeyword();

        // Codes 86, 87 and 88 get one button label and codes 61, 62 and 64 another, while other
        // codes keep the layout's text. Calling equals on the literal keeps a null code from
        // throwing.
        if("87".equals(payMimeType) || "88".equals(payMimeType) || "86".equals(payMimeType)) {
            actionButton.setText(getString(R.string.wxServiceMineBtn));
         } else if("61".equals(payMimeType) || "62".equals(payMimeType) || "64".equals(payMimeType)) {
            actionButton.setText(getString(R.string.SubmitIssueBtn));
         }

        // A switch on a null String throws NullPointerException, which the empty catch swallows,
        // leaving the tip as laid out. For the media codes, the tip is formatted with the count of
        // PriceConfig.selectedItems and a fixed suffix. For example, code 30 with three items
        // selected passes "3" and "_Audios".
        try {
            switch (payMimeType) {
                case "87": case "88":
                    tipView.setText(getString(R.string.EngineerSubmitTip));
                    break;

                // Codes 11 and 12 share the same tip, formatted with the selected item count and
                // the suffix "Images".
                case "11": case "12":
                    String countPages1  = String.valueOf(PriceConfig.selectedItems.size());
                    String documentExt1 = "Images";
                    tipView.setText(getString(R.string.Step1AddTipDocument, countPages1, documentExt1));
                    break;

                case "30":
                    String countPages2  = String.valueOf(PriceConfig.selectedItems.size());
                    String documentExt2 = "_Audios";
                    tipView.setText(getString(R.string.Step1AddTipAudios, countPages2,documentExt2));
                    break;
                case "51":
                case "50":
                    String countPages3  = String.valueOf(PriceConfig.selectedItems.size());
                    String documentExt3 = "_Files";
                    tipView.setText(getString(R.string.Step1AddTipFiles, countPages3, documentExt3));
                    break;
                case "20":
                    String countPages4  = String.valueOf(PriceConfig.selectedItems.size());
                    String documentExt4 = "_Videos";
                    tipView.setText(getString(R.string.Step1AddTipDecument, countPages4, documentExt4));
                    break;
                default:
                    tipView.setText(getString(R.string.Step1AddTipText));
                    break;
            }
        }  catch(Exception e) {
        }

    }



    /**
     * Every bus event reaches the default branch and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event)
    {
        int what = event.what;
        switch(what)
        {
            default: break;
        }

    }


    /**
     * The empty override swallows the back key, so this screen can only be left through the action
     * button.
     */
    @Override
    public void onBackPressed() {
        // 此页面屏蔽返回键
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.backHome:
                break;
            // Posts event 2906 before navigating. The two order detail activities in this package
            // receive it but take no action on it.
            case R.id.StayHere:
                EventEntity event = new EventEntity(2906, "", "");
                RxBus.getDefault().post(event);

                // Codes 87 and 88 open the members screen. Code 86 shares their button label but
                // is routed below together with 61, 62 and 64.
                if("87".equals(payMimeType) || "88".equals(payMimeType)) {
                    Intent intent4 = new Intent();
                    intent4.setClass(context, PictureMembersActivity.class);
                    startActivityForResult(intent4,  1);
                    closeActivity();
                } else if("86".equals(payMimeType) || "61".equals(payMimeType) || "62".equals(payMimeType) || "64".equals(payMimeType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("businessMimeType", payMimeType);
                    bundle.putString("businessType", businessType);
                    Intent detailIntent = new Intent();
                    detailIntent.setClass(context, PictureOrderClearDetailActivity.class);
                    detailIntent.putExtras(bundle);
                    context.startActivity(detailIntent);
                    closeActivity();
                } else  {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("tab_id", 1);
                    Intent intent5 = new Intent();
                    intent5.setClass(context, PictureMainActivity.class);
                    intent5.putExtras(bundle2);
                    startActivityForResult(intent5,  1);
                    closeActivity();
                }
                   break;
        }
    }

}
