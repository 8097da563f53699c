/*
 * Shows a searchable, sectioned list of contacts with an index bar, for the contact whose uid
 * arrives in the intent. initViews reads the intent extras and shows a loading dialog. It then
 * loads the list on a one-thread executor, which posts event 2823 on RxBus: the loaded list on
 * success, an empty list on failure. eventBus receives that event on the main thread, closes the
 * dialog, builds a ContactAdapter, adds section and spacing decorations and wires the IndexBar. It
 * installs the search watcher last, so filtering can only run once data exists. The activity
 * registers with RxBus in onCreate, before the load starts, and unregisters in onDestroy.
 */
package com.calsatro.wx;

import android.annotation.SuppressLint;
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
import app.dialog.CustomDialog;
import app.event.RxBus;
import app.event.Subscribe;
import app.decoration.ItemSpacingDecoration;
import app.decoration.SectionItemDecoration;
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

public class WeNaviFriendChildQLHYActivity extends PictureBaseActivity {

    public TextView titleText;
    public ImageView backButton;
    public Button forwardButton;
    public boolean isVip;
    public LinearLayout vipLayout;
    public Animation animation = null;
    /**
     * dbPath, backupFolder, uid and nickname are filled from intent extras in initViews. They are
     * passed unchanged to every ContactAdapter built here and to the forward screen.
     */
    public String dbPath = "";
    public String backupFolder = "";
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    public SectionItemDecoration sectionDecoration;
    public IndexBar indexBar;
    public EditText searchEdit;
    /**
     * Holds the full unfiltered list. Search results go into separate lists, so this one stays the
     * source used when the search box is cleared.
     */
    public List<ContactEntity> contactList = new ArrayList<>();
    public TextView overlayText;
    /**
     * The same manager instance is handed to the IndexBar in eventBus, so the bar works with the
     * list's own layout.
     */
    public LinearLayoutManager layoutManager;
    public String contactUid;
    public String contactRemark;
    public String uid = "";
    public String nickname = "";
    public FragmentActivity activity;
    public CustomDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    Handler handler2 = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * 事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        switch (event.what) {
            case 2823:
                dismissLoading();
                // The cast relies on the poster: both paths in initViews post a
                // List<ContactEntity>, an empty one when loading fails.
                contactList = (List<ContactEntity>) event.obj;
                adapter = new ContactAdapter(this,
                  contactList,
                  isVip, dbPath,
                  backupFolder, uid, nickname, false);
                recyclerView.setAdapter(adapter);

                // The instance is kept in sectionDecoration so the search watcher can later remove
                // exactly this decoration and replace it.
                recyclerView.addItemDecoration(sectionDecoration = new SectionItemDecoration(this, contactList));
                recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 1));

                // The overlay view, the shared layout manager and the full list are all given to
                // the IndexBar before any filtering happens.
                overlayText = activity.findViewById(R.id.overlay);
                indexBar = activity.findViewById(R.id.indexBar_qlhy_f);
                indexBar.setOverlayTextView(overlayText);
                indexBar.setNeedRealIndex(true);
                indexBar.setLayoutManager(layoutManager);
                indexBar.setDatas(contactList);

                // The watcher is added only here, after contactList holds the loaded data, so a
                // search never runs against the initial empty list.
                searchEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The length check uses the raw text but matching uses the trimmed text.
                        // Typing two spaces gives the query "", and every remark contains "", so
                        // all contacts match.
                        if (s.length() > 0) {
                            String query = searchEdit.getText().toString().trim();
                            List<ContactEntity> seList = new ArrayList<>();
                            for (ContactEntity e : contactList) {
                                // Matching is a case-sensitive substring test on getConRemark. A
                                // contact whose remark lacks the query is left out of seList.
                                if (e.getConRemark().contains(query)) {
                                    seList.add(e);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    adapter = new ContactAdapter(activity,
                                      seList,
                                      isVip, dbPath,
                                      backupFolder, uid, nickname, false);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                            // The old section decoration is removed first. The new one is built
                            // from the matches and inserted at index 0, so it stays ahead of the
                            // spacing decoration added in the event handler.
                            recyclerView.removeItemDecoration(sectionDecoration);
                            recyclerView.addItemDecoration(sectionDecoration = new SectionItemDecoration(activity, seList), 0);
                            indexBar.setDatas(seList);
                            // With no matches the list is hidden. It becomes visible again on the
                            // next matching keystroke or when the box is emptied.
                            if (seList.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                            }

                        } else {
                            // Emptying the box restores the full list in a fresh adapter.
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter = new ContactAdapter(activity,
                              contactList,
                              isVip, dbPath,
                              backupFolder, uid, nickname, false);
                            recyclerView.setAdapter(adapter);
                            // The index bar and section headers go back to the full list; while
                            // filtering they follow the matches.
                            recyclerView.removeItemDecoration(sectionDecoration);
                            recyclerView.addItemDecoration(sectionDecoration = new SectionItemDecoration(activity, contactList), 0);
                            indexBar.setDatas(contactList);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration has to come before initViews: the loader started there posts 2823, and
        // without a registered receiver the dialog would stay up. The isRegistered check avoids
        // registering twice. Errors from the layout or initViews are only logged.
        super.onCreate(savedInstanceState);
        // 事件注册
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        try {
            setContentView(R.layout.activity_wx_friend_qlhy);
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 事件反注册
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        // This closes the dialog if the activity is destroyed before event 2823 arrives.
        dismissLoading();

        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Order matters here: the dialog is shown first, then views are bound, the extras are read,
     * and only then does the background load start.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {

        // dismissLoading closes this dialog when the 2823 event arrives. If the load throws, the
        // event carries an empty list.
        showLoadingDialog();

        // This is an alias for this, used by the anonymous listeners and the watcher as their
        // context.
        activity = WeNaviFriendChildQLHYActivity.this;
        searchEdit = findViewById(R.id.editText);

        // isVip defaults to false when the extra is absent. A VIP hides the vip prompt layout.
        isVip = activity.getIntent().getBooleanExtra("is_wx_friend_vip", false);
        vipLayout = activity.findViewById(R.id.vip_layout);
        if (isVip) {
            vipLayout.setVisibility(View.GONE);
        }

        backButton = activity.findViewById(R.id.go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        forwardButton = findViewById(R.id.forward);
        // The listener reads uid, backupFolder, dbPath and nickname when clicked, so it sees the
        // values assigned further down in this method.
        forwardButton.setOnClickListener(new View.OnClickListener() {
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
                intent.setClass(context, PicturePaymentWXfriendMsgActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0x01);
            }
        });
        // These fields must be set before the task is submitted, because the task reads
        // contactUid, backupFolder, dbPath and isVip.
        uid = activity.getIntent().getStringExtra("wx_user_entity_uid");
        backupFolder = activity.getIntent().getStringExtra("wx_user_entity_backup_folder");
        dbPath = activity.getIntent().getStringExtra("wx_user_entity_dbpath");
        nickname = activity.getIntent().getStringExtra("wx_user_entity_nickname");
        contactUid = activity.getIntent().getStringExtra("wx_contact_entity_uid");
        contactRemark = activity.getIntent().getStringExtra("wx_contact_entity_conremark");
        titleText = activity.findViewById(R.id.title);
        // The title is the wx_friend_child_title format string with contactRemark filled in.
        titleText.setText(getString(R.string.wx_friend_child_title, contactRemark));

        recyclerView = activity.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this)); // 线性布局

        // A single-thread pool runs the one load task. Calling shutdown straight after submit lets
        // that task finish, and then the thread ends.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ContactEntity> dataList = EnMsgDBUtils.loadChatRoomContacts(getBaseContext(), contactUid, backupFolder, dbPath, isVip);
                    EventEntity event = new EventEntity(2823, null, dataList);
                    RxBus.getDefault().post(event);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure path still posts 2823 with an empty list, so the dialog closes
                    // and the list, index bar and search are set up with no rows.
                    RxBus.getDefault().post(new EventEntity(2823, null, new ArrayList<ContactEntity>()));
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Appends 198 entries (99 passes × 2) and refreshes the adapter and index bar. adapter and
     * indexBar are assigned only in eventBus, so this needs event 2823 to have been handled.
     */
    public void updateDatas(View view) {
        for (int i = 0; i < 99; i++) {
            this.contactList.add(new ContactEntity("东京"));
            this.contactList.add(new ContactEntity("大阪"));
        }
        adapter.notifyDataSetChanged();
        indexBar.setDatas(contactList);
    }

    public void dismissLoading() {
        try {
            // loadingDialog is null until showLoadingDialog runs. The isShowing check skips a
            // dialog that is already closed. Any exception from dismiss is only logged.
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showLoadingDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        this.loadingDialog = new CustomDialog(this, 600, 600, view, R.style.MyDialog);
        this.loadingDialog.show();
        WindowManager.LayoutParams layoutParams = this.loadingDialog.getWindow().getAttributes();
        // Once the dialog is shown, its window size comes from the screen width. For example, a
        // screen 1080 px wide gives 864 × 324 px.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(context) * 0.3);
        this.loadingDialog.getWindow().setAttributes(layoutParams);
    }
}
