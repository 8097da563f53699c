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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calsatro.wx.App;

/**
 * Permission checks and requests. Each check is true when the permission is granted.
 */
public class PermissionUtils {
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * Storage access: all-files access on API 30+, READ and WRITE external storage below.
     */
    public static boolean hasStorageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }
        return isGranted(App.instance, Manifest.permission.READ_EXTERNAL_STORAGE)
                && isGranted(App.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isGranted() {
        return hasStorageAccess();
    }

    public static boolean hasAllFilesAccess() {
        return hasStorageAccess();
    }

    public static boolean checkAllFilesAccess() {
        return hasStorageAccess();
    }

    public static boolean hasStoragePermission() {
        return hasStorageAccess();
    }

    public static boolean isManageStorageGranted() {
        return hasStorageAccess();
    }

    /**
     * Either fine or coarse location.
     */
    public static boolean hasLocationAccess(Context context) {
        return isGranted(context, LOCATION[0]) || isGranted(context, LOCATION[1]);
    }

    public static boolean hasCameraAccess(Context context) {
        return isGranted(context, CAMERA[0]);
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the system's all-files-access page for this app (API 30+).
     */
    public static void openManageStorageSettings(Context context) {
        Intent intent = allFilesAccessIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The same page, for a result in onActivityResult(requestCode).
     */
    public static void requestAllFilesAccess(Activity activity, int requestCode) {
        activity.startActivityForResult(allFilesAccessIntent(activity), requestCode);
    }

    public static Intent allFilesAccessIntent(Context context) {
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
     * Asks the system for permissions not yet granted. Once granted, the only change left is to
     * revoke it, so the app's settings page opens for a result in onActivityResult(requestCode).
     */
    public static void requestAccess(Activity activity, int requestCode, String[] permissions) {
        for (String permission : permissions) {
            if (isGranted(activity, permission)) {
                AppInfo.openAppSettingsForResult(activity, requestCode);
                return;
            }
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
