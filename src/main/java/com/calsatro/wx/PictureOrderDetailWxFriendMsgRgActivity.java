/*
 * Shows the details of one order. bindOrderInfo reads the order number, pay time, amount, service
 * contact id, status and type code from Intent extras, and looks up the engineer through
 * findEngineer. It then fills the text views, the head image and a two-step progress indicator.
 * initViews must run after setContentView because it looks up every view, and it calls
 * bindOrderInfo only after all lookups so the binding has targets to write into. The activity
 * registers with RxBus in onCreate and unregisters in onDestroy, where it also clears the
 * CacheManager copy cache.
 */
package com.calsatro.wx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.adapter.MediaAdapter;
import app.cache.CacheManager;
import app.event.RxBus;
import app.event.Subscribe;
import app.util.RecoveryCache;
import app.util.ToastUtils;

import com.calsatro.wx.entity.EngineersEntity;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.rxbus2.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PictureOrderDetailWxFriendMsgRgActivity extends PictureBaseActivity implements OnClickListener, MediaAdapter.OnPhotoSelectListener {
    /**
     * Receives bus events on the main thread while registered. Every event, including 2906,
     * reaches a branch that does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event)
    {
        switch(event.what)
        {
            case 2906: default: break;
        }
    }

    public PictureOrderDetailWxFriendMsgRgActivity ()
    {
        new Handler()
        {
            @Override
            public void handleMessage(@NonNull Message msg)
            {
                super.handleMessage(msg);
                switch(msg.what)
                {
                    case 1 : break;

                }
            }
        };
    }

    /**
     * Static accessor for the order number. It stays null until bindOrderInfo has read the
     * businessOrderNo extra.
     */
    public static String getOrderNo(PictureOrderDetailWxFriendMsgRgActivity activity) {
        return activity.orderNo;
    }

    /**
     * Returns hostActivity, which initViews sets to this activity itself. The back button uses it
     * to finish this screen, and it is null before initViews runs.
     */
    public static FragmentActivity getHostActivity(PictureOrderDetailWxFriendMsgRgActivity activity) {
        return activity.hostActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The check keeps the same subscriber from being added to the default bus twice.
        if(!RxBus.getDefault().isRegistered(this))
        {
            RxBus.getDefault().register(this);
        }

        // Layout inflation and all view binding run inside this try. If an extra such as
        // businessMimeType, businessOrderNo's amount or orderservicestatus is absent, the equals
        // or endsWith call on null throws inside bindOrderInfo. The exception is only printed, so
        // the screen stays partly filled instead of crashing.
        try
        {
            setContentView(R.layout.yl_activity_order_detail_wxfriend_msg);

            this.initViews(savedInstanceState);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }



    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering stops bus callbacks from reaching an activity that has already been
        // destroyed.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        // 清空拷贝的缓存对象
        CacheManager.getInstance().clear();
        // Cancels the animation and clears the reference only when one has been assigned.
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    public FragmentActivity hostActivity;
    public ImageView backButton;
    public Button copyButton;
    public TextView orderNoView;
    public TextView payTimeView;
    public TextView moneyView;
    public TextView typeView;
    public TextView nameView;
    public ImageView headImage;
    public TextView stepOneDot;
    public LinearLayout stepOneBox;
    public TextView stepOneLine;
    public TextView stepTwoDot;
    public LinearLayout stepTwoBox;
    public TextView stepOneText;
    public TextView stepTwoText;
    public TextView stepTwoHint;
    public Animation animation = null;
    /**
     * Reads the type code, keeps this activity as hostActivity and finds every view through it. It
     * then wires the copy button, binds the order data and finally wires the back button. Anything
     * thrown by a lookup or by bindOrderInfo propagates to onCreate's catch.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception
    {
        mimeType = getIntent().getStringExtra("businessMimeType");
        String typeCode  = getIntent().getStringExtra("businessType");

        // Must be assigned before the lookups below, because they call findViewById through
        // hostActivity.
        hostActivity = this;
        backButton = findViewById(R.id.backHome);
        TextView titleText = hostActivity.findViewById(R.id.ylTitleText);
        orderNoView = hostActivity.findViewById(R.id.SocialOrderNoText);
        payTimeView = hostActivity.findViewById(R.id.SocialPayTime);
        moneyView = hostActivity.findViewById(R.id.SocialPayMoney);
        typeView = hostActivity.findViewById(R.id.SocialServiceType);
        nameView = hostActivity.findViewById(R.id.SocialServiceEngineer);
        headImage = hostActivity.findViewById(R.id.SocialEngineersHeading);
        stepOneDot = hostActivity.findViewById(R.id.stepOneDot);
        stepOneBox = hostActivity.findViewById(R.id.stepOneBox);
        stepOneLine = hostActivity.findViewById(R.id.stepOneLine);
        stepTwoDot = hostActivity.findViewById(R.id.stepTwoDot);
        stepTwoBox = hostActivity.findViewById(R.id.stepTwoBox);
        stepOneText = hostActivity.findViewById(R.id.stepOneLabel);
        stepTwoText = hostActivity.findViewById(R.id.stepTwoLabel);
        stepTwoHint = hostActivity.findViewById(R.id.SocialFriendsStep2D);

        copyButton = hostActivity.findViewById(R.id.SocialCopyOrderNoButton); //复制订单号
        // The listener reads orderNo at click time, so it copies the value bindOrderInfo stored
        // rather than the value held when the listener was created.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = ( ClipboardManager )getSystemService( Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", orderNo); //创建普通字符型ClipData
                clipboard.setPrimaryClip(clip); // 将ClipData内容放到系统剪贴板里。
                ToastUtils.showToast(context, getString(R.string.SocialCopyDone));
            }
        });

        // Must follow all the findViewById calls, since it writes into those views.
        bindOrderInfo(); //绑定页面数据

        // 返回首页
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the host activity closes only this screen and returns to whatever
                // started it.
                Activity activity = getHostActivity(PictureOrderDetailWxFriendMsgRgActivity.this);
                activity.finish();
            }
        });

    }

    public  String orderNo; //订单号
    /**
     * Filled by bindOrderInfo from the service contact id. It is null when that id is empty, and
     * otherwise a matching entry or an empty entity.
     */
    public  EngineersEntity engineer;
    public  String mimeType; //业务大类
    public  String payTime;
    public  String payMoney;
    public  String serviceKfId;
    public String serviceStatus;
    /**
     * Reads the extras, shows the order number, and shows the amount with a trailing ".0" removed.
     * For example "12.0" becomes "12", while "12.50" stays as it is. It then picks the type label
     * and engineer display by type code, formats the pay time and colours the step indicator.
     */
    public  void bindOrderInfo()
    {
        String businessType = getIntent().getStringExtra("businessType"); //业务类型
        mimeType = getIntent().getStringExtra("businessMimeType");

        orderNo = getIntent().getStringExtra("businessOrderNo"); // 订单流水号
        payTime = getIntent().getStringExtra("orderinformationpaytime");
        payMoney = getIntent().getStringExtra("orderinformationpaymoney");
        serviceKfId= getIntent().getStringExtra("orderservicekf");
        engineer = findEngineer(serviceKfId);
        serviceStatus= getIntent().getStringExtra("orderservicestatus");
        String typeLabel = "";

        /////////////订单信息///////////////////
        orderNoView.setText(getString(R.string.SocialOrderNoLabel, orderNo));
        // 去掉金额末尾的".0"
        moneyView.setText(getString(R.string.SocialPayMoneyLabel, payMoney.endsWith(".0") ? payMoney.substring(0, payMoney.length() - 2) : payMoney));

       // Only codes 71, 72 and 73 set the type label, engineer name and head image, and any other
       // code leaves those views as laid out. Codes 71 and 73 share the first fallback label and
       // image, while 72 uses the second set.
       if (mimeType.equals("71")) {
            typeLabel = getString(R.string.SocialOrderDetailTypeLabel1);
            typeView.setText(typeLabel);
           // Shows the engineer's name through the label format when an engineer is present.
           // Otherwise it falls back to the type-specific "no engineer" text.
           if(engineer != null && engineer.getName() != "") {
               nameView.setText(getString(R.string.SocialServiceEngineerLabel, engineer.getName()));
           } else {
               nameView.setText(getString(R.string.NoSocialServiceEngineerLabel1));
           }
            // A head value of 0 means there is no drawable resource id, so the type's default
            // image is shown instead.
            if(engineer != null && engineer.getHead() != 0){
                headImage.setImageResource(engineer.getHead());
            } else {
                headImage.setImageResource(R.mipmap.order_engineers1);
            }

          } else if (mimeType.equals("72")) {
            typeLabel = getString(R.string.SocialOrderDetailTypeLabel2);
           typeView.setText(typeLabel);
           if(engineer != null && engineer.getName() != "") {
               nameView.setText(getString(R.string.SocialServiceEngineerLabel, engineer.getName()));
           } else {
               nameView.setText(getString(R.string.NoSocialServiceEngineerLabel2));
           }
           if(engineer != null && engineer.getHead() != 0){
               headImage.setImageResource(engineer.getHead());
           } else {
               headImage.setImageResource(R.mipmap.order_engineers2);
           }
          } else if (mimeType.equals("73")) {
            typeLabel = getString(R.string.SocialOrderDetailTypeLabel3);
           typeView.setText(typeLabel);
           if(engineer != null && engineer.getName() != "") {
               nameView.setText(getString(R.string.SocialServiceEngineerLabel, engineer.getName()));
           } else {
               nameView.setText(getString(R.string.NoSocialServiceEngineerLabel1));
           }
           if(engineer != null && engineer.getHead() != 0){
               headImage.setImageResource(engineer.getHead());
           } else {
               headImage.setImageResource(R.mipmap.order_engineers1);
           }
          }

        // Treats payTime as epoch milliseconds and formats it in the device's default time zone.
        // If payTime is null or not a number, Long.parseLong throws and the catch shows the raw
        // value instead. A null payTime shows as the text "null" through String.valueOf.
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long date = Long.parseLong(payTime);
            Date res = new Date();
            res.setTime(date);
            sdf.format(res);
            payTimeView.setText(getString(R.string.SocialPayTimeLabel, sdf.format(res)));
        } catch(Exception ex)
        {
            payTimeView.setText(getString(R.string.SocialPayTimeLabel, String.valueOf(payTime)));
        }

        // Status "1" highlights step one only. Status "2" highlights both steps and swaps the
        // step-two hint text, and any other value keeps the layout's default look. A null status
        // throws here, and the exception reaches onCreate's catch.
        if (serviceStatus.equals("1")) {
            stepOneDot.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            stepOneLine.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            stepOneBox.setBackground(getResources().getDrawable(R.drawable.yl_badge_bg));
            stepOneText.setTextColor(getResources().getColor(R.color.colorPrimary));

        } else if (serviceStatus.equals("2")) {
            stepOneDot.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            stepOneLine.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            stepOneBox.setBackground(getResources().getDrawable(R.drawable.yl_badge_bg));
            stepOneText.setTextColor(getResources().getColor(R.color.colorPrimary));
            stepTwoDot.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            stepTwoBox.setBackground(getResources().getDrawable(R.drawable.yl_badge_bg));
            stepTwoText.setTextColor(getResources().getColor(R.color.colorPrimary));
            stepTwoHint.setText(R.string.SocialOrderStep2Label2);
        }
    }

    /**
     * Returns null only for an empty id. A null id makes isEmpty throw, and a non-numeric id makes
     * parseInt throw, and both are swallowed by the catch. In those cases, and when nothing
     * matches, the method returns the empty entity created at the top.
     */
    public EngineersEntity findEngineer(String id) {
        EngineersEntity person = new EngineersEntity();
        try {
            if (id == "" || id.isEmpty()) {
                return  null;
            }
            List<EngineersEntity> engineers = new ArrayList<EngineersEntity>();
            engineers = RecoveryCache.loadEngineers();
            for (EngineersEntity eachOne: engineers) {
                // Compares each cached engineer's numeric id with the parsed id and returns the
                // first match.
                if(eachOne.getId()==Integer.parseInt(id)) {
                    return  eachOne;
                }
            }
        } catch(Exception ex) { }

        // Returns an empty entity rather than null when there is no match, so the caller's null
        // checks pass. The name and head getters then decide what is shown.
        return person;

    }


    /**
     * Photo selection changes are ignored on this screen.
     */
    @Override
    public void onSelectionChanged(List<LocalMedia> selectedImages) {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    /**
     * Closes the activity for backHome and ignores every other view id.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.backHome:
                closeActivity();
                break;

        }
    }






    /**
     * Preview clicks are ignored on this screen.
     */
    @Override
    public void onPreviewClick(LocalMedia media, int position) {

    }


}
