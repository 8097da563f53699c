package app.util;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * 解压
 */

public class ZipUtils {

    /**
     * 解压 zip 压缩文件
     *
     * @param zipFilePath   压缩文件路径
     * @param descDir       解压目标文件夹
     * @param password      加密时使用的解压密码
     */
    public static void extractZip(String zipFilePath, String descDir, String password) {
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            // The UTF-8 charset is set before any other call on the archive.
            zipFile.setFileNameCharset("UTF-8");
            if (zipFile.isValidZipFile()) {
                File zipDir = new File(descDir);
                if (!zipDir.exists()) {
                    zipDir.mkdirs();
                }

                if (zipFile.isEncrypted()) {
                    // password must be non-null when this branch runs, because the
                    // NullPointerException from toCharArray is not caught here.
                    zipFile.setPassword(password.toCharArray());
                }
                zipFile.setRunInThread(false);
                zipFile.extractAll(descDir);
            }
        } catch (ZipException e) {
            //解压异常
            e.printStackTrace();
        }
    }

}
