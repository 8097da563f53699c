/*
 * Builds the home tab's list of recovery entries and turns a tap into the right screen. Each entry
 * carries a mime code, and navigateByMimeType maps it to a business type and stores both in
 * fields. It then checks storage access and the Android/data folder grant before it opens a
 * selector or starts a job activity. When a grant is missing it asks for one and returns;
 * refreshPermissionDialog, onRequestPermissionsResult or a new navigateByMimeType call later
 * reruns the job from the stored code. Each time the tab is shown it also runs the one-time
 * consent dialog, whose agree button leads straight into the first storage request.
 */
package app;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.FileConfig;
import app.config.ScanState;
import app.dialog.CustomDialog;
import app.text.ClickableLinkMovement;
import app.util.AppInfo;
import app.util.AppInitializer;
import app.util.DeviceIdUtils;
import app.util.FileUtils2;
import app.util.OrderUtil;
import app.util.PermissionUtils;
import app.util.RecoveryCache;
import app.util.SafUtils;
import app.util.ScreenUtils;
import app.util.SpHelper;
import app.util.ToastUtils;

import com.calsatro.wx.App;
import com.calsatro.wx.PictureClearImagesClassifyActivity;
import com.calsatro.wx.PictureEngineerListActivity;
import com.calsatro.wx.PictureGlobalDialogActivity;
import com.calsatro.wx.PictureUserAgreementActivity;
import com.calsatro.wx.R;
import com.calsatro.wx.WeBackupConfigurationSteponeActivity;
import com.calsatro.wx.WeBackupLeanDocActivity;
import com.calsatro.wx.WeUserlistActivity;

/**
 * Home tab: one entry per recovery job. navigateByMimeType routes a business mime type to the
 * screen of that job, after storage access (and, for WeChat/QQ media on Android 11+, the folder
 * grant) is in place. The grants are requested through the host's request codes, whose results
 * PictureMainActivity hands back here: 2916 folder grant, 2934/2935 the permission dialog,
 * 2943/2944 the first-run storage request.
 */
public class PictureNaviHomeFragment extends Fragment {

    // Consent flag read by App.onCreate; "finish" once the user agreed.
    public static final String CONSENT_KEY = "phone_init_finish20";
    // Same key as PictureClearImagesClassifyActivity: only the first storage prompt asks in-app.
    public static final String FIRST_GRANT_KEY = "PHONE_GRANT_FIRST_DONE20";
    /**
     * Both storage permissions are asked for together below Android 11, by the first-run request
     * (2944) and by the permission dialog's first request (2935).
     */
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // Set once the background-run explanation was shown after a storage grant.
    public static final String BACKGROUND_TIP_KEY = "PHONE_BACKGROUND_TIP_DONE20";

    // The job being opened, kept while a grant is pending.
    public String businessMimeType = "";
    /**
     * Derived from businessMimeType by getBusinessType and always set in the same step, so
     * startJob and createSelector pass a matching pair.
     */
    public String businessType = "";

    /**
     * Kept while it is showing so that a second tap on an entry does not stack a second dialog.
     */
    public CustomDialog permissionDialog;
    /**
     * Never set back to null, so askConsentOnce builds this dialog at most once per fragment
     * instance, even after it was dismissed.
     */
    public CustomDialog consentDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each entry's mime code picks both its label and, through bindEntry, the job it opens; a
        // code getBusinessType does not list would make the entry do nothing.
        View view = inflater.inflate(R.layout.fragment_navi_home, container, false);
        bindEntry((TextView) view.findViewById(R.id.home_item_photo), "11");
        bindEntry((TextView) view.findViewById(R.id.home_item_wxqq_image), "12");
        bindEntry((TextView) view.findViewById(R.id.home_item_wx_image), "121");
        bindEntry((TextView) view.findViewById(R.id.home_item_video), "20");
        bindEntry((TextView) view.findViewById(R.id.home_item_wx_video), "21");
        bindEntry((TextView) view.findViewById(R.id.home_item_audio), "30");
        bindEntry((TextView) view.findViewById(R.id.home_item_wx_audio), "31");
        bindEntry((TextView) view.findViewById(R.id.home_item_file), "50");
        bindEntry((TextView) view.findViewById(R.id.home_item_wx_file), "51");
        bindEntry((TextView) view.findViewById(R.id.home_item_clear_image), "65");
        bindEntry((TextView) view.findViewById(R.id.home_item_wx_msg), "41");
        bindEntry((TextView) view.findViewById(R.id.home_item_wx_friend), "82");
        bindEntry((TextView) view.findViewById(R.id.home_item_engineer_msg), "71");
        bindEntry((TextView) view.findViewById(R.id.home_item_engineer_friend), "72");
        bindEntry((TextView) view.findViewById(R.id.home_item_engineer_export), "73");
        return view;
    }

    /**
     * The entry shows the business name OrderUtil gives the mime type and opens that job.
     */
    public void bindEntry(TextView entry, final String mime) {
        entry.setText(OrderUtil.getOrderTypeName(mime));
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mime is final so the anonymous listener can keep it; each entry keeps its own
                // code.
                navigateByMimeType(mime);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while this tab is hidden behind another one, so consent is asked only
        // when this tab is the visible one.
        if (!isHidden()) {
            askConsentOnce();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing and hiding tabs does not call onResume, so showing the tab again goes through
        // here instead.
        if (!hidden) {
            askConsentOnce();
        }
    }

    /**
     * The pending job's mime code, still "" if no entry has been tapped yet.
     */
    public String currentBusinessMimeType() {
        return businessMimeType;
    }

    /**
     * Business type of a mime type ("121" -> "1", "82" -> "8"), "" for one the hub does not know.
     */
    public static String getBusinessType(String mime) {
        // String.valueOf turns null into "null", which falls to default, so a null code counts as
        // unknown instead of throwing in the switch.
        switch (String.valueOf(mime)) {
            case "11":
            case "12":
            case "121":
                return "1";
            case "20":
            case "21":
                return "2";
            case "30":
            case "31":
                return "3";
            case "50":
            case "51":
                return "5";
            case "65":
                return "6";
            case "41":
                return "4";
            case "82":
                return "8";
            case "71":
            case "72":
            case "73":
                return "7";
            default:
                return "";
        }
    }

    /**
     * Opens the screen of the job. An unknown mime type is ignored. The scans need storage access
     * first; WeChat/QQ media on Android 11+ also need the folder grant of Android/data.
     */
    public void navigateByMimeType(String mime) {
        String type = getBusinessType(mime);
        if (type.isEmpty()) {
            return;
        }
        // Stored before the grant checks, so a later grant result can rerun this same job from the
        // fields.
        businessMimeType = mime;
        businessType = type;
        // Types 6 and 7 open their own screens without a storage check; every other type,
        // including 4 and 8, needs storage access. Example: "65" gives "6" and skips the dialog,
        // while "41" gives "4" and needs access.
        boolean scan = !type.equals("6") && !type.equals("7");
        if (scan && !PermissionUtils.isGranted()) {
            showPermissionDialog();
            return;
        }
        // Reached only once storage access is in place, so a job that needs both asks for storage
        // first and, on the rerun, for the folder.
        if (needsFolderGrant(mime) && !hasFolderGrant()) {
            requestFolderGrant();
            return;
        }
        // Types 4 and 8 have no case of their own and reach default, which opens the message
        // recovery flow.
        switch (type) {
            case "1":
                // Only "11" uses the gallery image selector; "12" and "121" both open the
                // messenger image selector. Every selector here passes request code 188.
                if (mime.equals("11")) {
                    createSelector(FileConfig.ofImage()).openImageSelector(188);
                } else {
                    createSelector(FileConfig.ofImage()).openWechatImageSelector(188);
                }
                break;
            case "2":
                createSelector(FileConfig.ofVideo()).openVideoSelector(188);
                break;
            case "3":
                createSelector(FileConfig.ofAudio()).openAudioSelector(188);
                break;
            case "5":
                createSelector(FileConfig.ofFile()).openFileSelector(188);
                break;
            case "6":
                startJob(PictureClearImagesClassifyActivity.class, new Intent());
                break;
            case "7":
                startJob(PictureEngineerListActivity.class, new Intent());
                break;
            default:
                openWechatRecovery();
                break;
        }
    }

    /**
     * Selector for the current job, set up as the other selector callers do (RestoreFragment).
     */
    public PictureSelectionBuilder createSelector(int chooseMode) {
        // Shared static state, set before the builder is made so that readers of
        // ScanState.currentType see this selector's job.
        ScanState.currentType = businessMimeType;
        // Files are shown in two columns without crop; images, videos and audio in four columns
        // with crop on.
        boolean file = chooseMode == FileConfig.ofFile();
        PictureSelectionBuilder builder = PictureSelector.fromFragment(this)
                .createBuilder(chooseMode, businessType, businessMimeType);
        // The cap of 100000 leaves the count practically unbounded, and at least one item is
        // required.
        builder.withMaxSelectNum(100000);
        builder.withMinSelectNum(1);
        builder.withGridSpan(file ? 2 : 4);
        builder.withSelectMode(2);
        builder.withCrop(!file);
        builder.withCamera(false);
        builder.withCompress(true);
        builder.withPreview(false);
        builder.withSingle(true);
        builder.withImageSize(160, 160);
        builder.withAspectRatio(1, 1);
        builder.withVideoCover(false);
        // GIFs are offered only in the image selector.
        builder.withGif(chooseMode == FileConfig.ofImage());
        return builder;
    }

    public void startJob(Class<?> cls, Intent intent) {
        // setClass keeps any extras the caller already put on the intent; every job activity also
        // gets the same two extras, businessType and businessMimeType.
        intent.setClass(getContext(), cls);
        intent.putExtra("businessType", businessType);
        intent.putExtra("businessMimeType", businessMimeType);
        startActivity(intent);
    }

    /**
     * The folder the phone's backup app writes to; WeUserlistActivity finds the WeChat accounts
     * (their EnMicroMsg.db) under it.
     */
    public static String getBackupRootDir() {
        return FileUtils2.getExternalStoragePath() + "/Huawei/Backup";
    }

    /**
     * With a WeChat database in the backup folder, the account list opens on it. Without one, the
     * user first makes a backup: the backup wizard on a Huawei ROM (it installs Huawei's backup
     * app), the backup tutorial for the phone's system elsewhere.
     */
    public void openWechatRecovery() {
        String rootDir = getBackupRootDir();
        // Any file that findFiles matches on the enmicromsg name and db extension counts as a
        // backup to read; an empty result picks one of the two backup routes below.
        if (!FileUtils2.findFiles(rootDir, "enmicromsg", "db").isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("wx_restore_root_dir", rootDir);
            intent.putExtra("is_wx_msg_vip", RecoveryCache.isRecoveryDone());
            intent.putExtra("is_wx_friend_vip", RecoveryCache.isScanning());
            startJob(WeUserlistActivity.class, intent);
        } else if (DeviceIdUtils.isHuawei(AppInitializer.getSystemType())) {
            // Huawei's backup app 6.x is the low version (see WeBackupLeanDocActivity).
            String version = AppInfo.getVersionNameOf(getContext(), "com.huawei.KoBackup");
            Intent intent = new Intent();
            // True only when the version name is non-empty and does not start with "6". Example:
            // "7.1" gives true, "6.2" gives false, and an empty or null name gives false.
            intent.putExtra("wx_ishwx_hight_version", !TextUtils.isEmpty(version) && !version.startsWith("6"));
            startJob(WeBackupConfigurationSteponeActivity.class, intent);
        } else {
            // All other systems go to the tutorial, which gets only the two business extras.
            startJob(WeBackupLeanDocActivity.class, new Intent());
        }
    }

    /**
     * WeChat/QQ media live under Android/data, which from Android 11 only a folder grant opens.
     */
    public static boolean needsFolderGrant(String mime) {
        // SDK_INT > 29 means Android 11 or later. Example: "21" on API 30 needs the grant, "11"
        // and "20" never do, and on API 29 no code does.
        return Build.VERSION.SDK_INT > 29 && (mime.equals("12") || mime.equals("121") || mime.equals("21")
                || mime.equals("31") || mime.equals("51"));
    }

    // Android 11-12 grant Android/data itself, 13+ only the WeChat folder in it (as the clear scan).
    public static String folderGrantPath() {
        // Example: API 32 gives "Android/data", and API 33 gives only the app folder inside it.
        return Build.VERSION.SDK_INT < 33 ? "Android/data" : "Android/data/com.tencent.mm";
    }

    public boolean hasFolderGrant() {
        // The check follows folderGrantPath: below API 33 it looks for a persisted grant on
        // Android/data itself, from 33 on for a grant that covers the app subfolder.
        if (Build.VERSION.SDK_INT < 33) {
            return SafUtils.hasPersistedPermission(getContext(), folderGrantPath());
        }
        return SafUtils.hasPermissionForSubdir(getContext(), "com.tencent.mm");
    }

    /**
     * Opens the system folder picker on the folder to grant (result 2916 in the host, which keeps
     * the grant and calls navigateByMimeType again), with the tip on how to grant it on top.
     */
    public void requestFolderGrant() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The initial URI points the picker at primary:<folder> of the external storage documents
        // provider, so the user lands on the folder to grant.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri(
                "com.android.externalstorage.documents", "primary:" + folderGrantPath()));
        // The persistable and prefix flags let the grant cover the whole tree and outlast a
        // restart once the host keeps it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // Started from the activity, not the fragment, so result 2916 reaches the host's
        // onActivityResult.
        getActivity().startActivityForResult(intent, 2916);
        // Started after the picker so that the tip (dialog type 0) opens above it.
        Intent tip = new Intent(getContext(), PictureGlobalDialogActivity.class);
        tip.putExtra("GLOBAL_DIALOGA_TYPE", 0);
        startActivity(tip);
    }

    /**
     * Explains the storage access the scan needs. "Settings" asks for it: all-files access on
     * Android 11+ (2934), else the permission prompt the first time and the app settings later
     * (2935). The dialog stays until refreshPermissionDialog finds the access granted.
     */
    public void showPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        View dialogView = getLayoutInflater().inflate(R.layout.media_custom_dialog_permission, null);
        // The dialog is 80% of the screen wide, and its height wraps the content.
        permissionDialog = new CustomDialog(getContext(), (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT, dialogView, R.style.ActionSheetDialogStyle);
        TextView message = (TextView) permissionDialog.findViewById(R.id.cd_tv_message);
        // From Android 11 the text explains all-files access; before that it explains the runtime
        // storage permissions.
        message.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? R.string.app_name_content_10 : R.string.app_name_content_6);
        Button laterButton = (Button) permissionDialog.findViewById(R.id.cd_btn_confirm);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later only closes the dialog; businessMimeType stays set, and nothing reruns
                // until the next tap or grant result.
                permissionDialog.dismiss();
            }
        });
        Button settingsButton = (Button) permissionDialog.findViewById(R.id.cd_btn_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    PermissionUtils.requestAllFilesAccess(getActivity(), 2934);
                } else if (!SpHelper.contains(FIRST_GRANT_KEY)) {
                    SpHelper.putString(FIRST_GRANT_KEY, "done");
                    requestPermissions(STORAGE, 2935);
                } else {
                    AppInfo.openAppSettingsForResult(getActivity(), 2935);
                }
            }
        });
        permissionDialog.show();
    }

    /**
     * Called when the user comes back from a grant: with storage access the dialog closes and the
     * pending job opens; without it the dialog stays.
     */
    public void refreshPermissionDialog() {
        // Without access the dialog is left open so the user can try again.
        if (!PermissionUtils.isGranted()) {
            return;
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        // Reruns the stored job. Access is granted now, so the run may go on to the folder grant.
        // If businessMimeType is still "", getBusinessType returns "" and nothing opens.
        navigateByMimeType(businessMimeType);
        // A scan runs long: the first time, explain on top of it how to keep the app running in
        // the background (PictureGlobalDialogActivity type 2, steps per manufacturer).
        if (!SpHelper.contains(BACKGROUND_TIP_KEY)) {
            // The key is set before the tip starts, so the tip shows at most once even if the user
            // leaves it early.
            SpHelper.putString(BACKGROUND_TIP_KEY, "done");
            Intent tip = new Intent(getContext(), PictureGlobalDialogActivity.class);
            tip.putExtra("GLOBAL_DIALOGA_TYPE", 2);
            startActivity(tip);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Below Android 11 the prompts answer here, not in the host's onActivityResult.
        if (requestCode == 2935) {
            refreshPermissionDialog();
        } else if (requestCode == 2944 && PermissionUtils.isGranted()) {
            // After a first-run grant the default scan opens, which also replaces the stored job
            // when that code is known; a denial opens nothing.
            navigateByMimeType(ScanState.DEFAULT_SCAN_TYPE);
        }
    }

    /**
     * First run: until the user agreed (SpHelper "phone_init_finish20" = "finish"), the first show
     * of the home tab asks for consent to the user agreement and the privacy policy, once.
     */
    public void askConsentOnce() {
        // Both conditions are needed: the flag covers later launches, and the non-null dialog
        // covers this instance's repeated onResume and onHiddenChanged calls, which would
        // otherwise stack dialogs.
        if (consentDialog != null || "finish".equals(SpHelper.getString(CONSENT_KEY))) {
            return;
        }
        View dialogView = getLayoutInflater().inflate(R.layout.dl_picture_user_agree, null);
        consentDialog = new CustomDialog(getContext(), (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT, dialogView, R.style.loadingDialogStyle);
        // Not cancelable, so the back key or a tap outside cannot skip the choice.
        consentDialog.setCancelable(false);
        TextView title = (TextView) consentDialog.findViewById(R.id.agree_tv_title);
        title.setText(R.string.picture_user_agreement);
        TextView content = (TextView) consentDialog.findViewById(R.id.agree_tv_content);
        String agreement = getString(R.string.picture_userrights);
        String privacy = getString(R.string.picture_privrights);
        // The two link names are formatted into the content string and then found again in it to
        // place the spans.
        String text = getString(R.string.picture_user_agreement_content, agreement, privacy);
        SpannableString spannable = new SpannableString(text);
        setAgreementLink(spannable, text.indexOf(agreement), agreement.length(), "1");
        // The privacy name is searched from the end of the text; if a name is not found, -1 comes
        // back and setAgreementLink skips that link.
        setAgreementLink(spannable, text.lastIndexOf(privacy), privacy.length(), "2");
        content.setText(spannable);
        // Without a movement method the TextView would not pass taps to the ClickableSpans.
        content.setMovementMethod(ClickableLinkMovement.getInstance());
        Button agreeButton = (Button) consentDialog.findViewById(R.id.agree_btn_agree);
        agreeButton.setText(R.string.picture_agree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // App starts its SDKs from the next start on (App.onCreate reads this flag).
                SpHelper.putString(CONSENT_KEY, "finish");
                consentDialog.dismiss();
                // Storage is asked for straight after consent, so the first scan can start without
                // another tap.
                requestStorageOnFirstRun();
            }
        });
        Button disagreeButton = (Button) consentDialog.findViewById(R.id.agree_btn_disagree);
        disagreeButton.setText(R.string.picture_disagree);
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentDialog.dismiss();
                ToastUtils.show(getContext(), getString(R.string.picture_quit_app_remark));
                ((App) getActivity().getApplication()).finishActivities();
                getActivity().finish();
            }
        });
        consentDialog.show();
    }

    // useragree "1" is the user agreement and "2" the privacy policy in PictureUserAgreementActivity.
    public void setAgreementLink(SpannableString spannable, int start, int length, final String useragree) {
        // -1 means the name was not found; a span at a negative index would throw, so the link is
        // skipped.
        if (start < 0) {
            return;
        }
        // EXCLUSIVE_EXCLUSIVE keeps the span on exactly the name's characters. Example: a
        // 4-character name at index 10 covers 10 up to 14.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), PictureUserAgreementActivity.class);
                intent.putExtra("useragree", useragree);
                startActivity(intent);
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * After consent, asks for storage access right away (2943/2944); once granted, the host opens
     * the default scan (ScanState.DEFAULT_SCAN_TYPE).
     */
    public void requestStorageOnFirstRun() {
        // If access already exists nothing is requested, and then no default scan opens either.
        if (PermissionUtils.isGranted()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PermissionUtils.requestAllFilesAccess(getActivity(), 2943);
        } else {
            // Marks the first prompt as used, so the permission dialog later sends the user to
            // settings instead of asking in the app again.
            SpHelper.putString(FIRST_GRANT_KEY, "done");
            requestPermissions(STORAGE, 2944);
        }
    }
}
