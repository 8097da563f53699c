package app.util;

import com.calsatro.wx.entity.LocalMedia;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Decides whether a selection may be saved without paying. Only media the app already saved
 * itself (after a payment or as a member) qualify: saving such a copy again recovers nothing new.
 * Anything else found on storage still needs the membership or a payment.
 */
public class MediaUtils {

    // The visible folders the app saves into (MediaExporter, FileUtils2.getCategoryDir)
    private static final List<String> SAVE_DIRS = Arrays.asList("Images", "_Videos", "_Audios", "_Files");
    // The hidden category folders under /.<package>/ (FileUtils2.getCategoryDirPath)
    private static final List<String> HIDDEN_DIRS = Arrays.asList(".Images", ".TencImages", ".wxImages",
            ".Files", ".wxFiles", ".Videos", ".wxVideos", ".Audios", ".wxAudios", ".Commons");

    /**
     * True only for a non-empty selection whose every item lies in one of the app's own save
     * folders; withHidden also counts the hidden copies under /.<package>/.
     */
    public static boolean checkMedia(List<LocalMedia> medias, boolean withHidden) {
        if (medias == null || medias.isEmpty()) return false;
        String root = FileUtils2.getExternalStoragePath();
        for (LocalMedia media : medias) {
            if (media.getPath() == null || media.getPath().startsWith("content:")) return false;
            File dir = new File(media.getPath()).getParentFile();
            if (dir == null) return false;
            File top = dir.getParentFile();
            boolean saved = SAVE_DIRS.contains(dir.getName()) && root.equals(dir.getParent());
            boolean hidden = withHidden && top != null && HIDDEN_DIRS.contains(dir.getName())
                    && top.getName().startsWith(".") && root.equals(top.getParent());
            if (!saved && !hidden) return false;
        }
        return true;
    }

    public static boolean filterMedia(List<LocalMedia> medias, boolean withHidden) { return checkMedia(medias, withHidden); }

    public static boolean needsVerify(List<LocalMedia> medias, boolean withHidden) { return checkMedia(medias, withHidden); }
}
