/*
 * Answers and requests the permissions the scan and permission screens need. Storage uses a single
 * test, isGranted(), which every storage-named check returns or negates; location and camera use
 * checkSelfPermission for each permission. Requests never show a runtime prompt: storage opens the
 * all-files-access settings page, location and camera open the app's settings page, and the caller
 * re-checks on return.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.calsatro.wx.App;

/**
 * Permission checks and requests. isGranted and the other storage checks of the scan screens are
 * true when the permission is granted. The three row checks of the permission screen
 * (isStorageAccessMissing, isLocationAccessMissing, isCameraAccessMissing) are true while the
 * permission is still missing, which shows the settings link that asks for it; a granted one
 * shows the "enabled" label.
 */
public class PermissionUtils {
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * Storage access is granted: all-files access on API 30+, READ and WRITE external storage below.
     */
    public static boolean isGranted() {
        // From API 30 only the all-files-access state decides. Below that, both legacy permissions
        // must be granted, and one alone gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }
        return isGranted(App.instance, Manifest.permission.READ_EXTERNAL_STORAGE)
                && isGranted(App.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasAllFilesAccess() {
        return isGranted();
    }

    public static boolean checkAllFilesAccess() {
        return isGranted();
    }

    public static boolean hasStoragePermission() {
        return isGranted();
    }

    public static boolean isManageStorageGranted() {
        return isGranted();
    }

    /**
     * Permission screen: storage access is still missing.
     */
    public static boolean isStorageAccessMissing() {
        return !isGranted();
    }

    /**
     * Permission screen: neither fine nor coarse location is granted yet.
     */
    public static boolean isLocationAccessMissing(Context context) {
        // Either location permission is enough to hide the row: coarse alone already makes this
        // false.
        return !isGranted(context, LOCATION[0]) && !isGranted(context, LOCATION[1]);
    }

    /**
     * Permission screen: the camera is not granted yet.
     */
    public static boolean isCameraAccessMissing(Context context) {
        return !isGranted(context, CAMERA[0]);
    }

    public static boolean isGranted(Context context, String permission) {
        // Anything but PERMISSION_GRANTED, whether denied or never requested, gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the system's all-files-access page for this app (API 30+).
     */
    public static void openManageStorageSettings(Context context) {
        Intent intent = allFilesAccessIntent(context);
        // NEW_TASK lets a non-Activity context, such as the application, start the page; no result
        // comes back this way.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The same page, for a result in onActivityResult(requestCode).
     */
    public static void requestAllFilesAccess(Activity activity, int requestCode) {
        // Started without NEW_TASK, so the result can reach the calling activity.
        activity.startActivityForResult(allFilesAccessIntent(activity), requestCode);
    }

    public static Intent allFilesAccessIntent(Context context) {
        // The package: URI points the settings page at this app rather than at the general list.
        return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
    }

    public static void requestLocationAccess(Activity activity, int requestCode) {
        requestAccess(activity, requestCode, LOCATION);
    }

    public static void requestCameraAccess(Activity activity, int requestCode) {
        requestAccess(activity, requestCode, CAMERA);
    }

    /**
     * Opens the app's settings page, where the user turns the permissions on, for a result: the
     * permission screen re-checks its rows in onActivityResult(requestCode), which a runtime
     * prompt (answered in onRequestPermissionsResult) would not reach.
     */
    public static void requestAccess(Activity activity, int requestCode, String[] permissions) {
        // Every call lands on the same settings page, whatever permissions it names, so location
        // and camera share this one path. requestCode only tags the result.
        AppInfo.openAppSettingsForResult(activity, requestCode);
    }
}
