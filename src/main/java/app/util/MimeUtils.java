/*
 * Identifies media by their leading bytes, and runs the clean without SAF. getExtension reads one
 * block of at most 16 bytes and tests signatures in a fixed order. clearFiles gathers candidate
 * container files from storage and hands everything to SafUtils.clearThumbnailEntries with no
 * context, so only plain file paths are handled there.
 */
package app.util;

import com.calsatro.wx.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * File type by content, for files whose name has no (or a wrong) extension, and the clean of
 * selected files without SAF.
 */
public class MimeUtils {

    /**
     * The extension the file's first bytes show: jpg, png, gif, webp, bmp, mp4, 3gp, m4a, amr,
     * awb, silk (WeChat/QQ voice), aac, mp3, wav, ogg, flac; null when unknown or unreadable.
     */
    public static String getExtension(String path) {
        // 16 bytes covers every test below; the farthest, WEBP or WAVE at offset 8, needs 12.
        byte[] h = new byte[16];
        int n;
        try {
            InputStream in = new FileInputStream(path);
            try {
                n = in.read(h);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
        // A single read may return fewer bytes, and an empty file gives -1. Anything under 4 bytes
        // counts as unknown.
        if (n < 4) return null;
        // ISO-8859-1 maps each byte to exactly one char, so string offsets equal byte offsets.
        String text = new String(h, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
        if ((h[0] & 0xFF) == 0xFF && (h[1] & 0xFF) == 0xD8) return "jpg";
        if ((h[0] & 0xFF) == 0x89 && text.startsWith("PNG", 1)) return "png";
        if (text.startsWith("GIF8")) return "gif";
        if (text.startsWith("BM")) return "bmp";
        if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) return "webp";
        if (text.startsWith("RIFF") && text.startsWith("WAVE", 8)) return "wav";
        // The three chars at offsets 8 to 10 pick the kind: M4A gives m4a and a 3g prefix gives
        // 3gp. Any other brand, or a header shorter than 11 bytes, falls back to mp4.
        if (text.startsWith("ftyp", 4)) {
            String brand = text.length() >= 11 ? text.substring(8, 11) : "";
            if (brand.equals("M4A")) return "m4a";
            if (brand.startsWith("3g")) return "3gp";
            return "mp4";
        }
        // AMR-WB must be tested first, because every AMR-WB header also starts with #!AMR.
        if (text.startsWith("#!AMR-WB")) return "awb";
        if (text.startsWith("#!AMR")) return "amr";
        // WeChat voice files start with 0x02 before the SILK header
        if (text.startsWith("#!SILK") || text.startsWith("#!SILK", 1)) return "silk";
        // An MPEG frame header: layer bits 00 mark AAC (ADTS), others MP3
        if ((h[0] & 0xFF) == 0xFF && (h[1] & 0xE0) == 0xE0) return (h[1] & 0x06) == 0 ? "aac" : "mp3";
        if (text.startsWith("ID3")) return "mp3";
        if (text.startsWith("OggS")) return "ogg";
        if (text.startsWith("fLaC")) return "flac";
        return null;
    }

    /**
     * The clean without SAF: deletes each selected file and posts 2915 after each one,
     * which advances the clear screen's progress text. For the gallery caches (1002) an image
     * recovered into .ImageCache is also cleared inside its container, as SafUtils does on the
     * SAF path; the containers are the cache and thumbnail files under the storage root that
     * ExtractImags and ThumbnailDb read. The ROM does not change how a plain file is removed.
     */
    public static void clearFiles(String sourceType, String romName, List<LocalMedia> medias) {
        // For any sourceType other than 1002 the map stays empty, so only direct file deletes
        // happen.
        HashMap<String, String> containers = new HashMap<>();
        String root = FileUtils2.getExternalStoragePath();
        for (File file : "1002".equals(sourceType) ? FileUtils2.listAllFiles(new File(root)) : new ArrayList<File>()) {
            // The match runs on the lowercased part below the root, so words in the root itself
            // never match. For example, /storage/emulated/0/DCIM/.thumbnails/x leaves
            // /dcim/.thumbnails/x, which contains thumb.
            String below = file.getPath().substring(root.length()).toLowerCase();
            if (file.isFile() && (below.contains("cache") || below.contains("thumb"))) {
                containers.put(file.getPath(), file.getPath());
            }
        }
        SafUtils.clearThumbnailEntries(null, sourceType, containers, medias);
    }
}
