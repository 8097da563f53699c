package app.util;

import java.io.File;

import d.a.a.a.b_2;
import d.a.a.c.a_2;

/**
 * 解压
 */

public class ZipUtils {

    /**
     * 解压 zip 压缩文件
     *
     * @param zipFilePath   压缩文件路径
     * @param descDir       解压目标文件夹
     * @param configuration 加密时使用的解压密码
     */
    public static void extractZip(String zipFilePath, String descDir, String configuration) {
        try {
            b_2 zipFile = new b_2(zipFilePath);
            // The UTF-8 charset is set before any other call on the archive.
            zipFile.b("UTF-8");
            if (zipFile.b()) {
                File zipDir = new File(descDir);
                if (zipDir.isDirectory() && !zipDir.exists()) {
                    zipDir.mkdirs();
                }

                if (zipFile.a()) {
                    // configuration must be non-null when this branch runs, because the
                    // NullPointerException from toCharArray is not caught here.
                    zipFile.a(configuration.toCharArray());
                }
                zipFile.a(false);
                zipFile.a(descDir);
            }
        } catch (a_2 e) {
            //解压异常
            e.printStackTrace();
        }
    }

}
