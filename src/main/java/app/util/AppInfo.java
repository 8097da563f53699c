/*
 * Static helpers that read package details from PackageManager for the running app or a named
 * package, find the distribution channel, load agreement text from assets and open the system
 * app-details screen. Most lookups catch every exception and return a fallback of "", null, 0 or
 * false instead of throwing, so callers must handle those values. The version and name getters are
 * synchronized on the class. getChannel calls getPackageName and, when the manifest lookup fails,
 * falls back to readAssetJsonValue.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    /**
     * 获取当前应用的名称
     *
     * @param context
     * @return 应用名称
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the app label is a literal string rather than a resource;
            // getString then throws, the catch runs and "" is returned.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取当前应用的包名
     *
     * @param context
     * @return 包名
     */
    public static synchronized String getPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Returns the package name that PackageManager reports for the app's own package; the
            // result is null only when the lookup throws.
            return packageInfo.packageName;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前应用的版本号
     *
     * @param context
     * @return 版本号
     */
    public static synchronized int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer build number from the manifest; 0 is returned when the
            // lookup fails.
            return packageInfo.versionCode;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取当前应用的版本名称
     *
     * @param context
     * @return 版本名称
     */
    public static synchronized String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取给定应用的版本号
     *
     * @param context
     * @param packageName
     * @return 版本号
     */
    public static synchronized int getVersionCodeOf(Context context, String packageName) {
        try {
            // Looks up another package by name; a package that is not installed throws
            // NameNotFoundException, which gives 0 here and null in getVersionNameOf.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取的给定应用的版本名称
     *
     * @param context
     * @param packageName
     * @return 版本名称
     */
    public static synchronized String getVersionNameOf(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * 获取渠道
     *
     * @param context
     * @return 渠道名
     */
    public static synchronized String getChannel(Context context) {
        // Concatenating onto this empty string turns any meta-data value type into text, so an
        // integer 1001 becomes "1001".
        String channel = "";
        try {
            ApplicationInfo appInfo = context
                    .getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(getPackageName(context),
                            PackageManager.GET_META_DATA);
            if (appInfo == null) return "";
            // Reads the channel from the application's manifest meta-data; if metaData is null,
            // the resulting NullPointerException sends control to the asset fallback below.
            Object object = appInfo.metaData.get("UMENG_CHANNEL");
            // A missing key leaves the channel empty.
            if (object != null) channel = channel + object;

        } catch (Exception e) {
            try {
                // The fallback takes the "value" field of the .channel asset JSON.
                // readAssetJsonValue catches its own I/O and JSON errors and returns "" in those
                // cases, and anything else it throws is swallowed, which leaves channel as "".
                channel = readAssetJsonValue(context, ".channel");
                e.printStackTrace();
            } catch (Exception e2) {
            }
        }
        return channel;
    }

    /**
     * @param context
     * @param type    0:用户协议 1:隐私政策 2:支付协议 3:隐私声明 4:第三方sdk 5:信息收集 6:客服备注
     * @return 内容
     */
    public static String readAgreement(Context context, int gameId, int type) {
        String content = "";
        String channel = AppInfo.getChannel(context);
        // hw selects the _hw variants of the user, privacy and payment agreements (types 0–2);
        // types 3–6 use a single asset each, whatever the ROM.
        boolean hw = RomDetector.getRomType() == RomType.HUAWEI;
        try {
            String fileName = "";
            switch (type) {
                case 0:
                    fileName = hw ? "useragree_hw.txt" : "useragree.txt";
                    break;
                case 1:
                    fileName = hw ? "privagree_hw.txt" : "privagree.txt";
                    break;
                case 2:
                    fileName = hw ? "payagree_hw.txt" : "payagree.txt";
                    break;
                case 3:
                    fileName = "private_declare.txt";
                    break;
                case 4:
                    fileName = "js_third_party_list.txt";
                    break;
                case 5:
                    fileName = "js_userinfo_collect_list.txt";
                    break;
                case 6:
                    fileName = "service_remark.txt";
                    break;
            }
            // Only an IOException from opening or reading the asset is caught, in which case
            // content stays "".
            InputStream ins = context.getAssets().open(fileName);
            content = FileUtils2.readStream(ins);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * 读取json文件数据
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String readAssetJsonValue(Context context, String fileName) {
        String str = "";
        String data = "";
        try {
            InputStream ins = context.getAssets().open(fileName);
            // If the asset cannot be opened, str stays empty, the JSON parse below fails, and its
            // catch leaves data empty.
            str = FileUtils2.readStream(ins);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            JSONObject obj = new JSONObject(str);
            // toString turns whatever is stored under "value" into text, so a number or a nested
            // object also comes back as a string; a missing key throws JSONException and the
            // method returns "".
            data = obj.get("value").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 判断App进程的重要性是否为400（后台）
     *
     * @param context
     * @return
     */
    public static boolean isAppInBackground(Context context) {
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses =
                    activityManager.getRunningAppProcesses();
            // The first process whose name equals the package name decides the result; if no
            // process matches, or if any exception occurs, the method returns false.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName
                        .equals(context.getPackageName())) {
                    // Only the exact IMPORTANCE_BACKGROUND level counts; foreground, visible and
                    // service importance all return false.
                    return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * 去应用详情页面
     *
     * @param context
     */
    public static void openAppSettings(Context context) {
        try {
            Intent localIntent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the
            // application context, which the platform otherwise rejects.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            // Any failure to start the settings screen is ignored.
            context.startActivity(localIntent);
        } catch (Exception e) {

        }
    }

    /**
     * 判断包名对映的app是否存在
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null or empty name returns false without querying PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws when the package is absent, so reaching the next line means
            // the package is installed.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 去应用详情页面
     *
     * @param activity
     */
    public static void openAppSettingsForResult(Activity activity, int requestCode) {
        try {
            Intent localIntent = new Intent();
            // There is no NEW_TASK flag here because, with it, startActivityForResult would
            // deliver a canceled result at once instead of waiting for the settings screen to
            // close.
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            // The outcome arrives in the activity's onActivityResult with this requestCode.
            activity.startActivityForResult(localIntent, requestCode);
        } catch (Exception e) {

        }
    }

}
