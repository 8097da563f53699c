/*
 * Loads a contact list from a backup and shows it with search. onActivityCreated registers with
 * RxBus and then runs initViews. initViews shows a loading dialog, reads the user id, backup
 * folder, database path, nickname and VIP flags from the host Intent, and prepares three fixed
 * group entries. It then starts a one-thread worker that queries contacts with EnMsgDBUtils and
 * posts an event with code 2820 carrying the result. The main-thread handler puts the group
 * entries ahead of the contacts and fills the RecyclerView, section headers, index bar and search
 * filter. onDestroy unregisters and dismisses the dialog.
 */
package app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

import com.calsatro.wx.PicturePaymentWXfriendMsgActivity;
import com.calsatro.wx.R;
import com.calsatro.wx.WeUserlistActivity;
import com.calsatro.wx.entity.ContactEntity;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.calsatro.wx.tools.EnMsgDBUtils;
import com.calsatro.wx.widget.IndexBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WxContactFragment extends Fragment {

    public FragmentActivity hostActivity;
    /**
     * The rows behind the unfiltered list: the three group entries followed by the queried
     * contacts, rebuilt on each 2820 event.
     */
    public List<ContactEntity> allContacts = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public IndexBar indexBar;
    public String backupFolder = "";
    public boolean isMsgVip = false;
    public RecyclerView contactList;
    public Animation animation = null;
    public boolean isFriendVip = false;
    public LinearLayout friendHintLayout;
    public String uid = "";
    public String nickname = "";
    /**
     * The three fixed group entries, filled in initViews and placed ahead of every 2820 result.
     */
    public List<ContactEntity> defaultContacts = new ArrayList<>();
    public String dbPath = "";
    public CustomDialog loadingDialog;
    public EditText searchInput;
    public Button payButton;
    public ImageView userListButton;
    /**
     * Passed both to the RecyclerView and to the index bar.
     */
    public LinearLayoutManager layoutManager;
    public TextView indexHint;
    /**
     * Kept so the search filter can remove the current section decoration before adding one for
     * the new rows.
     */
    public SectionItemDecoration sectionDecoration;
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
        }
    };

    /**
     * ThreadMode.MAIN is requested because the 2820 event is posted from the worker thread while
     * this body updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity entity) {

        switch (entity.what) {
            // 2820 is the code the worker in initViews posts along with its contact list.
            case 2820:

                dismissLoadingDialog();

                // A new list is built rather than the old one cleared, so the list held by the
                // previous adapter is left untouched. For example, 3 group entries plus 40
                // contacts give 43 rows, with the groups first.
                allContacts = new ArrayList<>();
                allContacts.addAll(defaultContacts);
                // entity.obj must be a list of ContactEntity; the worker sends one on both of its
                // paths, an empty one on failure.
                allContacts.addAll((List<ContactEntity>) entity.obj);

                adapter = new ContactAdapter(getContext(), allContacts, isFriendVip, dbPath, backupFolder, uid, nickname, false);
                contactList.setAdapter(adapter);

                // Section headers are computed from allContacts, with spacing added on top; both
                // decorations go to the end of the decoration chain.
                contactList.addItemDecoration(sectionDecoration = new SectionItemDecoration(getContext(), allContacts));
                contactList.addItemDecoration(new ItemSpacingDecoration(getContext(), LinearLayoutManager.VERTICAL));

                // The index bar and its hint view are looked up here, not in initViews, and
                // receive data only once the contacts exist.
                indexHint = (TextView) hostActivity.findViewById(R.id.tv_side_bar_hint);
                indexBar = (IndexBar) hostActivity.findViewById(R.id.index_bar);
                indexBar.setPressedShowTextView(indexHint);
                indexBar.setNeedRealIndex(true);
                indexBar.setLayoutManager(layoutManager);
                indexBar.setSourceDatas(allContacts);

                // The watcher reads the allContacts field at each keystroke, so it filters
                // whichever list this handler last set.
                searchInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        // The test uses the raw length but the filter uses trimmed text. A single
                        // space gives inputStr "", and contains("") is true for every remark, so
                        // every row matches.
                        if (charSequence.length() > 0) {// 有数据

                            String inputStr = searchInput.getText().toString().trim();
                            List<ContactEntity> matchedList = new ArrayList<>();
                            for (ContactEntity contactEntity : allContacts) {//按备注名筛选

                                // Plain, case-sensitive substring match on the remark: "Ann"
                                // matches "Joanna" but not "ann".
                                if (contactEntity.getConRemark().contains(inputStr)) {

                                    matchedList.add(contactEntity);
                                    // Visibility and the adapter change only when a row matches.
                                    // With no matches, the previous adapter stays, and the list is
                                    // hidden further below instead.
                                    contactList.setVisibility(View.VISIBLE);
                                    adapter = new ContactAdapter(hostActivity, matchedList, isFriendVip, dbPath, backupFolder, uid, nickname, false);
                                    contactList.setAdapter(adapter);

                                }
                            }
                            // The index bar and the section headers follow the rows the adapter shows.
                            indexBar.setSourceDatas(matchedList);
                            contactList.removeItemDecoration(sectionDecoration);
                            // Inserted at index 0 so the section decoration keeps the first slot
                            // in the chain, ahead of the spacing decoration.
                            contactList.addItemDecoration(sectionDecoration = new SectionItemDecoration(hostActivity, matchedList), 0);
                            if (matchedList.size() == 0) {//没有筛选到数据

                                contactList.setVisibility(View.GONE);
                            }

                        } else {//输入为空

                            // Clearing the box restores visibility, since a search with no matches
                            // left the list GONE.
                            contactList.setVisibility(View.VISIBLE);
                            adapter = new ContactAdapter(hostActivity, allContacts, isFriendVip, dbPath, backupFolder, uid, nickname, false);
                            contactList.setAdapter(adapter);
                            // The index bar and the section headers go back to allContacts.
                            indexBar.setSourceDatas(allContacts);
                            contactList.removeItemDecoration(sectionDecoration);
                            contactList.addItemDecoration(sectionDecoration = new SectionItemDecoration(hostActivity, allContacts), 0);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                break;
        }
    }


    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (!RxBus.getDefault().isRegistered(this)) {
            // Registration comes before initViews, so the subscriber is in place before the worker
            // can post 2820.
            RxBus.getDefault().register(this);
        }

        // Exceptions from initViews are only printed. If one is thrown after the dialog is shown
        // but before the worker starts, nothing posts 2820, and the dialog stays open until
        // onDestroy.
        try {
            initViews(savedInstanceState);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_wx_chat_friend_list, container, false);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        // The 2820 event no longer reaches this fragment, so its loading dialog is closed here.
        dismissLoadingDialog();

        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }


    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public final void showLoadingDialog() {

        View layout = getLayoutInflater().inflate(R.layout.common_loading, null);
        loadingDialog = new CustomDialog(getContext(), 600, 600, layout, R.style.pop_dialog);
        loadingDialog.show();

        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
        // The dialog is created at 600 by 600, then resized after show using the screen width for
        // both sides. On a screen 1080 pixels wide, that gives 864 wide and 324 high.
        lp.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8);
        lp.height = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.3);
        loadingDialog.getWindow().setAttributes(lp);
    }

    public final void initViews(Bundle savedInstanceState) throws Exception {

        // The dialog is dismissed by the 2820 handler. If the worker throws, it posts an empty
        // list, so the dialog is still dismissed.
        showLoadingDialog();

        hostActivity = getActivity();

        // Missing string extras come back null and flow into the query, the adapters and both
        // buttons' extras.
        uid = hostActivity.getIntent().getStringExtra("wx_user_entity_uid");
        backupFolder = hostActivity.getIntent().getStringExtra("wx_user_entity_backup_folder");
        dbPath = hostActivity.getIntent().getStringExtra("wx_user_entity_dbpath");
        nickname = hostActivity.getIntent().getStringExtra("wx_user_entity_nickname");
        isFriendVip = hostActivity.getIntent().getBooleanExtra("is_wx_friend_vip", false);
        isMsgVip = hostActivity.getIntent().getBooleanExtra("is_wx_msg_vip", false);
        searchInput = (EditText) hostActivity.findViewById(R.id.search_view);
        friendHintLayout = (LinearLayout) hostActivity.findViewById(R.id.friend_hint_layout);
        // The friend hint is hidden only for friend VIPs; otherwise it keeps the visibility set in
        // the layout.
        if (isFriendVip) {

            friendHintLayout.setVisibility(View.GONE);
        }

        // Three placeholder entries identified by remark and alias. They take the top rows and are
        // matched by the search like any other contact.
        ContactEntity group = new ContactEntity();
        ContactEntity friendGroup = new ContactEntity();
        ContactEntity gzhGroup = new ContactEntity();

        group.setConRemark("群聊");
        group.setAlias("asxjssjhfql");

        friendGroup.setConRemark("群聊好友");
        friendGroup.setAlias("asxjssjhfqlhy");

        gzhGroup.setConRemark("公众号");
        gzhGroup.setAlias("asxjssjhfgzh");

        // Insertion order is group, gzhGroup, friendGroup, which is the order they appear at the
        // top of the list.
        defaultContacts.add(group);
        defaultContacts.add(gzhGroup);
        defaultContacts.add(friendGroup);

        userListButton = (ImageView) hostActivity.findViewById(R.id.wx_contact_user_list);

        userListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                // Same hand-off as RestoreFragment's user-list button, with the folder sent under
                // "wx_restore_root_dir".
                bundle.putString("wx_restore_root_dir", backupFolder);
                bundle.putBoolean("is_wx_msg_vip", isMsgVip);
                bundle.putBoolean("is_wx_friend_vip", isFriendVip);
                bundle.putString("businessType", "8");
                bundle.putString("businessMimeType", "82");
                intent.setClass(getContext(), WeUserlistActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        payButton = (Button) hostActivity.findViewById(R.id.payButton);

        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("businessType", "8");
                bundle.putString("businessMimeType", "82");
                // Passes the four identity values under the same keys this fragment reads them
                // from.
                bundle.putString("wx_user_entity_uid", uid);
                bundle.putString("wx_user_entity_backup_folder", backupFolder);
                bundle.putString("wx_user_entity_dbpath", dbPath);
                bundle.putString("wx_user_entity_nickname", nickname);
                intent.setClass(getContext(), PicturePaymentWXfriendMsgActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        contactList = (RecyclerView) hostActivity.findViewById(R.id.city_list);
        // The layout manager is kept in a field because the index bar is given it once the 2820
        // event arrives.
        contactList.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));

        // A single-thread pool runs the query off the main thread. The shutdown call below lets
        // the submitted task finish and then ends the thread.
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                try {

                    // This local list shadows the field, so the worker never touches the list the
                    // UI uses; it hands its list over only through the event.
                    List<ContactEntity> allContacts = new ArrayList<>();
                    List<ContactEntity> contacts = EnMsgDBUtils.queryContacts(getContext(), uid, backupFolder, dbPath, isFriendVip);

                    for (ContactEntity contactEntity : contacts) {
                        boolean isFriend = contactEntity.getType() == 1;
                        if (isFriend) {

                            allContacts.add(contactEntity);
                        }
                    }

                    // Only entries of type 1 are kept. If none have that type, every queried entry
                    // is used instead: 0 of 12 entries typed 1 gives all 12.
                    if (allContacts.size() == 0) {

                        allContacts.addAll(contacts);
                    }

                    EventEntity eventEntity = new EventEntity(2820, null, allContacts);
                    RxBus.getDefault().post(eventEntity);

                } catch (Exception e) {

                    e.printStackTrace();
                    RxBus.getDefault().post(new EventEntity(2820, null, new ArrayList<ContactEntity>()));
                }
            }
        });
        executorService.shutdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

    /**
     * The null and isShowing checks let onDestroy call this whether or not a dialog was shown or
     * already dismissed. Exceptions from dismiss are printed and swallowed.
     */
    public void dismissLoadingDialog() {

        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}
