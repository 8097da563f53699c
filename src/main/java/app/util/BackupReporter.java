/*
 * Builds a device report with the device id, brand, model, OS release and local time as yyyy-MM-dd
 * HH:mm:ss, serializes it to JSON with fastjson and posts it through PayHttpClient. The two
 * methods differ only in the entity class and the endpoint path. An IOException is printed and
 * sent to the crash reporter, while other exceptions propagate. Both methods return false on every
 * path, whatever the post does.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.calsatro.wx.entity.Backuplog;
import com.calsatro.wx.entity.Backupsuccess;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupReporter {
    public static boolean reportBackupLog(final Context context) {
        try {
            Backuplog backuplog = new Backuplog();
            // 当前时间
            Date date = new Date();
            // The formatter uses the device's default time zone and locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            backuplog.setPhoneId(DeviceUtils.getDeviceId(context));
            backuplog.setPhoneMaker(Build.BRAND);
            backuplog.setPhoneModel(Build.MODEL);
            backuplog.setPhoneOsVersion(Build.VERSION.RELEASE);
            backuplog.setCreateTime(sdf.format(date));
            // The server reply is not read; only an IOException from the post changes the flow.
            PayHttpClient.postJson("https://backup-server.example:8108/backuplog", JSON.toJSONString(backuplog));
        } catch (IOException ex) {
            ex.printStackTrace();
            CrashReport.postCatchedException(ex);
        }
        return false;
    }

    public static boolean reportBackupSuccess(final Context context) {
        try {
            Backupsuccess backupsuccess = new Backupsuccess();
            // 当前时间
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            backupsuccess.setPhoneId(DeviceUtils.getDeviceId(context));
            backupsuccess.setPhoneMaker(Build.BRAND);
            backupsuccess.setPhoneModel(Build.MODEL);
            backupsuccess.setPhoneOsVersion(Build.VERSION.RELEASE);
            backupsuccess.setCreateTime(sdf.format(date));
            PayHttpClient.postJson("https://backup-server.example:8108/backupsuccess", JSON.toJSONString(backupsuccess));
        } catch (IOException ex) {
            ex.printStackTrace();
            CrashReport.postCatchedException(ex);
        }
        return false;
    }

}
