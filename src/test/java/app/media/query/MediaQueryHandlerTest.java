/*
 * Runs a scan through the storage access framework against a fake documents provider and checks
 * which listed files the bus reports. Documents answers every query with three extensionless
 * entries in one app folder. Found collects the names carried by events whose what is 2917. The
 * test expects the two entries whose names start with snst_ and snsb_, in row order, and not the
 * one named notes.
 */
package app.media.query;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.clear.ClearScanner;
import app.event.RxBus;
import app.event.Subscribe;
import app.util.SafUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.rxbus2.ThreadMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SAF scan of WeChat's folder: the files the documents provider lists that the scan reports as found. */
@RunWith(RobolectricTestRunner.class)
public class MediaQueryHandlerTest {

    /** The storage's documents provider, listing one WeChat moments folder. */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows are filled by position, not by column name, so these five values line up only
            // with a projection of the same length and order as the one the scan sends.
            MatrixCursor cursor = new MatrixCursor(projection);
            String folder = "primary:Android/data/com.tencent.mm/MicroMsg/0a1b/sns/";
            // WeChat keeps its moments pictures without an extension
            cursor.addRow(new Object[]{folder + "snst_4f2a", "snst_4f2a", "application/octet-stream", 3072L, 0L});
            cursor.addRow(new Object[]{folder + "snsb_9c1d", "snsb_9c1d", "application/octet-stream", 5120L, 0L});
            // Same MIME type and folder as the two pictures, so only its name separates it from
            // them.
            cursor.addRow(new Object[]{folder + "notes", "notes", "application/octet-stream", 2048L, 0L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Notes the names of the files the scan reports (2917). */
    public static class Found {
        final List<String> names = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.CURRENT_THREAD)
        public void onEvent(EventEntity event) {
            // Events with other ids are ignored; names collect in the order the events arrive.
            if (event.what == 2917) for (LocalMedia media : event.medias) names.add(media.getName());
        }
    }

    @Test
    public void weChatScanListsMomentsPicturesOfEachPrefix() {
        // Registering under SafUtils.AUTHORITY routes the scan's resolver queries to Documents.
        Robolectric.setupContentProvider(Documents.class, SafUtils.AUTHORITY);
        Found found = new Found();
        RxBus.getDefault().register(found);
        try {
            // The assertion follows with no waiting, so the test relies on the reports having been
            // posted before startScan returns.
            new ClearScanner(Robolectric.setupActivity(Activity.class), "12").startScan("Android/data/com.tencent.mm", 2920);
            // Arrays.asList equality is order-sensitive, so the names must arrive in the
            // provider's row order.
            assertEquals(Arrays.asList("snst_4f2a", "snsb_9c1d"), found.names);
        } finally {
            RxBus.getDefault().unregister(found);
        }
    }
}
