/*
 * Grants a free save only to a selection that lies entirely in the app's own order folders on
 * storage. checkMedia checks the shape of each item's path: the file's parent must have one of the
 * listed hidden category names, the grandparent must be named "." plus the app's package, and that
 * folder must sit directly in the storage root. filterMedia and needsVerify return the same
 * answer.
 */
package app.util;

import com.calsatro.wx.App;
import com.calsatro.wx.entity.LocalMedia;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Decides whether a selection may be saved without paying. Only items of the user's bought orders
 * qualify: the copies the app keeps in its hidden order folders under /.<package>/ (the folders the
 * order detail screens list). Anything else found on storage still needs the membership or a payment.
 */
public class MediaUtils {

    // The hidden category folders under /.<package>/ (FileUtils2.getCategoryDirPath)
    private static final List<String> HIDDEN_DIRS = Arrays.asList(".Images", ".TencImages", ".wxImages",
            ".Files", ".wxFiles", ".Videos", ".wxVideos", ".Audios", ".wxAudios", ".Commons");

    /**
     * True only for a non-empty selection whose every item lies in one of the app's hidden order
     * folders, and only when the caller counts those (withHidden).
     */
    public static boolean checkMedia(List<LocalMedia> medias, boolean withHidden) {
        // One failing item rejects the whole selection, so a null or empty list gives false rather
        // than a vacuous true.
        if (!withHidden || medias == null || medias.isEmpty()) return false;
        String root = FileUtils2.getExternalStoragePath();
        for (LocalMedia media : medias) {
            // A content: URI has no file path to inspect, so a selection from a document provider
            // never qualifies.
            if (media.getPath() == null || media.getPath().startsWith("content:")) return false;
            File dir = new File(media.getPath()).getParentFile();
            if (dir == null) return false;
            File top = dir.getParentFile();
            // Only direct children qualify: root/.<pkg>/.Images/a.jpg passes, but
            // root/.<pkg>/.Images/sub/a.jpg fails because its parent is named sub.
            boolean hidden = top != null && HIDDEN_DIRS.contains(dir.getName())
                    && top.getName().equals("." + AppInfo.getPackageName(App.instance)) && root.equals(top.getParent());
            if (!hidden) return false;
        }
        return true;
    }

    public static boolean filterMedia(List<LocalMedia> medias, boolean withHidden) { return checkMedia(medias, withHidden); }

    public static boolean needsVerify(List<LocalMedia> medias, boolean withHidden) { return checkMedia(medias, withHidden); }
}
