/*
 * Walks a Storage Access Framework document tree asynchronously and posts each matching file on
 * RxBus as a one-item LocalMedia list. The caller starts with startQuery and passes a media-type
 * code string as the cookie. Each onQueryComplete reads the five projection columns by position,
 * starts a child query for directory rows and filters file rows by size and by matchesType.
 * startQuery and onQueryComplete share startCount and completeCount, and when the two are equal
 * after a completion, event 2918 is posted as the end of the walk. Setting cancelled stops new
 * queries and stops result processing, so no end event follows.
 */
package app.media.query;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import app.event.RxBus;
import app.util.SafUtils;
import app.util.FileUtils2;
import app.util.MediaUtil;
import app.util.LogUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class MediaQueryHandler extends AsyncQueryHandler {

    public String tag = "MediaAsyncQueryHandler";

    /**
     * -- 主要是依靠此2个变量来判断当前启动的startQuery如果全部结束了
     * -- 然后以便回调给主界面添加数据完成
     */
    public int startCount = 0; //记录调用startQuery方法的次数
    /**
     * Incremented only after the cancel check, so completions that arrive once cancelled is set
     * are not counted.
     */
    public int completeCount = 0;//记录调用onQueryComplete方法的次数

    /**
     * 取消当前查询标识
     */
    public boolean cancelled = false;

    /**
     * onQueryComplete reads columns 0 to 4 by index, so this order must match every query it
     * receives; child queries reuse this array for that reason.
     */
    public final String[] projection = {
            "document_id", //uri ID,uri文件带斜线目录及文件名称
            "_display_name",//文件展示名称
            "mime_type", //文件类型 directory document
            "_size",//文件大小
            "last_modified",//最后修改日期
    };

    public MediaQueryHandler(ContentResolver resolver) {
        super(resolver);
    }

    /**
     * 查询判断文件类型
     *
     * @param mediatype 介质类型
     * @param filename  文件名称
     * @param uri       文件地址
     * @return 符合条件的文件返回true，判断出错时也返回true
     */
    public final boolean matchesType(String mediatype, String filename, String uri) {
        // A null code throws here, outside any try. Codes not listed fall to the final return
        // true, and so does any case whose try throws, because each catch only breaks out of the
        // switch.
        switch (mediatype) {
            case "11": //图片
                try {
                    // The two package directories are rejected before the cache-directory rule, so
                    // their cached images are excluded too.
                    if (uri.contains("/com.tencent.mm/") || uri.contains("/com.tencent.mobileqq/")) {
                        return false;//微信、QQ目录下的文件都不要，屏蔽掉
                    }

                    // Files in these cache folders are accepted whatever their extension, except
                    // names containing "journal".
                    if ((uri.contains("gallery_disk_cache/full_size/") || uri.contains("gallery_disk_cache/small_size/")) && !filename.contains("journal")) {
                        return true;//图库缓存目录下的图片
                    }

                    String ext = FileUtils2.getFileExtension(filename);
                    if (ext == null || ext.isEmpty()) {
                        return false;
                    }
                    // The extension is found by substring search in the comma-joined list, not by
                    // splitting it; for example, "png" is found inside "jpg,png,jpeg".
                    return "jpg,png,jpeg".contains(ext);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

            case "12":
            case "121":
            case "122":
                try {
                    // Upper- or lower-case chat-picture folders, and sns files with one of these
                    // three prefixes, pass without any extension check.
                    if (uri.contains("/CHATPIC/") || uri.contains("/chatpic/") || (uri.contains("/sns") && (filename.startsWith("snsb_") || filename.startsWith("snsu_") || filename.startsWith("snst_")))) {
                        return true;
                    }
                    String ext = FileUtils2.getFileExtension(filename);
                    if (ext == null || ext.isEmpty()) {
                        return false;
                    }
                    return "jpg,png,jpeg".contains(ext);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

            // Code 65 combines the cache rule of code 11 with the chat rule of codes 12, 121 and
            // 122, but it has no package-directory exclusion.
            case "65":
                try {
                    if ((uri.contains("gallery_disk_cache/full_size/") || uri.contains("gallery_disk_cache/small_size/")) && !filename.contains("journal")) {
                        return true;//图库缓存目录下的图片
                    }

                    if (uri.contains("/CHATPIC/") || uri.contains("/chatpic/") || (uri.contains("/sns") && (filename.startsWith("snsb_") || filename.startsWith("snsu_") || filename.startsWith("snst_")))) {
                        return true;
                    }
                    String ext = FileUtils2.getFileExtension(filename);
                    if (ext == null || ext.isEmpty()) {
                        return false;
                    }
                    return "jpg,png,jpeg".contains(ext);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

            case "20":
                try {
                    // Files under /sns whose names start with "sight_" are accepted before the
                    // extension is looked at.
                    if (uri.contains("/sns") && filename.startsWith("sight_")) {
                        return true;//sns目录下的sight_文件
                    }
                    String ext = FileUtils2.getFileExtension(filename);
                    if (ext == null || ext.isEmpty()) {
                        return false;
                    }
                    return "mp4,3gp,avi,mpg,mov,amv".contains(ext);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case "30": //音频
                try {
                    String ext = FileUtils2.getFileExtension(filename);
                    if (ext == null || ext.isEmpty()) {
                        return false;
                    }
                    // The same substring test applies here. For example, "m4a" and "mp3" are both
                    // found in this list.
                    return "mqcc,3gpp,ogg,m4a,mp3,amr,slk,wav,awb".contains(ext);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case "50": //文档
                try {
                    String ext = FileUtils2.getFileExtension(filename);
                    if (ext == null || ext.isEmpty()) {
                        return false;
                    }
                    return "doc,docx,docm,dotx,wps,ppt,pptx,pptm,ppsx,ppsm,ppam,potm,potx,xls,xlsx,xlsm,txt,text,chm,pdf,zip,rar,apk".contains(ext);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }


        }
        // Reached for unlisted codes and after a caught exception, so an error counts as a match.
        return true;
    }

    /**
     * Subclasses must implement this to receive onQueryComplete callbacks.
     * 主要目的在于：需要一个标识来识别当前onQueryComplete是哪个方法调用执行的完成。
     * 此处采用cookie标识(传的类型)
     *
     * @param token  当前操作类型 int
     * @param cookie 当前传过来的参数 object,是个mediatype
     * @param cursor 游标数据 Cursor
     */
    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        try {
            // The return goes through the finally block, which closes the cursor, and then skips
            // the completion check. This is why a cancelled walk never posts the end event.
            if (cancelled) {
                return;
            }
            super.onQueryComplete(token, cookie, cursor);
            // Counted before the rows are read, while child queries started below raise startCount
            // during this same call. The counters are therefore equal only when no started query
            // is still pending.
            completeCount++;
            String mediatype = (String) cookie;
            boolean isuserFile = false;
            // Only codes 11 and 65 set this flag, which selects how SafUtils builds child tree
            // URIs and file paths.
            if (mediatype.equals("11") || mediatype.equals("65")) {
                isuserFile = true; //是否用户媒体目录下的文件
            }
            // An empty or null cursor still counts as a completion and can trigger the end event.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst(); //游标移动到第一行
                do {
                    try {
                        // Checked again for each row so that cancelling stops a long cursor
                        // partway through.
                        if (cancelled) {
                            return;
                        }
                        String document_id = cursor.getString(0);
                        String display_name = cursor.getString(1);
                        String mime_type = cursor.getString(2);
                        long size = cursor.getLong(3);   //可以用作过滤文件大小
                        long last_modified = cursor.getLong(4);  //可以用作过滤文件年代
                        // A row whose MIME type contains "directory" is descended into; every
                        // other row is treated as a file.
                        if (mime_type.contains("directory")) {
                            // Directories are expanded only on API levels above 21. On older
                            // levels they are skipped silently and never counted.
                            if (Build.VERSION.SDK_INT > 21) { //大于安卓5.0的版本用uri方式 查询子目录
                                LogUtils.debug(tag, "start：%s complete: %s path: %s", startCount, completeCount, document_id);
                                // Document ids containing this package directory are never
                                // queried.
                                if (!document_id.contains("com.kugou.android")) { //已知的无法访问的目录名字 单独列出 ，后面要是发现类似情况的可持续往后加  com.kugou.android
                                    // The "primary:" prefix is removed before the tree URI is
                                    // rebuilt, then the children URI is built from that tree's own
                                    // document id.
                                    Uri childuri = SafUtils.buildTreeUri(document_id.replace("primary:", ""), isuserFile);
                                    Uri childuri2 = DocumentsContract.buildChildDocumentsUriUsingTree(childuri, DocumentsContract.getDocumentId(childuri));

                                    // The child query uses the same token and cookie, so its rows
                                    // are filtered with the same media-type code; this recursion
                                    // is what walks the whole tree.
                                    startQuery(token, cookie, childuri2, projection, null, null, null);
                                }
                            }
                        } else { //是文件时，部分类型跳过小于1KB的文件
                            // Codes 11, 12, 121 and 122 drop files under 1024 bytes. For example,
                            // an 800-byte file is skipped, while under code 65 it would still be
                            // checked. The continue jumps to moveToNext, so the loop goes on.
                            if (("11".equals(mediatype) || "12".equals(mediatype) || "121".equals(mediatype) || "122".equals(mediatype)) && size < 1024) {
                                continue;
                            }
                            if (matchesType(mediatype, display_name, document_id)) { //判断文件类型
                                LocalMedia allfile = null;
                                // Audio files get extra source, age, size and format levels
                                // derived from id, date, size and extension.
                                if (mediatype.equals("30")) {
                                    String postfix = "";
                                    if (display_name.contains(".")) {
                                        // The text after the last dot becomes the extension. For
                                        // example, "a.b.ogg" gives "ogg", and a name with no dot
                                        // leaves it empty.
                                        postfix = display_name.substring(display_name.lastIndexOf(".") + 1);
                                    }
                                    allfile = new LocalMedia(SafUtils.toFilePath(document_id, isuserFile), last_modified,
                                            false, 0, "", 0, 0, size, display_name,
                                            MediaUtil.getSourceLevel(document_id), MediaUtil.getAgeLevel(last_modified), MediaUtil.getSizeLevel(size), MediaUtil.getAudioFormatCode(postfix));
                                } else if (mediatype.equals("50")) {
                                    String postfix = "";
                                    if (display_name.contains(".")) {
                                        postfix = display_name.substring(display_name.lastIndexOf(".") + 1);
                                    }
                                    // Document files carry a document-type code taken from the
                                    // extension; every other code uses the plain constructor.
                                    allfile = new LocalMedia(SafUtils.toFilePath(document_id, isuserFile), last_modified, FileUtils2.getDocTypeCode(postfix), "", 0, 0, size, display_name);
                                } else {
                                    allfile = new LocalMedia(SafUtils.toFilePath(document_id, isuserFile), last_modified, 0, "", 0, 0, size, display_name);
                                }
                                // Each matched file is posted as its own event 2917 holding a
                                // one-element list, so receivers get results one file at a time.
                                List list = new ArrayList<LocalMedia>();
                                list.add(allfile);
                                EventEntity eventEntity = new EventEntity(2917, list);
                                RxBus.getDefault().post(eventEntity);
                            }
                        }
                    } catch (Exception rw) {
                        // A failure on one row is logged and the loop moves on to the next row.
                        LogUtils.error(tag, "执行onQueryComplete方法循环游标时异常：%s", rw.toString());
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception rw) {
            LogUtils.error(tag, "执行onQueryComplete方法异常：%s", rw.toString());
        } finally {
            // The cursor is closed on every path, including the early returns and exceptions
            // above.
            if (cursor != null) {
                cursor.close();
            }
        }
        //判断当前startQuery操作全部执行完成数，就发送广播告诉主界面；
        if (startCount == completeCount) {
            //发送查询全部完成事件
            EventEntity eventEntity = new EventEntity(2918, null);
            // Posts event 2918 with no payload. For example, a root with two subfolders gives
            // startCount 3, and this fires only on the third completion.
            RxBus.getDefault().post(eventEntity);
            LogUtils.debug(tag, "Query查询全部完成，调用MEDIA_ASYNC_QUERY_HANDLER_COMPLETE事件，startcount:%s completecount:%s", startCount, completeCount);
        }
    }

    /**
     * Begins an asynchronous query. When the query is done
     * {@link #onQueryComplete} is called.
     *
     * @param token         A token passed into {@link #onQueryComplete} to identify
     *                      the query.
     * @param cookie        An object that gets passed into {@link #onQueryComplete}
     * @param uri           The URI, using the content:// scheme, for the content to
     *                      retrieve.
     * @param projection    A list of which columns to return. Passing null will
     *                      return all columns, which is inefficient.
     * @param selection     A filter declaring which rows to return, formatted as an
     *                      SQL WHERE clause (excluding the WHERE itself). Passing null
     *                      will return all rows for the given URI.
     * @param selectionArgs You may include ?s in selection, which will be
     *                      replaced by the values from selectionArgs, in the order that they
     *                      appear in the selection. The values will be bound as Strings.
     * @param orderBy       How to order the rows, formatted as an SQL ORDER BY
     *                      clause (excluding the ORDER BY itself). Passing null will use the
     *                      default sort order, which may be unordered.
     */
    @Override
    public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        try {
            // Once cancelled, new starts are dropped without being counted, so they cannot hold
            // back or trigger the end check.
            if (cancelled) {
                return;
            }
            super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
            // Incremented only after the superclass accepted the query, so a start that throws is
            // not counted and cannot leave the counters waiting for a completion that never comes.
            startCount++;
        } catch (Exception e) {
            // Errors are logged rather than thrown, so a failing child start inside
            // onQueryComplete does not stop the row loop.
            LogUtils.error(tag, "执行startQuery方法异常：%s", e.toString());
        }
    }
}
