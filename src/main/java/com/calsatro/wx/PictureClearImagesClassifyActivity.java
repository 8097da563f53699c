/*
 * Presents three category entries that each open a multi-image picker, gated on storage access. A
 * tap stores the category code in selectedType, then checkStoragePermission sets permissionGranted
 * synchronously: with access the picker opens at once, without it showPermissionDialog offers a
 * way to grant it. Those grant routes finish asynchronously, either in the Observer inside
 * requestStoragePermission or in onActivityResult, and both reopen the picker with the stored
 * selectedType, so that field must be set before the check runs. The activity registers with RxBus
 * in onCreate, and onDestroy unregisters it and clears the CacheManager singleton.
 */
package com.calsatro.wx;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.PictureSelectionBuilder;
import app.PictureSelector;
import app.adapter.MediaAdapter;
import app.cache.CacheManager;
import app.config.MimeType;
import app.dialog.CustomDialog;
import app.event.RxBus;
import app.event.Subscribe;
import app.permission.PermissionRequest;
import app.util.AppInfo;
import app.util.PermissionUtils;
import app.util.RecoveryCache;
import app.util.ScreenUtils;
import app.util.SpHelper;
import app.util.ToastUtils;
import app.util.VersionUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.rxbus2.ThreadMode;

import java.util.List;

public class PictureClearImagesClassifyActivity extends PictureBaseActivity implements View.OnClickListener,
        MediaAdapter.OnPhotoSelectListener {

    public ImageView backButton;
    public TextView titleView;
    public FragmentActivity hostActivity;
    public boolean isNewVersion = false;
    public LinearLayout categoryLayout1;
    public LinearLayout categoryLayout2;
    public LinearLayout categoryLayout3;
    public CustomDialog loadingDialog;// 加载中
    /**
     * Category code of the last tapped entry, one of "1001", "1002" or "1003", and null until the
     * first tap. The asynchronous grant paths read it later to know which category to open.
     */
    public String selectedType;
    /**
     * Holds the result of the latest checkStoragePermission or permission callback. Click handlers
     * read it right after the check to decide whether to open the picker now.
     */
    public boolean permissionGranted;
    public PermissionRequest permissionRequest;
    public CustomDialog permissionDialog;// 权限
    public TextView permissionMessage;
    public Button permissionConfirmButton;
    public Button permissionSettingsButton;
    public Animation animation = null;

    public PictureClearImagesClassifyActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                }
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        switch (event.what) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered check means a second register call is never made while the activity is
        // already subscribed.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }

        // Both layouts must provide every view id that initViews looks up. Any exception there,
        // including a missing view, is printed, and the activity stays open with only the
        // listeners attached before the failure.
        try {
            if (RecoveryCache.isLegacyLayoutEnabled()) {
                setContentView(R.layout.media_activity_clearimageclassify);
            } else {
                setContentView(R.layout.media_activity_clear_classify_images);
            }
            initViews(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        //清除单利模式APP中遗留的缓存
        CacheManager.getInstance().clear();
        // cancel stops any running animation before the reference is dropped.
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    public final void initViews(Bundle savedInstanceState) throws Exception {

        String businessMimeType = getIntent().getStringExtra("businessMimeType");
        String businessType = getIntent().getStringExtra("businessType");

        hostActivity = this;
        backButton = findViewById(R.id.media_iv_left);
        titleView = hostActivity.findViewById(R.id.media_tv_title);
        categoryLayout1 = (LinearLayout) hostActivity.findViewById(R.id.media_ll_category_1);
        categoryLayout2 = (LinearLayout) hostActivity.findViewById(R.id.media_ll_category_2);
        categoryLayout3 = (LinearLayout) hostActivity.findViewById(R.id.media_ll_category_3);

        isNewVersion = VersionUtils.isNewVersion();
        if (isNewVersion) {
            int ver = Integer.parseInt(VersionUtils.getVersionName().replaceAll("\\.", ""));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.finish();
            }
        });

        // The inner string is passed as the format argument of R.string.one, so the title is that
        // template filled with it.
        titleView.setText(getString(R.string.one, getString(R.string.media_tv_see_clearimageclassify)));

        categoryLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedType is stored before the check because, when access is missing, the
                // picker is opened later from requestStoragePermission or onActivityResult, and
                // both read this field.
                selectedType = "1001";

                checkStoragePermission();
                // When access is missing, checkStoragePermission has already shown the dialog.
                // Returning here leaves the picker to be opened by whichever grant path completes
                // later.
                if (!permissionGranted) return; //没权限

                openImageSelector("1001");
            }
        });

        categoryLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = "1002";

                checkStoragePermission();
                if (!permissionGranted) return; //没权限

                openImageSelector("1002");
            }
        });

        categoryLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = "1003";

                checkStoragePermission();
                if (!permissionGranted) return; //没权限

                openImageSelector("1003");
            }
        });
    }

    /**
     * Shows the loading dialog, then requests read and write storage through PermissionRequest. In
     * onNext, true records the grant and false shows a toast. In both cases the loading dialog is
     * closed afterwards.
     */
    public void requestStoragePermission() {
        try {
            showLoadingDialog();

            permissionRequest = new PermissionRequest(this);
            permissionRequest.permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Boolean grant) {
                            if (grant) {
                                permissionGranted = true;
                                // On Android 10 and lower the picker opens as soon as the grant
                                // arrives. On newer versions this branch only records the flag.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                    openImageSelector(selectedType);
                                }
                            } else {
                                permissionGranted = false;
                                ToastUtils.showToast(context, getString(R.string.no_permissions));
                            }
                            try {
                                // The null and isShowing checks cover a loading dialog that failed
                                // to build or is already closed. Any exception from dismiss is
                                // swallowed.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Sets permissionGranted from the current state and shows the explanation dialog when access
     * is missing; it never requests access itself. On Android 11 and later only all-files access
     * counts. Below that, READ and WRITE external storage must both be granted, so one missing
     * permission is enough to show the dialog.
     */
    public void checkStoragePermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+：判断是否已有所有文件访问权限
                if (!PermissionUtils.hasAllFilesAccess()) {
                    permissionGranted = false;
                    showPermissionDialog();
                } else {
                    permissionGranted = true;
                }
            } else {
                // Android 10 及以下：READ/WRITE 权限
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    showPermissionDialog();
                } else {
                    permissionGranted = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new dialog on each call and replaces the previous permissionDialog reference. The
     * message depends on SDK level. Confirm only closes the dialog, while settings starts a grant
     * flow whose result returns through requestStoragePermission or onActivityResult.
     */
    public final void showPermissionDialog() {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.media_custom_dialog_permission, null);
            permissionDialog = new CustomDialog(context, 600, ViewGroup.LayoutParams.WRAP_CONTENT, dialogView, R.style.ActionSheetDialogStyle);
            permissionMessage = (TextView) permissionDialog.findViewById(R.id.cd_tv_message);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+
                permissionMessage.setText(R.string.app_name_content_10);
            } else {
                // Android 10-：传统存储权限
                permissionMessage.setText(R.string.app_name_content_6);
            }
            permissionConfirmButton = (Button) permissionDialog.findViewById(R.id.cd_btn_confirm);
            permissionConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        permissionDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            permissionSettingsButton = (Button) permissionDialog.findViewById(R.id.cd_btn_settings);
            permissionSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();

                    // Request codes 2943 and 2944 are the codes onActivityResult checks to reopen
                    // the picker when the user comes back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Android 11+：引导去“所有文件访问权限”
                        PermissionUtils.requestAllFilesAccess(PictureClearImagesClassifyActivity.this, 2943);
                    } else {
                        // 旧版：首次直接申请权限，否则打开应用设置
                        if (isFirstPermissionPrompt()) {
                            // isFirstPermissionPrompt records the prompt as done whenever it
                            // returns true. So only the first tap on this path asks directly, and
                            // later taps open the app settings instead.
                            requestStoragePermission();
                        } else {
                            AppInfo.openAppSettingsForResult(PictureClearImagesClassifyActivity.this, 2944);
                        }
                    }
                }
            });
            permissionDialog.show();
            //设置弹出框的长光
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = permissionDialog.getWindow().getAttributes();
            // After show, the width becomes 80% of the screen width, for example 864 px on a 1080
            // px screen, and the height wraps its content. These values replace the sizes passed
            // to the constructor.
            lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;    //默认高度

            permissionDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
    }

    /**
     * Only the presence of this preference key matters: it marks that the first direct permission
     * request has been used. Its stored value is never read here.
     */
    private static final String SP_KEY_FIRST_PHONE_GRANT = "PHONE_GRANT_FIRST_DONE20";

    /**
     * 判断是否是首次弹授权
     *
     * @return true：第一次弹；false：不是第一次
     */
    public boolean isFirstPermissionPrompt() {
        // The check and the write happen in one call, so the first caller gets true and every
        // later call gets false for as long as the preference persists.
        if (!SpHelper.contains(SP_KEY_FIRST_PHONE_GRANT)) {
            SpHelper.putString(SP_KEY_FIRST_PHONE_GRANT, "done");
            return true;
        }
        return false;
    }

    /**
     * Creates and shows a new progress dialog pinned to the top of the screen. It is kept in
     * loadingDialog so the permission callback can close it.
     */
    public void showLoadingDialog() {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.media_custom_dialog_progress, null);
            loadingDialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, dialogView, R.style.ActionSheetDialogStyle);
            loadingDialog.show();

            //设置弹出框的长光
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            // 90% of the screen width, for example 972 px on a 1080 px screen.
            lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.9);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.TOP; //顶部
            loadingDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
    }

    /**
     * Reopens the picker for selectedType when the user returns from a grant flow. If data is null
     * for request 2916, the exception is thrown inside the try and only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 2916) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    // Only the read and write grant bits from the returned flags are passed. This
                    // keeps access to the chosen tree across restarts.
                    getBaseContext().getContentResolver().takePersistableUriPermission(
                            treeUri, data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    );
                    openImageSelector(selectedType);
                    // Returning here stops the 2943/2944 branch from also running for this result.
                    return;
                }
            }

            // The result code is ignored and access is checked again directly, so the picker opens
            // only if the user actually granted it.
            if (requestCode == 2943 || requestCode == 2944) {
                if (PermissionUtils.checkAllFilesAccess()) {
                    openImageSelector(selectedType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the picker for images only, with dirType as the category, and opens it with request
     * code 188. If the external files directory is unavailable, getPath throws, the exception is
     * printed, and an empty string becomes the output tag.
     */
    public void openImageSelector(String dirType) {
        String picSaveDirectory = "";
        try {
            picSaveDirectory = context.getExternalFilesDir(".ImageCache").getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        PictureSelectionBuilder imageBuilder = PictureSelector.fromActivity(this).createBuilder(MimeType.ofImage(), dirType, "65");
        imageBuilder.withOutputTag(picSaveDirectory);
        imageBuilder.withMaxSelectNum(100000); //最大图片选择数量

        imageBuilder.withMinSelectNum(1); //最小选择数量
        imageBuilder.withGridSpan(4);  //图片显示列数

        imageBuilder.withSelectMode(2); //选择模式
        imageBuilder.withCrop(false);
        imageBuilder.withCamera(false);     //是否显示拍摄按钮
        imageBuilder.withCompress(true); //是否压缩
        imageBuilder.withPreview(false); //是否可预览

        imageBuilder.withSingle(true);
        imageBuilder.withImageSize(160, 160);
        // A 1:1 ratio matches the 160 by 160 image size set just above.
        imageBuilder.withAspectRatio(1, 1);

        imageBuilder.withVideoCover(false);

        imageBuilder.openClearImageSelector(188);
    }

    /**
     * Receives clicks only from views that use the activity as their listener. The back button set
     * up in initViews has its own listener, which calls finish.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_iv_left:
                goBack();
                break;
        }
    }

    /**
     * Both selection callbacks are empty, so previewing or changing the selection in an adapter
     * does nothing in this activity.
     */
    @Override
    public void onPreviewClick(LocalMedia media, int position) {

    }

    @Override
    public void onSelectionChanged(List<LocalMedia> selectedData) {
    }
}
