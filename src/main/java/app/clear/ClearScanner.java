/*
 * Walks one storage folder through the Storage Access Framework. It turns a relative path into a
 * tree URI, then into the URI that lists the children of the tree's root document, and starts a
 * query for it on the one MediaQueryHandler. Several folders can be running at once, each under
 * its own token. stopScan sets a flag on that shared handler, so the flag covers every token, but
 * it cancels the pending query of the given token only.
 */
package app.clear;

import android.app.Activity;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.media.query.MediaQueryHandler;
import app.util.SafUtils;

/**
 * The clear screen's scan of a granted Android/data folder through SAF. Every startScan goes
 * through one MediaQueryHandler, so its hits arrive as 2917 and a single 2918 follows once the
 * queries of all started folders are complete.
 */
public class ClearScanner {

    public Activity activity;
    // MediaQueryHandler's type: "11" gallery images, "65" all images, "12" WeChat/QQ images
    public String mediaType;
    /**
     * One handler serves every startScan of this scanner, which is how the results of all folders
     * reach a single place.
     */
    public MediaQueryHandler handler;

    public ClearScanner(Activity activity, String mediaType) {
        this.activity = activity;
        this.mediaType = mediaType;
        this.handler = new MediaQueryHandler(activity.getContentResolver());
    }

    /**
     * Starts the walk of relPath ("Android/data/com.tencent.mm"); token tells the folders apart.
     */
    public void startScan(String relPath, int token) {
        // Gallery and all-image scans ("11", "65") build the tree URI with isUserFile true; every
        // other type, "12" included, builds it with false.
        boolean isUserFile = mediaType.equals("11") || mediaType.equals("65");
        Uri tree = SafUtils.buildTreeUri(relPath, isUserFile);
        // Lists only the direct children of the tree's root, whose document id is read back from
        // the tree URI itself.
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getDocumentId(tree));
        handler.startQuery(token, mediaType, children, handler.projection, null, null, null);
    }

    /**
     * Ends the walk: no further query starts or reports, and a pending one of token is dropped.
     */
    public void stopScan(int token) {
        handler.cancelled = true;
        handler.cancelOperation(token);
    }
}
