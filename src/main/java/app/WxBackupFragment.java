/*
 * Shows a contact list read from a backup database, with two buttons that open other screens.
 * onActivityCreated registers the fragment on the shared RxBus and then runs initViews. initViews
 * shows a loading dialog, copies user details from the host activity's intent, wires the buttons
 * and the list, and queries contacts on one background thread. The result comes back as event
 * 2819, which eventBus handles on the main thread by closing the dialog and installing an adapter.
 */
package app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.event.RxBus;
import app.event.Subscribe;
import app.util.ScreenUtils;
import app.adapter.ContactAdapter2;
import app.dialog.CustomDialog;

import com.calsatro.wx.PicturePaymentWXfriendMsgActivity;
import com.calsatro.wx.R;
import com.calsatro.wx.WeUserlistActivity;
import com.calsatro.wx.entity.ContactEntity;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.calsatro.wx.tools.EnMsgDBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WxBackupFragment extends Fragment {
    public FragmentActivity activity;
    public RecyclerView contactList;
    public Button msgButton;
    public CustomDialog loadingDialog;
    public List<ContactEntity>contacts=new ArrayList<>();
    public ImageView userListButton;
    public Animation animation=null;
    /**
     * Filled from the host intent in initViews; getStringExtra returns null for a missing extra,
     * so these can become null rather than stay empty.
     */
    public String dbPath="";
    public String backupFolder="";//RootPath

    public String uid="";
    public String nickname="";
    /**
     * Read from the intent in initViews; when true the footer is hidden, and the value also goes
     * to the contact query, the adapter and the user list screen.
     */
    public boolean isMsgVip;//是否已有聊天记录解析权限，有则TRUE
    public boolean isFriendVip;//是否已有wxid解析权限，有则TRUE
    public ContactAdapter2 adapter;
    Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

            }
        }
    };


    public LinearLayout vipLayout;
    private Handler handler1=new Handler();
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
        }
    };


    /**
     * 接收事件总线
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity eventEntity){
        // Code 2819 is the only case handled; the unchecked cast expects obj to hold the contact
        // list that initViews posts.
        switch (eventEntity.what){
            case 2819:
                // Closed before the size check so that a result of zero contacts also ends the
                // loading state; the list then keeps its previous adapter, or none on first load.
                dismissLoadingDialog();
                contacts=(List<ContactEntity>)eventEntity.obj;
                if(contacts.size()>0){
                    adapter=new ContactAdapter2(getContext(), uid,backupFolder,dbPath,contacts,isMsgVip,nickname);
                    contactList.setAdapter(adapter);
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering comes before initViews starts the background query, because the bus gives an
        // event only to subscriptions that exist when it is posted; the guard stops a repeated
        // call from adding a second subscription for eventBus.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        try {
            // A failure while setting up views is printed and otherwise ignored, leaving whatever
            // was set up before it.
            initViews(savedInstanceState);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_restore,container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering disposes the fragment's subscription, so a query result that arrives after
        // this is not delivered to the destroyed fragment.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        // The 2819 event no longer reaches this fragment, so its loading dialog is closed here.
        dismissLoadingDialog();
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Order matters: the dialog is shown first and the fields are filled from the intent before
     * the worker is submitted, so the query reads those values and its result arrives through
     * eventBus.
     */
    public final void initViews(Bundle savedInstanceState)throws Exception{
        showLoadingDialog();//显示读取加载动画
        activity=getActivity();
        userListButton=this.activity.findViewById(R.id.me_to_other);
        userListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The static getters read the fields at click time, so the extras carry the values
                // loaded from the intent below, not the initial empty strings.
                b.putString("wx_restore_root_dir",getBackupFolder(WxBackupFragment.this));
                b.putBoolean("is_wx_msg_vip",isMsgVipOf(WxBackupFragment.this));
                b.putBoolean("is_wx_friend_vip",isFriendVipOf(WxBackupFragment.this));
                b.putString("businessType", "4");
                b.putString("businessMimeType","41");
                Intent intent=new Intent();
                intent.setClass(getContext(),WeUserlistActivity.class);
                intent.putExtras(b);
                // Both buttons use request code 1; onActivityResult has an empty body, so results
                // from either screen are ignored.
                startActivityForResult(intent,1);
            }
        });
        uid=activity.getIntent().getStringExtra("wx_user_entity_uid");
        backupFolder=activity.getIntent().getStringExtra("wx_user_entity_backup_folder");
        dbPath=activity.getIntent().getStringExtra("wx_user_entity_dbpath");
        nickname=activity.getIntent().getStringExtra("wx_user_entity_nickname");
        isFriendVip=activity.getIntent().getBooleanExtra("is_wx_friend_vip",false);
        isMsgVip=activity.getIntent().getBooleanExtra("is_wx_msg_vip",false);
        vipLayout=this.activity.findViewById(R.id.wx_footer);
        if(isMsgVip){
            vipLayout.setVisibility(View.GONE);
        }
        msgButton=this.activity.findViewById(R.id.wx_bakup_msgbutton);
        msgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("businessType", "4");
                b.putString("businessMimeType","41");
                b.putString("wx_user_entity_uid",getUid(WxBackupFragment.this));
                b.putString("wx_user_entity_backup_folder",getBackupFolder(WxBackupFragment.this));
                b.putString("wx_user_entity_dbpath",getDbPath(WxBackupFragment.this));
                b.putString("wx_user_entity_nickname",getNickname(WxBackupFragment.this));
                Intent intent=new Intent();
                intent.setClass(getContext(), PicturePaymentWXfriendMsgActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent,1);
            }
        });

        contactList=this.activity.findViewById(R.id.wx_bakup_contactList);
        contactList.setHasFixedSize(true);//使RecycleView保持一个固定的宽高
        //设置布局管理器
        contactList.setLayoutManager(new GridLayoutManager(getContext(),1));

        // RecyclerView's default item animator is a SimpleItemAnimator, which this cast relies on;
        // turning off change animations keeps rows updated in place from cross-fading.
        RecyclerView.ItemAnimator itemAnimator=contactList.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

        //后台线程读取联系人
        ExecutorService executorService=Executors.newFixedThreadPool(1);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads uid, backup folder, database path and the message flag as they stand
                    // when the task runs, which is after initViews has set them.
                    List<ContactEntity> newContactEntities = EnMsgDBUtils.queryContacts(getContext(),getUid(WxBackupFragment.this),getBackupFolder(WxBackupFragment.this),getDbPath(WxBackupFragment.this),isMsgVipOf(WxBackupFragment.this));
                    // This is posted from the worker thread. If the query throws, an empty list is
                    // posted instead, so the dialog is still dismissed.
                    EventEntity eventEntity = new EventEntity(2819, null, newContactEntities);
                    // eventBus is marked MAIN, so the bus hands this event to the main thread
                    // before the adapter is touched.
                    RxBus.getDefault().post(eventEntity);
                }catch (Exception e){
                    e.printStackTrace();
                    RxBus.getDefault().post(new EventEntity(2819, null, new ArrayList<ContactEntity>()));
                }
            }
        });
        // shutdown lets the submitted query finish and then releases the thread; it does not
        // interrupt the running task.
        executorService.shutdown();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }

    //Loading dialogs
    public final void showLoadingDialog(){
        View loadingView=getLayoutInflater().inflate(R.layout.dialog_loading,null);
        loadingDialog=new CustomDialog(getContext(), 600, 600, loadingView, R.style.MyDialog);
        loadingDialog.show();
        // 获取对话框的窗体
        Window dialogWindow = loadingDialog.getWindow();
        // 获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width and height both derive from screen width: on a 1080-pixel-wide screen the dialog
        // becomes 864 by 324 pixels.
        lp.width=(int) (ScreenUtils.getScreenWidth(getContext())*0.8); // 宽度

        lp.height = (int) (ScreenUtils.getScreenWidth(getContext())*0.3); // 高度
        // 设置窗口的属性
        dialogWindow.setAttributes(lp);
    }
    /**
     * Does nothing when no dialog was created or it is already hidden, and prints any exception
     * from dismiss, so eventBus and onDestroy can both call it.
     */
    public void dismissLoadingDialog(){
        try {
            if(loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * These static accessors read the instance fields at call time; the button listeners and the
     * background task use them to get the current values.
     */
    public static String getBackupFolder(WxBackupFragment f){
        return f.backupFolder;
    }

    public static String getUid(WxBackupFragment f){
        return f.uid;
    }

    public static String getDbPath(WxBackupFragment f){
        return f.dbPath;
    }

    public static String getNickname(WxBackupFragment f){
        return f.nickname;
    }

    public static boolean isMsgVipOf(WxBackupFragment f){
        return f.isMsgVip;
    }

    public static boolean isFriendVipOf(WxBackupFragment f){
        return f.isFriendVip;
    }
}
