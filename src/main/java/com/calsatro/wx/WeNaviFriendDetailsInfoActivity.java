/*
 * Shows one contact's details from intent extras: title, remark, ID line and avatar, with masking
 * that depends on the VIP flag. Without VIP, the remark and ID are partly starred out. With VIP,
 * the full values appear, the VIP prompt and send button are hidden, and the copy link and VIP
 * info are shown. The add button starts PicturePaymentWxidAddActivity. The forward and send
 * buttons both start PicturePaymentWXfriendMsgActivity with the same account extras. All three
 * pass fixed businessType and businessMimeType strings. RxBus registration happens in onCreate and
 * is removed in onDestroy.
 */
package com.calsatro.wx;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.event.RxBus;
import app.event.Subscribe;
import app.util.FileUtils2;
import app.util.MediaUtil;
import app.util.ToastUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

public class WeNaviFriendDetailsInfoActivity extends PictureBaseActivity {

    /**
     * This is the uid of the contact being shown. userUid below is the account's uid and is only
     * forwarded to the next screen.
     */
    public String uid;
    public TextView titleText;
    public ImageView backButton;
    public TextView aliasText;
    public TextView remarkText;
    public Button forwardButton;
    public ImageView avatarImage;
    public String avatarUrl;
    public String alias;
    public String remark;
    public boolean isVip;
    public LinearLayout vipLayout;
    public Button addWxidButton;
    public String userUid = "";
    public Animation animation = null;
    public String dbPath = "";
    public String backupFolder = "";
    public String nickname = "";
    public Button sendButton;
    public TextView vipTipText;
    public LinearLayout vipInfoLayout;
    public TextView copyText;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000008:
                    break;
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
     * 信息
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        switch (event.what) {
            case 100:
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 事件注册
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        // An exception in initViews is only logged, so the screen can be left with some listeners
        // or texts unset.
        try {
            setContentView(R.layout.activity_wx_friend_details_info);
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

        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    public final void initViews(Bundle savedInstanceState) throws Exception {

        titleText = findViewById(R.id.title);
        titleText.setText(getString(R.string.wx_friend_child_title, getString(R.string.wx_friend_details_info_title)));

        // These defaults are overwritten by getStringExtra on the following lines, which returns
        // null for a missing extra.
        avatarUrl = "";
        alias = "";
        remark = "";
        uid = "";

        // Later code calls startsWith and isEmpty on remark, alias and uid, so each of these
        // extras is expected to be present.
        alias = getIntent().getStringExtra("wx_contact_entity_alias");
        avatarUrl = getIntent().getStringExtra("wx_contact_entity_avatar");
        remark = getIntent().getStringExtra("wx_contact_entity_conremark");
        uid = getIntent().getStringExtra("wx_contact_entity_uid");
        isVip = getIntent().getBooleanExtra("is_wx_friend_vip", false);

        userUid = getIntent().getStringExtra("wx_user_entity_uid");
        backupFolder = getIntent().getStringExtra("wx_user_entity_backup_folder");
        dbPath = getIntent().getStringExtra("wx_user_entity_dbpath");
        nickname = getIntent().getStringExtra("wx_user_entity_nickname");

        copyText = findViewById(R.id.copy_text);
        // setFlags replaces the whole paint flag set with underline alone, so anti-aliasing is
        // switched back on in the next line.
        copyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        copyText.getPaint().setAntiAlias(true);
        copyText.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The text is copied from the alias line as displayed, with that fixed prefix
                // removed and whitespace trimmed. aliasText is assigned later in this method,
                // before any click can happen.
                ClipData clipData = ClipData.newPlainText("Label", aliasText.getText().toString().replace("微信号：", "").trim());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showToast(context, getString(R.string.wx_friend_details_info_wx_copy_success));
            }
        });
        vipTipText = findViewById(R.id.vip_tip_text);
        vipInfoLayout = findViewById(R.id.vip_info_layout);

        vipLayout = findViewById(R.id.vip_layout);

        addWxidButton = findViewById(R.id.add_wxid);
        addWxidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("businessType", "8");
                bundle.putString("businessMimeType", "81");
                // This flag is always false from this screen.
                bundle.putBoolean("is_wx_original_id_add", false);

                Intent intent = new Intent();
                intent.setClass(context, PicturePaymentWxidAddActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0x01);
            }
        });

        backButton = findViewById(R.id.go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        forwardButton = findViewById(R.id.forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("businessType", "8");
                bundle.putString("businessMimeType", "82");
                bundle.putString("wx_user_entity_uid", userUid);
                bundle.putString("wx_user_entity_backup_folder", backupFolder);
                bundle.putString("wx_user_entity_dbpath", dbPath);
                bundle.putString("wx_user_entity_nickname", nickname);

                Intent intent = new Intent();
                intent.setClass(context, PicturePaymentWXfriendMsgActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0x01);
            }
        });

        sendButton = findViewById(R.id.send_forward);
        // The send button builds the same bundle and target as the forward button. Only the
        // visibility rules below tell the two apart.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("businessType", "8");
                bundle.putString("businessMimeType", "82");
                bundle.putString("wx_user_entity_uid", userUid);
                bundle.putString("wx_user_entity_backup_folder", backupFolder);
                bundle.putString("wx_user_entity_dbpath", dbPath);
                bundle.putString("wx_user_entity_nickname", nickname);

                Intent intent = new Intent();
                intent.setClass(context, PicturePaymentWXfriendMsgActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0x01);
            }
        });

        aliasText = findViewById(R.id.alias);
        remarkText = findViewById(R.id.remark);
        avatarImage = findViewById(R.id.avatar);

        // This is the non-VIP branch, where every shown value is masked.
        if (!isVip) {
            // Any remark starting with "wxid_", such as "wxid_1234", is replaced by one fixed
            // starred string. Other remarks show in full.
            if (remark.startsWith("wxid_")) {
                remarkText.setText("wxid_************");
            } else {
                remarkText.setText(remark);
            }
            // The first two characters are kept: alias "abcdef" shows as "ab**********". An alias
            // of length 2 or less falls through to the uid test, then to a fixed string.
            if (!alias.isEmpty() && alias.length() > 2) {
                String aliasStart = alias.substring(0, 2);
                aliasText.setText(getString(R.string.wx_friend_details_info_wx, aliasStart + "**********"));
            } else if (!uid.isEmpty() && uid.length() > 2) {
                String wxidStart = uid.substring(0, 2);
                aliasText.setText(getString(R.string.wx_friend_details_info_wx, wxidStart + "**********"));
            } else {
                aliasText.setText(getString(R.string.wx_friend_details_info_wx, "wxid_**********"));
            }
        } else {
            // This is the VIP branch, which shows the remark unmasked.
            remarkText.setText(remark);
            // A non-empty alias is preferred. Otherwise the full uid is shown as the ID.
            if (!alias.isEmpty()) {
                aliasText.setText(getString(R.string.wx_friend_details_info_wx, alias));
            } else {
                aliasText.setText(getString(R.string.wx_friend_details_info_wx, uid));
            }

            // The VIP prompt and send button are hidden here, and this is the only place the copy
            // link and VIP info are made visible.
            vipLayout.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            copyText.setVisibility(View.VISIBLE);
            vipTipText.setVisibility(View.VISIBLE);
            vipInfoLayout.setVisibility(View.VISIBLE);
        }

        // avatarUrl is treated as a local file path. It is decoded only if the file exists;
        // otherwise the image view keeps whatever the layout set.
        if (FileUtils2.fileExists(avatarUrl)) {
            avatarImage.setImageBitmap(MediaUtil.decodeFile(avatarUrl));
        }
    }
}
