/*
 * Shows a help page in a WebView. It picks the page URL from the system type reported by
 * AppInitializer and, for some types, from the version name of an installed backup app. The back
 * arrow goes through goBack, and mHandler maps message 0 to showCourse and message 1 to
 * hideCourse. The activity registers on RxBus in onCreate and unregisters in onDestroy, though its
 * handler acts on no event code.
 */
package com.calsatro.wx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.RxBus;
import app.event.Subscribe;
import app.util.AppInfo;
import app.util.AppInitializer;
import app.util.DeviceIdUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

public class WeBackupLeanDocActivity extends PictureBaseActivity implements View.OnClickListener {

  @SuppressLint("HandlerLeak")
  Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Only what values 0 and 1 do anything; every other message falls through.
      switch (msg.what) {
        case 0:
          showCourse();
          break;
        case 1:
          hideCourse();
          break;
      }
    }
  };

  Handler refreshDataHandler = new Handler();

  private ImageView backButton;
  private TextView titleText;
  private WebView webView;

  private String systemType;
  private boolean isHuaweiRom;
  private String huaweiBackupVersion;

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void eventBus(EventEntity event) {
    int what = event.what;

    switch (what) {
      default:
        break;
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {

      case R.id.iv_back:
        // Any exception from goBack is dropped without logging, so a failed back action leaves the
        // user on this page.
        try {
          goBack();
        } catch (Exception e) {

        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!RxBus.getDefault().isRegistered(this)) {
      RxBus.getDefault().register(this);
    }
    try {
      setContentView(R.layout.activity_weit_backup_help_lean_doc);
      loadCourseUrl(savedInstanceState);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void loadCourseUrl(Bundle savedInstanceState) throws Exception{
    backButton = findViewById(R.id.iv_back);
    backButton.setOnClickListener(this);
    titleText = findViewById(R.id.tv_title);
    titleText.setText(getString(R.string.text_title_wx_backup_lean_doc,getString(R.string.text_wx_function_backup_title)));

    systemType = AppInitializer.getSystemType();

    isHuaweiRom = DeviceIdUtils.isHuawei(systemType);
    huaweiBackupVersion = AppInfo.getVersionNameOf(this,"com.huawei.KoBackup");

    webView = findViewById(R.id.wv_course_webview);
    // The default page, kept unless a branch below replaces it.
    String url = "http://vendor.example/upload/course/hwnormal/hw_normal_course.html";
    // Worked cases: a type that passes this first check, on a ROM where isHuawei returns true and
    // with backup version "6.2", gets the low-version page. Version "10.0", an empty version or a
    // non-matching ROM keeps the default. Each of the other three listed types gets its own page,
    // and any unlisted type keeps the default.
    if(systemType.equals("EMUI") || systemType.equals("HONOR")){
      if(isHuaweiRom){
        if(!TextUtils.isEmpty(huaweiBackupVersion)){
          // startsWith tests only the leading character, so "6.2" and "60.1" both match while
          // "16.0" does not.
          if(huaweiBackupVersion.startsWith("6")) {
            url =  "http://vendor.example/upload/course/hwlow/hw_low_course.html";
          }
        }
      }
    }else if(systemType.equals("MIUI")){
      url =  "http://vendor.example/upload/course/xm/xiaom_course.html";
    }else if(systemType.equals("OPPO")){
      url =  "http://vendor.example/upload/course/oppo/oppo_course.html";
    } else if(systemType.equals("FLYME")){
      url =  "http://vendor.example/upload/course/mz/mzu_course.html";
    }

    // A plain WebViewClient keeps link navigation inside this WebView rather than handing it to
    // another app; JavaScript is switched on before loadUrl so it applies to the first page.
    webView.setWebViewClient(new WebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(url);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the once-only registration in onCreate.
    if (RxBus.getDefault().isRegistered(this)) {
      RxBus.getDefault().unregister(this);
    }
    if (animation != null) {

      animation.cancel();
      animation = null;
    }

  }

  private Animation animation = null;

  Runnable refreshDataRunnable = new Runnable() {
    @SuppressWarnings("deprecation")
    @Override
    public void run() {

    }
  };

}
