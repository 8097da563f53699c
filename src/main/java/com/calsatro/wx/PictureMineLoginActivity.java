/*
 * Runs the phone sign-in screen. onCreate binds the back and submit buttons to onClick, which
 * either closes the screen or passes the trimmed number to login. login checks the number and
 * saves it under the login-name key. It then sends a new user record from a background thread
 * without waiting, posts the login event and closes the screen.
 */
package com.calsatro.wx;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.RxBus;
import app.util.DeviceUtils;
import app.util.PayHttpClient;
import app.util.SpHelper;
import app.util.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Sign-in with a phone number, opened from the Mine tab. There is no login server: a valid number
 * is stored as the login name ("loginname_key20") and announced to the Mine tab (event 2905,
 * remark = the login name), which greets the user; the device's user record, which the Mine
 * tab's account cancellation marks deleted, is put to service.example.
 */
public class PictureMineLoginActivity extends PictureBaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView titleText;
    public EditText phoneEdit;
    public Button loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_picture_mine_login);
        backButton = (ImageView) findViewById(R.id.back_iv);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_toptv);
        // The title string takes the login label as its format argument.
        titleText.setText(getString(R.string.title_name, getString(R.string.wx_mine_login)));
        phoneEdit = (EditText) findViewById(R.id.wx_mine_edit_phone);
        phoneEdit.setHint(R.string.wx_mine_phonenumber_input);
        loginButton = (Button) findViewById(R.id.wx_mine_btn_submit);
        loginButton.setText(R.string.wx_mine_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            closeActivity();
        } else if (id == R.id.wx_mine_btn_submit) {
            login(phoneEdit.getText().toString().trim());
        }
    }

    /**
     * A valid phone number signs in and closes the screen; anything else gets a toast and stays.
     */
    public void login(String phone) {
        // An invalid number leaves stored state untouched.
        if (!isValidPhone(phone)) {
            ToastUtils.show(context, getString(R.string.wx_mine_phonenumber_error));
            return;
        }
        // Written before the upload starts, so the login stands even if the upload fails.
        SpHelper.putString("loginname_key20", phone);
        final User user = new User();
        user.setPhoneId(DeviceUtils.getDeviceId(context));
        user.setApkId(20);
        // The edit time is the same as the creation time; the formatter uses the default locale.
        user.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        user.setEditTime(user.getCreateTime());
        user.setIsDel(0);
        // Network calls are not allowed on the main thread, so the upload runs on its own thread,
        // and a failure there is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PayHttpClient.putJson("https://service.example:8108/user", JSON.toJSONString(user));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Posted without waiting for the upload, so the Mine tab updates even when the upload
        // fails.
        RxBus.getDefault().post(new EventEntity(2905, "", phone));
        closeActivity();
    }

    // The phone rule of the payment screens (PicturePaymentWxFriendMsgRgActivity.isValidPhone).
    public boolean isValidPhone(String phone) {
        // Matches exactly eleven digits: a leading 1, then 3 to 9, then nine more. "13800000000"
        // passes, while "12800000000" or a ten-digit number fails. The pattern is compiled again
        // on each call.
        return Pattern.compile("^[1][3456789][0-9]{9}$").matcher(phone).matches();
    }
}
