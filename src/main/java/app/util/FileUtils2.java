/*
 * Helpers for files and folders on Android: they create files and folders under external storage,
 * read and write text or bytes, search and delete folder trees, copy from file paths or content
 * URIs, and sort LocalMedia lists. Most methods catch their own exceptions and report failure as
 * an empty string, false, null, an empty collection or a partial result instead of throwing. The
 * folder-path helpers build paths from getExternalStoragePath and getOrCreateExternalDir. Many
 * writers call ensureFile first, so parent folders exist before a stream is opened.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.calsatro.wx.entity.LocalMedia;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.documentfile.provider.DocumentFile;

public class FileUtils2 {


    /**
     * Adding the File to an empty string turns it into its path text. If the lookup throws, the
     * caller gets "" instead of an exception.
     */
    public static String getExternalStoragePath() {
        String path = "";
        try {
            path += Environment.getExternalStorageDirectory();
        } catch (Exception e) {

        }
        return path;
    }

    public static File ensureFile(String filePath) {
        return ensureFile(new File(filePath));
    }

    /**
     * An existing file is returned untouched. Otherwise the parent folders are made first, because
     * createNewFile cannot create missing folders. The path needs a parent part, since
     * getParentFile returns null for a bare name. The results of mkdirs and createNewFile are not
     * checked, so a non-null result only means no IOException was raised. Null is returned on
     * IOException.
     */
    public static File ensureFile(File file) {
        try {
            if (file.exists()) {
                return file;
            }
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            Log.e("FileUtils", "", e);
            return null;
        }
    }

    /**
     * Returns true whenever no exception is raised, even if mkdirs did not create the folder.
     * Callers get no proof that the folder exists.
     */
    public static boolean ensureDir(File file) {
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            return true;
        } catch (Exception e) {
            Log.e("FileUtils", "create dir error", e);
            return false;
        }
    }

    /**
     * Same rule as the File overload: the path is wrapped in a File, mkdirs is attempted, and true
     * only means no exception occurred.
     */
    public static boolean ensureDir(String dirPath) {
        try {
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            return true;
        } catch (Exception e) {
            Log.e("FileUtils", "create dir error", e);
            return false;
        }
    }

    /**
     * Overwrites the file; it delegates with append set to false.
     */
    public static boolean writeString(String filePath, String charSequence) {
        return writeString(filePath, charSequence, false);
    }

    /**
     * Wraps the path in a File and keeps the caller's append flag.
     */
    public static boolean writeString(String filePath, String charSequence, boolean append) {
        return writeString(new File(filePath), charSequence, append);
    }

    /**
     * Overwrites the file; it delegates with append set to false.
     */
    public static boolean writeString(File file, String charSequence) {
        return writeString(file, charSequence, false);
    }

    /**
     * Null or empty text returns false before the file is touched, so this method never creates an
     * empty file. A missing file is created with its parent folders first. The text is encoded
     * with the platform default charset. With append true the bytes go after the existing content;
     * otherwise the file is truncated.
     */
    public static boolean writeString(File file, String charSequence, boolean append) {

        if (file == null || TextUtils.isEmpty(charSequence)) {
            return false;
        }

        if (!file.exists()) {
            // ensureFile can return null. The FileOutputStream constructor then throws, and the
            // catch below turns that into false.
            file = ensureFile(file);
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, append);
            fos.write(charSequence.getBytes());
            return true;
        } catch (Exception e) {
            Log.e("FileUtils", "", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("FileUtils", "", e);
                }
            }
        }
    }

    /**
     * Maps an extension without its dot to a family code. For example "pptx" gives 3 and "csv"
     * gives 9. Matching is case-sensitive, so "PDF" also falls to 9. A null argument throws,
     * because a switch on a null String raises NullPointerException.
     */
    public static int getDocTypeCode(String fileFix) {
        int code;
        switch (fileFix) {
            case "doc":
            case "docx":
            case "docm":
            case "dotx":
            case "wps":
                code = 0;
                break;
            case "xls":
            case "xlsx":
            case "xlsm":
                code = 1;
                break;
            case "pdf":
                code = 2;
                break;
            case "ppt":
            case "pptx":
            case "pptm":
            case "ppsx":
            case "ppsm":
            case "ppam":
            case "potm":
            case "potx":
                code = 3;
                break;
            case "txt":
            case "text":
                code = 4;
                break;
            case "chm":
                code = 5;
                break;
            default:
                code = 9;
                break;
        }
        return code;
    }

    /**
     * Builds <external storage>/Download/<AppInfo.getPackageName value> and makes the folder. For
     * example, storage "/storage/emulated/0" and name "x.y" give
     * "/storage/emulated/0/Download/x.y". Returns "" if any step throws. ensureDir returns true
     * unless it throws, so the folder may still be missing.
     */
    public static String getDownloadDir(Context context) {
        try {
            String dir = getExternalStoragePath();
            String appName = AppInfo.getPackageName(context);
            dir += File.separator + "Download" + File.separator + appName;
            if (ensureDir(new File(dir))) {
                return dir;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Follows the same steps as getDownloadDir and gives the same path.
     */
    public static String getDownloadDir2(Context context) {
        try {
            String dir = getExternalStoragePath();
            String appName = AppInfo.getPackageName(context);
            dir += File.separator + "Download" + File.separator + appName;
            if (ensureDir(new File(dir))) {
                return dir;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Picks a folder name directly under the external storage root. "20" gives "_Videos", "30"
     * gives "_Audios", and "50" or any other id gives "_Files". A null categoryId throws
     * NullPointerException. The folder is created if missing, and its absolute path is returned.
     */
    public static String getCategoryDir(Context context, String dirName, String categoryId) {
        String suffix = "_Files";
        if (!categoryId.equals("50")) {
            if (categoryId.equals("20")) {
                suffix = "_Videos";
            } else if (categoryId.equals("30")) {
                suffix = "_Audios";
            }
        }
        String dir = getOrCreateExternalDir(suffix).getAbsolutePath();
        return dir;
    }

    /**
     * Puts every category folder under a hidden "." + app-name root. It first creates a .nomedia
     * file there, which the Android media scanner treats as a marker to skip the folder. The
     * if-chain is checked top to bottom and the first match wins. Any combination that matches
     * nothing gets "/.Commons". For example, dirName "2" with categoryId "84" gives
     * ".<app>/.wxVideos", while dirName "7" with "84" gives ".<app>/.Commons".
     */
    public static String getCategoryDirPath(Context context, String dirName, String categoryId) {
        String appName = AppInfo.getPackageName(context);
        String rootDir = getExternalStoragePath() + "/." + appName;
        ensureFile(rootDir + "/.nomedia");

        String suffix = "/.Commons";
        // Id "84" never matches the plain id checks, so its folder depends only on dirName: "1",
        // "5", "2" or "3". Both arguments must be non-null, or equals throws.
        if (categoryId.equals("11")) {  //图像
            suffix = "/.Images";
        } else if (categoryId.equals("12")) {  //腾讯图像
            suffix = "/.TencImages";
        } else if (categoryId.equals("121")) {  //微信图像
            suffix = "/.wxImages";
        } else if (dirName.equals("1") && categoryId.equals("84")) {  //微信图像
            suffix = "/.wxImages";
        } else if (categoryId.equals("51")) {  //微信文件
            suffix = "/.wxFiles";
        } else if (dirName.equals("5") && categoryId.equals("84")) {  //微信文件
            suffix = "/.wxFiles";
        } else if (categoryId.equals("50")) {  //文件
            suffix = "/.Files";
        } else if (categoryId.equals("21")) {  //微信视频
            suffix = "/.wxVideos";
        } else if (dirName.equals("2") && categoryId.equals("84")) {  //微信视频
            suffix = "/.wxVideos";
        } else if (categoryId.equals("20")) {  //视频
            suffix = "/.Videos";
        } else if (categoryId.equals("31")) {  //微信音频
            suffix = "/.wxAudios";
        } else if (dirName.equals("3") && categoryId.equals("84")) {  //微信音频
            suffix = "/.wxAudios";
        } else if (categoryId.equals("30")) {  // 音频
            suffix = "/.Audios";
        }

        // path relative to external storage root
        String dir = getOrCreateExternalDir("." + appName + suffix).getAbsolutePath();
        // The suffix starts with "/", so joining gives a relative path such as ".<app>/.Images".
        // getOrCreateExternalDir then puts that path under the storage root.
        return dir;
    }

    /**
     * Shares the hidden root and .nomedia marker with getCategoryDirPath. suffixDir can hold
     * several levels, such as "a/b", because mkdirs creates each missing level.
     */
    public static String getAddFriendsDir(Context context, String suffixDir) {
        String appName = AppInfo.getPackageName(context);
        String rootDir = getExternalStoragePath() + "/." + appName;

        ensureFile(rootDir + "/.nomedia");

        // path relative to external storage root
        String dir = getOrCreateExternalDir("." + appName + "/.AddFriends/" + suffixDir).getAbsolutePath();
        return dir;
    }

    /**
     * Only the last path segment is read, so dots in folder names are ignored. "/a.b/c" gives "",
     * "x.tar.gz" gives "gz", and "x." gives "". Any exception, for example from a null path, also
     * gives "".
     */
    public static String getFileExtension(String filepath){
        try {
            String exten = "";
            File file = new File(filepath);
            String filename = file.getName();
            int dix = filename.lastIndexOf(".");//最后一个.(即后缀名前面的.)
            if (dix == -1) {
                return "";
            } else {
                exten = filename.substring(dix + 1);//提取后缀名
                return exten;
            }
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Same search as getFileExtension, but the dot is kept. "x.tar.gz" gives ".gz". A name that
     * starts with its only dot, such as ".nomedia", gives the whole name.
     */
    public static String getExtensionWithDot(String filepath){
        try {
            String exten = "";
            File file = new File(filepath);
            String filename = file.getName();
            int dix = filename.lastIndexOf(".");//最后一个.(即后缀名前面的.)
            if (dix == -1) {
                return "";
            } else {
                exten = filename.substring(dix);
                return exten;
            }
        }catch (Exception e){
            return "";
        }
    }


    /**
     * dirPath is taken relative to the external storage root and joined with "/". The File is
     * returned whether or not mkdirs succeeded, so callers that need the folder to exist must
     * check it themselves.
     */
    public static File getOrCreateExternalDir(String dirPath) {
        File sdcard = Environment.getExternalStorageDirectory();
        File file = new File(sdcard + "/" + dirPath);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Each line is trimmed and ends with "\r\n", and then the whole result is trimmed. For
     * example, "  a \n\n b " becomes "a\r\n\r\nb": blank middle lines stay, but outer blank lines
     * go. FileReader uses the default charset. Any read error is swallowed, and the lines read so
     * far are returned. If the FileReader constructor fails, fileReader is still null, and the
     * NullPointerException from close is swallowed too.
     */
    public static String readFileToString(File file) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String readString = "";
        try {

            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String temp = null;
            while ((temp = bufferedReader.readLine()) != null) {
                readString = readString + temp.trim() + "\r\n";
            }
            return readString.trim();
        } catch (Exception e) {

        } finally {
            try {
                fileReader.close();
                bufferedReader.close();
            } catch (Exception e) {
            }
        }
        return readString.trim();
    }

    /**
     * 描述：判断一个文件是否存在.
     *
     * @param strFile String 文件的路径
     * @return boolean
     */
    public static boolean fileExists(String strFile) {
        // A null path makes the File constructor throw, and that is reported as false.
        try {
            File f = new File(strFile);
            return f.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Strings that start with "content:" are checked through DocumentFile as content URIs;
     * anything else is treated as a file path. Any exception, including one from a null string,
     * leaves the result false.
     */
    public static boolean uriOrFileExists(Context context, String strUri) {
        boolean exists = false;
        try {
            if (strUri.startsWith("content:")) {
                Uri uri = Uri.parse(strUri);
                exists = DocumentFile.fromSingleUri(context, uri).exists();
            } else {
                File f = new File(strUri);
                exists = f.exists();
            }
        } catch (Exception e) {
        }
        return exists;
    }

    /**
     * Walks the tree depth-first. A name matches when it contains fileName after the name is
     * lowercased, so only a lowercase fileName can match letters. Matching folders are added
     * whatever ext is, and every folder is searched. Matching files are kept only when the text
     * after their last dot equals ext exactly, case included. For example, "report.PDF" with
     * fileName "rep" and ext "pdf" is left out. Paths containing "tempFolder" are never added, but
     * such folders are still searched.
     */
    public static List<File> findFiles(String path, String fileName, String ext ) {
        List<File> fileList = new ArrayList<File>();
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                if (files != null) {
                    for (File file2 : files) {
                        if (file2.isDirectory()) {// 如果是目录
                            if (file2.getName().toLowerCase().lastIndexOf(fileName) > -1) {
                                if(!file2.getAbsolutePath().contains("tempFolder"))
                                    fileList.add(file2);
                            }
                            // Folders are searched even when they matched or were excluded.
                            // Results from below are added after the folder itself.
                            fileList.addAll(findFiles(file2, fileName, ext));
                        } else {
                            if (file2.getName().toLowerCase().lastIndexOf(fileName) > -1) {
                                if(!file2.getAbsolutePath().contains("tempFolder")) {
                                    String tp = file2.getName().substring(file2.getName().lastIndexOf(".") + 1);
                                    if (tp.equals(ext)){
                                        fileList.add(file2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Same rules as the String overload; the String overload hands every subfolder to this method.
     */
    public static List<File> findFiles(File file, String fileName, String ext ) {
        List<File> fileList = new ArrayList<File>();
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                if (files != null) {
                    for (File file2 : files) {
                        if (file2.isDirectory()) {// 如果是目录
                            if (file2.getName().toLowerCase().lastIndexOf(fileName) > -1) {
                                if(!file2.getAbsolutePath().contains("tempFolder"))
                                    fileList.add(file2);
                            }
                            fileList.addAll(findFiles(file2, fileName, ext));
                        } else {
                            if (file2.getName().toLowerCase().lastIndexOf(fileName) > -1) {
                                if(!file2.getAbsolutePath().contains("tempFolder")) {
                                    String tp = file2.getName().substring(file2.getName().lastIndexOf(".") + 1);
                                    if (tp.equals(ext)){
                                        fileList.add(file2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * realName, dirNames and dirExclude are lists with each entry wrapped in "$", such as
     * "$DCIM$Music$", so a name matches only as a whole entry. An excluded folder is skipped with
     * all its content. A folder named in dirNames is mapped by its name and not searched further.
     * Other folders are searched. Files are mapped only when their exact name is in realName. Keys
     * are bare names, so a later entry with the same name replaces an earlier one. A null list
     * makes indexOf throw; the catch then returns the entries gathered so far.
     */
    public static Map<String, String> findFilesByName(String path, String realName, String dirNames, String dirExclude) {
        Map<String, String> map = new HashMap<>();
        try {
            File f = new File(path);
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File item : files) {
                        if (item.isDirectory()) {
                            if (dirExclude.indexOf("$" + item.getName() + "$") > -1) {
                                // excluded directory: skip
                            } else if (dirNames.indexOf("$" + item.getName() + "$") > -1) {
                                map.put(item.getName(), item.getAbsolutePath());
                            } else {
                                // Subfolders go to the File overload, and their results are merged
                                // in with putAll, which replaces entries that share a key.
                                map.putAll(findFilesByName(item, realName, dirNames, dirExclude));
                            }
                        } else {
                            String name = item.getName();
                            String ap = item.getAbsolutePath();
                            if (realName.indexOf("$" + name + "$") > -1) {
                                map.put(name, ap);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return map;
    }

    /**
     * Same rules as the String overload, starting from a File. Each level catches its own
     * exceptions, so a failure deep in the tree only loses that folder's entries.
     */
    public static Map<String, String> findFilesByName(File f, String realName, String dirNames, String dirExclude) {
        Map<String, String> map = new HashMap<>();
        try {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File item : files) {
                        if (item.isDirectory()) {
                            if (dirExclude.indexOf("$" + item.getName() + "$") > -1) {
                                // excluded directory: skip
                            } else if (dirNames.indexOf("$" + item.getName() + "$") > -1) {
                                map.put(item.getName(), item.getAbsolutePath());
                            } else {
                                map.putAll(findFilesByName(item, realName, dirNames, dirExclude));
                            }
                        } else {
                            String name = item.getName();
                            String ap = item.getAbsolutePath();
                            if (realName.indexOf("$" + name + "$") > -1) {
                                map.put(name, ap);
                            }
                        }
                    }
                }
            }
        } catch (Exception e){

        }
        return map;
    }

    /**
     * Wraps the path and hands it to the File overload. A null path ends silently in the catch.
     */
    public static void deleteRecursively(String strFile) {
        try {
            File f = new File(strFile);
            deleteRecursively(f);
        } catch (Exception e) {
        }
    }

    /**
     * 描述：清空目录内容.
     *
     */
    public static void clearContents(String strFile) {
        // Delegates to the File overload, which keeps the folder itself.
        try {
            File f = new File(strFile);
            clearContents(f);
        } catch (Exception e) {
        }
    }

    /**
     * 遍历文件夹下面的所有文件
     *
     * @param s 文件路径
     */
    public static ArrayList<File> listAllFiles(File s) {
        // Lists entries in pre-order: each entry is added before its own contents, so a folder
        // always comes before its children. If s is not a folder, listFiles gives null, the loop
        // throws, and an empty list is returned. The size is logged at every level of the
        // recursion.
        ArrayList<File> result = new ArrayList<>();
        try {
            File[] lists = s.listFiles();
            for (int i = 0; i < lists.length; i++) {
                File f = lists[i];
                result.add(f);
                if (f.isDirectory()) {
                    result.addAll(listAllFiles(f));
                }
            }
            Log.i("test", "" + result.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A plain file is deleted. For a folder, only the children are removed and the folder itself
     * stays, unlike deleteRecursively. A missing path does nothing.
     */
    public static void clearContents(File f) {
        try {
            if (!f.exists()) // 判断路径是否存在
            {
                return;
            }

            if (f.isFile()) // 判断路径是否为文件
            {
                f.delete();
            } else if (f.isDirectory()) { // 判断路径是否为目录
                File[] childFiles = f.listFiles(); // 获取路径下的所有子文件(包括目录)
                for (int i = 0; i < childFiles.length; i++) {
                    deleteRecursively(childFiles[i]); // 递归删除所有文件、目录
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * 递归删除所有文件、目录
     */
    public static void deleteRecursively(File f) {
        // Children go first, because File.delete fails on a folder that is not empty. The results
        // of delete are not checked, and all exceptions are swallowed, so the caller cannot tell
        // whether anything remains.
        try {
            // 判断不存在直接返回
            if (!f.exists()) {
                return;
            }

            // 判断是否为文件
            if (f.isFile()) {
                f.delete();
            }
            // 判断是否为目录
            else if (f.isDirectory()) {
                // 获取下面所有的文件和目录
                File[] childFiles = f.listFiles();
                for (int i = 0; i < childFiles.length; i++) {
                    // 递归删除文件和目录
                    deleteRecursively(childFiles[i]);
                }
            }
            // 删除自身
            f.delete();
        } catch (Exception e) {
        }
    }

    /**
     * des:写 byte 类型到文件
     *
     * @param filePath filePath
     * @param byteData byteData
     */
    public static boolean writeBytes(String filePath, byte[] byteData) {
        // The write is tried only while external storage reports MEDIA_MOUNTED, even for a path
        // elsewhere. Otherwise false is returned at once. Missing parent folders are made, an
        // existing file is deleted and then created again, and true is set only after the whole
        // array has been written. Close errors are ignored.
        boolean isWriteSuccess = false;
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            // 判断内存卡状态
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                // 判断父目录是否存在
                File parentDir = file.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                // 保证filePath文件唯一性
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } else {
                return false;
            }
            fos = new FileOutputStream(file);
            fos.write(byteData);
            isWriteSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("writeException：", filePath);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return isWriteSuccess;
    }

    /**
     * des:写 byte 类型到文件
     *
     * @param filePath   filePath
     * @param byteData   byteData
     * @param isContinue 未使用
     */
    public static boolean writeBytesBuffered(String filePath, byte[] byteData, boolean isContinue) {
        // Same steps as writeBytes, with the write buffered. isContinue is not read, so the file
        // is always replaced.
        boolean isWriteSuccess = false;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File file = new File(filePath);
            // 判断内存卡状态
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                // 判断父目录是否存在
                File parentDir = file.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                // 保证filePath文件唯一性
                if (file.exists()) {
                    file.delete();
                }

                file.createNewFile();
            } else {
                return false;
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(byteData);
            // This flush moves the buffered bytes into fos before success is recorded. The finally
            // block closes fos before bos, so the data cannot rely on bos.close to flush it.
            bos.flush();
            isWriteSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("writeException：", filePath);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
        }
        return isWriteSuccess;
    }

    /**
     * 按名称排序
     */
    public static List<LocalMedia> sortByName(List<LocalMedia> list) {
        // A null list gives a new empty list. Any other list is sorted in place and returned. The
        // comparator reverses compareTo, so names come out in descending order: "a", "c", "b"
        // becomes "c", "b", "a". An exception during sorting, such as a null name, is printed, and
        // the list is returned.
        if (list == null) {
            return new ArrayList<>();
        }
        try {
             Collections.sort(list, new Comparator<LocalMedia>() {
                 @Override
                 public int compare(LocalMedia a, LocalMedia b) {
                     if (a.getName().compareTo(b.getName()) < 0) {
                         return 1;
                     } else if (a.getName().compareTo(b.getName()) == 0) {
                         return 0;
                     } else {
                         return -1;
                     }
                 }
             });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 时长排序
     */
    public static List<LocalMedia> sortByDuration(List<LocalMedia> list) {
        // Sorts in place with the longest duration first: 30, 120, 60 becomes 120, 60, 30. A null
        // list gives a new empty list, and exceptions during sorting are printed, not thrown.
        if (list == null) {
            return new ArrayList<>();
        }
        try {
            Collections.sort(list, new Comparator<LocalMedia>() {
                @Override
                public int compare(LocalMedia a, LocalMedia b) {
                    if (a.getDuration() < b.getDuration()) {
                        return 1;
                    } else if (a.getDuration() == b.getDuration()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Copies a file path or content uri; a failed copy in either branch throws an IOException.
     */
    public static void copyFileOrUri(Context context, String fromFile, String toFile) throws IOException {
        // A false result from copyUriToFile becomes an IOException. IOExceptions are rethrown
        // unchanged, and any other exception, such as the NullPointerException from a null
        // fromFile, is wrapped in an IOException.
        try {
            if (fromFile.startsWith("content:")) {
                Uri uri = Uri.parse(fromFile);
                if (!copyUriToFile(context, uri, toFile)) throw new IOException("copy failed: " + fromFile);
            } else {
                copyFile(fromFile, toFile);
            }
        } catch (Exception e) {
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /**
     * 复制单个文件, given the source path.
     */
    public static void copyFile(String fromFile, String toFile) throws IOException {
        // Wraps the source path in a File and uses the same copy rules.
        copyFile(new File(fromFile), toFile);
    }

    /**
     * 复制单个文件
     */
    public static void copyFile(File from, String toFile) throws IOException {
        // The source is opened first, so a missing source throws before the destination is
        // touched. An existing destination is removed with deleteRecursively, which also removes a
        // folder and its contents, and is then created again. Bytes are copied in 1024-byte
        // chunks. Read and write errors go to the caller, while close errors are only logged.
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(from);
            File file = new File(toFile);
            if (!file.exists()) {
                ensureFile(toFile);
            } else {
                deleteRecursively(toFile);
                ensureFile(toFile);
            }
            fos = new FileOutputStream(toFile);
            byte[] buff = new byte[1024];
            int len;
            while ((len = fis.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e("FileUtils", "", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("FileUtils", "", e);
                }
            }
        }
    }

    /**
     * Any exception while opening, creating or copying is logged and reported as false, not
     * thrown. ensureFile makes the destination and its parent folders before the output stream
     * opens. Close errors are only logged, so true can still be returned after one.
     */
    public static boolean copyUriToFile(Context context, Uri uri, String toFile) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = (FileInputStream) context.getContentResolver().openInputStream(uri);
            byte[] buff = new byte[1024];
            int len;
            ensureFile(toFile);
            fos = new FileOutputStream(toFile);
            while ((len = fis.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
        } catch (Exception e){
            LogUtils.logError("FileUtils", "copyFile方法执行异常：%s Uri地址:%s toFile地址：%s", e.toString(), uri.toString(), toFile);
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e("FileUtils", "", e);
                    LogUtils.logError("FileUtils", "copyFile方法from.close执行异常：%s", e.toString());
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("FileUtils", "", e);
                    LogUtils.logError("FileUtils", "copyFile方法to.close执行异常：%s", e.toString());
                }
            }
        }

        return true;
    }

    /**
     * A missing file is created empty, and its size is reported as 0, so calling this has a side
     * effect. For an existing file the size is read from available() on a new stream. Exceptions
     * are printed, and the size stays 0.
     */
    public static long getFileSize(File f) throws Exception {
        long size = 0;
        try {
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                size = fis.available();  //单位b
                fis.close();
            } else {
                f.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 读取流
     */
    public static String readStream(InputStream is) {
        // Decodes the stream as GBK and ends each line with "\n", so "a\r\nb" becomes "a\nb\n".
        // The stream is not closed here; the caller still owns it. A read error keeps the lines
        // read so far.
        InputStreamReader isr;
        try {
            isr = new InputStreamReader(is, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            isr = null;
        }
        BufferedReader br = new BufferedReader(isr);
        StringBuffer buffer = new StringBuffer("");
        try {
            String line;
            while ((line = br.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

}
