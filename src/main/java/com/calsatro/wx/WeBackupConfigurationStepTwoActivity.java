/*
 * Drives a button-led wizard through a fixed sequence of stages held in one int field: showStage
 * sets the field and the texts, the button's runStage dispatches on it, and each action moves it
 * on either at once or from onActivityResult once the system installer or uninstaller returns.
 * getFirstStage and getStepCount are protected hooks that a subclass can override to start at an
 * earlier stage and count one more step. The stage is saved with the instance state and restored
 * in onCreate, so a screen recreated while the installer is in front resumes where it was. Leaving
 * through the back key or the back icon always ends at PictureMainActivity.
 */
package com.calsatro.wx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.PictureNaviHomeFragment;
import app.util.AppInfo;
import app.util.BackupReporter;
import app.util.DeviceIdUtils;
import app.util.FileUtils2;
import app.util.ToastUtils;

import java.io.File;

/**
 * Configuration step 2 of 2, for Huawei Backup 6.x (the low version): install the HuaweiBackup.apk
 * that step 1 downloaded, open Huawei Backup so the user backs up WeChat, then go on to the WeChat
 * accounts in the backup folder. WeBackupConfigurationStepThreeActivity (newer Huawei Backup) runs
 * the same stages after one more: uninstalling the newer version first.
 */
public class WeBackupConfigurationStepTwoActivity extends PictureBaseActivity implements View.OnClickListener {

    /**
     * Used for the version check, the uninstall URI and the launch intent, so all three act on the
     * same app.
     */
    public static final String BACKUP_PACKAGE = "com.huawei.KoBackup";

    // The stages in order; the action button runs the current one.
    public static final int STAGE_UNINSTALL = 0;
    public static final int STAGE_INSTALL = 1;
    public static final int STAGE_OPEN_BACKUP = 2;
    /**
     * The default branches of showStage and runStage handle this value, so any stage above 2
     * behaves the same way.
     */
    public static final int STAGE_NEXT = 3;

    /**
     * Only used to tell the two results apart in onActivityResult; any two distinct values work.
     */
    public static final int REQUEST_UNINSTALL = 2837;
    public static final int REQUEST_INSTALL = 2838;

    private boolean isHighVersion;
    private String businessType;
    private String businessMimeType;
    /**
     * One of the STAGE_ constants. Only showStage writes it, so the texts on screen always match
     * the action the button runs.
     */
    private int stage;

    private ImageView backView;
    private TextView stepText;
    private TextView remarkText;
    private Button actionButton;

    /** The HuaweiBackup.apk that step 1 downloads. */
    public static File getApkFile(Context context) {
        return new File(FileUtils2.getExternalStoragePath() + "/" + DeviceIdUtils.getDeviceId(context) + "/download/HuaweiBackup.apk");
    }

    /** True when a Huawei Backup other than 6.x is installed; that one cannot back up WeChat. */
    public static boolean isNewBackupVersion(Context context) {
        String version = AppInfo.getVersionNameOf(context, BACKUP_PACKAGE);
        // An absent package gives an empty or null version, which counts as not new. Example:
        // "6.0.2" starts with "6" and gives false, while "8.0.0" gives true.
        return !TextUtils.isEmpty(version) && !version.startsWith("6");
    }

    /** The number of steps of this wizard, shown as "step n of it". */
    protected int getStepCount() {
        return 2;
    }

    /** The stage this screen opens at. */
    protected int getFirstStage() {
        return STAGE_INSTALL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weit_huawei_backup_device_config_step_two);

        businessType = getIntent().getStringExtra("businessType");
        businessMimeType = getIntent().getStringExtra("businessMimeType");
        // Not used on this screen; it is passed on unchanged to the account list along with the
        // two business extras.
        isHighVersion = getIntent().getBooleanExtra("wx_ishwx_hight_version", false);

        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        stepText = findViewById(R.id.tv_title);
        remarkText = findViewById(R.id.text_config_remark);
        actionButton = findViewById(R.id.btn_config_action);
        actionButton.setOnClickListener(this);

        int first = getFirstStage();
        // A fresh start opens at getFirstStage(). A restore takes the saved stage and falls back
        // to the first stage when the key is absent.
        showStage(savedInstanceState == null ? first : savedInstanceState.getInt("stage", first));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a screen recreated by rotation, or after the process was killed while the
        // installer was open, would start over at the first stage.
        outState.putInt("stage", stage);
    }

    /** Shows the step counter, the instruction and the button of a stage. */
    public void showStage(int stage) {
        this.stage = stage;
        // Uninstalling is the step before the last; everything after it is the last step.
        int step = stage == STAGE_UNINSTALL ? getStepCount() - 1 : getStepCount();
        stepText.setText(getString(R.string.text_current_config_step, String.valueOf(step), String.valueOf(getStepCount())));
        switch (stage) {
            case STAGE_UNINSTALL:
                remarkText.setText(getString(R.string.wx_backup_configuration_install_old));
                actionButton.setText(getString(R.string.text_config_uninstall));
                break;
            case STAGE_INSTALL:
                remarkText.setText(getString(R.string.wx_backup_configuration_install_reminder));
                actionButton.setText(getString(R.string.text_config_install));
                break;
            case STAGE_OPEN_BACKUP:
                remarkText.setText(getString(R.string.wx_backup_configuration_install_reminder1));
                actionButton.setText(getString(R.string.text_config_open_backup));
                break;
            default:
                remarkText.setText(getString(R.string.wx_backup_configuration_complete_reminder));
                actionButton.setText(getString(R.string.text_config_next));
                break;
        }
    }

    public int getStage() {
        return stage;
    }

    @Override
    public void onClick(View v) {
        // The back icon reuses onBackPressed so it leaves the same way as the system back key.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_config_action) {
            runStage();
        }
    }

    private void runStage() {
        // The button itself never changes the stage. Each handler advances it only on success, so
        // a failed or cancelled action leaves the same button in place to try again.
        switch (stage) {
            case STAGE_UNINSTALL:
                uninstallBackupApp();
                break;
            case STAGE_INSTALL:
                installApk();
                break;
            case STAGE_OPEN_BACKUP:
                openBackupApp();
                break;
            default:
                openUserList();
                break;
        }
    }

    /** The system's uninstall dialog for Huawei Backup (for a system app: its updates). */
    private void uninstallBackupApp() {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + BACKUP_PACKAGE));
        // Asks the system to report back, so onActivityResult runs with REQUEST_UNINSTALL whatever
        // the user chose.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, REQUEST_UNINSTALL);
    }

    /** Hands the downloaded APK to the system installer through the app's FileProvider. */
    private void installApk() {
        // The APK must already be at this path from step 1; nothing here checks that it exists.
        File apk = getApkFile(context);
        Uri uri;
        // From Android 7.0, a file: URI handed to another app throws, so a content URI from the
        // FileProvider is used instead. Its authority, the package name plus ".provider", has to
        // match the provider declared for the app. Older versions take the file: URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AppInfo.getPackageName(context) + ".provider", apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Lets the installer read the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Makes the installer return a result code, which onActivityResult checks for RESULT_OK.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, REQUEST_INSTALL);
    }

    /** Opens Huawei Backup for the user to back up WeChat; a toast when it cannot be opened. */
    private void openBackupApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(BACKUP_PACKAGE);
        // Null when the package is not installed or has no launcher entry. The stage then stays at
        // STAGE_OPEN_BACKUP, so the user can retry.
        if (intent == null) {
            ToastUtils.show(context, getString(R.string.wx_backup_start_fail));
            return;
        }
        startActivity(intent);
        report(false);
        // The wizard moves on as soon as Huawei Backup is launched, without knowing whether a
        // backup was actually made.
        showStage(STAGE_NEXT);
    }

    /** The WeChat accounts found in Huawei Backup's folder, with this wizard's extras. */
    private void openUserList() {
        Bundle bundle = new Bundle();
        // The account list receives the root of Huawei Backup's folder as the place to look for
        // WeChat accounts.
        bundle.putString("wx_restore_root_dir", PictureNaviHomeFragment.getBackupRootDir());
        bundle.putBoolean("wx_ishwx_hight_version", isHighVersion);
        bundle.putString("businessType", businessType);
        bundle.putString("businessMimeType", businessMimeType);
        Intent intent = new Intent(context, WeUserlistActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        report(true);
        // The wizard ends here; finishing keeps back from the account list from landing on this
        // screen again.
        finish();
    }

    /** Tells the backup server off the UI thread: Huawei Backup opened, or a WeChat database in its folder. */
    private void report(final boolean backedUp) {
        // A plain thread that outlives the screen. openUserList calls this and finishes straight
        // away, so the folder search and the report run afterwards.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!backedUp) {
                    BackupReporter.reportBackupLog(context);
                } else if (!FileUtils2.findFiles(PictureNaviHomeFragment.getBackupRootDir(), "enmicromsg", "db").isEmpty()) {
                    BackupReporter.reportBackupSuccess(context);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The uninstall result code is not used. The installed version is checked instead, which
        // also covers a cancelled dialog.
        if (requestCode == REQUEST_UNINSTALL) {
            // The downloaded version installs only once the newer one is gone.
            if (isNewBackupVersion(context)) {
                // The newer version is still installed, for example after a cancel, so the stage
                // stays at STAGE_UNINSTALL and the button retries.
                ToastUtils.show(context, getString(R.string.wx_backup_configuration_uninstall_fail));
            } else {
                showStage(STAGE_INSTALL);
            }
        } else if (requestCode == REQUEST_INSTALL) {
            // Any result other than RESULT_OK, a cancel included, keeps STAGE_INSTALL, so the
            // button opens the installer again.
            if (resultCode == RESULT_OK) {
                showStage(STAGE_OPEN_BACKUP);
            } else {
                ToastUtils.show(context, getString(R.string.wx_backup_configuration_fail));
            }
        }
    }

    /** Step 1 below ignores back, so leaving the wizard goes to the home screen. */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, PictureMainActivity.class);
        intent.putExtra("tab_id", 0);
        // Removes every activity above an existing PictureMainActivity in the task instead of
        // stacking a new one on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
