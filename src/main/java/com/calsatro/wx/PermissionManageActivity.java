/*
 * Activity screen that shows whether storage, location and camera access are missing, and shows
 * each as either an underlined accent "settings" link or grey "enabled" text. Tapping a missing
 * item opens system settings for storage, or requests location or camera access with codes 2934
 * and 2935. onActivityResult matches those codes, checks again and redraws only the location and
 * camera labels. The activity registers with RxBus in onCreate and unregisters in onDestroy, and
 * onDestroy also cancels any animation that is still set.
 */
package com.calsatro.wx;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.RxBus;
import app.event.Subscribe;
import app.util.AppInfo;
import app.util.PermissionUtils;
import app.util.ResourceUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

public class PermissionManageActivity extends PictureBaseActivity implements View.OnClickListener {

    public ImageView backIcon;
    public TextView tipText;
    public TextView storageStatus;
    public TextView locationStatus;
    public TextView cameraStatus;

    public final void initViews(Bundle savedInstanceState) throws Exception {
        backIcon = (ImageView) findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);

        tipText = (TextView) findViewById(R.id.tip_text);
        // Fills the tip string's placeholder with the app name.
        tipText.setText(getString(R.string.permission_tip_text, getString(R.string.app_name)));

        storageStatus = (TextView) findViewById(R.id.storage_status);
        // A true check gives the settings label, accent colour and underline. A false check gives
        // the enabled label in grey. setEnabled(true) is called only in the true branch.
        if (PermissionUtils.isStorageAccessMissing()) {
            storageStatus.setText(getString(R.string.txt_settings));
            storageStatus.setEnabled(true);
            storageStatus.setTextColor(ResourceUtils.getColorSafe(context, R.color.accent_color));
            storageStatus.getPaint().setUnderlineText(true);
        } else {
            storageStatus.setText(getString(R.string.txt_enabled));
            storageStatus.setTextColor(ResourceUtils.getColorSafe(context, R.color.gray2));
        }
        storageStatus.setOnClickListener(this);

        locationStatus = (TextView) findViewById(R.id.location_status);
        // Location uses the same two-state label as storage, but its check needs the context.
        if (PermissionUtils.isLocationAccessMissing(context)) {
            locationStatus.setText(getString(R.string.txt_settings));
            locationStatus.setEnabled(true);
            locationStatus.setTextColor(ResourceUtils.getColorSafe(context, R.color.accent_color));
            locationStatus.getPaint().setUnderlineText(true);
        } else {
            locationStatus.setText(getString(R.string.txt_enabled));
            locationStatus.setTextColor(ResourceUtils.getColorSafe(context, R.color.gray2));
        }
        locationStatus.setOnClickListener(this);

        cameraStatus = (TextView) findViewById(R.id.camera_status);
        if (PermissionUtils.isCameraAccessMissing(context)) {
            cameraStatus.setText(getString(R.string.txt_settings));
            cameraStatus.setEnabled(true);
            cameraStatus.setTextColor(ResourceUtils.getColorSafe(context, R.color.accent_color));
            cameraStatus.getPaint().setUnderlineText(true);
        } else {
            cameraStatus.setText(getString(R.string.txt_enabled));
            cameraStatus.setTextColor(ResourceUtils.getColorSafe(context, R.color.gray2));
        }
        cameraStatus.setOnClickListener(this);
    }

    public Animation animation = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        switch (event.what) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2934 is the code passed by the location tap in onClick, so this branch redraws the
        // location label after the request returns.
        if (requestCode==2934){
            if (PermissionUtils.isLocationAccessMissing(context)) {
                locationStatus.setText(getString(R.string.txt_settings));
                locationStatus.setEnabled(true);
                locationStatus.setTextColor(ResourceUtils.getColorSafe(context, R.color.accent_color));
                locationStatus.getPaint().setUnderlineText(true);
            } else {
                locationStatus.setText(getString(R.string.txt_enabled));
                locationStatus.setTextColor(ResourceUtils.getColorSafe(context, R.color.gray2));
            }
        }

        // 2935 matches the camera request; any exception thrown while redrawing the camera label
        // is swallowed.
        try {
            if (requestCode==2935){
                if (PermissionUtils.isCameraAccessMissing(context)) {
                    cameraStatus.setText(getString(R.string.txt_settings));
                    cameraStatus.setEnabled(true);
                    cameraStatus.setTextColor(ResourceUtils.getColorSafe(context, R.color.accent_color));
                    cameraStatus.getPaint().setUnderlineText(true);
                } else {
                    cameraStatus.setText(getString(R.string.txt_enabled));
                    cameraStatus.setTextColor(ResourceUtils.getColorSafe(context, R.color.gray2));
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_icon) {
            goBack();
        } else if (id == R.id.storage_status) {
            // Tapping an item whose access is already granted does nothing.
            if (PermissionUtils.isStorageAccessMissing()) {
                // On API level 30 and above this opens the manage-storage settings screen; on
                // older versions it opens the app's settings page.
                if (Build.VERSION.SDK_INT >= 30) {
                    PermissionUtils.openManageStorageSettings(context);
                }else{
                    AppInfo.openAppSettings(context);
                }
            }
        } else if (id == R.id.location_status) {
            if (PermissionUtils.isLocationAccessMissing(context)) {
                // The request code ties this request to the location branch in onActivityResult.
                PermissionUtils.requestLocationAccess(this, 2934);
            }
        } else {
            try {
                // The camera branch is wrapped in try/catch, so a failure in the check or the
                // request is ignored.
                if (id == R.id.camera_status) {
                    if (PermissionUtils.isCameraAccessMissing(context)) {
                        PermissionUtils.requestCameraAccess(this, 2935);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册
        if(!RxBus.getDefault().isRegistered(this))
            RxBus.getDefault().register(this);
        try {
            // The layout must be set before initViews, because initViews looks up views with
            // findViewById; an exception there is printed and the screen stays partly bound.
            setContentView(R.layout.activity_permission_manage);
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is guarded just like registration, so the bus is never asked to drop a
        // subscriber it does not hold.
        if(RxBus.getDefault().isRegistered(this))
            RxBus.getDefault().unregister(this);
        // Cancels and clears the animation so it does not keep running after the activity is
        // destroyed.
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    public PermissionManageActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A message with what 0 calls refreshStatus and one with what 1 calls showTip; any
                // other value is ignored.
                switch (msg.what) {
                    case 0: {
                        refreshStatus();
                        break;
                    }
                    case 1: {
                        showTip();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };

        new Handler();
        new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
