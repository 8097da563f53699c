/*
 * Shows a searchable, letter-indexed list of contacts read from a backup database for one user.
 * onCreate registers the activity on RxBus and calls initView, which shows a loading dialog, reads
 * the user's uid, backup folder, database path, nickname and two flags from the intent, and wires
 * the back and send buttons. initView then loads the contacts on one background thread, keeps
 * those of type 2 and posts them as event 2822. eventBus receives that event on the main thread,
 * closes the dialog and builds the adapter, decorations, index bar and search watcher around the
 * list. onDestroy unregisters from RxBus and closes the dialog.
 */
package com.calsatro.wx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ContactAdapter;
import app.decoration.ItemSpacingDecoration;
import app.decoration.SectionItemDecoration;
import app.dialog.CustomDialog;
import app.event.RxBus;
import app.event.Subscribe;
import app.util.ScreenUtils;

import com.calsatro.wx.entity.ContactEntity;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.calsatro.wx.tools.EnMsgDBUtils;
import com.calsatro.wx.widget.IndexBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeNaviFriendChildQLActivity extends PictureBaseActivity {

    public TextView titleText;
    public ImageView backButton;
    public FragmentActivity activity;
    public EditText searchEdit;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public IndexBar indexBar;
    public TextView indexHint;
    /**
     * Created by showLoadingDialog and closed by dismissLoading, which eventBus and onDestroy both
     * call.
     */
    public CustomDialog loadingDialog;
    public Button sendButton;
    public LinearLayout vipBanner;

    /**
     * Read from the intent in initView. It hides the VIP banner and is passed to loadContacts and
     * to every ContactAdapter.
     */
    public boolean wxFriendVip;
    /**
     * Replaced when the contacts arrive and again on every search text change. updateDatas
     * notifies whichever adapter is current.
     */
    public RecyclerView.Adapter adapter;
    /**
     * Kept so the search watcher can remove the current section decoration before adding one built
     * for the new list.
     */
    public SectionItemDecoration sectionDecoration;
    public boolean chatroomFriend;

    /**
     * Only onDestroy uses it, cancelling and clearing it when it is set.
     */
    public Animation animation = null;

    /**
     * The dialog is built at 600 by 600 and resized once shown. Both sizes come from the screen
     * width: at 1080 px wide the window becomes 864 by 324.
     */
    public final void showLoadingDialog() {
        View loadingView = getLayoutInflater().inflate(R.layout.wx_loading_dialog, null);
        loadingDialog = new CustomDialog(
                this,
                600,
                600,
                loadingView,
                R.style.wx_loading_dialog);
        loadingDialog.show();
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        params.height = (int) (ScreenUtils.getScreenWidth(context) * 0.3);
        loadingDialog.getWindow().setAttributes(params);
    }

    /**
     * Safe to call more than once: with no dialog, or one already closed, it does nothing. Any
     * exception from dismiss is printed, not thrown.
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard prevents a second registration. Registration comes before initView, which
        // starts the load that posts event 2822.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        // An exception here is printed and the activity stays open. If initView fails after
        // showLoadingDialog, the dialog stays up until onDestroy dismisses it.
        try {
            setContentView(R.layout.wx_activity_friend_child_ql);
            initView(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        dismissLoading();
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    /**
     * The result of the payment screen, started by the send button with request code 1, is
     * ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public final void initView(Bundle savedInstanceState) throws Exception {
        showLoadingDialog();
        activity = WeNaviFriendChildQLActivity.this;
        searchEdit = activity.findViewById(R.id.searchEdit);
        // Both flags default to false when the extra is absent. A VIP user does not see the
        // banner.
        wxFriendVip = activity.getIntent().getBooleanExtra("is_wx_friend_vip", false);
        chatroomFriend = activity.getIntent().getBooleanExtra("is_wx_chatroom_friend_flag", false);
        vipBanner = activity.findViewById(R.id.vip_banner);
        if (wxFriendVip) {
            vipBanner.setVisibility(View.GONE);
        }
        backButton = activity.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        sendButton = findViewById(R.id.send);
        // The listener reads uid, backupFolder, dbPath and nickname when clicked, so the values
        // assigned below still reach the bundle. It sends business type "8" and MIME type "82"
        // with them.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("businessType", "8");
                bundle.putString("businessMimeType", "82");
                bundle.putString("wx_user_entity_uid", uid);
                bundle.putString("wx_user_entity_backup_folder", backupFolder);
                bundle.putString("wx_user_entity_dbpath", dbPath);
                bundle.putString("wx_user_entity_nickname", nickname);
                Intent intent = new Intent();
                intent.setClass(WeNaviFriendChildQLActivity.this.context, PicturePaymentWXfriendMsgActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
        // These overwrite the empty-string defaults. A missing extra yields null.
        uid = activity.getIntent().getStringExtra("wx_user_entity_uid");
        backupFolder = activity.getIntent().getStringExtra("wx_user_entity_backup_folder");
        dbPath = activity.getIntent().getStringExtra("wx_user_entity_dbpath");
        nickname = activity.getIntent().getStringExtra("wx_user_entity_nickname");
        titleText = activity.findViewById(R.id.title);
        titleText.setText(getString(R.string.picture_head_title, getString(R.string.wx_navi_header)));
        recyclerView = activity.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // A single-thread pool runs the load off the main thread. The shutdown call below lets the
        // submitted task finish but accepts no new ones.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ContactEntity> allContacts = EnMsgDBUtils.loadContacts(getBaseContext(), uid, backupFolder, dbPath, wxFriendVip);
                    List<ContactEntity> cons = new ArrayList<>();
                    for (ContactEntity c : allContacts) {
                        // Only contacts of type 2 reach the list. Others are dropped.
                        if (c.getType() == 2) {
                            cons.add(c);
                        }
                    }
                    // The code 2822 must match the check in eventBus(). If loadContacts throws,
                    // an empty list is posted so the loading dialog still closes.
                    EventEntity eventEntity = new EventEntity(2822, null, cons);
                    RxBus.getDefault().post(eventEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                    RxBus.getDefault().post(new EventEntity(2822, null, new ArrayList<ContactEntity>()));
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Adds 99 pairs of entries, 198 in total, to contacts, then refreshes the adapter and the
     * index bar. It relies on eventBus having run, since adapter and indexBar stay null until
     * then.
     */
    public void updateDatas(View view) {
        for (int i = 0; i < 99; i++) {
            contacts.add(new ContactEntity("东京"));
            contacts.add(new ContactEntity("大阪"));
        }
        adapter.notifyDataSetChanged();
        indexBar.setSourceData(contacts);
    }

    /**
     * Runs on the main thread, so it can touch views even though the event is posted from the
     * background thread. Events with any code other than 2822 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity eventEntity) {
        if (eventEntity.what != 2822) {
            return;
        }
        dismissLoading();
        // The list from the event replaces the initial empty list. Search, the unfiltered index
        // bar and updateDatas() all work on this list.
        contacts = (List<ContactEntity>) eventEntity.obj;
        adapter = new ContactAdapter(this, contacts, wxFriendVip, dbPath, backupFolder, uid, nickname, chatroomFriend);
        recyclerView.setAdapter(adapter);
        // The section decoration is saved in sectionDecoration so search can replace it. The
        // spacing decoration below is added once and never replaced.
        recyclerView.addItemDecoration(sectionDecoration = new SectionItemDecoration(WeNaviFriendChildQLActivity.this, contacts));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 1));
        indexHint = activity.findViewById(R.id.hint);
        indexBar = activity.findViewById(R.id.indexBar);

        indexBar.setHintTextView(indexHint);//设置HintTextView
        indexBar.setNeedRealIndex(true);
        indexBar.setLayoutManager(layoutManager);//设置RecyclerView的LinearLayoutManager
        indexBar.setSourceData(contacts);//设置数据源

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores the full list and resets the index bar and section headers
                // to it. Otherwise the text is trimmed and matched as a case-sensitive substring of
                // each remark, and they follow the matches. Text of only spaces trims to "", which
                // every remark contains.
                if (s.length() > 0) {
                    // 获得搜索的数据
                    String content = searchEdit.getText().toString().trim();
                    // Holds the matches for this text change only. It is rebuilt from the full
                    // contacts list each time, so narrowing or widening the text both work.
                    List<ContactEntity> searchContacts = new ArrayList<>();
                    // 开始遍历
                    for (ContactEntity contact : contacts) {
                        if (contact.getConRemark().contains(content)) {
                            searchContacts.add(contact);
                            // The adapter is rebuilt and set on every match. When nothing matches,
                            // no adapter is set and the list is hidden below.
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter = new ContactAdapter(activity, searchContacts, wxFriendVip,
                                    dbPath, backupFolder, uid, nickname, chatroomFriend);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                    recyclerView.removeItemDecoration(sectionDecoration);
                    // Inserting at index 0 puts the new section decoration back ahead of the
                    // spacing decoration, the order it had when first added.
                    recyclerView.addItemDecoration(sectionDecoration = new SectionItemDecoration(activity, searchContacts), 0);
                    indexBar.setSourceData(searchContacts);
                    // With zero matches the list is hidden, leaving the empty view area instead of
                    // stale rows.
                    if (searchContacts.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // The list may have been hidden by a search with no matches, so it is shown
                    // again before the full adapter is restored.
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter = new ContactAdapter(activity, contacts, wxFriendVip,
                            dbPath, backupFolder, uid, nickname, chatroomFriend);
                    recyclerView.setAdapter(adapter);
                    recyclerView.removeItemDecoration(sectionDecoration);
                    recyclerView.addItemDecoration(sectionDecoration = new SectionItemDecoration(activity, contacts), 0);
                    indexBar.setSourceData(contacts);//设置数据源
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Starts empty and is replaced by the list from event 2822. Until then search, updateDatas and
     * the adapter have nothing to show.
     */
    public List<ContactEntity> contacts = new ArrayList<>();

    private List<ContactEntity> selectedContacts = new ArrayList<>();

    // 控制当前界面显示的uid
    public String uid = "";
    // 控制当前界面显示的uid的wx备份文件ID
    public String backupFolder = "";
    // 控制当前界面显示的uid的wx备份文件数据库路径
    public String dbPath = "";
    // 控制当前界面显示的uid的昵称
    public String nickname = "";

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    final Handler handler2 = new Handler();
    Runnable runnable1 = new Runnable() {
        /**
         * Starts executing the active part of the class' code. This method is
         * called when a thread is started that has been created with a class which
         * implements {@code Runnable}.
         */
        @Override
        public void run() {

        }
    };
}
