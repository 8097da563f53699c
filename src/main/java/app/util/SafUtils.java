/*
 * Reads, copies and deletes files in Android/data through document URIs built on one granted tree.
 * treeRoot picks the tree a relative path falls under, buildTreeUri and toFilePath turn paths and
 * document ids into openable strings, and hasPersistedPermission checks the grant. The gallery
 * flow runs in order: copyCacheFiles copies the gallery's cache files to a local folder and
 * returns a URI-to-copy map; clearThumbnailEntries deletes the chosen items and scrubs recovered
 * images out of those copies; copyFile writes a changed copy back over its document.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import app.event.RxBus;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Storage Access Framework access to Android/data (API 30+), where plain file access is closed.
 * The user grants a folder tree once: "Android/data" on API 30-32, "Android/data/<package>" from
 * API 33 on. Paths here are relative to the shared storage root ("Android/data/com.tencent.mm"),
 * document ids are "primary:" + that path.
 */
public class SafUtils {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    // Local copies of the gallery caches, below the clear screen's output folder
    public static final String SAF_CACHE = ".SafCache";

    // Names of the images the native ExtractImags carves: <container>_<offset>.<ext>
    public static final Pattern CARVED = Pattern.compile("^(.+)_(\\d+)\\.(jpg|png)$");

    /**
     * The granted tree a path is read through: "Android/data" below API 33; from API 33 the
     * package folder, which for the gallery scans (isUserFile) is the gallery's.
     */
    public static String treeRoot(String relPath, boolean isUserFile) {
        String root;
        // Example: on API 33+ outside a gallery scan, Android/data/<pkg>/files takes its first
        // three segments, giving Android/data/<pkg>. Below API 33 every path uses Android/data.
        if (Build.VERSION.SDK_INT < 33) {
            root = "Android/data";
        } else if (isUserFile) {
            root = "Android/data/" + getGalleryPackageName();
        } else {
            String[] parts = relPath.split("/");
            // With three segments or fewer, for example Android/data itself, the path is its own
            // root.
            root = parts.length > 2 ? parts[0] + "/" + parts[1] + "/" + parts[2] : relPath;
        }
        // A path outside the chosen root, for example Android/data/<other> when the gallery's tree
        // was picked, becomes its own tree. This keeps the document URI always inside the tree
        // URI.
        if (!relPath.equals(root) && !relPath.startsWith(root + "/")) {
            root = relPath;
        }
        return root;
    }

    /**
     * Tree-document URI of relPath inside its granted tree, e.g.
     * .../tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata%2Fcom.tencent.mm.
     */
    public static Uri buildTreeUri(String relPath, boolean isUserFile) {
        // Both ids carry the primary: volume prefix. The tree id names the granted folder, and the
        // document id names the target inside it.
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + treeRoot(relPath, isUserFile));
        return DocumentsContract.buildDocumentUriUsingTree(tree, "primary:" + relPath);
    }

    /**
     * What a scanned document is opened by: its content: URI (tree-document) from API 30, the
     * plain file path below.
     */
    public static String toFilePath(String documentId, boolean isUserFile) {
        // Everything after the first colon is the path below the storage root. An id with no colon
        // is taken whole, since indexOf gives -1.
        String relPath = documentId.substring(documentId.indexOf(':') + 1);
        if (Build.VERSION.SDK_INT <= 29) {
            return FileUtils2.getExternalStoragePath() + "/" + relPath;
        }
        return buildTreeUri(relPath, isUserFile).toString();
    }

    /**
     * A persisted read and write grant on exactly this tree.
     */
    public static boolean hasPersistedPermission(Context context, String relPath) {
        try {
            for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
                Uri uri = permission.getUri();
                // Only an exact tree counts: a grant on Android/data does not satisfy a check for
                // Android/data/<pkg>, and read-only grants are rejected.
                if (AUTHORITY.equals(uri.getAuthority()) && DocumentsContract.isTreeUri(uri)
                        && ("primary:" + relPath).equals(DocumentsContract.getTreeDocumentId(uri))
                        && permission.isReadPermission() && permission.isWritePermission()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any lookup failure is logged and reported as no grant.
            LogUtils.error("SafUtils", "hasPersistedPermission: %s", e.toString());
        }
        return false;
    }

    public static boolean hasPermissionForGallery(Context context) {
        return hasPermissionForSubdir(context, getGalleryPackageName());
    }

    /**
     * The grant on one package folder in Android/data (API 33+).
     */
    public static boolean hasPermissionForSubdir(Context context, String packageName) {
        return hasPersistedPermission(context, "Android/data/" + packageName);
    }

    /**
     * The system gallery of this ROM, whose folder in Android/data holds its caches.
     */
    public static String getGalleryPackageName() {
        switch (RomDetector.getRomType()) {
            case HUAWEI:
                return "com.huawei.photos";
            case HONOR:
                return "com.hihonor.photos";
            case XIAOMI:
                return "com.miui.gallery";
            case OPPO:
                return "com.coloros.gallery3d";
            case VIVO:
                return "com.vivo.gallery";
            case MEIZU:
                return "com.meizu.media.gallery";
            default:
                return "com.android.gallery3d";
        }
    }

    /**
     * Copies the gallery's cache and thumbnail files (paths below its folder that contain "cache"
     * or "thumb"; not plain .jpg/.png files nor gallery_disk_cache, which the SAF scan lists
     * itself) to <external files>/.SafCache/<same path>, where ExtractImags and ThumbnailDb read
     * them. Returns original document URI -> local copy. Earlier copies are removed first.
     */
    public static HashMap<String, String> copyCacheFiles(Context context) {
        HashMap<String, String> map = new HashMap<>();
        try {
            // Any failure in this block, for example a missing external files dir, is logged, and
            // the map keeps whatever was copied before it.
            File local = new File(context.getExternalFilesDir("").getPath(), SAF_CACHE);
            FileUtils2.deleteRecursively(local);
            String galleryPath = "Android/data/" + getGalleryPackageName();
            // baseLen is the length of the gallery folder's path. The name filter in copyTree
            // therefore looks only below it, and the package name itself can never match cache or
            // thumb.
            copyTree(context, buildTreeUri(galleryPath, true), "primary:" + galleryPath, galleryPath.length(), local, map);
        } catch (Exception e) {
            LogUtils.error("SafUtils", "copyCacheFiles: %s", e.toString());
        }
        return map;
    }

    public static void copyTree(Context context, Uri treeUri, String documentId, int baseLen, File local, HashMap<String, String> map) {
        ContentResolver resolver = context.getContentResolver();
        // One query per folder, recursing depth-first into subfolders with the same tree URI, so
        // every child stays addressable through the gallery grant.
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId);
        String[] projection = {DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_LAST_MODIFIED};
        Cursor cursor = resolver.query(children, projection, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String childId = cursor.getString(0);
                String name = cursor.getString(1);
                String relPath = childId.substring(childId.indexOf(':') + 1);
                if (DocumentsContract.Document.MIME_TYPE_DIR.equals(cursor.getString(2))) {
                    copyTree(context, treeUri, childId, baseLen, local, map);
                    continue;
                }
                // Example: Android/data/<gallery>/cache/x.0 leaves /cache/x.0 below the base and
                // is copied. A file named .../cache/a.jpg is skipped for its extension, and
                // anything in gallery_disk_cache/ is skipped too.
                String below = relPath.substring(Math.min(baseLen, relPath.length())).toLowerCase();
                String lower = name.toLowerCase();
                if (!(below.contains("cache") || below.contains("thumb")) || below.contains("gallery_disk_cache/")
                        || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
                    continue;
                }
                Uri source = DocumentsContract.buildDocumentUriUsingTree(treeUri, childId);
                // The copy mirrors the full relative path under .SafCache, so same-named
                // containers in different folders never overwrite each other.
                File target = new File(local, relPath);
                try {
                    target.getParentFile().mkdirs();
                    InputStream in = resolver.openInputStream(source);
                    try {
                        copyStream(in, new FileOutputStream(target));
                    } finally {
                        in.close();
                    }
                    // Set after copyStream has closed the copy, because writing the file changes
                    // its modification time.
                    target.setLastModified(cursor.getLong(3));
                    // Only fully copied files enter the map. A failed copy is logged and the walk
                    // goes on with the next child.
                    map.put(source.toString(), target.getAbsolutePath());
                } catch (Exception e) {
                    LogUtils.error("SafUtils", "copy %s: %s", relPath, e.toString());
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the local copy back over the SAF document it was made from.
     */
    public static boolean copyFile(Context context, String localPath, String safTarget) {
        try {
            // Mode wt truncates the document first, so a copy shorter than the original leaves no
            // old tail bytes. copyStream closes out.
            OutputStream out = context.getContentResolver().openOutputStream(Uri.parse(safTarget), "wt");
            InputStream in = new FileInputStream(localPath);
            try {
                copyStream(in, out);
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            LogUtils.error("SafUtils", "copyFile %s: %s", safTarget, e.toString());
            return false;
        }
    }

    /**
     * A content: URI gives back its persisted grant; a local path is deleted.
     */
    public static void releaseOrDeletePath(Context context, String path) {
        try {
            if (path.startsWith("content:")) {
                // Releases both the read and write flags, the same pair hasPersistedPermission
                // requires.
                context.getContentResolver().releasePersistableUriPermission(Uri.parse(path),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                new File(path).delete();
            }
        } catch (Exception e) {
            LogUtils.error("SafUtils", "releaseOrDeletePath %s: %s", path, e.toString());
        }
    }

    /**
     * The clean with SAF access (and, from MimeUtils.clearFiles, without: context null, pathMap
     * the plain container files). Each selected item is removed where it lives: a document through
     * SAF, a file directly; an image recovered into .ImageCache is also cleared from its
     * container's local copy (pathMap values), which the screen later writes back: the carved
     * bytes are zeroed, a ThumbnailDb row is deleted. Posts 2915 after each item.
     */
    public static void clearThumbnailEntries(Context context, String sourceType, HashMap<String, String> pathMap, List<LocalMedia> medias) {
        // Iterates over a snapshot, so the caller's list may change while the events are posted.
        for (LocalMedia media : new ArrayList<>(medias)) {
            String path = media.getPath();
            try {
                if (path.startsWith("content:")) {
                    // A content: path needs the context's resolver. The catch below logs any
                    // failure and moves on to the next item.
                    DocumentsContract.deleteDocument(context.getContentResolver(), Uri.parse(path));
                } else {
                    File file = new File(path);
                    if ("1002".equals(sourceType) && pathMap != null && file.getParentFile() != null
                            && ".ImageCache".equals(file.getParentFile().getName())) {
                        // Must run before the delete below, because clearFromContainers reads the
                        // recovered file's bytes to find them in the containers.
                        clearFromContainers(file, pathMap);
                    }
                    file.delete();
                }
            } catch (Exception e) {
                LogUtils.error("SafUtils", "clear %s: %s", path, e.toString());
            }
            // Posted for every item, failed or not, so the progress count always reaches the
            // selection size.
            RxBus.getDefault().post(new EventEntity(2915, null));
        }
    }

    /**
     * Finds the local container copies the recovered file came from (by the name it was written
     * under) and clears it there, only where the bytes still match.
     */
    public static void clearFromContainers(File recovered, HashMap<String, String> pathMap) throws Exception {
        // Containers are matched by file name only, so every local copy with that name is checked.
        byte[] data = readAll(recovered);
        String[] entry = ThumbnailDb.parseName(recovered.getName());
        // The greedy (.+) keeps earlier underscores in the container name: cache_a_4096.jpg gives
        // container cache_a and offset 4096.
        Matcher carved = CARVED.matcher(recovered.getName());
        for (String localPath : pathMap.values()) {
            File container = new File(localPath);
            // A name that ThumbnailDb.parseName accepts takes precedence over the carved pattern.
            // Its parts 1 to 3, with part 3 parsed as a long, plus the file bytes are passed to
            // deleteEntry.
            if (entry != null && container.getName().equals(entry[0])) {
                ThumbnailDb.deleteEntry(localPath, entry[1], entry[2], Long.parseLong(entry[3]), data);
            } else if (entry == null && carved.matches() && container.getName().equals(carved.group(1))) {
                long offset = Long.parseLong(carved.group(2));
                RandomAccessFile raf = new RandomAccessFile(container, "rw");
                try {
                    // The bounds come first: offset 4096 with 2000 bytes needs a container of at
                    // least 6096 bytes, otherwise the container is left alone.
                    if (offset + data.length <= raf.length()) {
                        byte[] found = new byte[data.length];
                        raf.seek(offset);
                        raf.readFully(found);
                        if (Arrays.equals(found, data)) {
                            raf.seek(offset);
                            // Zeros are written in place, so the container keeps its length and
                            // every other offset stays valid.
                            raf.write(new byte[data.length]);
                        }
                    }
                } finally {
                    raf.close();
                }
            }
        }
    }

    /**
     * Called by the clear screen on MIUI after its folder walks, while the SAF scan and the copy of
     * the gallery caches may still run. The persisted grant on the gallery's folder is kept: that
     * scan, the clean (clearThumbnailEntries) and the write-back on leaving (copyFile) all go
     * through it after this call, and the next scan needs it again. So nothing is given back here.
     */
    public static void releaseMiuiGalleryPermission(Context context) {
    }

    public static byte[] readAll(File file) throws Exception {
        // Holds the whole file in memory, sized from its length cast to int. An empty file yields
        // an empty array.
        byte[] data = new byte[(int) file.length()];
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.readFully(data);
        } finally {
            raf.close();
        }
        return data;
    }

    /**
     * Copies and closes the output.
     */
    public static void copyStream(InputStream in, OutputStream out) throws Exception {
        try {
            // Copies in 64 KiB chunks; the loop ends when read returns -1 at end of stream.
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Only out is closed here; callers close in themselves.
            out.close();
        }
    }
}
