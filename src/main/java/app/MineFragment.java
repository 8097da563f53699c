/*
 * Shows the account page of the main screen: it picks one of two layouts from a stored flag, then
 * wires the page's rows to activities, dialogs and a layout switch, and keeps the login header in
 * step with a stored login name. The lifecycle order matters: onCreateView reads configValue,
 * onActivityCreated registers with RxBus and runs initViews, and onDestroy unregisters. Confirming
 * the deregister dialog clears the local login keys at once and calls deregisterAccountTask. That
 * method makes the server calls on a worker thread and reports back through handler on the UI
 * thread. Event 2905 also sets the header to the logged-in state.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialog;
import app.event.RxBus;
import app.event.Subscribe;
import app.text.ClickableLinkMovement;
import app.util.AppInfo;
import app.util.DeviceUtils;
import app.util.PayHttpClient;
import app.util.RomDetector;
import app.util.RomType;
import app.util.ScreenUtils;
import app.util.SpHelper;
import app.util.TextLinkUtil;
import app.util.ToastUtils;
import app.util.WxCustomerService;

import com.alibaba.fastjson.JSON;
import com.calsatro.wx.PermissionManageActivity;
import com.calsatro.wx.PictureMainActivity;
import com.calsatro.wx.PictureMineAbortUsActivity;
import com.calsatro.wx.PictureMineLoginActivity;
import com.calsatro.wx.PictureMineQuestionActivity;
import com.calsatro.wx.PictureUserPrivateActivity;
import com.calsatro.wx.R;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.User;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.calsatro.wx.widget.lswitch.BaseSwitch;
import com.calsatro.wx.widget.lswitch.LSwitch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MineFragment
        extends Fragment {

    public FragmentActivity activity;
    public LinearLayout homeItem;
    public LinearLayout permissionItem;
    public LinearLayout questionItem;
    public LinearLayout abortItem;
    public LinearLayout privacyItem;
    public LinearLayout userAgreementItem;
    public LinearLayout thirdPartyItem;
    public LinearLayout infoSharingItem;

    public LinearLayout aboutItem;
    public LinearLayout contactItem;

    public LinearLayout hintItem;

    public LinearLayout tipsLayout;
    public LinearLayout loginInfoLayout;
    public TextView nicknameText;
    public Button loginButton;
    public TextView icpText;
    public LSwitch switchView;

    /**
     * Preference key of the layout flag, set in onCreateView and reused by the switch listener;
     * configValue is the value read at that moment, so it reflects the flag when the view was
     * made, not later switch changes.
     */
    public String configKey;
    public String configValue;

    //定义动画
    public Animation animation = null;


    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the fragment; deregisterAccountTask uses it to bring its toast back from the worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    private Handler handlerScheduled = new Handler();
    private Runnable runnableScheduled = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Runs on the main thread per the annotation, so it may touch views; event 2905 shows the
     * logged-in header with event.remark as the greeted name. It needs initViews to have run
     * first, because the view fields stay null until then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) // 订阅事件,并切换到主线程执行
    public void eventBus(EventEntity event) {
        switch (event.what) {
            case 2905:
                loginButton.setText(getString(R.string.wx_main_mine_logout));
                loginInfoLayout.setVisibility(View.VISIBLE);
                nicknameText.setText(getString(R.string.wx_main_mine_hello, event.remark));

                break;
        }
    }

    /**
     * Activity 执行 oncreat 后被调用
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The isRegistered check keeps a repeated call from registering the same subscriber twice.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }

        // A failed lookup inside initViews is only logged, and every listener after the failing
        // step then stays unset.
        try {
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        configKey = "isopenoldcareversion20";
        // Prefixing "" turns a null result into the text "null", so equals never throws and
        // anything but exactly "true" picks the regular layout. The layout is chosen only here, so
        // a switch change shows up the next time the view is created.
        configValue = "" + SpHelper.getString(configKey);
        if (configValue.equals("true")) {
            view = inflater.inflate(R.layout.activity_old_care_mine, container, false);
        } else {
            view = inflater.inflate(R.layout.activity_mine, container, false);
        }
        return view;
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onActivityCreated so events stop reaching a destroyed
        // fragment.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        if (this.animation != null) {
            this.animation.cancel();
            this.animation = null;
        }
    }

    /**
     * 保存
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * 初始化视图内容
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {
        // Views are found through the host activity's window rather than the fragment's own view,
        // so this must run after the fragment's view is attached, which is why onActivityCreated
        // calls it; both layouts must define every id looked up here.
        activity = getActivity();
        homeItem = (LinearLayout) activity.findViewById(R.id.wx_mine_btn_home);
        permissionItem = (LinearLayout) activity.findViewById(R.id.wx_mine_btn_permission);
        questionItem = (LinearLayout) activity.findViewById(R.id.wx_mine_btn_question);
        abortItem = (LinearLayout) activity.findViewById(R.id.wx_mine_btn_abort);
        privacyItem = (LinearLayout) activity.findViewById(R.id.wx_mine_btn_privacy);
        userAgreementItem = (LinearLayout) activity.findViewById(R.id.wx_mine_btn_user_agreement);
        thirdPartyItem = (LinearLayout) activity.findViewById(R.id.wx_mine_btn_third_party);
        infoSharingItem = (LinearLayout) activity.findViewById(R.id.wx_mine_btn_info_sharing);
        aboutItem = (LinearLayout) activity.findViewById(R.id.wx_mine_btn_about);
        contactItem = (LinearLayout) activity.findViewById(R.id.wx_mine_btn_contact);
        hintItem = (LinearLayout) activity.findViewById(R.id.wx_mine_btn_hint);

        tipsLayout = (LinearLayout) activity.findViewById(R.id.wx_mine_layout_tips);
        loginInfoLayout = (LinearLayout) activity.findViewById(R.id.wx_mine_layout_nickname);
        nicknameText = (TextView) activity.findViewById(R.id.wx_mine_txt_nickname);
        loginButton = (Button) activity.findViewById(R.id.wx_mine_btn_login);

        //按钮登录或退出
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Presence of the login key decides the action: when it is absent, the login
                // screen opens; when it is present, the user is logged out locally by removing the
                // key and resetting the button and header, with no server call. The login screen
                // is started with request code 1, but onActivityResult below ignores every result.
                if (!SpHelper.contains("loginname_key20")) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), PictureMineLoginActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else {
                    //清除本地存储的登录信息
                    SpHelper.removeKey("loginname_key20");
                    getLoginButton(MineFragment.this).setText(getString(R.string.wx_main_mine_login_click));
                    getLoginInfoLayout(MineFragment.this).setVisibility(View.GONE);
                }
            }
        });


        hintItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = getString(R.string.wx_main_mine_hint_internet);
                // Only the message text depends on the ROM type; either way the dialog's confirm
                // button runs the full deregistration in showDeregisterDialog.
                if (RomDetector.getRomType() == RomType.HUAWEI || RomDetector.getRomType() == RomType.XIAOMI) {
                    message = getString(R.string.wx_main_mine_hint_huawei_xiaomi);
                }
                showDeregisterDialog(getContext(), getActivity(), getString(R.string.wx_main_mine_hint_title), message, getString(R.string.wx_main_mine_hint_btn_cancel), getString(R.string.wx_main_mine_hint_btn_ok));

            }
        });

        // The cast requires the host to be PictureMainActivity; under any other activity the click
        // throws ClassCastException.
        homeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PictureMainActivity) getActivity()).selectTab(2);
            }
        });

        permissionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(getContext(), PermissionManageActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        questionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(getContext(), PictureMineQuestionActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        // The about and contact rows share one dialog that differs only in its message, and both
        // offer a button that opens customer service.
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactServiceDialog(getString(R.string.wx_main_mine_about_toast));
            }
        });

        contactItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactServiceDialog(getString(R.string.wx_main_mine_contact_info));
            }
        });

        abortItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(getContext(), PictureMineAbortUsActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        // The four document rows open the same activity and differ only in the open_type string
        // put in the bundle ("1", "2", "4" and "5").
        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("open_type", "1");
                Intent intent = new Intent();
                intent.setClass(getContext(), PictureUserPrivateActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        userAgreementItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("open_type", "2");
                Intent intent = new Intent();
                intent.setClass(getContext(), PictureUserPrivateActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        thirdPartyItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("open_type", "4");
                Intent intent = new Intent();
                intent.setClass(getContext(), PictureUserPrivateActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        infoSharingItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("open_type", "5");
                Intent intent = new Intent();
                intent.setClass(getContext(), PictureUserPrivateActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        AppInfo.getChannel(getContext());
        //展示特殊提示信息
        //提示信息特殊处理
        if (RomDetector.getRomType() == RomType.HUAWEI ||
                RomDetector.getRomType() == RomType.XIAOMI) {
            //华为和小米的特殊处理
            tipsLayout.setVisibility(View.VISIBLE);
            //已登录时在本页面显示登录状态
            String sLoginName = "" + SpHelper.getString("loginname_key20");
            // The stored login name restores the logged-in header only on these two ROM types; on
            // other ROMs this page never reads the stored name here.
            if (!sLoginName.isEmpty()) {
                loginButton.setText(getString(R.string.wx_main_mine_logout));
                loginInfoLayout.setVisibility(View.VISIBLE);
                nicknameText.setText(getString(R.string.wx_main_mine_hello, sLoginName));
            }
        }

        //备案号LinkText
        icpText = (TextView) activity.findViewById(R.id.wx_mine_text_icp_link);
        // The text is formatted with the registration string and the app's version name, so its
        // length changes with the version.
        icpText.setText(getString(R.string.wx_main_mine_icp, "桂ICP备20000089号-2A", AppInfo.getVersionName(getContext())));
        icpText.setMovementMethod(ClickableLinkMovement.getInstance());
        // The link span is fixed by character positions 7 to 24 of the text set above, not by its
        // content, so a change in the format string's length before or around the registration
        // string moves the link onto other characters.
        TextLinkUtil.setLinkSpan(getContext(), icpText, 7, 24, "https://beian.miit.gov.cn");

        //switch处理
        switchView = (LSwitch) activity.findViewById(R.id.lswitch);
        // Only a flag is stored here; the layout it selects is picked up in onCreateView, not
        // applied to the current view.
        switchView.setOnCheckedListener(new BaseSwitch.OnCheckedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    //开关开
                    if (!SpHelper.contains(configKey)) {
                        SpHelper.putString(configKey, "true");
                        ToastUtils.showToast(getContext(), getString(R.string.old_care_version_on));
                    }
                } else {
                    //开关关
                    if (SpHelper.contains(configKey)) {
                        SpHelper.removeKey(configKey);
                        ToastUtils.showToast(getContext(), getString(R.string.old_care_version_off));
                    }
                }
            }
        });
        // Brings the switch in line with the value read in onCreateView; for a stored "true" the
        // key exists, so if setChecked(true) calls the listener, the contains check makes it
        // change nothing.
        if (configValue.equals("true")) {
            switchView.setChecked(true);
        } else {
            switchView.setChecked(false);
        }

    }

    /**
     * 显示带在线客服按钮的提示对话框
     */
    public void showContactServiceDialog(String content) {
        // Any exception while building or showing the dialog is swallowed without a log, so the
        // click then simply shows nothing.
        try {
            View view = getLayoutInflater().inflate(R.layout.logout_popup_layout, null);
            // The inflated view is handed to the dialog and the ids are then looked up through the
            // dialog, so they must exist in logout_popup_layout.
            final CustomDialog contactDialog = new CustomDialog(getContext(), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, view, R.style.loadingDialogStyle);

            TextView messageText = (TextView) contactDialog.findViewById(R.id.wx_popup_msg_content);
            messageText.setText(content);

            Button cancelButton = contactDialog.findViewById(R.id.wx_popup_btn_cancel);
            cancelButton.setText(getString(R.string.common_btn_cancel));
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (contactDialog != null && contactDialog.isShowing())
                            contactDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Button contactButton = contactDialog.findViewById(R.id.wx_popup_btn_contact);
            contactButton.setText(getString(R.string.wx_mine_my_contact_online));
            contactButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Dismisses first, then opens customer service with the fragment's
                        // context, so the dialog is gone before the other screen comes up.
                        if (contactDialog != null && contactDialog.isShowing())
                            contactDialog.dismiss();

                        WxCustomerService.openCustomerService(getContext());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            contactDialog.show();

            //设置对话框尺寸
            WindowManager.LayoutParams params = contactDialog.getWindow().getAttributes();
            params.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            contactDialog.getWindow().setAttributes(params);

        } catch (Exception e) {
        }
    }

    /**
     * 显示注销确认对话框
     */
    public void showDeregisterDialog(Context context, Activity activity, String title, String content, String cancel, String ok) {
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.activity_dialog_layout, null);
            // The 600 and 445 given here are replaced after show() by 80% of the screen width and
            // a wrap-content height, so the final size comes from the lines at the end of this
            // method.
            final CustomDialog logoutDialog = new CustomDialog(context, 600, 445, view, R.style.loadingDialogStyle);

            TextView titleWx = (TextView) logoutDialog.findViewById(R.id.wx_dialog_msg_title);
            titleWx.setText(title);

            TextView messageText = (TextView) logoutDialog.findViewById(R.id.wx_dialog_msg_content);
            messageText.setText(content);

            Button cancelButton = logoutDialog.findViewById(R.id.wx_btn_cancel);
            cancelButton.setText(cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (logoutDialog != null && logoutDialog.isShowing())
                            logoutDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Button logoutButton = logoutDialog.findViewById(R.id.wx_btn_logout);
            logoutButton.setText(ok);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Confirm order: dismiss, start the server deregistration, which returns
                        // at once, then remove the login and device-init keys and reset the
                        // header. The local state is cleared without waiting, so it stays cleared
                        // even when the server calls later fail; only the toast reports their
                        // outcome.
                        if (logoutDialog != null && logoutDialog.isShowing())
                            logoutDialog.dismiss();

                        //后台注销账户信息
                        deregisterAccount(MineFragment.this, getContext());

                        //本地信息清理注销
                        if (SpHelper.contains("loginname_key20")) {
                            SpHelper.removeKey("loginname_key20");
                        }
                        //设备初始化信息，本地保存删除后，跟着注销
                        if (SpHelper.contains("phone_init_finish20")) {
                            SpHelper.removeKey("phone_init_finish20");
                        }
                        //注销登录后处理
                        getLoginButton(MineFragment.this).setText(getString(R.string.wx_main_mine_login_click));
                        getLoginInfoLayout(MineFragment.this).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            logoutDialog.show();

            //设置对话框尺寸
            WindowManager.LayoutParams params = logoutDialog.getWindow().getAttributes();
            params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            logoutDialog.getWindow().setAttributes(params);

        } catch (Exception e) {
        }
    }

    /**
     * Static accessors used by the listeners above; they return whatever initViews stored, which
     * is null before it runs.
     */
    public static Button getLoginButton(MineFragment mineFragment) {
        return mineFragment.loginButton;
    }

    public static LinearLayout getLoginInfoLayout(MineFragment mineFragment) {
        return mineFragment.loginInfoLayout;
    }

    public static void deregisterAccount(MineFragment mineFragment, Context context) {
        mineFragment.deregisterAccountTask(context);
    }

    /**
     * Submits one task to a single-thread pool and returns at once; shutdown() right after submit
     * lets that task run to the end but refuses new ones, so the thread ends when the task does.
     */
    public final void deregisterAccountTask(Context context) {
        ExecutorService fixedThreadPool;
        try {
            fixedThreadPool = Executors.newFixedThreadPool(1);
            fixedThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    String phoneId;
                    // Starts as true, so when the server lists no user for this device the first
                    // step counts as success and only the unbind request decides the result.
                    boolean deregistered = true;
                    try {
                        // If the device id cannot be read, the outer catch returns early: neither
                        // request is sent and no toast is shown.
                        phoneId = DeviceUtils.getDeviceId(context);
                        //服务器数据取回解析处理
                        String getUrl = "https://service.example:8108/user/condition1/" + phoneId + "/20";
                        try {
                            List<User> ordersList = PayHttpClient.getUsers(getUrl);
                            //开始执行注销
                            if (ordersList != null && ordersList.size() > 0) {
                                // Only the first user returned is changed: isDel is set to 1 and
                                // the edit time is stamped in local time as "yyyy-MM-dd HH:mm:ss",
                                // then the whole object is sent back as JSON with PUT.
                                User oldUser = ordersList.get(0);
                                Date date = new Date();
                                oldUser.setEditTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                                //注销账户
                                oldUser.setIsDel(1);
                                String json = JSON.toJSONString(oldUser);
                                // 调用远程API
                                String url = "https://service.example:8108/user";
                                // Boolean.parseBoolean yields true only for the text "true" in any
                                // letter case; any other reply, including null, counts as failure.
                                deregistered = Boolean.parseBoolean(PayHttpClient.putJson(url, json));
                            }
                        } catch (Exception e) {
                            e.toString();
                            // A failed lookup or update marks failure but does not stop the unbind
                            // request below from being sent.
                            deregistered = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    //推送用户解绑信息
                    try {
                        // 调用远程API
                        deregistered &= Boolean.parseBoolean(PayHttpClient.putJson("https://service.example:8108/orders/phoneId/" + phoneId + "/apkId/20", ""));
                    } catch (Exception e) {
                        // The unbind PUT is sent with an empty body; its reply is combined with
                        // &=, so one false answer or exception from either step gives the error
                        // toast.
                        deregistered = false;
                    }
                    // The user is told the account was deregistered only when the server took both requests
                    final int result = deregistered ? R.string.wx_main_mine_logged_toast : R.string.request_error;
                    // Posting through handler moves the toast off the pool thread; context is the
                    // one passed to this method, captured by the runnable.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, context.getString(result));
                        }
                    });

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            fixedThreadPool.shutdown();
        } catch (Exception e) {

        }
    }


    /**
     * Ignores every result, including the login screen's, so returning from any screen started
     * above changes nothing on this page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

}
