/*
 * Shows a searchable, letter-indexed list of contacts read from a backup database whose location
 * and user details arrive as Intent extras. onCreate registers the activity with RxBus and calls
 * initViews, which shows a loading dialog, reads the extras, prepares the RecyclerView and loads
 * contacts on a one-thread executor. The worker keeps only contacts of type 0 and posts them as
 * event 2824. eventBus receives that event on the main thread, closes the dialog, builds the
 * adapter, section headers and index bar, and attaches the search watcher. That watcher rebuilds
 * all three on each text change.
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

import app.dialog.CustomDialog;
import app.adapter.ContactAdapter;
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

public class WeNaviFriendChildGZHActivity extends PictureBaseActivity {

	private FragmentActivity activity;
	private CustomDialog loadingDialog;
	private EditText searchEdit;
	private ImageView backButton;
	private Button sendButton;
	private Animation animation = null;
	private List<ContactEntity> contacts = new ArrayList<ContactEntity>();
	private TextView letterHint;
	private IndexBar indexBar;
	private TextView tipText;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private RecyclerView.Adapter adapter;
	private SectionItemDecoration sectionDecoration;
	private boolean wxFriendVip;
	private LinearLayout vipLayout;
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}
		}
	};

	/**
	 * These start empty and are replaced in initViews by the Intent extras, which are null when an
	 * extra is absent.
	 */
	private String dbPath = "";
	private String backupFolder = "";
	private String uid = "";
	private String nickname = "";
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Delivered on the main thread because of ThreadMode.MAIN, so views can be touched here. Only
	 * what 2824 is handled.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBus(EventEntity event) {
		switch (event.what) {
			case 2824:
				dismissLoading();
				// On a load failure the worker posts an empty list, so the dialog still closes and
				// the list simply shows nothing.
				contacts = (List<ContactEntity>) event.obj;
				adapter = new ContactAdapter(this, contacts, wxFriendVip, dbPath, backupFolder, uid, nickname, false);
				recyclerView.setAdapter(adapter);
				// The section decoration is kept in a field so the search watcher can remove it
				// and put a new one in its place.
				recyclerView.addItemDecoration(sectionDecoration = new SectionItemDecoration(this, contacts));
				recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 1));
				letterHint = activity.findViewById(R.id.tv_letter);
				indexBar = activity.findViewById(R.id.indexBar);
				indexBar.setLetterView(letterHint);
				indexBar.setIndexEnabled(true);
				indexBar.setLayoutManager(layoutManager);
				indexBar.setData(contacts);
				searchEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						// Clearing the text restores the full list and resets the index bar and the
						// section headers to it; a query gives them the filtered list.
						if (s.length() > 0) {
							// The query is read back from the field and trimmed, so "  ab "
							// matches remarks containing "ab". Input of only spaces trims to "",
							// and contains("") is true for every remark, so the whole list
							// matches.
							String query = WeNaviFriendChildGZHActivity.this.searchEdit.getText().toString().trim();
							List<ContactEntity> matches = new ArrayList<ContactEntity>();
							for (ContactEntity contact : contacts) {
								// Every contact's remark is dereferenced here, so each must be
								// non-null.
								if (contact.getConRemark().contains(query)) {
									matches.add(contact);
									recyclerView.setVisibility(View.VISIBLE);
									// The adapter is rebuilt for each match. The last one built
									// covers every match, because all of them share the same
									// matches list. With no match at all, the previous adapter
									// stays attached and the list is hidden instead.
									adapter = new ContactAdapter(activity, matches, wxFriendVip, dbPath, backupFolder, uid, nickname, false);
									recyclerView.setAdapter(adapter);
								}
							}
							recyclerView.removeItemDecoration(sectionDecoration);
							// Inserting at index 0 keeps the section headers ahead of the spacing
							// decoration added earlier.
							recyclerView.addItemDecoration(sectionDecoration = new SectionItemDecoration(activity, matches), 0);
							indexBar.setData(matches);
							if (matches.size() == 0) {
								WeNaviFriendChildGZHActivity.this.recyclerView.setVisibility(View.GONE);
							}
						} else {
							recyclerView.setVisibility(View.VISIBLE);
							adapter = new ContactAdapter(activity, contacts, wxFriendVip, dbPath, backupFolder, uid, nickname, false);
							recyclerView.setAdapter(adapter);
							recyclerView.removeItemDecoration(sectionDecoration);
							recyclerView.addItemDecoration(sectionDecoration = new SectionItemDecoration(activity, contacts), 0);
							indexBar.setData(contacts);
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check prevents a second registration, which could otherwise deliver each event
		// twice.
		if (!RxBus.getDefault().isRegistered(this)) {
			RxBus.getDefault().register(this);
		}
		// Any exception from the layout or initViews is printed and swallowed, so the activity
		// stays open with whatever views were set up.
		try {
			setContentView(R.layout.wx_contacts_details_gzh);

			initViews(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops a late 2824 event from reaching this destroyed activity's views.
		if (RxBus.getDefault().isRegistered(this)) {
			RxBus.getDefault().unregister(this);
		}
		dismissLoading();
		if (null != animation) {
			animation.cancel();
			animation = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}



	/**
	 * Appends 198 entries (99 rounds of two) to the shown list and refreshes the adapter and index
	 * bar. Both must already exist, which means event 2824 must have been handled first.
	 */
	public void updateDatas(View view) {
		for (int i = 0; i < 99; i++) {
			contacts.add(new ContactEntity("东京"));
			contacts.add(new ContactEntity("大阪"));

		}
		adapter.notifyDataSetChanged();
		indexBar.setData(contacts);
	}

	/**
	 * Safe to call when no dialog was created or it is already closed. Errors from dismiss are
	 * only printed.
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

	/**
	 * The dialog is created at 600 by 600 and shown, then its window is resized from the screen
	 * width. For example, a width of 1080 gives 864 wide and 324 high.
	 */
	public void showLoading() {
		View view = getLayoutInflater().inflate(R.layout.progress_bar_loading_blue, null);
		loadingDialog = new CustomDialog(this, 600, 600, view, R.style.loading_dialog);
		loadingDialog.show();

		WindowManager.LayoutParams attributes = loadingDialog.getWindow().getAttributes();
		int width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
		int screenheight = (int) (ScreenUtils.getScreenWidth(context) * 0.3);
		attributes.width = width;
		attributes.height = screenheight;
		loadingDialog.getWindow().setAttributes(attributes);
	}

	/**
	 * showLoading runs first so the dialog covers the wait. The extras are read before the
	 * background task starts, because that task passes uid, backupFolder and dbPath to the loader.
	 */
	private void initViews(Bundle savedInstanceState) throws Exception {
		showLoading();
		activity = this;
		searchEdit = WeNaviFriendChildGZHActivity.this.findViewById(R.id.searchEdit);
		// Holders of the VIP extra do not see the VIP layout.
		wxFriendVip = activity.getIntent().getBooleanExtra("is_wx_friend_vip", false);
		vipLayout = activity.findViewById(R.id.wx_vip_layout);
		if (wxFriendVip) {
			vipLayout.setVisibility(View.GONE);
		}
		backButton = activity.findViewById(R.id.back_action);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		sendButton = this.findViewById(R.id.submit);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click handler reads uid, backupFolder, dbPath and nickname only when
				// clicked, so it passes the values set later in this method. Request code 1 is
				// used, and onActivityResult does nothing with the reply.
				Bundle bundle = new Bundle();
				bundle.putString("businessType", "8");
				bundle.putString("businessMimeType", "82");
				bundle.putString("wx_user_entity_uid", uid);
				bundle.putString("wx_user_entity_backup_folder", backupFolder);
				bundle.putString("wx_user_entity_dbpath", dbPath);
				bundle.putString("wx_user_entity_nickname", nickname);
				Intent intent = new Intent();
				intent.setClass(WeNaviFriendChildGZHActivity.this.context, PicturePaymentWXfriendMsgActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		uid = activity.getIntent().getStringExtra("wx_user_entity_uid");
		backupFolder = activity.getIntent().getStringExtra("wx_user_entity_backup_folder");
		dbPath = activity.getIntent().getStringExtra("wx_user_entity_dbpath");
		nickname = activity.getIntent().getStringExtra("wx_user_entity_nickname");
		tipText = activity.findViewById(R.id.tipText);
		tipText.setText(getString(R.string.wx_closed_top, getString(R.string.wx_my_gzh)));
		recyclerView = activity.findViewById(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Load the contacts in the background and hand them to eventBus
		ExecutorService executorService = Executors.newFixedThreadPool(1);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					List<ContactEntity> lists = new ArrayList<ContactEntity>();
					List<ContactEntity> list = EnMsgDBUtils.loadContacts(getBaseContext(), uid, backupFolder, dbPath, wxFriendVip);
					for (ContactEntity entity : list) {
						// Only entries whose type is 0 are shown.
						if (entity.getType() == 0) {
							lists.add(entity);
						}
					}
					EventEntity eventEntity = new EventEntity(2824, null, lists);
					RxBus.getDefault().post(eventEntity);
				} catch (Exception e) {
					e.printStackTrace();
					// The failure path posts an empty list as event 2824, so the main thread still
					// closes the loading dialog.
					RxBus.getDefault().post(new EventEntity(2824, null, new ArrayList<ContactEntity>()));
				}
			}
		});
		executorService.shutdown();
	}

}
