/*
 * Lists the accounts found under a restore root directory and lets the user pick one for the
 * business type the caller passed in. initViews reads the intent extras, sets up a single-column
 * RecyclerView and loads users on a worker thread through EnMsgDBUtils.loadUsers. The worker
 * stores them with setUserList and posts event 2818. On the main thread, eventBus builds a
 * WxUserAdapter from the stored list when it is not empty, passing both vip flags and the business
 * type pair. The back icon and the system back key both open a confirmation dialog whose
 * confirming button returns to PictureMainActivity on tab 0.
 */
package com.calsatro.wx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.WxUserAdapter;
import app.dialog.CustomDialog;
import app.event.RxBus;
import app.event.Subscribe;
import app.util.ScreenUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.UserEntity;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.calsatro.wx.tools.EnMsgDBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeUserlistActivity extends PictureBaseActivity implements View.OnClickListener {

    /**
     * Written from the worker thread via setUserList before event 2818 is posted, then read by
     * eventBus.
     */
    public List<UserEntity> users = new ArrayList<>();
    public RecyclerView recyclerView;
    public WxUserAdapter adapter;
    public ImageView backButton;
    public Animation animation = null;
    public String restoreRootDir = "";
    /**
     * businessType and businessMimeType are copied from the intent and forwarded unchanged to
     * WxUserAdapter.
     */
    public String businessType;
    public String businessMimeType;
    public TextView titleView;

    /**
     * Both flags start false and are then set from is_wx_msg_vip and is_wx_friend_vip, which
     * default to false when the extras are absent.
     */
    public boolean isMsgVip;
    public boolean isFriendVip;

    public WeUserlistActivity() {
        new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0:
                        closePage();
                        break;
                    case 1:
                        releaseResources();
                        break;
                }
            }
        };
        new Handler();
        new Runnable() {
            public void run(){
            }
        };
    }

    /**
     * 消息事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        //在主线程订阅
        if (event.what == 2818 && users.size() > 0) {
            //加载数据
            adapter = new WxUserAdapter(WeUserlistActivity.this, users, isMsgVip, isFriendVip, businessType, businessMimeType);
            // Event 2818 carries no data, so the users field is read instead. When that list is
            // empty no adapter is set and the list stays blank.
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The buttons' ids and labels are crossed. The one with the ok id shows the cancel text and
     * only dismisses. The one with the cancel id shows the delete text, opens PictureMainActivity
     * with tab_id 0 and calls exitActivity.
     */
    public final void showConfirmDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(app.ecwx.R.layout.delete_dialog_layout, null);

        // -2 is the WRAP_CONTENT value for the height. After show() the width is reset to 0.8 of
        // the screen width, for example 576 px on a 720 px screen.
        final CustomDialog dialog = new CustomDialog(this, 600, -2, view, app.ecwx.R.style.MyDialog);
        ((TextView)dialog.findViewById(app.ecwx.R.id.delete_dialog_head_txt)).setText(getString(app.ecwx.R.string.warm_hist));
        ((TextView)dialog.findViewById(app.ecwx.R.id.delete_dialog_content_txt)).setText(getString(app.ecwx.R.string.exit_select_file));
        Button deleteDialogOkButton = dialog.findViewById(app.ecwx.R.id.delete_dialog_ok_btn);
        deleteDialogOkButton.setText(getString(app.ecwx.R.string.cancel));


        deleteDialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button deleteDialogCancelButton = dialog.findViewById(app.ecwx.R.id.delete_dialog_cancel_btn);
        deleteDialogCancelButton.setText(getString(app.ecwx.R.string.delete));
        deleteDialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new  Bundle();
                //获取数据
                data.putInt("tab_id", 0);
                Intent intent = new Intent();
                intent.setClass(context, PictureMainActivity.class);
                intent.putExtras(data);
                context.startActivity(intent);
                exitActivity();
            }
        });

        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * System back never leaves directly; it goes through the same confirmation as the back icon.
     */
    @Override
    public void onBackPressed() {
        showConfirmDialog();
    }

    /**
     * Only ivBack is handled, since this listener is attached to the back icon alone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case app.ecwx.R.id.ivBack:
                showConfirmDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before initViews starts the worker so that event 2818 has a subscriber.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        try {
            setContentView(app.ecwx.R.layout.activity_wx_user_list);
            //2.初始化源数据
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops a late 2818 event from rebuilding the adapter of a destroyed
        // activity.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        // 关闭动画
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Static accessors let the worker's Runnable read restoreRootDir and store the loaded list.
     */
    public static String getRestoreRootDir(WeUserlistActivity activity) {
        return activity.restoreRootDir;
    }

    /**
     * Returns the same list it stores.
     */
    public static List setUserList(WeUserlistActivity activity, List users){
        activity.users = users;
        return users;
    }
    /**
     * 初始化源数据
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {

        businessType = getIntent().getStringExtra("businessType");
        businessMimeType = getIntent().getStringExtra("businessMimeType");
        isMsgVip = false;
        isFriendVip = false;

        backButton = findViewById(app.ecwx.R.id.ivBack);
        backButton.setOnClickListener(this);
        titleView = findViewById(app.ecwx.R.id.title);
        // select_file_restore is formatted with the ec_account_manager string as its argument.
        String title = getString(app.ecwx.R.string.select_file_restore, getString(app.ecwx.R.string.ec_account_manager));
        titleView.setText(title);

        recyclerView = findViewById(app.ecwx.R.id.recyclerView_wxuser_list);
        recyclerView.setHasFixedSize(true);

        // 设置布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        // A span count of 1 makes the grid a single-column list. The cast that follows relies on
        // the default item animator being a SimpleItemAnimator, and turning change animations off
        // redraws changed items without a cross-fade.
        recyclerView.setLayoutManager(layoutManager);

        // 关闭item变化动画
        ( (SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // restoreRootDir stays null if the extra is missing and is passed as is to loadUsers.
        restoreRootDir = getIntent().getStringExtra("wx_restore_root_dir");
        this.isFriendVip = getIntent().getBooleanExtra("is_wx_friend_vip", false);
        this.isMsgVip = getIntent().getBooleanExtra("is_wx_msg_vip", false);

        ExecutorService executor = Executors.newFixedThreadPool(1);
        // Runs the load on a one-thread pool. On an Exception the message is printed, no event is
        // posted and the list stays empty.
        executor.submit(new Runnable(){
            public void run(){
                try {
                    WeUserlistActivity.setUserList(WeUserlistActivity.this, EnMsgDBUtils.loadUsers(WeUserlistActivity.this.context, WeUserlistActivity.getRestoreRootDir(WeUserlistActivity.this)));
                    EventEntity event = new EventEntity(2818, "", null);
                    RxBus.getDefault().post(event);
                }catch (Exception e){
                    System.out.println("进程强制终止");
                    e.printStackTrace();
                }
            }});
        // shutdown() lets the submitted task finish, then accepts no more tasks.
        executor.shutdown();

    }

    /**
     * Nothing here is started for a result, so nothing is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
