/*
 * Scans two trees for SQLite files and copies their image BLOBs out. extractThumbnails raises
 * enabled, clears done, walks the storage root and then the SAF copies, and sets done at the end,
 * even after an error. walk filters files, isSqlite checks the header, extract lists tables and
 * columns, and saveBlob writes each image after comparing it with the carved files. The stopped
 * flag is polled between files and between rows, so a stop takes effect in the middle of a
 * database. parseName and deleteEntry lead from an output file name back to the row it came from.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recovers the images kept as BLOBs in the thumbnail/cache SQLite databases of galleries and
 * apps: every SQLite file whose path below the storage root contains "cache" or "thumb" (the
 * folders ExtractImags carves), and every one among the local SAF copies in .SafCache. Each JPEG
 * or PNG BLOB is written to <external files>/.ImageCache as <db name>@<table>@<column>@<rowid>.jpg
 * (or .png), where the clear screen lists it. A BLOB ExtractImags already carved from the same
 * file is not written twice. The clear screen waits on the flags while it stops a scan.
 */
public class ThumbnailDb {

    /**
     * Smallest BLOB length, in bytes, taken as an image. Both the SQL filter in extract and
     * imageType reject anything shorter, which also guarantees imageType can read the first four
     * bytes.
     */
    public static final int MIN_IMAGE = 256;

    public static final Pattern NAME = Pattern.compile("^(.+)@([^@/]+)@([^@/]+)@(\\d+)\\.(jpg|png)$");

    // Running (set when extractThumbnails starts), finished, and asked to stop
    public static volatile boolean enabled;
    public static volatile boolean done;
    public static volatile boolean stopped;

    /**
     * Nothing in this class resets stopped, so it must be cleared before the next
     * extractThumbnails, or the walk returns at once.
     */
    public static void setStopped(boolean value) {
        stopped = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isDone() {
        return done;
    }

    public static void setDone(boolean value) {
        done = value;
    }

    public static void extractThumbnails(Context context) {
        enabled = true;
        done = false;
        try {
            // getExternalFilesDir can return null when external storage is unavailable; the
            // exception that follows is logged by the catch, and done is still set.
            String outputDir = context.getExternalFilesDir("").getPath();
            File outDir = new File(outputDir, ".ImageCache");
            outDir.mkdirs();
            String root = FileUtils2.getExternalStoragePath();
            // rootLen makes the name test look only at the part of the path below the root, so a
            // root path that itself contains "cache" does not let every file through. Passing the
            // external files dir as skip keeps the walk out of this app's own output and copies.
            walk(new File(root), root.length(), false, new File(outputDir), outDir);
            File copies = new File(outputDir, SafUtils.SAF_CACHE);
            // Every file below the copies folder is examined, whatever its name.
            walk(copies, copies.getPath().length(), true, outDir, outDir);
        } catch (Exception e) {
            LogUtils.error("ThumbnailDb", "extractThumbnails: %s", e.toString());
        } finally {
            done = true;
        }
    }

    /**
     * anyName: every file is looked at, else only paths below the root with "cache" or "thumb".
     */
    public static void walk(File dir, int rootLen, boolean anyName, File skip, File outDir) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder or a non-directory, and that folder is
        // then skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Every level of the recursion checks the flag, so a stop unwinds the whole walk
            // without finishing the current folder.
            if (stopped) {
                return;
            }
            // Symbolic links are not followed, so a link back to an ancestor cannot make the
            // recursion loop.
            if (Files.isSymbolicLink(file.toPath())) {
                continue;
            }
            if (file.isDirectory()) {
                if (!file.equals(skip)) {
                    walk(file, rootLen, anyName, skip, outDir);
                }
                continue;
            }
            // Math.min guards paths shorter than rootLen, and lower-casing lets "Cache" or "THUMB"
            // match. With root "/storage/emulated/0", the file
            // "/storage/emulated/0/DCIM/.thumbnails/x.db" leaves "/dcim/.thumbnails/x.db", which
            // contains "thumb".
            String below = file.getPath().substring(Math.min(rootLen, file.getPath().length())).toLowerCase();
            // The cheap name test runs first, so isSqlite opens only candidate files.
            if ((anyName || below.contains("cache") || below.contains("thumb")) && isSqlite(file)) {
                extract(file, outDir);
            }
        }
    }

    public static boolean isSqlite(File file) {
        // The smallest SQLite page is 512 bytes, so a smaller file is rejected before it is read.
        if (file.length() < 512) {
            return false;
        }
        byte[] header = new byte[16];
        try {
            InputStream in = new FileInputStream(file);
            try {
                // A single read that returns fewer than 16 bytes is treated as not SQLite.
                if (in.read(header) != 16) {
                    return false;
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return false;
        }
        // The first 15 bytes must spell the SQLite header text and the 16th must be a zero byte.
        // ISO-8859-1 maps each byte to one char, so the comparison is byte for byte.
        return new String(header, 0, 15, StandardCharsets.ISO_8859_1).equals("SQLite format 3") && header[15] == 0;
    }

    /**
     * Writes the image BLOBs of one database.
     */
    public static void extract(File dbFile, File outDir) {
        SQLiteDatabase db;
        try {
            // Opened read-only, so the scan never changes the source; a file that cannot be opened
            // is logged and skipped.
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            LogUtils.error("ThumbnailDb", "open %s: %s", dbFile.getPath(), e.toString());
            return;
        }
        try {
            // What ExtractImags carved from this file: <db name>_<offset>.<ext>
            List<File> carved = new ArrayList<>();
            // Listed once per database before any BLOB from it is written, so BLOBs written later
            // in this pass are not in the list.
            File[] existing = outDir.listFiles();
            if (existing != null) {
                for (File f : existing) {
                    // The prefix is "<db name>_": for a database named thumbs.db,
                    // thumbs.db_1024.jpg counts as carved from it, whichever folder that database
                    // was in.
                    if (f.getName().startsWith(dbFile.getName() + "_")) {
                        carved.add(f);
                    }
                }
            }
            // The table type is bound as a parameter; only table and column names, which cannot be
            // parameters, go through quote.
            for (String table : column(db, "SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
                // Internal sqlite_ tables are skipped, and so are names with '@' or '/', since
                // NAME could not parse them back out of the output file name.
                if (table.startsWith("sqlite_") || table.contains("@") || table.contains("/")) {
                    continue;
                }
                try {
                    Cursor info = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
                    List<String> columns = new ArrayList<>();
                    try {
                        while (info.moveToNext()) {
                            columns.add(info.getString(1));
                        }
                    } finally {
                        info.close();
                    }
                    for (String col : columns) {
                        if (col.contains("@") || col.contains("/")) {
                            continue;
                        }
                        // typeof and length filter in SQL, so only BLOBs of at least MIN_IMAGE
                        // bytes come back. rawQuery binds every argument as text, and without the
                        // CAST the integer length would compare as smaller than any text. Only
                        // rowids are fetched here, and saveBlob reads each BLOB on its own, so one
                        // large value at a time is in memory.
                        List<String> rowids = column(db, "SELECT rowid FROM " + quote(table) + " WHERE typeof(" + quote(col)
                                + ") = ? AND length(" + quote(col) + ") >= CAST(? AS INTEGER)", new String[]{"blob", String.valueOf(MIN_IMAGE)});
                        for (String rowid : rowids) {
                            // Checked per row, so a stop can land in the middle of a large table;
                            // the finally still closes the database.
                            if (stopped) {
                                return;
                            }
                            saveBlob(db, dbFile, table, col, rowid, outDir, carved);
                        }
                    }
                } catch (Exception e) {
                    // e.g. a WITHOUT ROWID table
                    LogUtils.error("ThumbnailDb", "table %s: %s", table, e.toString());
                }
            }
        } finally {
            db.close();
        }
    }

    public static void saveBlob(SQLiteDatabase db, File dbFile, String table, String col, String rowid, File outDir, List<File> carved) {
        try {
            // The rowid came back from column as text and is parsed back to a long for blob.
            byte[] data = blob(db, table, col, Long.parseLong(rowid));
            // A null from blob (the row is gone) and data that is neither JPEG nor PNG both give
            // null and are skipped.
            String ext = imageType(data);
            if (ext == null) {
                return;
            }
            for (File f : carved) {
                // Comparing lengths first avoids reading carved files of a different size; only
                // equal-sized ones are read and compared byte for byte.
                if (f.length() == data.length && Arrays.equals(SafUtils.readAll(f), data)) {
                    return;
                }
            }
            // The name holds everything parseName and deleteEntry need to find the row again; a
            // second run overwrites the same file.
            File out = new File(outDir, dbFile.getName() + "@" + table + "@" + col + "@" + rowid + "." + ext);
            FileOutputStream fos = new FileOutputStream(out);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            // The copy takes the database's modification time, not the time it was written.
            out.setLastModified(dbFile.lastModified());
        } catch (Exception e) {
            LogUtils.error("ThumbnailDb", "row %s of %s: %s", rowid, table, e.toString());
        }
    }

    /**
     * "jpg" or "png" by the first bytes, else null.
     */
    public static String imageType(byte[] data) {
        if (data == null || data.length < MIN_IMAGE) {
            return null;
        }
        // A JPEG starts with FF D8 FF, a PNG with 0x89 followed by "PNG"; the length check above
        // guarantees these indexes exist.
        if ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8 && (data[2] & 0xFF) == 0xFF) {
            return "jpg";
        }
        if ((data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "png";
        }
        return null;
    }

    /**
     * {db name, table, column, rowid} of a file this class wrote, else null.
     */
    public static String[] parseName(String name) {
        Matcher m = NAME.matcher(name);
        if (!m.matches()) {
            return null;
        }
        return new String[]{m.group(1), m.group(2), m.group(3), m.group(4)};
    }

    /**
     * Deletes the row the image came from, if its BLOB still holds these bytes.
     */
    public static void deleteEntry(String dbPath, String table, String col, long rowid, byte[] data) {
        // Opened read-write with no catch, so a failure to open and any SQL error reach the
        // caller.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // Deletes only when the row still holds exactly these bytes, so a row changed since
            // the scan is left alone. A missing row gives null, which never equals non-null data.
            if (Arrays.equals(blob(db, table, col, rowid), data)) {
                db.execSQL("DELETE FROM " + quote(table) + " WHERE rowid = ?", new Object[]{rowid});
            }
        } finally {
            db.close();
        }
    }

    public static byte[] blob(SQLiteDatabase db, String table, String col, long rowid) {
        // The CAST turns the rowid, bound as text, into an integer before it is compared.
        Cursor c = db.rawQuery("SELECT " + quote(col) + " FROM " + quote(table) + " WHERE rowid = CAST(? AS INTEGER)",
                new String[]{String.valueOf(rowid)});
        try {
            // rowid is unique within a table, so only the first row is read; no row gives null.
            return c.moveToFirst() ? c.getBlob(0) : null;
        } finally {
            c.close();
        }
    }

    public static List<String> column(SQLiteDatabase db, String sql, String[] args) {
        List<String> values = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // Every value is read as text, so rowids come back as decimal strings.
                values.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return values;
    }

    /**
     * An SQL identifier in double quotes (table and column names cannot be parameters).
     */
    public static String quote(String name) {
        // Inner double quotes are doubled: my"tab becomes "my""tab".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
