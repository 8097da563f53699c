/*
 * Runs step one of a configuration flow: it looks for a backup APK in a per-device download folder
 * and, if a file of exactly 7701044 bytes is there, plays a timed progress count instead of
 * downloading again. A single worker thread raises the shared progress field and posts each value
 * as a 2835 bus event, then a 2836 event. eventBus turns those into progress-bar updates and, at
 * the end, a move to step two or step three. The bus subscription lasts from onCreate to
 * onDestroy, so events reach this screen only while it exists. When the file is missing or has
 * another length, a download through PayHttpClient starts instead.
 */
package com.calsatro.wx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.event.RxBus;
import app.event.Subscribe;
import app.util.DeviceIdUtils;
import app.util.FileUtils2;
import app.util.PayHttpClient;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 配置步骤1：下载配置工具
 */
public class WeBackupConfigurationSteponeActivity extends PictureBaseActivity implements View.OnClickListener {

    private  int progress = 0;

    private TextView stepText;
    private TextView percentText;
    private ProgressBar progressBar;
    private boolean isHighVersion;
    private String businessType;
    private String businessMimeType;
    private ImageView backView;
    /**
     * Receives the events posted by the counting thread and is declared for MAIN thread delivery,
     * as both handled codes touch views or start an activity; all other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        int what = event.what;

        switch (what) {

            // 下载进度更新
            case 2835:
                // Only shown: the counting thread alone writes the progress field.
                progressBar.setProgress(event.position);
                // Bar and label both take event.position, so they always agree; for example,
                // position 42 shows "42%".
                percentText.setText(event.position + "%");
                break;
            // 进度完成，进入下一步
            case 2836:
                // Forwards the three values this screen got from its own intent, so the next step
                // sees the same business type, MIME type and version flag.
                Bundle bundle = new Bundle();
                bundle.putBoolean("wx_ishwx_hight_version", isHighVersion);
                bundle.putString("businessType", businessType);
                bundle.putString("businessMimeType", businessMimeType);
                Intent intent = new Intent();
                // The high-version path skips straight to step three, matching the step totals 3
                // and 2 passed to the title string in startDownload.
                if (isHighVersion) {
                    intent.setClass(context, WeBackupConfigurationStepThreeActivity.class);
                } else {
                    intent.setClass(context, WeBackupConfigurationStepTwoActivity.class);
                }
                intent.putExtras(bundle);
                context.startActivity(intent);
                // Finishing here means going back from the next step does not return to this one.
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }


    private Animation animation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //会在该Activity启用屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registers only once, and before startDownload, so the counting thread's first events
        // already have a subscriber.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        // Any failure while inflating the layout or starting the download is only printed, and the
        // screen stays open with whatever views were already set up.
        try {

            setContentView(R.layout.activity_weit_huawei_backup_device_config_step_one);

            startDownload(savedInstanceState);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void startDownload(Bundle savedInstanceState) throws Exception{
       businessType = getIntent().getStringExtra("businessType");
       businessMimeType = getIntent().getStringExtra("businessMimeType");

       backView = findViewById(R.id.iv_back);
       // With the back arrow hidden and onBackPressed empty, this step offers no way back while it
       // runs.
       backView.setVisibility(View.INVISIBLE);

       isHighVersion = getIntent().getBooleanExtra("wx_ishwx_hight_version",false);
       stepText = findViewById(R.id.tv_title);

       if(isHighVersion){
           stepText.setText(getString(R.string.text_current_config_step,"1","3"));
       }else{
           stepText.setText(getString(R.string.text_current_config_step,"1","2"));
       }

       // Reset before the worker starts, because the loop below counts upward from whatever value
       // the field holds.
       progress = 0;
       percentText = findViewById(R.id.text_config_percent);
       percentText.setText(progress + "%");
       progressBar  = findViewById(R.id.pb_progress);
       progressBar.setProgress(progress);

       // The path joins the external storage path, the device id and "download"; the same folder
       // is checked here and passed to the download call below.
       String app_download_path = FileUtils2.getExternalStoragePath() + "/" + DeviceIdUtils.getDeviceId(context) + "/download";
       boolean exists = FileUtils2.fileExists(app_download_path + "/HuaweiBackup.apk");
       long length = 0;
       if(exists){
           length = FileUtils2.getFileSize(new File(app_download_path + "/HuaweiBackup.apk"));
       }

       // Both conditions must hold, so a file that is present but has any other length is
       // downloaded again.
       if(exists && length == 7701044){
           ExecutorService executorService = Executors.newFixedThreadPool(1);
           executorService.submit(new Runnable() {
               @Override
               public void run() {
                   try {
                       // Trace from 0: while progress is at most 97, each pass adds 1, posts it
                       // and sleeps 30 ms. The pass that lifts 97 to 98 also runs the next two
                       // branches, posting 99 and then 100, with sleeps of 200 ms and 100 ms. That
                       // makes 98 × 30 + 300 = 3240 ms of sleep before the loop sees 100 and
                       // stops.
                       while (progress != 100){
                           if(progress <= 97){
                               progress++;
                               EventEntity eventEntity = new EventEntity(2835,null,progress);
                               RxBus.getDefault().post(eventEntity);
                               SystemClock.sleep(30);
                           }
                           if(progress == 98){
                               progress++;
                               EventEntity eventEntity = new EventEntity(2835,null,progress);
                               RxBus.getDefault().post(eventEntity);
                               SystemClock.sleep(200);
                           }
                           if(progress == 99){
                               progress++;
                               EventEntity eventEntity = new EventEntity(2835,null,progress);
                               RxBus.getDefault().post(eventEntity);
                               SystemClock.sleep(100);
                           }
                       }
                       // The completion event is posted only after the 100 update.
                       EventEntity eventEntity = new EventEntity(2836,null,progress);
                       RxBus.getDefault().post(eventEntity);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           });
           // shutdown lets the submitted count run to its end and then lets the pool's thread
           // terminate; it does not cancel the task.
           executorService.shutdown();
        }else {
           PayHttpClient.downloadFile("https://vendor.example/upload/apk/backup/HuaweiBackup.apk",app_download_path);
       }
   }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * The empty body with no super call means the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops progress events from reaching this screen after it is destroyed; the
        // worker thread itself keeps counting and posting until it finishes.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        if (animation != null) {

            animation.cancel();
            animation = null;
        }

    }


    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    Handler refreshDataHandler = new Handler();
    Runnable refreshDataRunnable = new Runnable() {

        @Override
        public void run() {
        }
    };



}
