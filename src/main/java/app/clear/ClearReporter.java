/*
 * Scans one folder, without going into subfolders, and turns the files that fit the chosen media
 * kind into LocalMedia entries inside a single LocalMediaFolder. getFolders takes each file's
 * extension and classifies it with kindOf, falling back to MimeUtils when the extension is not in
 * the lists. matches then filters the file, with inLength deciding for videos, and the entry is
 * built. The result holds at most one folder, named after the directory, and that folder is empty
 * when nothing matches.
 */
package app.clear;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import app.config.FileConfig;
import app.util.FileUtils2;
import app.util.MimeUtils;

import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.entity.LocalMediaFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of one media kind kept in a folder (the order screens' category folder, the
 * clear screen's cache folder) as a single folder holding all of them.
 */
public class ClearReporter {

    /**
     * Comma lists searched by kindOf; an extension belongs to the first list that contains it.
     */
    public static final String IMAGES = "jpg,jpeg,png,gif,webp,bmp";
    public static final String VIDEOS = "mp4,3gp,avi,mpg,mpeg,mov,amv,mkv,m4v";
    public static final String AUDIOS = "mqcc,3gpp,ogg,m4a,mp3,amr,slk,silk,wav,awb,aac,flac";

    public Activity activity;
    // FileConfig.ofImage/ofVideo/ofAudio/ofFile
    public int chooseMode;
    public boolean isGif;
    // Video length limits in seconds, 0 for none
    public int videoMaxSecond;
    public int videoMinSecond;
    public String businessType;
    public String businessMimeType;
    public String outputPath;

    public ClearReporter(Activity activity, int chooseMode, boolean isGif, int videoMaxSecond, int videoMinSecond,
                         String businessType, String businessMimeType, String outputPath) {
        this.activity = activity;
        this.chooseMode = chooseMode;
        this.isGif = isGif;
        this.videoMaxSecond = videoMaxSecond;
        this.videoMinSecond = videoMinSecond;
        this.businessType = businessType;
        this.businessMimeType = businessMimeType;
        this.outputPath = outputPath;
    }

    /**
     * One folder with the matching files of outputPath (by default the category folder of the
     * business type), or none when the folder is missing.
     */
    public List<LocalMediaFolder> getFolders() {
        List<LocalMediaFolder> folders = new ArrayList<>();
        String path = outputPath;
        if (path == null || path.isEmpty()) {
            path = FileUtils2.getCategoryDirPath(activity, businessType, businessMimeType);
        }
        File dir = new File(path);
        // listFiles returns null for a missing path, a non-directory or an unreadable one; the
        // empty list is then returned.
        File[] files = dir.listFiles();
        if (files == null) {
            return folders;
        }
        List<LocalMedia> medias = new ArrayList<>();
        for (File file : files) {
            // Subfolders and dot files are skipped, so only plain visible files are listed.
            if (file.isDirectory() || file.getName().startsWith(".")) {
                continue;
            }
            String ext = FileUtils2.getFileExtension(file.getName());
            ext = ext == null ? "" : ext.toLowerCase();
            String kind = kindOf(ext);
            if (kind == null) {
                // Used only when the name's extension is not in the lists; the extension MimeUtils
                // gives for the path replaces it, and kind stays null if MimeUtils returns null.
                String sniffed = MimeUtils.getExtension(file.getPath());
                if (sniffed != null) {
                    ext = sniffed;
                    kind = kindOf(ext);
                }
            }
            if (!matches(kind, ext, file)) {
                continue;
            }
            // Example: "A.JPG" gives ext "jpg", kind "image" and pictureType "image/jpeg"; "b.mp4"
            // gives "video/mp4"; an unknown kind gives "".
            String pictureType = kind == null ? "" : kind + "/" + (ext.equals("jpg") ? "jpeg" : ext);
            // The doc type code is filled in only in file mode; in the media modes it is 0.
            int typeCode = chooseMode == FileConfig.ofFile() ? FileUtils2.getDocTypeCode(ext) : 0;
            medias.add(new LocalMedia(file.getAbsolutePath(), file.lastModified(), typeCode, pictureType, 0, 0, file.length(), file.getName()));
        }
        LocalMediaFolder folder = new LocalMediaFolder();
        folder.setName(dir.getName());
        folder.setImages(medias);
        folders.add(folder);
        return folders;
    }

    public static String kindOf(String ext) {
        if (ext.isEmpty()) {
            return null;
        }
        // Wrapping both sides in commas makes the match exact: "mp" finds nothing, and "3gp" is a
        // video while "3gpp" is audio.
        if (("," + IMAGES + ",").contains("," + ext + ",")) {
            return "image";
        }
        if (("," + VIDEOS + ",").contains("," + ext + ",")) {
            return "video";
        }
        if (("," + AUDIOS + ",").contains("," + ext + ",")) {
            return "audio";
        }
        return null;
    }

    public boolean matches(String kind, String ext, File file) {
        if (chooseMode == FileConfig.ofImage()) {
            return "image".equals(kind) && (isGif || !ext.equals("gif"));
        }
        if (chooseMode == FileConfig.ofVideo()) {
            return "video".equals(kind) && inLength(file);
        }
        if (chooseMode == FileConfig.ofAudio()) {
            return "audio".equals(kind);
        }
        // Any other mode, such as files, takes every file whatever its kind.
        return true;
    }

    public boolean inLength(File file) {
        if (videoMaxSecond <= 0 && videoMinSecond <= 0) {
            return true;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            // The duration comes in milliseconds and is truncated, so 59999 ms counts as 59 s. A
            // missing duration makes parseLong throw, and the file is left out.
            long seconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            return (videoMaxSecond <= 0 || seconds <= videoMaxSecond) && seconds >= videoMinSecond;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                // Released in finally so the retriever is freed whether the check passed or
                // failed; an error while releasing is ignored.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
