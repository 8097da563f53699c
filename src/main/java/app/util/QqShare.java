/*
 * Hands a file to one fixed activity of another installed app through an ACTION_SEND intent, and
 * tests whether a file is at least 2 GB. Both methods take either a content: URI string or a plain
 * file path and branch on that prefix. Errors are swallowed and reported as false.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * QQ分享助手
 */

public class QqShare {
    /**
     * 调起QQ执行分享的页面
     *
     * @param activity 活动
     * @param context  应用上下文
     * @param path     文件地址，可以是uri类型，也可以是文件路径类型
     * @return 是否调起成功
     */
    public static boolean shareToQq(Activity activity, Context context, String path) {
        try {
            //获取uri
            Uri fileUri = null;
            if (!path.startsWith("content:")) {
                File tempFile = new File(path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(context,
                            AppInfo.getPackageName(context) + ".provider", tempFile);
                } else {
                    fileUri = Uri.fromFile(tempFile);
                }
            }else{
                fileUri = Uri.parse(path);
            }

            //准备跳转的qq页面
            context.grantUriPermission("com.tencent.mobileqq", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setType("*/*");
            // NEW_TASK is needed because the activity is started from the passed Context, which
            // need not be an Activity; the activity parameter is not used.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.DEFAULT");
            // The explicit component means no chooser appears; resolveActivity returns null when
            // that package or activity is not installed, and the method then returns false.
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");

            //确保页面存在才跳转
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 文件是否不小于2GB
     *
     * @param context 应用上下文
     * @param path    文件地址，可以是uri类型，也可以是文件路径类型
     * @return 文件是否不小于2GB
     */
    public static boolean isLargeFile(Context context, String path) {
        try {
            if (path.startsWith("content:")) {
                DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(path));
                if (documentFile != null && documentFile.exists()) {
                    // The threshold is 1024*1024*1024*2L = 2,147,483,648 bytes; the L makes the
                    // last multiplication long, because doubling 1073741824 as an int would
                    // overflow. A missing file, a directory or any exception gives false.
                    return (documentFile.length() >= (1024 * 1024 * 1024 * 2L));
                }

            } else {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    return (file.length() >= (1024 * 1024 * 1024 * 2L));
                }
            }

        } catch (Exception e) {
        }

        return false;
    }
}
