/*
 * Shows the message history with one contact, read from a backup database whose location, user id
 * and contact arrive as intent extras. initViews shows a progress dialog, wires the back and send
 * buttons and loads the contact map on the calling thread. It then reads the messages on a single
 * worker thread and posts them as event 2821 over RxBus. eventBus receives that event on the main
 * thread, dismisses the dialog and binds the list, the contact map, uid and contactUsername to a
 * ChatMessageAdapter. The activity registers with RxBus in onCreate and unregisters in onDestroy,
 * which bounds the window in which the event is delivered to it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChatMessageAdapter;
import app.decoration.ChatItemDecoration;
import app.dialog.CustomDialog;
import app.event.RxBus;
import app.event.Subscribe;
import app.util.ScreenUtils;

import com.calsatro.wx.entity.ContactEntity;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.MessageEntity;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.calsatro.wx.tools.EnMsgDBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeNavimsgChatActivity extends PictureBaseActivity {

    public ImageView backButton;
    public CustomDialog progressDialog;
    public Animation animation = null;

    public String uid = "";
    public String contactUsername = "";
    /**
     * Filled in initViews before the message load starts, so it is already set when the 2821 event
     * builds the adapter.
     */
    public Map<String, ContactEntity> contactMap;
    public RecyclerView.Adapter adapter;
    public RecyclerView recyclerView;
    /**
     * Replaced, not appended to, by the list carried in each 2821 event.
     */
    public List<MessageEntity> messages =  new ArrayList<>();
    public TextView titleView;
    public String nickname = "";
    public String conRemark = "";
    public Button sendButton;
    public String dbPath = "";
    public String backupFolder = "";
    /**
     * Read from is_wx_msg_vip; it hides the ad view and is passed to both database loaders.
     */
    public boolean vip;
    public LinearLayout adLayout;

    public WeNavimsgChatActivity()
    {
        new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                int what = msg.what;
            }
        };
        new Handler();
        new Runnable()
        {
            public void run()
            {
            }
        };
    }

    /**
     * Once the dialog is shown, the 600 by 600 size given to CustomDialog is overridden: width
     * becomes 0.8 of the screen width and height 0.3 of it. A 1080 px wide screen gives an 864 by
     * 324 dialog.
     */
    public final void showDialog()
    {
        LayoutInflater inflater = getLayoutInflater();
        View viewProgress = inflater.inflate(app.ecwx.R.layout.coustom_progress_layout, null);
        progressDialog = new CustomDialog(this, 600, 600, viewProgress, app.ecwx.R.style.MyDialog);
        progressDialog.show();
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        lp.height = (int) (ScreenUtils.getScreenWidth(context) * 0.3);
        progressDialog.getWindow().setAttributes(lp);

    }

    /**
     * Does nothing when no dialog was created or it is already closed; any exception from
     * dismissing is printed and swallowed.
     */
    public void dismissDialog()
    {
        try
        {

            if ((progressDialog != null) && (progressDialog.isShowing()))
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 消息事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event)
    {
        // Only event 2821 is handled. Its obj is cast to a List, so a payload that is not a List
        // would throw ClassCastException here. The adapter is rebuilt from the new list and the
        // view is scrolled to its last item.
        if (event.what == 2821)
        {
            dismissDialog();
            messages = (List<MessageEntity>) event.obj;
            //加载数据
            adapter = new ChatMessageAdapter(this, messages, contactMap, this.uid, this.contactUsername);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new ChatItemDecoration(this, messages));
            // The last index is getItemCount() - 1, so with 40 messages this scrolls to position
            // 39.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registration happens before initViews starts the worker, so the 2821 event it posts has
        // a subscriber.
        if (!RxBus.getDefault().isRegistered(this))
        {
            RxBus.getDefault().register(this);
        }
        // Any exception from inflating the layout or from initViews, including one from loading
        // contacts, is printed and the activity stays open.
        try
        {
            setContentView(app.ecwx.R.layout.activity_wx_message_chat);
            //2.初始化源数据
            initViews(savedInstanceState);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering stops a late 2821 event from touching the views of a destroyed activity.
        // The dialog is also dismissed so its window does not outlive the activity.
        if (RxBus.getDefault().isRegistered(this))
        {
            RxBus.getDefault().unregister(this);
        }
        dismissDialog();
        // 关闭动画
        if (animation != null)
        {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }


    /**
     * 初始化源数据
     */
    public final void initViews(Bundle savedInstanceState) throws Exception
    {
        // The progress dialog stays up until the 2821 event dismisses it. If loading throws, the
        // event carries an empty list.
        showDialog();

        backButton = findViewById(app.ecwx.R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                finish();
            }
        });

        // Any of these string extras is null when absent. They are passed on unchanged to the
        // loaders, the title and the send intent.
        Intent intent = getIntent();
        uid = intent.getStringExtra("wx_user_entity_uid");
        backupFolder = intent.getStringExtra("wx_user_entity_backup_folder");
        dbPath = intent.getStringExtra("wx_user_entity_dbpath");
        nickname = intent.getStringExtra("wx_user_entity_nickname");
        contactUsername = intent.getStringExtra("wx_contact_username");
        vip = intent.getBooleanExtra("is_wx_msg_vip", false);
        conRemark = intent.getStringExtra("wx_msgchat_conremark");


        adLayout = findViewById(app.ecwx.R.id.ad_view);
        if (vip){
            adLayout.setVisibility(View.GONE);
        }

        //获取微信联系人
        contactMap = EnMsgDBUtils.loadContactsByUsername(WeNavimsgChatActivity.this.context, this.uid, this.backupFolder, this.dbPath, vip);

        // The title shows the remark passed in wx_msgchat_conremark, not the nickname.
        titleView = findViewById(app.ecwx.R.id.title);
        titleView.setText(conRemark);
        sendButton = findViewById(app.ecwx.R.id.wx_message_bt_send);

        // Opens PicturePaymentWXfriendMsgActivity with fixed businessType 4 and businessMimeType
        // 41 plus the account extras. The contact username is not forwarded, and the request uses
        // code 1.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle data = new  Bundle();
                //获取数据
                data.putString("businessType", "4");
                data.putString("businessMimeType", "41");
                data.putString("wx_user_entity_uid", uid);
                data.putString("wx_user_entity_backup_folder", backupFolder);
                data.putString("wx_user_entity_dbpath", dbPath);
                data.putString("wx_user_entity_nickname", nickname);

                Intent intent = new Intent();
                intent.setClass(context, PicturePaymentWXfriendMsgActivity.class);
                intent.putExtras(data);
                startActivityForResult(intent, 1);
            }
        });

        recyclerView = findViewById(app.ecwx.R.id.recyclerViewWxChat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //3.打开msg数据库，加载所有的消息数据
        ExecutorService executor = Executors.newFixedThreadPool(1);
        // Runs on a one-thread pool so the database read stays off the main thread. A normal
        // return and an Exception both post event 2821, so either way the dialog is dismissed when
        // the event arrives.
        executor.submit(new Runnable(){
            public void run(){
                try {
                    List<MessageEntity> messageList = EnMsgDBUtils.loadMessages(WeNavimsgChatActivity.this.context, WeNavimsgChatActivity.this.uid, WeNavimsgChatActivity.this.contactUsername, WeNavimsgChatActivity.this.backupFolder, WeNavimsgChatActivity.this.dbPath, vip);
                    EventEntity event = new EventEntity(2821,null, messageList);
                    RxBus.getDefault().post(event);
                }catch (Exception e){
                    e.printStackTrace();
                    RxBus.getDefault().post(new EventEntity(2821, null, new ArrayList<MessageEntity>()));
                }

            }});
        // shutdown() lets the submitted task run to completion and then lets the thread end; no
        // further tasks are accepted.
        executor.shutdown();

    }

    /**
     * Results for the send button's request code 1 arrive here and no action is taken on them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
